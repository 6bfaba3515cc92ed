package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * The page-turn layer of the spine reader: two page bitmaps (the page being left and the one
 * underneath, drawn by PageFactory). toLeft/toRight turn from the point of a fling: the page being
 * left slides off towards the fling, uncovering the other one, and finish() is reported when it
 * has gone. The touch listener supplies the pages (prePage/nextPage) before the turn starts.
 */
public class PageWidget extends View {

    public interface TouchListener {
        /** Draw the previous page underneath; false when there is none. */
        Boolean prePage();

        void center();

        void cancel();

        /** Draw the next page underneath; false when there is none. */
        Boolean nextPage();

        /** The turn is over. */
        void finish();
    }

    private static final int TURN_DURATION = 400;

    private Bitmap mCurPageBitmap;
    private Bitmap mNextPageBitmap;
    private final Scroller mScroller;
    private TouchListener mTouchListener;
    private final GradientDrawable mShadow;
    /** Where the edge of the turning page stands (x); the page covers [mEdgeX - width, mEdgeX] */
    private int mEdgeX;
    /** true: the page goes off to the right (back to the previous page) */
    private boolean mToPrevious;
    private boolean mTurning;

    public PageWidget(Context context) {
        this(context, null);
    }

    public PageWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x66000000, 0x00000000});
    }

    public void setTouchListener(TouchListener listener) {
        mTouchListener = listener;
    }

    /** (Re)creates the two page bitmaps at the size of the layer; a size change drops the old ones. */
    public void initPage() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        mCurPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mNextPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Starts in the resting state: no turn running. */
    public void setPageMode() {
        if (mCurPageBitmap == null || mNextPageBitmap == null) {
            initPage();
        }
        mScroller.forceFinished(true);
        mTurning = false;
        mEdgeX = mCurPageBitmap.getWidth();
        invalidate();
    }

    public Bitmap getCurPage() {
        return mCurPageBitmap;
    }

    public Bitmap getNextPage() {
        return mNextPageBitmap;
    }

    /** Turns back to the previous page, from the point the fling started at. */
    public void toLeft(MotionEvent event) {
        startTurn(event, true);
    }

    /** Turns on to the next page, from the point the fling started at. */
    public void toRight(MotionEvent event) {
        startTurn(event, false);
    }

    private void startTurn(MotionEvent event, boolean toPrevious) {
        if (mCurPageBitmap == null || mNextPageBitmap == null) {
            initPage();
        }
        if (mTouchListener != null) {
            Boolean hasPage = toPrevious ? mTouchListener.prePage() : mTouchListener.nextPage();
            if (hasPage == null || !hasPage) {
                mTouchListener.cancel();
                return;
            }
        }
        int width = mCurPageBitmap.getWidth();
        int startX = Math.max(0, Math.min(width, (int) event.getX()));
        mToPrevious = toPrevious;
        mTurning = true;
        mScroller.forceFinished(true);
        // The page's edge starts at the full width and moves out of the layer: right by the width
        // for the previous page, left past 0 for the next one. The fling point sets the pace.
        int distance = toPrevious ? width : -width;
        int duration = (int) (TURN_DURATION * (toPrevious ? (width - startX + 1f) / (width + 1f)
                : (startX + 1f) / (width + 1f))) + TURN_DURATION / 2;
        mScroller.startScroll(width, 0, distance, 0, duration);
        mEdgeX = width;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mTurning) {
            if (mScroller.computeScrollOffset()) {
                mEdgeX = mScroller.getCurrX();
                invalidate();
            } else {
                mTurning = false;
                mEdgeX = mCurPageBitmap.getWidth();
                // The page underneath becomes the current page.
                Bitmap shown = mNextPageBitmap;
                mNextPageBitmap = mCurPageBitmap;
                mCurPageBitmap = shown;
                if (mTouchListener != null) {
                    mTouchListener.finish();
                }
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At rest the layer shows nothing, so the page below it stays visible.
        if (!mTurning || mCurPageBitmap == null || mNextPageBitmap == null) {
            return;
        }
        int width = mCurPageBitmap.getWidth();
        // The uncovered page lies underneath; the page being left is drawn shifted with its edge at
        // mEdgeX, and a shadow falls from that edge on the page underneath.
        canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
        int left = mEdgeX - width;
        canvas.drawBitmap(mCurPageBitmap, left, 0, null);
        int shadowWidth = Math.max(1, width / 20);
        if (mToPrevious) {
            mShadow.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
            mShadow.setBounds(left - shadowWidth, 0, left, getHeight());
        } else {
            mShadow.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            mShadow.setBounds(mEdgeX, 0, mEdgeX + shadowWidth, getHeight());
        }
        mShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are held by the layer only while a turn runs.
        return mTurning;
    }
}
