package com.syviria.oldapp.dreambook.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.dreambook.model.IOnLineListener;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.view.dialog.CanBabyShareDialog;
import com.syviria.oldapp.dreambook.view.widget.OpeartionGalleryView;

/**
 * Online (AR) screen of curriculum-schedule (guided study paper) books: the AR head and foot bars
 * with the gallery, back and offline buttons; pages are marked until they are scanned and
 * collected, the answer view appears when the scene asks for it, and the share dialog follows the
 * loaded scene.
 */
public class CurriculumScheduleReadFragment extends OnLineReadFragment implements IOnLineListener, View.OnClickListener {

    private View mOnlineView = null;
    private View mOfflineView = null;
    private boolean mIsEnable = true;
    private OpeartionGalleryView mOpeartionGalleryView = null;
    private static final String ARG_GUID = "guid";
    private static final String ARG_MARKER_COUNT = "markerCount";

    public CurriculumScheduleReadFragment() {
        super();
        setIOnLineListener(this);
    }

    public static CurriculumScheduleReadFragment newInstance(String guid, int markerCount) {
        CurriculumScheduleReadFragment fragment = new CurriculumScheduleReadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GUID, guid);
        args.putInt(ARG_MARKER_COUNT, markerCount);
        fragment.setArguments(args);
        return fragment;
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

    /** Closes the bottom bar with the page thumbnails. */
    public void closeGalleryView() {
        if (mARBottomView != null) {
            mARBottomView.setVisibility(View.GONE);
        }
    }

    /** A marked page is not collected yet: the reader is asked to scan it. */
    public void showCollectToast() {
        mContext.showToastDialog(getString(R.string.closurec_scan_to_collect), 2000);
    }

    /** Shows the answer buttons of the current question. */
    public void setAnswerViewVisible() {
        if (mOnlineView != null) {
            mOnlineView.findViewById(R.id.rl_operation).setVisibility(View.VISIBLE);
        }
    }

    /** The book is unlocked: the "not collected" marks of all markerCount pages go away. */
    public void setMarkBackgroundGone(int markerCount) {
        if (mPhotosLL == null) {
            return;
        }
        for (int i = 0; i < mPhotosLL.getChildCount() && i < markerCount; i++) {
            View mark = mPhotosLL.getChildAt(i).findViewById(R.id.iv_mark_bg);
            if (mark != null) {
                mark.setVisibility(View.GONE);
            }
        }
    }

    /** Offers to share the scene that has just been loaded. */
    public void startCanBaby() {
        FragmentManager manager = mContext.getFragmentManager();
        CanBabyShareDialog dialog = new CanBabyShareDialog();
        dialog.setContext(mContext);
        dialog.show(manager, "CanBabyShareDialog");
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
