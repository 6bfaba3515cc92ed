/*
 * Keeps the header that summarises the filters chosen across levels: at most one BookProperty per
 * level, held in a list sorted by ascending level index, where an ID of "-1" means no filter for
 * that level. Each change through setFilterHeaderView updates the list and rebuilds the labels
 * over a first line and a horizontally scrollable second line. It then has the fragment reset
 * paging and fetch books for the comma-joined property IDs. Label widths are estimated from
 * character counts using measures taken from a stub label in setValues. Until that posted code has
 * run, every measure is zero and every label lands on the first line.
 */
package com.syviria.dreambook.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.BookProperty;

import java.util.ArrayList;
import java.util.List;

public class BookStoreFilterHeaderView {
    private Context mContext = null;
    private BaseBookFragment mBaseBookFragment = null;
    private ViewGroup mFirstFilterLine = null;
    private ViewGroup mSecondFilterLine = null;
    private View mSecondFilterHSV = null;
    private TextView mStubView = null;
    private LayoutInflater mLayoutInflater = null;
    private int mFirstLineWidth = 0;
    private int mRemainWidth = 0;
    private int mMinWidth = 0;
    private int mFontPerWidth = 0;
    private List<LevelBookProperty> mLevelBookProperties = null;

    /**
     * Pairs a level index with the property chosen at that level.
     */
    private class LevelBookProperty {
        private int mLevelIndex = 0;
        private BookProperty mBookProperty = null;
    }

    public BookStoreFilterHeaderView(Context context, BaseBookFragment bsf, View parentView) {
        mContext = context;
        mBaseBookFragment = bsf;
        mLayoutInflater = LayoutInflater.from(context);
        mLevelBookProperties = new ArrayList<LevelBookProperty>();
        initView(parentView);
    }

    private void initView(View view) {
        mStubView = (TextView)view.findViewById(R.id.tv_stub_view);
        mFirstFilterLine = (ViewGroup)view.findViewById(R.id.ll_first_filter_line);
        mSecondFilterLine = (ViewGroup)view.findViewById(R.id.ll_second_filter_line);
        mSecondFilterHSV = view.findViewById(R.id.hsv_second_filter_line);
        // The header starts with the single all_info label, shown without a leading dot.
        View convertView = getView(mContext.getResources().getString(R.string.all_info), false);
        mStubView.setText(mContext.getResources().getString(R.string.all_info));
        mFirstFilterLine.addView(convertView);
    }

    public void setValues() {
        // Posted so the widths are read after layout; before layout getWidth returns 0.
        mStubView.post(new Runnable() {
            @Override
            public void run() {
                mFirstLineWidth = mFirstFilterLine.getWidth();
                // The stub's width is the yardstick: the first line's budget excludes it, a line
                // counts as nearly full below twice its width, and one character is taken as half
                // its width. Example: stub 80 on a 600 line gives budget 520, minimum 160 and 40
                // per character.
                mRemainWidth = mFirstLineWidth - mStubView.getWidth();
                mMinWidth = mStubView.getWidth() * 2;
                mFontPerWidth = mStubView.getWidth()/2;
            }
        });
    }

    @SuppressLint("InflateParams")
    private View getView(final String name, boolean isNeedDot) {
        View convertView = mLayoutInflater.inflate(R.layout.bookstore_filter_header_item, null);
        TextView filterName = (TextView)convertView.findViewById(R.id.tv_filter_name);
        if (!TextUtils.isEmpty(name)) {
            filterName.setText(name);
        }
        View dotView = convertView.findViewById(R.id.iv_filter_divider);
        if (isNeedDot) {
            dotView.setVisibility(View.VISIBLE);
        } else {
            dotView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Joins the stored IDs in level order, e.g. levels 0 and 2 holding IDs "3" and "7" give "3,7";
     * an empty list gives an empty string.
     */
    private String getPropertyList() {
        StringBuffer propertyList = new StringBuffer();
        if (mLevelBookProperties != null && mLevelBookProperties.size() > 0) {
            for (int i = 0; i < mLevelBookProperties.size(); i++) {
                LevelBookProperty levelBookProperty = mLevelBookProperties.get(i);
                if (levelBookProperty.mBookProperty != null) {
                    propertyList.append(levelBookProperty.mBookProperty.getPropertyID());
                    if (i != mLevelBookProperties.size() -1) {
                        propertyList.append(",");
                    }
                }
            }
        }

        return propertyList.toString();
    }

    public void setFilterHeaderView(int levelIndex, BookProperty bookProperty) {
        if (bookProperty == null || levelIndex < 0) {
            return;
        }
        if (mLevelBookProperties == null) {
            mLevelBookProperties = new ArrayList<LevelBookProperty>();
        }
        boolean isAllFilter = false;    // whether current is all filter
        if ("-1".equals(bookProperty.getPropertyID())) {
            isAllFilter = true;
        }
        // A real property on a new level is inserted in level order, and "-1" on a stored level
        // removes that level. A different property on a stored level replaces it. "-1" on a level
        // with nothing stored changes nothing, but the header is still rebuilt and books fetched
        // again.
        int position = isAdded(levelIndex);
        if (position == -1) {
            if (!isAllFilter) {
                addLevelBookProperty(levelIndex, bookProperty);
            }
        } else {
            if (isAllFilter) {
                removeIndexIfNeeded(levelIndex);
            } else {
                LevelBookProperty tempProperty = getLevelBookProperty(position);
                if (!compareBookProperty(bookProperty, tempProperty.mBookProperty)) {
                    tempProperty.mBookProperty = bookProperty;
                }
            }
        }

        // An empty list brings back the lone all_info label; otherwise every label is laid out
        // again from the start, with clearView restoring the width budget first.
        if (mLevelBookProperties.size() == 0) {
            resetView();
        } else {
            clearView();
            initFilterView();
        }

        // Paging is reset and search mode set before the fetch, which passes true here, unlike the
        // false passed by getFilterBooksFromServer below.
        if (mBaseBookFragment != null) {
            mBaseBookFragment.resetPage();
            mBaseBookFragment.setSearchMode(true);
            mBaseBookFragment.getFilterBooksFromServer(getPropertyList(), true);
        }
    }

    /**
     * Fetches again for the current selection without changing it.
     */
    public void getFilterBooksFromServer() {
        if (mBaseBookFragment != null) {
            mBaseBookFragment.getFilterBooksFromServer(getPropertyList(), false);
        }
    }

    /**
     * Equal only when src has a non-empty ID matching dest's; a null on either side counts as
     * different.
     */
    private boolean compareBookProperty(BookProperty src, BookProperty dest) {
        if (src == null || dest == null) {
            return false;
        }
        if (!TextUtils.isEmpty(src.getPropertyID())) {
            if (src.getPropertyID().equals(dest.getPropertyID())) {
                return true;
            }
        }
        return false;
    }

    private void clearView() {
        if (mFirstFilterLine != null && mFirstFilterLine.getChildCount() > 0) {
            mFirstFilterLine.removeAllViews();
        }
        if (mSecondFilterLine != null && mSecondFilterLine.getChildCount() > 0) {
            mSecondFilterLine.removeAllViews();
        }
        mSecondFilterHSV.setVisibility(View.GONE);
        // The budget returns to the full first-line width, without deducting the stub as setValues
        // does.
        mRemainWidth = mFirstLineWidth;
    }

    public void resetView() {
        clearView();
        View convertView = getView(mContext.getResources().getString(R.string.all_info), false);
        mFirstFilterLine.addView(convertView);
        if (mLevelBookProperties != null) {
            mLevelBookProperties.clear();
        }
    }

    private void initFilterView() {
        if (mLevelBookProperties == null || mLevelBookProperties.size() <= 0) {
            return;
        }

        for (int i = 0; i < mLevelBookProperties.size(); i++) {
            LevelBookProperty levelBookProperty = mLevelBookProperties.get(i);
            if (levelBookProperty.mBookProperty == null) {
                continue;
            }

            int newTextWidth = levelBookProperty.mBookProperty.getPropertyName().length() * mFontPerWidth;
            if (mRemainWidth < newTextWidth) {  // if the first line is nearly filled, it should add in the second line
                // A label that does not fit stays on the first line as long as at least mMinWidth
                // remains; only a nearly full line sends it to the second. The budget is then
                // below the label width, so subtracting it makes the budget negative, and every
                // later label also goes to the second line. Example: budget 100, minimum 160, a
                // 3-character label at 40 each needs 120 and moves down, leaving -20.
                if (mRemainWidth < mMinWidth) {
                    mRemainWidth -= newTextWidth;
                    mSecondFilterHSV.setVisibility(View.VISIBLE);
                    boolean isNeedDot = true;
                    // No dot before the first label of a line.
                    if (mSecondFilterLine.getChildCount() == 0) {
                        isNeedDot = false;
                    }
                    mSecondFilterLine.addView(getView(levelBookProperty.mBookProperty.getPropertyName(),
                            isNeedDot));
                } else {
                    mRemainWidth -= newTextWidth;
                    boolean isNeedDot = true;
                    if (mFirstFilterLine.getChildCount() == 0) {
                        isNeedDot = false;
                    }
                    mFirstFilterLine.addView(getView(levelBookProperty.mBookProperty.getPropertyName(),
                            isNeedDot));
                }
            } else {
                mRemainWidth -= newTextWidth;
                boolean isNeedDot = true;
                if (mFirstFilterLine.getChildCount() == 0) {
                    isNeedDot = false;
                }
                mFirstFilterLine.addView(getView(levelBookProperty.mBookProperty.getPropertyName(),
                        isNeedDot));
            }

            // The dot before label i is charged only after label i has been checked and placed.
            if (i > 0) {    // 点的width
                mRemainWidth -= mFontPerWidth;
            }
        }
    }

    /**
     * Inserts before the first entry with a higher level index, or appends, keeping the list in
     * ascending level order; e.g. levels [0, 2] plus level 1 give [0, 1, 2]. Callers check isAdded
     * first, so a level is not stored twice.
     */
    private void addLevelBookProperty(int levelIndex, BookProperty bookProperty) {
        if (mLevelBookProperties == null) {
            return;
        }
        int position = -1;
        if (mLevelBookProperties != null && mLevelBookProperties.size() > 0) {
            for (int i =0; i < mLevelBookProperties.size(); i++) {
                if ( levelIndex < mLevelBookProperties.get(i).mLevelIndex) {
                    position = i;
                    break;
                }
            }
            if (position == -1) {
                LevelBookProperty levelBookProperty = new LevelBookProperty();
                levelBookProperty.mLevelIndex = levelIndex;
                levelBookProperty.mBookProperty = bookProperty;
                mLevelBookProperties.add(levelBookProperty);
            } else {
                if (position >= 0 && position <= mLevelBookProperties.size()) {
                    LevelBookProperty levelBookProperty = new LevelBookProperty();
                    levelBookProperty.mLevelIndex = levelIndex;
                    levelBookProperty.mBookProperty = bookProperty;
                    mLevelBookProperties.add(position, levelBookProperty);
                }
            }
        } else {
            LevelBookProperty levelBookProperty = new LevelBookProperty();
            levelBookProperty.mLevelIndex = levelIndex;
            levelBookProperty.mBookProperty = bookProperty;
            mLevelBookProperties.add(levelBookProperty);
        }
    }

    private LevelBookProperty getLevelBookProperty(int position) {
        if (mLevelBookProperties != null && (position >= 0 && position < mLevelBookProperties.size())) {
            return mLevelBookProperties.get(position);
        }
        return null;
    }

    /**
     * Returns the list position holding this level, or -1 when none does.
     */
    private int isAdded(int levelIndex) {
        if (mLevelBookProperties != null && mLevelBookProperties.size() > 0) {
            for (int i = 0; i < mLevelBookProperties.size(); i++) {
                if (levelIndex == mLevelBookProperties.get(i).mLevelIndex) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Walks backwards so a removal does not shift entries still to be visited.
     */
    private void removeIndexIfNeeded(int levelIndex) {
        if (mLevelBookProperties != null && mLevelBookProperties.size() > 0) {
            for (int i = mLevelBookProperties.size() -1; i >= 0; i--) {
                if (mLevelBookProperties.get(i).mLevelIndex == levelIndex) {
                    mLevelBookProperties.remove(i);
                }
            }
        }
    }
}
