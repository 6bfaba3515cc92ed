package com.syviria.oldapp.dreambook.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.dreambook.model.IOnLineListener;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.view.widget.OpeartionGalleryView;

/**
 * Online (AR) screen of the 4D rocket encyclopedia cards (book type CARD_DABAIKE): the AR head
 * and foot bars with the gallery, back and offline buttons; when the camera sees a card that looks
 * like several pages it lets the reader choose the page, and it shows whether the card's
 * encyclopedia audio is on.
 */
public class Card4DRocketOnlineReadFragment extends OnLineReadFragment implements IOnLineListener, View.OnClickListener {

    private View mOnlineView = null;
    private View mOfflineView = null;
    private boolean mIsEnable = true;
    private OpeartionGalleryView mOpeartionGalleryView = null;
    private AlertDialog mChooseBookDialog = null;
    /** Whether the card's encyclopedia audio is playing (shown on the audio button). */
    private boolean mAudioOn = true;

    public Card4DRocketOnlineReadFragment() {
        super();
        setIOnLineListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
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
        mOpeartionGalleryView = new OpeartionGalleryView(mContext, mRootView, this);
        mOpeartionGalleryView.onAttach();
    }

    /** First-time guide for the operation buttons on the left (reset, lock, multi view). */
    public void showLeftHelpView() {
        if (mFuWeiHelpView != null) {
            mFuWeiHelpView.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the bottom bar with the card thumbnails. */
    public void showBottomScrollView() {
        if (mARBottomView != null) {
            mARBottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets the reader choose among pages whose markers look alike; the chosen page's marker becomes
     * the tracked one.
     */
    public void showChooseBookDialog(final int[] pageNumbers) {
        hideChooseBookDialog();
        String[] items = new String[pageNumbers.length];
        for (int i = 0; i < pageNumbers.length; i++) {
            items[i] = getString(R.string.closurec_page_number, pageNumbers[i]);
        }
        mChooseBookDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.closurec_choose_page)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int page = pageNumbers[which];
                        for (int i = 0; i < mContext.getMarkers().size(); i++) {
                            if (mContext.getMarkerPageByIndex(i) == page) {
                                mContext.MsgBaiKeBookModelMarkerChanged(i);
                                break;
                            }
                        }
                    }
                })
                .create();
        mChooseBookDialog.show();
    }

    public void hideChooseBookDialog() {
        if (mChooseBookDialog != null && mChooseBookDialog.isShowing()) {
            mChooseBookDialog.dismiss();
        }
        mChooseBookDialog = null;
    }

    /** Shows the state of the card's encyclopedia audio on the audio button. */
    public void playCard4DRocketAudio(boolean isOn) {
        mAudioOn = isOn;
        if (mOnlineView != null) {
            View audioView = mOnlineView.findViewById(R.id.iv_tts);
            audioView.setVisibility(View.VISIBLE);
            audioView.setSelected(mAudioOn);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.iv_back) {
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
