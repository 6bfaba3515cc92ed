/*
 * Lays out one row of filter labels at a time, estimating each label's width as its name length
 * times a per-character width plus padding. It refuses a label that would overflow a row that
 * already holds one. When addView returns false, the caller inflates a new row, points this object
 * at it with resetData and adds the same property again, so one instance moves through every row
 * in turn. Each label carries its BookProperty as a tag and sends clicks to the owning
 * BookStoreFilterView, which also learns which label starts selected.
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

/**
 * Description:a line of filter view
 */
public class BookStoreEachFilterView {
    private ViewGroup mParentView = null;
    private Context mContext = null;
    private int mRemainWidth = 0;
    private int mFontPerWidth = 0;
    private int mSpaceWidth = 0;
    private LayoutInflater mLayoutInflater = null;
    private LinearLayout.LayoutParams mLayoutParams = null;
    private BookStoreFilterView mBookStoreFilterView = null;
    public BookStoreEachFilterView(Context context, ViewGroup parentView, int remainWidth,
                                   int fontPerWidth, BookStoreFilterView bookStoreFilterView) {
        mContext = context;
        mParentView = parentView;
        mRemainWidth = remainWidth;
        mFontPerWidth = fontPerWidth;
        mBookStoreFilterView = bookStoreFilterView;
        // padding
        mSpaceWidth = (int)context.getResources().getDimension(R.dimen.tv_filter_name_padding);
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Starts a fresh row: the width budget is replaced rather than added to, so the caller passes
     * the whole row width.
     */
    public void resetData(ViewGroup parentView, int remainWidth){
        mParentView = parentView;
        mRemainWidth = remainWidth;
    }

    @SuppressLint("InflateParams")
    public boolean addView(BookProperty bookProperty, boolean isSelect) {
        if (bookProperty != null && !TextUtils.isEmpty(bookProperty.getPropertyName())) {
            // A label wider than the remaining budget is refused only when the row already has
            // children; an empty row takes it anyway and the budget goes negative. Example: budget
            // 150 at 20 per character, an 8-character name needs 160 and is refused unless the row
            // is empty.
            if (mRemainWidth < bookProperty.getPropertyName().length() * mFontPerWidth &&
                    hasChildView()) {
                return false;
            }
            mRemainWidth -= bookProperty.getPropertyName().length() * mFontPerWidth;
            mRemainWidth -= mSpaceWidth;

            View subView = mLayoutInflater.inflate(R.layout.bookstore_filter_item, null);
            subView.setLayoutParams(mLayoutParams);
            TextView filterNameView = (TextView)subView.findViewById(R.id.tv_filter_name);
            filterNameView.setText(bookProperty.getPropertyName());
            if (isSelect) {
                filterNameView.setTextColor(mContext.getResources().getColor(R.color.select_filter_color));
                if (mBookStoreFilterView != null) {
                    // Recorded so the owner can recolour this label when another one is clicked.
                    mBookStoreFilterView.setCurrentSelectView(filterNameView);
                }
            } else {
                filterNameView.setTextColor(mContext.getResources().getColor(R.color.blue));
            }
            filterNameView.setOnClickListener(mBookStoreFilterView);
            filterNameView.setTag(bookProperty);
            mParentView.addView(subView);
        }
        // Also true for a null property or an empty name, though nothing was added, so the caller
        // opens no new row for it.
        return true;
    }

    private boolean hasChildView() {
        if (mParentView == null) {
            return false;
        }
        if (mParentView.getChildCount() == 0) {
            return false;
        }
        return true;
    }
}
