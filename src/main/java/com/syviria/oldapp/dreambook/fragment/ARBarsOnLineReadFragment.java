/*
 * Builds the AR reading screen shared by several book types. onCreateView inflates an invisible
 * root and then lets the parent class run its setup. initOnLineView adds the bar layout, wires the
 * back and offline clicks to this fragment and attaches a gallery view. Enable and hide calls
 * toggle the offline button, and the view and detach callbacks stop the gallery's video timer and
 * detach it.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.dreambook.model.IOnLineListener;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.view.widget.OpeartionGalleryView;

/**
 * The online (AR) screen that the colour-egg, hand-draw, 4D-rocket card and curriculum-schedule books
 * share: the AR head and foot bars with the photo/video gallery, a back button and the button back to
 * the offline pages. Each subclass is its own IOnLineListener and adds what its book type shows.
 */
public abstract class ARBarsOnLineReadFragment extends OnLineReadFragment implements IOnLineListener, View.OnClickListener {

    protected View mOnlineView = null;
    private View mOfflineView = null;
    private boolean mIsEnable = true;
    protected OpeartionGalleryView mOpeartionGalleryView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nowhere to show a view, so null is returned before anything
        // is inflated.
        if (container == null) {
            return null;
        }
        // mRootView is assigned before super.onCreateView runs; the parent's return value is
        // ignored and this invisible root is returned.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_online_content_layout, container, false);
        mRootView.setVisibility(View.INVISIBLE);
        super.onCreateView(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public void initOnLineView() {
        mOnlineView = LayoutInflater.from(mContext).inflate(R.layout.fragment_normal_book_online_layout, mRootView, false);
        mRootView.addView(mOnlineView);
        mOfflineView = mOnlineView.findViewById(R.id.iv_ar_offline);
        mOfflineView.setOnClickListener(this);
        mOnlineView.findViewById(R.id.iv_back).setOnClickListener(this);
        // The gallery is given the root and this fragment, and onAttach is called right after it
        // is built; onDetach below is the matching call.
        mOpeartionGalleryView = new OpeartionGalleryView(mContext, mRootView, this);
        mOpeartionGalleryView.onAttach();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // The parent's click handling runs first for every view, then the back and offline buttons
        // are handled here.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.iv_back) {
            // A recording in progress is stopped before the back action is passed to the activity.
            stopRecordVideo();
            mContext.responseBackClick();
        } else if (id == R.id.iv_ar_offline) {
            mContext.responseOfflineClick();
        }
    }

    @Override
    public void setOnLineTrackState(boolean isTracked) {
    }

    @Override
    public void setOnLineViewEnable(boolean isEnable) {
        // mIsEnable is remembered so that later onHideOfflineBtn calls leave the offline button
        // gone while the screen is disabled.
        mIsEnable = isEnable;
        if (mOfflineView != null) {
            mOfflineView.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        }
        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.resetOpeartionGalleryView();
        }
    }

    @Override
    public void startOnLineTimer() {
    }

    @Override
    public void stopOnLineTimer() {
        stopTimer();
    }

    @Override
    public void onHideOfflineBtn(boolean isHide) {
        if (mOfflineView != null) {
            mOfflineView.setVisibility(isHide && mIsEnable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void stopRecordVideo() {
        if (mOpeartionGalleryView != null && mOpeartionGalleryView.isVideoRecording()) {
            mOpeartionGalleryView.stopRecord(false);
        }
    }

    @Override
    public void onDestroyView() {
        if (mOpeartionGalleryView != null) {
            // The video countdown timer is stopped before the parent tears the view down.
            mOpeartionGalleryView.stopVideoDownTimer();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.onDetach();
        }
    }
}
