package com.syviria.oldapp.dreambook.fragment;

import android.view.View;

import com.syviria.oldapp.dreambook.R;

/**
 * Offline reader of ECNU books: their offline part ends with a page that only shows a tip and
 * the look view (the rest of the book is read in AR).
 */
public class EcnuBookOffLineReadFragment extends NormalBookOffLineReadFragment implements View.OnClickListener {

    @Override
    public boolean isNeedShowLookView(int pageIndex) {
        boolean isBack = false;
        if (pageIndex == (mContext.getCurrentMaxOfflineLength() - 1)) {
            mContentView.setImageResource(R.drawable.tip_pic);
            mRubbishView.setVisibility(View.GONE);
            mCustomParentView.setVisibility(View.GONE);
            mDefaultParentView.setVisibility(View.GONE);
            mCloseTooltipParentView.setVisibility(View.GONE);
            if (mLookView != null) {
                mLookView.setVisibility(View.VISIBLE);
            }
            isBack = true;
        } else {
            mCustomParentView.setVisibility(View.VISIBLE);
        }
        return isBack;
    }

    @Override
    public void resetLookView() {
        if (mCloseTooltipParentView.getVisibility() == View.GONE) {
            mCloseTooltipParentView.setVisibility(View.VISIBLE);
        }
        if (mLookView != null && mLookView.getVisibility() == View.VISIBLE) {
            mLookView.setVisibility(View.GONE);
        }
    }
}
