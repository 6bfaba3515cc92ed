package com.syviria.oldapp.dreambook.fragment;

import android.view.View;

/**
 * Online (AR) screen of colour-egg books: the AR head and foot bars with the photo/video gallery,
 * a back button and the button back to the offline pages. It is its own IOnLineListener.
 */
public class ColorEggBookOnLineReadFragment extends ARBarsOnLineReadFragment {

    public ColorEggBookOnLineReadFragment() {
        super();
        setIOnLineListener(this);
    }

    public void setHeadViewsGone() {
        if (mARHeadView != null) {
            mARHeadView.setVisibility(View.GONE);
        }
        if (mARBottomView != null) {
            mARBottomView.setVisibility(View.GONE);
        }
    }

    public void setHeadViewsShow() {
        if (mARHeadView != null) {
            mARHeadView.setVisibility(View.VISIBLE);
        }
        if (mARBottomView != null) {
            mARBottomView.setVisibility(View.VISIBLE);
        }
    }
}
