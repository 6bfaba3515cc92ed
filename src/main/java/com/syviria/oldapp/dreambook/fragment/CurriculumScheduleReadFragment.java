package com.syviria.oldapp.dreambook.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.view.dialog.CanBabyShareDialog;

/**
 * Online (AR) screen of curriculum-schedule (guided study paper) books: the AR head and foot bars
 * with the gallery, back and offline buttons; pages are marked until they are scanned and
 * collected, the answer view appears when the scene asks for it, and the share dialog follows the
 * loaded scene.
 */
public class CurriculumScheduleReadFragment extends ARBarsOnLineReadFragment {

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
}
