/*
 * Lays out the selectable options for one filter level over a first row and as many extra rows as
 * needed, and handles clicks on them. initView feeds every option through one
 * BookStoreEachFilterView and opens a new row in the "other" container whenever that view reports
 * the current row full. The first row gets a narrower budget than later rows. The selection is
 * tracked as a TextView whose tag holds its BookProperty; a click moves the highlight and hands
 * the property and this level's index to the fragment.
 */
package com.syviria.dreambook.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.BookProperty;

import java.util.List;

public class BookStoreFilterView implements View.OnClickListener {
    private Context mContext = null;
    private BaseBookFragment mBaseBookFragment = null;
    private List<BookProperty> mItems = null;
    private int mLevelIndex = -1;
    private ViewGroup mParentView = null;
    private TextView mCurrentSelectView = null;
    private LayoutInflater mLayoutInflater = null;
    private long mCurrentTime = 0;
    private ViewGroup mFilterLine1 = null;
    private ViewGroup mFilterLineOther = null;
    private BookStoreEachFilterView mCurrentBookStoreEachFilterView = null;
    private LinearLayout.LayoutParams mLayoutParams = null;
    private int mFilterLineWidth = 0;
    private int mPerFontWidth = 0;

    public BookStoreFilterView(Context context, BaseBookFragment baseBookFragment, List<BookProperty> items, ViewGroup v, int levelIndex) {
        mContext = context;
        mBaseBookFragment = baseBookFragment;
        mItems = items;
        mParentView = v;
        mLevelIndex = levelIndex;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFilterLine1 = (ViewGroup)mParentView.findViewById(R.id.ll_filter_line1);
        mFilterLineOther = (ViewGroup)mParentView.findViewById(R.id.ll_fiter_line_other);
        // Rows span the screen width minus padding on both sides; e.g. screen 1080 and padding 30
        // give 1020.
        mFilterLineWidth = baseBookFragment.getScreenWidth() -
                (int)context.getResources().getDimension(R.dimen.tv_filter_name_padding) * 2;
        mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)mContext.getResources().getDimension(R.dimen.filter_item_height));
        mPerFontWidth = (int)context.getResources().getDimension(R.dimen.font_per_width);
    }

    public ViewGroup getParentView() {
        return mParentView;
    }

    @SuppressLint("InflateParams")
    public void initView(List<BookProperty> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        boolean isSelect = false;
        BookProperty bookProperty;

        for (int i = 0; i < items.size(); i++) {
            bookProperty = items.get(i);
            if (mCurrentBookStoreEachFilterView == null) {
                // Created for the first item after clearViews, with a first-row budget six
                // characters short of a full row; e.g. 1020 wide at 40 per character gives 780.
                mCurrentBookStoreEachFilterView = new BookStoreEachFilterView(mContext,
                        mFilterLine1, mFilterLineWidth - mPerFontWidth * 6, mPerFontWidth, this);
            }
            // With no tagged selection, every item with a non-empty ID counts as selected. addView
            // then records that item as the selection, so only the first such item is highlighted
            // and later ones are compared with it.
            isSelect = isCurrentSelectView(bookProperty);

            // The result is ignored for the "-1" option, so no new row is opened for it, and if it
            // is refused it is left out.
            if ("-1".equals(bookProperty.getPropertyID())) {
                mCurrentBookStoreEachFilterView.addView(bookProperty, isSelect);
            } else {
                if (!mCurrentBookStoreEachFilterView.addView(bookProperty, isSelect)) {
                    // A refused item gets a new row appended below, the placer is pointed at it
                    // with the full row width, and the item is added again; an empty row never
                    // refuses.
                    ViewGroup updateParentView = (ViewGroup)mLayoutInflater.inflate(R.layout.filter_each_line, null);
                    updateParentView.setLayoutParams(mLayoutParams);
                    mFilterLineOther.addView(updateParentView);
                    mCurrentBookStoreEachFilterView.resetData(updateParentView, mFilterLineWidth);
                    mCurrentBookStoreEachFilterView.addView(bookProperty, isSelect);
                }
            }
        }
    }

    public void setCurrentSelectView(TextView tView) {
        mCurrentSelectView = tView;
    }

    /**
     * True when there is no tagged selection to compare with or when the IDs match; false for a
     * null property or empty ID.
     */
    private boolean isCurrentSelectView(BookProperty bookProperty) {
        if (bookProperty == null || TextUtils.isEmpty(bookProperty.getPropertyID())) {
            return false;
        }
        if (mCurrentSelectView != null && mCurrentSelectView.getTag() != null
                && mCurrentSelectView.getTag() instanceof BookProperty) {
            BookProperty tempBookProperty = (BookProperty)mCurrentSelectView.getTag();
            if (tempBookProperty != null
                    && !bookProperty.getPropertyID().equals(tempBookProperty.getPropertyID())) {
                return false;
            }
        }
        return true;
    }

    public void resetView() {
        if (mParentView == null) {
            return;
        }

        if (mParentView != null && mParentView.getVisibility() != View.VISIBLE) {
            mParentView.setVisibility(View.VISIBLE);
        }
        // With the selection cleared, initView selects the first item that has an ID.
        mCurrentSelectView = null;
        clearViews();
        initView(mItems);
    }

    /**
     * Unlike resetView, keeps mCurrentSelectView, so an item whose ID matches the old selection's
     * tag stays highlighted in the new list.
     */
    public void refreshView(List<BookProperty> items) {
        if (mParentView == null || items == null) {
            return;
        }
        clearViews();
        initView(items);
    }

    private void clearViews() {
        // Dropping the placer makes the next initView start again on the first row with its
        // narrower budget.
        mCurrentBookStoreEachFilterView = null;
        if (mFilterLine1 != null) {
            mFilterLine1.removeAllViews();
        }

        if (mFilterLineOther != null) {
            mFilterLineOther.removeAllViews();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the previous one are ignored; the timestamp is updated even when
        // the checks below reject the click.
        if (System.currentTimeMillis() - mCurrentTime < 500) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        // Rejected while the fragment is fetching books, when the selected label is clicked again,
        // or when the view has no BookProperty tag.
        if (v != null && (mBaseBookFragment == null || !mBaseBookFragment.isBookGetting())
                && v != mCurrentSelectView && v.getTag() != null
                && v.getTag() instanceof BookProperty) {
            BookProperty bookProperty = (BookProperty)v.getTag();
            mCurrentSelectView.setTextColor(mContext.getResources().getColor(R.color.blue));

            ((TextView) v).setTextColor(mContext.getResources().getColor(R.color.select_filter_color));

            mCurrentSelectView = (TextView)v;
            mBaseBookFragment.responseFileterClick(bookProperty, mLevelIndex);
        }
    }
}
