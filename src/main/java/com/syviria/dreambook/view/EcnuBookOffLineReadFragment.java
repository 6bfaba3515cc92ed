package com.syviria.dreambook.view;

import android.view.View;

import com.syviria.dreambook.R;

/**
 * An offline reading page that, on the last offline page, replaces its normal overlays with a tip
 * image and the look view, and brings them back through resetLookView.
 */
public class EcnuBookOffLineReadFragment extends NormalBookOffLineReadFragment implements View.OnClickListener
{
    
    // 如果是到最后一页需要左右滑动，就显示这种
    @Override
    public boolean isNeedShowLookView(int pageIndex)
    {
        boolean isBack = false;
        // The last index is one less than the offline length: with 5 offline pages, only pageIndex
        // 4 takes this branch and returns true.
        if (pageIndex == (mContext.getCurrentMaxOfflineLength() - 1))
        {
            mContentView.setImageResource(R.drawable.tip_pic);
            mRubbishView.setVisibility(View.GONE);
            mCustomParentView.setVisibility(View.GONE);
            mDefaultParentView.setVisibility(View.GONE);
            mCloseTooltipParentView.setVisibility(View.GONE);

            if (mLookView != null)
            {
                mLookView.setVisibility(View.VISIBLE);
            }
            isBack = true;
        } else
        {
            mCustomParentView.setVisibility(View.VISIBLE);
        }
        return isBack;
    }
    /**
     * 
     * @Function:	重置lookView事件
     *
     */
    @Override
    public void resetLookView() {
    	// Undoes the hiding done on the last page; the look view is hidden only if it exists and
    	// is showing.
    	if (mCloseTooltipParentView.getVisibility() == View.GONE)
        {
            mCloseTooltipParentView.setVisibility(View.VISIBLE);
        }
        if (mLookView != null && mLookView.getVisibility() == View.VISIBLE)
        {
            mLookView.setVisibility(View.GONE);
        }
    }
}
