package com.syviria.oldapp.dreambook.fragment;

import android.view.View;

import com.syviria.oldapp.dreambook.R;

/**
 * Online (AR) screen of hand-draw (colouring) books: the reader's AR head and foot bars with the
 * photo/video gallery, a back button and the button back to the offline pages, plus the scan and
 * left-hand guides shown the first time.
 */
public class HandDrawBookOnLineReadFragment extends ARBarsOnLineReadFragment {

    public HandDrawBookOnLineReadFragment() {
        super();
        setIOnLineListener(this);
    }

    /** First-time guide: scan the coloured page to bring it to life. */
    public void showScanHelpView() {
        mContext.showToastDialog(getString(R.string.need_scan_pattern), 2000);
    }

    /** First-time guide for the operation buttons on the left (reset, lock, multi view). */
    public void showLeftHelpView() {
        if (mFuWeiHelpView != null) {
            mFuWeiHelpView.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the bottom bar with the page thumbnails. */
    public void showBottomScrollView() {
        if (mARBottomView != null) {
            mARBottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called once the coloured model is loaded: the scan hint goes away and the views return to
     * their start state; with showOperation the operation buttons are shown again.
     */
    public void resetScanAndResetView(boolean showOperation) {
        hideARHintView();
        resetView();
        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.resetOpeartionGalleryView();
        }
        if (showOperation) {
            showOperatinView();
        }
    }
}
