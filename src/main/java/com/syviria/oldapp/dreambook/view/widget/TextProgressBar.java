/*
 * Uses the platform's horizontal progress bar style with a maximum of 100 and draws centred state
 * text over the bar after it is drawn. The text comes from the state set with setStateType. Most
 * states show a fixed string; while downloading, it shows the current progress followed by %.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.syviria.oldapp.dreambook.R;

/**
 * A book's download button: a horizontal progress bar with its state written on it. States are
 * the book load states: -2 needs update, -1 not downloaded, 0 waiting, 1 paused, 2 downloading
 * (shows the percentage), 3 downloaded (open).
 */
public class TextProgressBar extends ProgressBar {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at -1, which falls through to the default text.
     */
    private int mStateType = -1;

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(100);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 14 sp, so the text follows the user's font scale.
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setStateType(int stateType) {
        mStateType = stateType;
        invalidate();
    }

    /**
     * Download percentages arrive as floats; the bar shows whole percents.
     */
    public synchronized void setProgress(float progress) {
        // Truncates rather than rounds, so 42.9 shows 42%.
        setProgress((int) progress);
    }

    String getStateText() {
        switch (mStateType) {
            case -2:
                return getContext().getString(R.string.text_progress_update);
            case 0:
                return getContext().getString(R.string.text_progress_waiting);
            case 1:
                return getContext().getString(R.string.text_progress_paused);
            case 2:
                return getProgress() + "%";
            case 3:
                return getContext().getString(R.string.text_progress_open);
            // Any unlisted state, including -1, shows the download text.
            default:
                return getContext().getString(R.string.text_progress_download);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This baseline centres the text vertically. The ascent is negative, so with an ascent of
        // -13 and a descent of 3 the baseline sits 5 px below the middle.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(getStateText(), getWidth() / 2f, y, mTextPaint);
    }
}
