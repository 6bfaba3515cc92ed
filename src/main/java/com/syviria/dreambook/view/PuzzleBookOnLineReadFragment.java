/*
 * Puzzle-book version of the online AR reading screen. onCreateView returns a hidden container,
 * and initOnLineView later inflates the puzzle-book layout into it, wiring the offline and back
 * buttons, the hint container and the bottom OpeartionGalleryView. The AR head view and the
 * gallery are shown and hidden together through setARHeadViewVisible. Showing them also restarts a
 * 3-second timer that hides the hint and, in AR taste mode, the head again. mIsEnable, set through
 * setOnLineViewEnable, decides whether setOfflineView has any effect.
 */
package com.syviria.dreambook.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.IOnLineListener;

import java.util.Timer;
import java.util.TimerTask;

public class PuzzleBookOnLineReadFragment extends OnLineReadFragment implements
        IOnLineListener, View.OnClickListener {

    /**
     * Starts true, so setOfflineView works until setOnLineViewEnable(false) is called.
     */
    private boolean mIsEnable = true; // 在线按钮可用
    private View mARHintParentView = null; // AR提示父容器
    private ARHintView mARHintView = null; // AR提示View(引导效果)
    private OpeartionGalleryView mOpeartionGalleryView = null; // 底部操作画廊

    public PuzzleBookOnLineReadFragment() {
        super();
        setIOnLineListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        mRootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_online_content_layout, container, false);
        // The root container starts INVISIBLE.
        mRootView.setVisibility(View.INVISIBLE);
        super.onCreateView(inflater, container, savedInstanceState);
        return mRootView;
    }
    
    /** 点击头部返回按钮 **/
    private void responseTrackBack() {
        // Resets parameters for a back step while the training marker is shown, then hides the AR
        // hint view.
        mContext.MsgResetParameterWhenBack();
        mContext.showARHintView(false, true);
    }

    @SuppressLint("InflateParams")
    @Override
    public void initOnLineView() {
        // The layout is inflated with no parent, which is why the lint check is suppressed, and it
        // is then added to mRootView by hand.
        LayoutInflater flater = LayoutInflater.from(mContext);
        View rootView = flater.inflate(R.layout.fragment_puzzle_book_online_layout,
                null);

        // 离线按钮
        mOfflineView = rootView.findViewById(R.id.iv_ar_offline);
        mOfflineView.setOnClickListener(this);

        // 返回
        View backView = rootView.findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        mARHintParentView = rootView.findViewById(R.id.fl_hint_view);

        // 动态添加布局
        mRootView.addView(rootView);

        // 底部Gallery
        View footerView = rootView.findViewById(R.id.footer_view);

        // The gallery receives this fragment as its third argument.
        mOpeartionGalleryView = new OpeartionGalleryView(mContext, footerView,
                this);
    }

    @Override
    public void setOnLineTrackState(boolean isTracked) {
    }

    @Override
    public void onDestroyView() {
        // The gallery's video countdown timer is stopped before the parent tears the view down.
        if (mOpeartionGalleryView != null) {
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
            case R.id.iv_back: // 返回
                // Any video recording is stopped first. Then a 4D offline click goes back offline,
                // a shown training marker triggers responseTrackBack, and otherwise a normal back
                // runs; every branch resets the return type.
                stopRecordVideo();
                if (mContext.isOffLine4DClick()) {
                    mContext.resetReturnType();
                    mContext.dismissCurrentDialog();
                    mContext.responseOfflineClick();
                } else {
                    if (mContext.isShowTrainMarker()) {
                        mContext.resetReturnType();
                        responseTrackBack();
                    } else {
                        mContext.resetReturnType();
                        mContext.responseBackClick();
                    }
                }
                break;
            case R.id.iv_ar_offline: // 离线
                mContext.dismissCurrentDialog();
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
        // While a video is recording, the toggle is ignored, so the head and the gallery stay as
        // they are.
        if (mOpeartionGalleryView != null && mOpeartionGalleryView.isVideoRecording()) { // 正在录制视频
            return;
        }
        if (mARHeadView != null) {
            // An INVISIBLE head falls to default and is left alone.
            switch (mARHeadView.getVisibility()) {
                case View.GONE:
                    setARHeadViewVisible(true, true);
                    break;
                case View.VISIBLE:
                    setARHeadViewVisible(false, true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setARHeadViewVisible(boolean isVisible, boolean isNeedAnimation) {
        // Showing restarts the timer even if the head is already visible; the gallery changes only
        // when the head's visibility actually changes.
        if (isVisible) { // 显示
            if (mARHeadView != null && mARHeadView.getVisibility() != View.VISIBLE) {
                mARHeadView.setVisibility(View.VISIBLE);
                if (isNeedAnimation) {
                    mARHeadView.startAnimation(AnimationUtils.loadAnimation(
                            mContext, R.anim.push_top_in));
                }
                setOpeartionGalleryView(true, isNeedAnimation);
            }
            startNavgationTimer();
        } else {
            // Hiding stops the timer first, so a pending auto-hide cannot fire afterwards.
            stopTimer();
            if (mARHeadView != null && mARHeadView.getVisibility() != View.GONE) {
                mARHeadView.setVisibility(View.GONE);
                setOpeartionGalleryView(false, isNeedAnimation);
            }
        }
    }

    /** 设置OnLineView是否可用 **/
    @Override
    public void setOnLineViewEnable(boolean isEnable) {
        mIsEnable = isEnable;
        if (isEnable) {
            mOfflineView.setVisibility(View.VISIBLE);
        } else {
            mOfflineView.setVisibility(View.GONE);
        }
        // Whether enabled or disabled, the operation gallery is reset afterwards.
        resetOpeartionGalleryView();
    }

    @Override
    public void startNavgationTimer() {
        // stopTimer runs before each new Timer is made.
        stopTimer();
        mNavTimer = new Timer();
        mNavTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // java.util.Timer runs its tasks on a background thread, so the view work is sent
                // to the UI thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideARHintView();
                        // AR体验模式下隐藏头部
                        if (isARTasteMode()) {
                            setARHeadViewVisible(false, true);
                        }
                    }
                });
            }
        }, 3000);
    }

    @Override
    public void setARHintView(boolean isHandDrawBook, boolean isNeddShowBalloon) {
        // The hint view is created on the first call and only reset after that, always with the
        // PUZZLE_BOOK hint type.
        if (mARHintView == null) {
            mARHintView = new ARHintView(mContext, mARHintParentView,
                    MXRConstant.HINT_TYPE.PUZZLE_BOOK, isNeddShowBalloon);
        } else {
            mARHintView.resetView(MXRConstant.HINT_TYPE.PUZZLE_BOOK, isNeddShowBalloon);
        }
    }

    @Override
    public void hideARHintView() {
        if (mARHintView != null) {
            mARHintView.hideARHintView();
        }
    }

    /** 设置OfflineView是否可见 **/
    @Override
    public void setOfflineView(boolean visible) {
        // While disabled, calls are ignored completely, so the offline button keeps the GONE state
        // set by setOnLineViewEnable.
        if (mIsEnable) { // 可用
            if (mOfflineView != null) {

                if (visible) {
                    // The slide-in plays only when the button was not already visible.
                    if (mOfflineView.getVisibility() != View.VISIBLE) {
                        mOfflineView.setVisibility(View.VISIBLE);
                        mOfflineView.startAnimation(AnimationUtils.loadAnimation(
                                mContext, R.anim.push_bottom_in));
                    }
                } else {
                    if (mOfflineView.getVisibility() != View.GONE) {
                        mOfflineView.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    /** 底部操作画廊 **/
    private void setOpeartionGalleryView(boolean isShow, boolean isNeddAni) {
        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.setParentViewVisible(isShow, isNeddAni);
        }
    }

    @Override
    public void stopRecordVideo() {
        // stopRecord is called only while a recording is actually in progress.
        if (mOpeartionGalleryView != null && mOpeartionGalleryView.isVideoRecording()) {
            mOpeartionGalleryView.stopRecord(false);
        }
    }
    
    /** （隐藏）重置操作画廊 **/
    private void resetOpeartionGalleryView() {
        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.resetOpeartionGalleryView();
        }
    }

    /** 判断是不是AR体验模式 **/
    private boolean isARTasteMode() {
        if (mOpeartionGalleryView != null) {
            return mOpeartionGalleryView.isARTasteMode();
        }
        // With no gallery, the screen counts as AR taste mode.
        return true;
    }

}
