/*
 * Online reading fragment that behaves like its parent, except that the AR hint view is built or
 * reset with the FOUR_D_BOOK hint type, and the offline view, when present, is hidden after the
 * parent's initOnLineView has run.
 */
package com.syviria.dreambook.view;

import android.view.View;

import com.syviria.dreambook.constant.MXRConstant;

/**
 * 4D绘本在线阅读页面
 * @see HandDrawBookOnLineReadFragment
 */
public class FourDZZBookOnLineReadFragment extends HandDrawBookOnLineReadFragment {
	@Override
	public void setARHintView(boolean isHandDrawBook,boolean isNeddShowBalloon) {
		if (mARHintView == null) {
			mARHintView = new ARHintView(mContext, mARHintParentView, MXRConstant.HINT_TYPE.FOUR_D_BOOK,isNeddShowBalloon);
		} else {
			mARHintView.resetView(MXRConstant.HINT_TYPE.FOUR_D_BOOK,isNeddShowBalloon);
		}
	}

	@Override
	public void initOnLineView() {
		super.initOnLineView();
		if(null != mOfflineView) {
			mOfflineView.setVisibility(View.GONE);
		}
	}
	
}
