/*
 * Builds five ImageViews in a horizontal row and keeps a filled count. refresh gives the first
 * count stars the filled image and the rest the empty one. A tap sets the count to the tapped
 * star's position and fires the listener, but taps are ignored while the view is disabled.
 * setStar, setStars and setRating all forward to setStarFillCount.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syviria.oldapp.dreambook.R;

/**
 * Five stars in a row. setStarFillCount shows a rating (fractions round to the nearest whole
 * star); while enabled, tapping a star fills it and those before it, then tells the
 * OnFinishGradeListener.
 */
public class StarView extends LinearLayout {

    public interface OnFinishGradeListener {
        void onFinishGrade();
    }

    private static final int STAR_COUNT = 5;

    private final ImageView[] mStars = new ImageView[STAR_COUNT];
    private int mFillImage = R.drawable.icon_star_fill;
    private int mEmptyImage = R.drawable.icon_star_empty;
    /**
     * Always between 0 and 5.
     */
    private int mFillStars = 0;
    private OnFinishGradeListener mOnFinishGradeListener;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Captured per star, so tapping the third star sets 3.
            final int count = i + 1;
            ImageView star = new ImageView(context);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEnabled()) {
                        return;
                    }
                    mFillStars = count;
                    refresh();
                    if (mOnFinishGradeListener != null) {
                        mOnFinishGradeListener.onFinishGrade();
                    }
                }
            });
            mStars[i] = star;
            addView(star);
        }
        // Draws all stars empty at first; setStarImage later swaps both images and redraws.
        refresh();
    }

    public void setStarImage(int fillImage, int emptyImage) {
        mFillImage = fillImage;
        mEmptyImage = emptyImage;
        refresh();
    }

    public void setOnFinishGradeListener(OnFinishGradeListener listener) {
        mOnFinishGradeListener = listener;
    }

    public void setStarFillCount(Context context, float count) {
        // Rounds half up, then clamps: 3.5 gives 4, 2.4 gives 2, 7 gives 5 and -1 gives 0.
        mFillStars = Math.max(0, Math.min(STAR_COUNT, Math.round(count)));
        refresh();
    }

    public void setStar(Context context, float count) {
        setStarFillCount(context, count);
    }

    public void setStars(Context context, float count) {
        setStarFillCount(context, count);
    }

    public void setRating(Context context, float count) {
        setStarFillCount(context, count);
    }

    public int getFillStars() {
        return mFillStars;
    }

    private void refresh() {
        for (int i = 0; i < STAR_COUNT; i++) {
            // Index i is filled while i < count, so with 2 filled, stars 0 and 1 use the filled
            // image.
            mStars[i].setImageResource(i < mFillStars ? mFillImage : mEmptyImage);
        }
    }
}
