/*
 * Shows the online camera reading screen: a root that starts INVISIBLE, a control layer with back
 * and offline buttons, and an OpeartionGalleryView on the footer. The head bar and the gallery are
 * shown and hidden together, and each show restarts a 3 s timer that hides them again in AR taste
 * mode. While the gallery records video, head-bar toggling is ignored and the back button stops
 * the recording first. mIsEnable decides whether the offline button may appear at all.
 */
package com.syviria.dreambook.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.IOnLineListener;

import java.util.Timer;
import java.util.TimerTask;

public class ColorEggBookOnLineReadFragment extends OnLineReadFragment implements IOnLineListener, View.OnClickListener {

    /**
     * When false, setOfflineView does nothing, so the offline button stays GONE until it is
     * enabled again.
     */
    private boolean mIsEnable = true;

    private OpeartionGalleryView mOpeartionGalleryView = null;

    public ColorEggBookOnLineReadFragment() {

        super();
        // Registers this fragment with the base as its IOnLineListener, so the overridden hooks
        // below act as its callbacks.
        setIOnLineListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {

            return null;
        }

        // mRootView is set before the base call, so any use of it in super.onCreateView finds this
        // layout.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_online_content_layout, container, false);
        mRootView.setVisibility(View.INVISIBLE);

        super.onCreateView(inflater, container, savedInstanceState);
        return mRootView;

    }

    @Override
    @SuppressLint("InflateParams")
    public void initOnLineView() {

        // Inflated with a null parent, so the layout's own root layout_ attributes are dropped;
        // addView then gives it default params.
        View baseView = LayoutInflater.from(mContext).inflate(R.layout.fragment_color_egg_online_layout, null);
        mOfflineView = baseView.findViewById(R.id.iv_ar_offline);
        mOfflineView.setOnClickListener(this);
        View backView = baseView.findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        mRootView.addView(baseView);

        mContext.setModelPath(0);
        View footerView = baseView.findViewById(R.id.footer_view);
        // The gallery is given the footer view and this fragment as its listener.
        mOpeartionGalleryView = new OpeartionGalleryView(mContext, footerView, this);
    }

    @Override
    public void setOnLineTrackState(boolean isTracked) {

    }

    @Override
    public void onDestroyView() {

        if (mOpeartionGalleryView != null) {
            // Stops the gallery's video countdown before the views are torn down.
            mOpeartionGalleryView.stopVideoDownTimer();
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

        if (view == null) {

            return;
        }

        super.onClick(view);

        switch (view.getId()) {

            case R.id.iv_back: // 返回按钮
                // Any running recording is stopped first; isOffLine4DClick then chooses between
                // resetting the return type and going offline, or a plain back.
                stopRecordVideo();
                if (mContext.isOffLine4DClick()) {
                    mContext.resetReturnType();
                    mContext.responseOfflineClick();
                } else {
                    mContext.responseBackClick();
                }
                break;

            case R.id.iv_ar_offline:
                mContext.responseOfflineClick();
                break;

            default:
                break;
        }
    }

    @Override
    public void stopOnLineTimer() {

    }

    @Override
    public void startOnLineTimer() {

    }

    @Override
    public void setARHeadView() {

        // While a video records, the head bar and gallery keep their state.
        if (mOpeartionGalleryView != null && mOpeartionGalleryView.isVideoRecording()) {

            return;
        }

        if (mARHeadView != null) {

            // Only VISIBLE and GONE are toggled; an INVISIBLE head bar is left alone.
            switch (mARHeadView.getVisibility()) {

                case View.VISIBLE:
                    setARHeadViewVisible(false, true); //这里需要加动画
                    break;

                case View.GONE:

                    setARHeadViewVisible(true, true); //这里需要加动画
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void setARHeadViewVisible(boolean isVisible, boolean isNeedAnimation) {

        // Showing restarts the hide timer even if the bar is already visible, so every call grants
        // another 3 s. Hiding stops the timer first so it cannot fire after a manual hide.
        if (isVisible) {

            if (mARHeadView != null && mARHeadView.getVisibility() != View.VISIBLE) {

                mARHeadView.setVisibility(View.VISIBLE);
                if (isNeedAnimation) {
                    mARHeadView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));
                }
                setOpeartionGalleryView(true, isNeedAnimation);

            }
            startNavgationTimer();

        } else {

            stopTimer();
            if (mARHeadView != null && mARHeadView.getVisibility() != View.GONE) {
                mARHeadView.setVisibility(View.GONE);
                setOpeartionGalleryView(false, isNeedAnimation);
            }
        }
    }

    @Override
    public void setOnLineViewEnable(boolean isEnable) {

        this.mIsEnable = isEnable;
        if (mIsEnable) {
            mOfflineView.setVisibility(View.VISIBLE);
        } else {
            mOfflineView.setVisibility(View.GONE);
        }
        // The gallery is reset on every change, whether enabled or not.
        resetOpeartionGalleryView();
    }

    @Override
    public void startNavgationTimer() {

        // Cancels the previous timer so only one hide is ever pending.
        stopTimer();

        mNavTimer = new Timer();
        mNavTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                // TimerTask runs on the Timer's own thread; the view change is moved to the UI
                // thread, as Android views require.
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Hides only in AR taste mode; a missing gallery counts as taste mode.
                        if (isARTasteMode()) {
                            setARHeadViewVisible(false, true); // 这里需要设置动画
                        }

                    }
                });
            }
        }, 3000);
    }

    @Override
    public void setOfflineView(boolean isVisible) {

        // Skipped while disabled, so a disabled offline button is never shown again here.
        if (mIsEnable && mOfflineView != null) {
            if (isVisible) {

                if (mOfflineView.getVisibility() != View.VISIBLE) {

                    mOfflineView.setVisibility(View.VISIBLE);
                    mOfflineView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
                }

            } else {

                if (mOfflineView.getVisibility() != View.GONE) {

                    mOfflineView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setOpeartionGalleryView(boolean isVisible, boolean isNeedAnimation) {

        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.setParentViewVisible(isVisible, isNeedAnimation);
        }
    }

    @Override
    public void stopRecordVideo() {

        if (mOpeartionGalleryView != null && mOpeartionGalleryView.isVideoRecording()) {

            // Stopping with false is only tried when a recording is running.
            mOpeartionGalleryView.stopRecord(false);
        }
    }

    private void resetOpeartionGalleryView() {

        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.resetOpeartionGalleryView();
        }
    }

    private boolean isARTasteMode() {

        if (mOpeartionGalleryView != null) {

            return mOpeartionGalleryView.isARTasteMode();

        } else {

            // With no gallery the screen is treated as in AR taste mode, so the auto-hide still
            // works.
            return true;
        }
    }
}
