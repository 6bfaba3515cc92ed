/*
 * Replaces TextView's drawing with its own pass over the layout's lines, drawing each line at its
 * baseline. Lines that end a paragraph, or that hold fewer than two characters, are drawn as they
 * are. Every other line is drawn one character at a time, with an equal gap after each character.
 * Line breaks still come from the TextView's own layout; only the spacing within lines changes.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose lines fill the full width: the spare room of each wrapped line is spread evenly
 * between its characters. The last line of a paragraph keeps its natural spacing.
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first layout there are no lines to justify, so the normal drawing is used.
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // The paint is set up by hand because super.onDraw is not called on this path.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            float y = getPaddingTop() + layout.getLineBaseline(i);
            // The last line of the text counts as a paragraph end as well, and its newline is
            // removed so that it is not drawn.
            boolean paragraphEnd = line.endsWith("\n") || i == layout.getLineCount() - 1;
            if (paragraphEnd) {
                line = line.replace("\n", "");
            }
            float x = getPaddingLeft();
            if (paragraphEnd || line.length() < 2) {
                canvas.drawText(line, x, y, paint);
                continue;
            }
            // The spare width is split over the gaps between characters: a 5-character line
            // measuring 280 px in a 300 px width gets (300-280)/4 = 5 px per gap.
            float gap = (viewWidth - paint.measureText(line)) / (line.length() - 1);
            for (int c = 0; c < line.length(); c++) {
                String ch = String.valueOf(line.charAt(c));
                canvas.drawText(ch, x, y, paint);
                // Each character advances by its own width plus the gap, which brings the last
                // character to the right edge.
                x += paint.measureText(ch) + gap;
            }
        }
    }
}
