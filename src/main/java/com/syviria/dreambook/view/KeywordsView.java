/*
 * Lays out up to twelve keyword labels at random across a grid of three columns and four rows. The
 * view registers itself as a global-layout listener, and whenever its measured size changes it
 * calls showKeywords, which builds the grid origins, shuffles them and creates one cell per
 * keyword. Text size depends on a keyword's index, and colour comes from a shuffled list of
 * indices into mColors. setParams has to supply the keywords, sizes and colours before a layout
 * pass, or showKeywords must be called again afterwards.
 */
package com.syviria.dreambook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 *
 * @ClassName: KeywordsView 关键词随机布局的视图
 */
public class KeywordsView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private OnClickListener mItemClickListener;
    private int mRootViewWidth = 0;
    private int mRootViewHeight = 0;
    private int mMargin = 20;
    /**
     * These are the default ARGB colours; the index list only draws 0 to 2, so any array given
     * through setParams needs at least three entries.
     */
    public int[] mColors = { -16732721, -1763273, -553172 };
    /**
     * Needs at least three entries: [0] for the first four keywords, [1] for the next three, and
     * [2] for all the rest.
     */
    private float[] mTxtsize = null;
    private List<String> mVecKeywords = null;
    /**
     * Holds the shuffled cell origins; keyword i goes in the cell at index i.
     */
    private Vector<Integer> mVecPosX = new Vector<Integer>();
    private Vector<Integer> mVecPosY = new Vector<Integer>();

    /**
     * Set by the first successful showKeywords; nothing in this class resets it.
     */
    private boolean mIsShow = false;

    public KeywordsView(Context context) {
        super(context);
        init();
    }

    public KeywordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeywordsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The keywords are re-laid only when the size differs from the last recorded one, so ordinary
     * layout passes do not reshuffle them.
     */
    @Override
    public void onGlobalLayout() {
        int tmpW = getWidth();
        int tmpH = getHeight();
        if ((tmpW != 0) && (tmpW != 0)) {
            if ((mRootViewWidth != tmpW) || (mRootViewHeight != tmpH)) {
                mRootViewWidth = tmpW;
                mRootViewHeight = tmpH;
                showKeywords();
            }
        } else {
            return;
        }

    }

    private void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Stores the caller's own references and does not redraw; a new layout pass with a changed
     * size, or a direct call to showKeywords, is needed to apply them.
     */
    public void setParams(List<String> vecKeywords, float[] txtsize, int[] txtColor) {
        mVecKeywords = vecKeywords;
        mTxtsize = txtsize;
        mColors = txtColor;
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }

    public void showKeywords() {
        // Does nothing before the first measured layout, or before any keywords have been set.
        if ((mRootViewWidth == 0) || (mRootViewHeight == 0) || (mVecKeywords == null)) {
            return;
        }
        // Example: a width of 720 with margin 20 gives (720-40)/3 = 226 and a height of 1000 gives
        // 960/4 = 240, so the cells start at x 20/246/472 and y 20/260/500/740.
        int horizon = (mRootViewWidth - mMargin * 2) / 3;
        int vertical = (mRootViewHeight - mMargin * 2) / 4;

        removeAllViews();
        mVecPosX.clear();
        mVecPosY.clear();
        // Fills the twelve origins column by column, so entry i*4+j is column i, row j.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                mVecPosX.add(mMargin + i * horizon);
                mVecPosY.add(mMargin + j * vertical);
            }
        }
        randomPos(mVecPosX, mVecPosY);

        // 获取随机颜色Index列表
        List<Integer> colorIndexList = getRandomColorIndexList();

        // There are only twelve origins, so a thirteenth keyword would fail on mVecPosX.get(12).
        for (int i = 0; i < mVecKeywords.size(); i++) {
            RelativeLayout rlView = new RelativeLayout(getContext());
            LayoutParams layParams = new LayoutParams(horizon, vertical);
            layParams.gravity = Gravity.TOP | Gravity.LEFT;
            layParams.leftMargin = mVecPosX.get(i);
            layParams.topMargin = mVecPosY.get(i);
            addView(rlView, layParams);

            // 根据关键词的序号得到字体的大小
            float ranTxtSize = 0;

            if (i < 4) {
                ranTxtSize = mTxtsize[0];
            } else if (i < 7) {
                ranTxtSize = mTxtsize[1];
            } else {
                ranTxtSize = mTxtsize[2];
            }

            // The modulo wraps over the ten shuffled entries, so keywords 10 and 11 reuse the
            // colours of entries 0 and 1.
            int colorIndex = colorIndexList.get(i % colorIndexList.size());
            int randomColor = mColors[colorIndex];
            TextView txt = new TextView(getContext());
            txt.setText(mVecKeywords.get(i));
            txt.setSingleLine(true);
            txt.setTextColor(randomColor);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ranTxtSize);
            txt.setGravity(Gravity.CENTER);
            txt.setOnClickListener(mItemClickListener);

            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Cycles the text's position inside its cell between centre, left and right by index.
            if (i % 3 == 0)
                rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            else if (i % 3 == 1) {
                rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (i % 3 == 2) {
                rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            rlView.addView(txt, rlParams);
        }
        mIsShow = true;
    }

    /**
     *
     * 功能描述: 随机出一个位置表
     *
     * @param: vecPosX,左边随机的位置
     * @param: vecPosY,顶边随机的位置
     * @return: void
     */
    private void randomPos(Vector<Integer> vecPosX, Vector<Integer> vecPosY) {

        // Both vectors are reordered with the same shuffled permutation, so each x stays paired
        // with its y; both must hold exactly twelve entries.
        int[] indexes = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i : indexes) {
            list.add(i);
        }
        Collections.shuffle(list);
        Vector<Integer> vecPosTempX = new Vector<Integer>();
        Vector<Integer> vecPosTempY = new Vector<Integer>();
        for (int i = 0; i < list.size(); i++) {
            vecPosTempX.add(vecPosX.get(list.get(i)));
            vecPosTempY.add(vecPosY.get(list.get(i)));
        }
        vecPosX.clear();
        vecPosY.clear();
        vecPosX.addAll(vecPosTempX);
        vecPosY.addAll(vecPosTempY);
    }

    private List<Integer> getRandomColorIndexList() {
        // Gives the three colours in a 3:3:4 ratio.
        int[] colorIndexArray = new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 2 };
        List<Integer> colorIndexList = new ArrayList<Integer>();
        for (int colorIndex : colorIndexArray) {
            colorIndexList.add(colorIndex);
        }
        Collections.shuffle(colorIndexList);

        return colorIndexList;
    }


    public void setOnItemClickListener(OnClickListener l) {
        mItemClickListener = l;
    }

    /**
     * 将所有的快速搜索关键词置空
     *
     * @Title: rubKeywords
     */
    public void rubKeywords() {
        // Clears the caller's list itself, since setParams stored the reference; throws if
        // setParams was never called.
        mVecKeywords.clear();
    }

    /**
     * 将所有的childeView全部置空
     *
     * @Title: rubAllViews
     */
    public void rubAllViews() {
        removeAllViews();
    }

    public boolean isShowing() {
        return mIsShow;
    }

    /**
     * Adding 0.5 rounds to the nearest pixel: 10dp at density 2.0 gives 20.5, which becomes 20.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
