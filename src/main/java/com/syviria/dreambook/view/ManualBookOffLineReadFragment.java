/*
 * Adapts OffLineReadFragment for manual books. It inflates its own layout into mRootView before
 * calling super.onCreateView, so the superclass code that runs there sees this layout, then it
 * wires the back button and disables exploring. The back button finishes the host activity after
 * the superclass has handled the click. Several layout and visibility hooks are overridden to do
 * nothing, and the look view is never offered.
 */
package com.syviria.dreambook.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.IUGCListener;

public class ManualBookOffLineReadFragment extends OffLineReadFragment implements
		View.OnClickListener, IUGCListener {
	
	public ManualBookOffLineReadFragment() {
		super();
		// Registers itself to receive the UGC callbacks.
		setIUGCListener(this);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = null;

        // With no container, no view is created and the fragment has no UI.
        if (null == container) {
            return null;
        }

        mRootView = inflater.inflate(R.layout.fragment_manual_book_offline_layout, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        initView(mRootView);
        // Called only after the views are ready.
        mContext.setStarState();

        result = mRootView;

        return result;
    }

    /**
     * The parameter hides the field of the same name; here both refer to the same inflated view.
     */
    private void initView(final View mRootView) {
    	mRubbishView = mRootView.findViewById(R.id.iv_rubbish);

		// Shows the first balloon text, if there is one.
		if (null != mBalloonData && mBalloonData.size() > 0) {
			mShareBalloonView.setText(mBalloonData.get(0));
		}
    	View back = mRootView.findViewById(R.id.iv_back);
    	back.setOnClickListener(this);

    	View explore = mRootView.findViewById(R.id.iv_explore);
    	// Exploring is disabled, and the reduced alpha shows it as inactive.
    	explore.setEnabled(false);
    	explore.setAlpha(0.3f);
    }

    @Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		// The superclass handles its shared clicks first; this method then adds the back button.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back: {
			mContext.finish();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * This hook and the ones below are left empty, so they do nothing in this variant.
	 */
	@Override
	public void setRubbishLayout(int screenWidth) {

	}

	@Override
	public void setBalloonViewVisible() {
		super.setBalloonViewVisible();
	}

	@Override
	public void setCustomOperationViewVisible(boolean isShow) {

	}

	@Override
	public boolean isNeedShowLookView(int bookType) {
		// Returning false for every book type keeps the look view hidden.
		return false;
	}

	@Override
	public void resetLookView() {

	}

	@Override
	public void setFaceRecordParentView(FrameLayout.LayoutParams layoutParams) {

	}
}
