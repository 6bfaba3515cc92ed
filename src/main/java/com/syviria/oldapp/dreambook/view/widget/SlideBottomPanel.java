/*
 * Moves the whole panel with translationY between 0, fully shown, and its height minus a peek
 * height, hidden with only the peek strip showing. dispatchTouchEvent watches every touch. Once a
 * vertical move passes the touch slop while the scroll tag is off, the panel follows the finger
 * and children stop getting the moves. On release the panel animates to shown or hidden, depending
 * on which half it is in. displayPanel and hidePanel animate, update the titles of the hosting
 * DreamTreeActivity when the context is one, and notify the MoveCallBack.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.DreamTreeActivity;

/**
 * The dream tree's bottom panel (the ranking). Hidden, only its top strip shows ("pull up");
 * dragged up past half its height, or shown, it covers the screen's lower part with the rank
 * list. A drag is not taken while the rank list scrolls (scroll tag set).
 */
public class SlideBottomPanel extends FrameLayout {

    public interface MoveCallBack {
        void setPanelTitle(boolean isShow);
    }

    private static final long ANIMATION_MS = 250;

    private final int mPeekHeight;
    private final int mTouchSlop;
    private MoveCallBack mMoveCallBack;
    private boolean mScrollTag = false;
    private boolean mShown = false;
    private boolean mDragging = false;
    /**
     * Whether the first placement after a size change has been done.
     */
    private boolean mPlaced = false;
    private float mDownY;
    /**
     * Translation at touch-down; the drag adds the finger's movement to it.
     */
    private float mDownTranslation;

    public SlideBottomPanel(Context context) {
        this(context, null);
    }

    public SlideBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPeekHeight = getResources().getDimensionPixelSize(R.dimen.slide_bottom_panel_peek);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMoveCallBack(MoveCallBack moveCallBack) {
        mMoveCallBack = moveCallBack;
    }

    /** Set while the rank list scrolls: the panel then stays where it is. */
    public void setScrollTag(boolean scrollTag) {
        mScrollTag = scrollTag;
    }

    private float hiddenOffset() {
        // E.g. a height of 800 and a peek of 120 give 680; a panel shorter than its peek gives 0.
        return Math.max(0, getHeight() - mPeekHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first size change always places the panel. Later ones re-place it only while it is
        // hidden, since the shown position 0 does not depend on the height.
        if (!mPlaced || !mShown) {
            mPlaced = true;
            setTranslationY(mShown ? 0 : hiddenOffset());
        }
    }

    public void displayPanel() {
        mShown = true;
        animate().translationY(0).setDuration(ANIMATION_MS).start();
        if (getContext() instanceof DreamTreeActivity) {
            ((DreamTreeActivity) getContext()).setRankTextViewTitle();
        }
        if (mMoveCallBack != null) {
            mMoveCallBack.setPanelTitle(true);
        }
    }

    public void hidePanel() {
        mShown = false;
        animate().translationY(hiddenOffset()).setDuration(ANIMATION_MS).start();
        if (getContext() instanceof DreamTreeActivity) {
            DreamTreeActivity activity = (DreamTreeActivity) getContext();
            activity.setPullTextViewTitle();
            activity.setRecyclerViewScrollToIndex();
        }
        if (mMoveCallBack != null) {
            mMoveCallBack.setPanelTitle(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the panel itself moves under the finger,
                // which would shift view-relative y.
                mDownY = event.getRawY();
                mDownTranslation = getTranslationY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - mDownY;
                // The scroll tag is only checked before a drag starts; a drag that has already
                // started goes on.
                if (!mDragging && !mScrollTag && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Clamped so the panel stops at fully shown and at hidden.
                    setTranslationY(Math.max(0, Math.min(hiddenOffset(), mDownTranslation + dy)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // With an offset of 680, releasing at a translation below 340 shows the panel;
                    // otherwise it hides.
                    if (getTranslationY() < hiddenOffset() / 2) {
                        displayPanel();
                    } else {
                        hidePanel();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
