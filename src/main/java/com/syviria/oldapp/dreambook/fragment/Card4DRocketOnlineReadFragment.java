package com.syviria.oldapp.dreambook.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.syviria.oldapp.dreambook.R;

/**
 * Online (AR) screen of the 4D rocket encyclopedia cards (book type CARD_DABAIKE): the AR head
 * and foot bars with the gallery, back and offline buttons; when the camera sees a card that looks
 * like several pages it lets the reader choose the page, and it shows whether the card's
 * encyclopedia audio is on.
 */
public class Card4DRocketOnlineReadFragment extends ARBarsOnLineReadFragment {

    private AlertDialog mChooseBookDialog = null;
    /** Whether the card's encyclopedia audio is playing (shown on the audio button). */
    private boolean mAudioOn = true;

    public Card4DRocketOnlineReadFragment() {
        super();
        setIOnLineListener(this);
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
}
