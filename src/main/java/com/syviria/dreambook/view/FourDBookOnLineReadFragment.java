/*
 * Online reading fragment that behaves like its parent, except that the AR hint view is created,
 * or reset on later calls, with the FOUR_D_BOOK hint type.
 */
package com.syviria.dreambook.view;

import com.syviria.dreambook.constant.MXRConstant;

public class FourDBookOnLineReadFragment extends HandDrawBookOnLineReadFragment {
	@Override
	public void setARHintView(boolean isHandDrawBook,boolean isNeddShowBalloon) {
		if (mARHintView == null) {
			mARHintView = new ARHintView(mContext, mARHintParentView, MXRConstant.HINT_TYPE.FOUR_D_BOOK,isNeddShowBalloon);
		} else {
			mARHintView.resetView(MXRConstant.HINT_TYPE.FOUR_D_BOOK,isNeddShowBalloon);
		}
	}
}
