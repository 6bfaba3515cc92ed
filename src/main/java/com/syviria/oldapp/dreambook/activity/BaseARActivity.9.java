/*
 * Abstract base activity for AR book reading. It tracks the read mode, the book, an event table
 * and a single tracked dialog, and routes taps on 3D buttons to actions. Custom-button taps
 * dispatch by action type to image, video, audio, website, face-record or comment handling.
 * Default-button taps withdraw queued actions, then in offline mode may run a 3D-model action,
 * possibly after a one-time smooth-mode prompt, or play an answer before firing the touch event.
 * Dialog methods share mCurrentDialog, dismissing the previous one first. The stored audio type
 * and audio view let responseClick stop playback for the matching kind of tap.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.collection.MXRDataCollect;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.Button3DZone;
import com.syviria.oldapp.dreambook.model.MemoryNotEnoughCallback;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseARActivity extends AppCompatActivity implements
        OperaPopupWindow.OnItemOnClickListener, View.OnClickListener, ARInterface,
        SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {

    /**
     * Which kind of tap started the current audio. responseClick compares it with the tap kind to
     * decide whether to reset, and setAudioType is the only writer shown.
     */
    private MXRConstant.AUDIO_TYPE mAudioType;

    /**
     * Event table keyed by strings of the form "<touch prefix>+<id>". It is searched through
     * ARUtil lookups and handed to responseEvent.
     */
    public HashMap<String, BaseEvent> mEvents;

    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE; // 当前阅读类型

    /**
     * 电子书
     */
    public Book mBook;

    /**
     * Set to 0 on custom-button taps and to 2 on default-button taps.
     */
    private int statisticsType;
    /**
     * Passed as the first argument of every readHotStart call made in clickCustomButton3D.
     */
    private String mActionID;

    /**
     * 弹窗
     */
    private Dialog mCurrentDialog;
    /**
     * 当前NormalButton
     */
    private View mCurrentUgcView;

    /**
     * View whose animated background shows custom audio playing. It is reset to the
     * select_btn_custom_audio background when another custom audio starts or a default tap
     * interrupts custom audio.
     */
    public ImageView mCurrentAudioView;

    /**
     * Chooses which help image initUgcView hides: 1 hides continue1, 2 hides continue and 3 hides
     * read-through; any other value hides none of them.
     */
    private int mShowUgcHelp;
    private ImageView mContinueReadImageView;
    private ImageView mReadThroughImageView;
    private ImageView mReadIKnow;
    private ImageView mContinueReadImageView1;

    /**
     * Kept so that a later enableCameraAutoFocus(false) can reach the task started by the last
     * enabling call.
     */
    private AutoFocusCameraTask mAutoFocusCameraTask;

    public OnLineReadFragment mOnLineReadFragment;
    public OffLineReadFragment mOffLineReadFragment;

    /**
     * Gate for responseClick: nothing is reset unless this is true.
     */
    private boolean mIsPlayingAudio;

    private float mScaleFactor;

    /**
     * Count of views that addMultiViewIndex wraps around. A value of zero or less leaves the index
     * untouched, which avoids a modulo by zero.
     */
    protected int mMultiViewCount;

    private int mCurrentViewIndex;

    /**
     * When non-null while the audio type is CUSTOM, a default-button tap first stops the custom
     * audio view's animation.
     */
    private Audio mCurrentAudio;

    /**
     * Shows one help layout in an ARDialog, with its root frame wired to this activity's onClick.
     * A dialog is built only when mCurrentDialog is null after dismissCurrentDialog. If a dialog
     * is still tracked and showing, the call returns; otherwise that existing dialog is shown
     * again without rebuilding.
     */
    public void showHelpDialog(MXRConstant.HELP_TYPE helpType) {
        dismissCurrentDialog();
        if (mCurrentDialog == null) {
            mCurrentDialog = new ARDialog(this);
            View view = null;
            switch (helpType) {
                case HELP_01:
                    view = LayoutInflater.from(this).inflate(R.layout.ugc_help1, null);
                    view.findViewById(R.ViewIds.fl_ugc_help1).setOnClickListener(this);
                    break;
                case HELP_02:
                    view = LayoutInflater.from(this).inflate(R.layout.ugc_help2, null);
                    view.findViewById(R.ViewIds.fl_ugc_help2).setOnClickListener(this);
                    break;
                case HELP_03:
                    view = LayoutInflater.from(this).inflate(R.layout.ugc_help3, null);
                    view.findViewById(R.ViewIds.fl_ugc_help3).setOnClickListener(this);
                    break;
                case HELP_05:
                    view = LayoutInflater.from(this).inflate(R.layout.ugc_help5, null);
                    view.findViewById(R.ViewIds.fl_ugc_help5).setOnClickListener(this);
                    break;
                case HELP_07:
                    view = LayoutInflater.from(this).inflate(R.layout.ugc_help7, null);
                    view.findViewById(R.ViewIds.fl_ugc_help7).setOnClickListener(this);
                    // Only the HELP_07 layout holds the continue, through and iKnow images, so
                    // their visibility is set from mShowUgcHelp before the dialog appears.
                    initUgcView(view);
                    break;
                case HELP_08:
                    view = LayoutInflater.from(this).inflate(R.layout.ugc_help8, null);
                    view.findViewById(R.ViewIds.fl_ugc_help8).setOnClickListener(this);
                    break;
                default:
                    break;
            }
            mCurrentDialog.setContentView(view);
        } else if (mCurrentDialog.isShowing()) {
            return;
        }
        // Applied to both new and reused dialogs, so help can always be closed with back or an
        // outside touch.
        mCurrentDialog.setCancelable(true);
        mCurrentDialog.setCanceledOnTouchOutside(true);
        mCurrentDialog.show();
    }

    /**
     * Caches the HELP_07 images and hides one of them according to mShowUgcHelp. The iKnow image
     * is always left GONE. For example, mShowUgcHelp 2 hides only the first continue image,
     * leaving continue1 and read-through visible.
     */
    private void initUgcView(View view) {
        mContinueReadImageView = (ImageView) view.findViewById(R.ViewIds.iv_ugc_read_continue);
        mContinueReadImageView1 = (ImageView) view.findViewById(R.ViewIds.iv_ugc_read_continue1);
        mReadThroughImageView = (ImageView) view.findViewById(R.ViewIds.iv_ugc_read_through);
        mReadIKnow = (ImageView) view.findViewById(R.ViewIds.iv_ugc_iKnow);
        mReadIKnow.setVisibility(View.GONE);
        if (mShowUgcHelp == 1) {
            mContinueReadImageView1.setVisibility(View.GONE);
        } else if (mShowUgcHelp == 2) {
            mContinueReadImageView.setVisibility(View.GONE);
        } else if (mShowUgcHelp == 3) {
            mReadThroughImageView.setVisibility(View.GONE);
        } else {
            mReadIKnow.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty message does nothing and keeps any current dialog. Otherwise the toast
     * dialog from MethodUtil replaces the tracked dialog.
     */
    public void showToastDialog(String message) {
        if (!TextUtils.isEmpty(message)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, message);
        }
    }

    /**
     * Same as the one-argument version, except that delayTime is forwarded to MethodUtil's
     * showToast.
     */
    public void showToastDialog(final String message, long delayTime) {
        if (!TextUtils.isEmpty(message)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, message, delayTime);
        }
    }

    /**
     * The dialog and its positive callback share one AtomicBoolean, so both see the same flag.
     * After the superclass callback runs, reading switches to the online fragment. This dialog is
     * not stored in mCurrentDialog.
     */
    private void showBookNotEnoughMemDialog() {
        dismissCurrentDialog();
        AtomicBoolean mAtomicBoolean = new AtomicBoolean();
        MaterialDialog mDialog = MaterialDialogUtil.getBookNotEnoughMemDialog(
                this,
                mAtomicBoolean
        );
        mDialog.getBuilder().onPositive(
                new MemoryNotEnoughCallback.SubMemoryNotEnoughCallback(
                        this,
                        mAtomicBoolean
                ) {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        super.onClick(dialog, which);
                        BaseARActivity.this.goOnlineFragment();
                    }
                }
        );
        mDialog.show();
    }

    /**
     * Wraps a non-negative mCurrentViewIndex into the range 0 to count minus one; for example,
     * index 5 with count 3 becomes 2.
     */
    private void addMultiViewIndex() {
        if (mMultiViewCount > 0) {
            mCurrentViewIndex = mCurrentViewIndex % mMultiViewCount;
        }
    }

    public void setAudioType(MXRConstant.AUDIO_TYPE audioType) {
        mAudioType = audioType;
    }

    /**
     * Calls resetState only when the tap kind matches the playing audio: a custom tap stops CUSTOM
     * audio and a default tap stops DEFAULT audio. DIY_DEFAULT and UN_KNOW audio are never stopped
     * from here.
     */
    public void responseClick(boolean isCustomClick) {
        if (mIsPlayingAudio) {
            if (isCustomClick) {
                if (mAudioType == MXRConstant.AUDIO_TYPE.CUSTOM) // 点击的是自定义,需要结束
                {
                    resetState();
                }
            } else {
                if (mAudioType == MXRConstant.AUDIO_TYPE.DEFAULT) // 点击的是默认音乐,需要结束
                {
                    resetState();
                }
            }
        }
    }

    /**
     * Acts only in online mode and only when the online fragment and its player both exist.
     * resumeUnity below applies the same guard.
     */
    public void pauseUnity() {
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null &&
                mOnLineReadFragment.getUnityPlayer() != null) {
            mOnLineReadFragment.getUnityPlayer().pause();
        }
    }

    public void resumeUnity() {
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null &&
                mOnLineReadFragment.getUnityPlayer() != null) {
            mOnLineReadFragment.getUnityPlayer().resume();
        }
    }

    /**
     * Enabling starts a new task on the shared thread pool, so it runs in parallel rather than
     * queuing on the serial AsyncTask executor. Disabling stops only the last task, and only while
     * it reports auto focus.
     */
    public void enableCameraAutoFocus(boolean isEnabled) {
        if (isEnabled) {
            mAutoFocusCameraTask = new AutoFocusCameraTask();
            mAutoFocusCameraTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (mAutoFocusCameraTask != null && mAutoFocusCameraTask.isAutoFocus()) {
                mAutoFocusCameraTask.stopAutoFocus();
            }
        }
    }

    public void setScaleFactor(float scale) {
        mScaleFactor = scale;
    }

    /**
     * Handles a tap on a user-made button. Null arguments and buttons with a non-zero animation
     * type are ignored. Each case logs readHotStart with the action id, the book GUID, 0 and a
     * type code: image 4, video 3, audio 2, website 5, face record 6. Comments log nothing.
     */
    public void clickCustomButton3D(Button3D button3D, View mUgcView) {
        if (button3D == null || mUgcView == null) {
            return;
        }
        if (button3D.getAnimationTypes() != 0) {// 播放动画时候去掉播放的click事件
            return;
        }
        statisticsType = 0;
        switch (button3D.getActionType()) {
            case DE_ACTION_2D_IMAGE: {
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 0, 4);
                showImage(button3D.getUrl());
                break;
            }
            case DE_ACTION_2D_VIDEO: {
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 0, 3);
                showVideo(button3D.getUrl());
                break;
            }
            case DE_ACTION_AUDIO: {
                // Before new audio starts, the previous custom audio view stops animating and
                // returns to its idle background.
                if (mCurrentAudioView != null) {
                    ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
                    mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
                }
                setCurrentAudioView((ImageView) mUgcView);
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 0, 2);
                // DIY-default audio on a book that is not the user's own DIY book is tagged
                // DIY_DEFAULT, which responseClick never stops. All other custom audio is tagged
                // CUSTOM.
                if (button3D.isDiyDefault() && !DIYUtils.isMyDiyBook(this, mBook)) {
                    setAudioType(MXRConstant.AUDIO_TYPE.DIY_DEFAULT);
                } else {
                    setAudioType(MXRConstant.AUDIO_TYPE.CUSTOM);
                }
                playAudio(button3D.getUrl(), button3D.getID());
                break;
            }
            case DE_ACTION_WEBSITE: {
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 0, 5);
                showWebsite(button3D.getUrl());
                break;
            }
            case DE_ACTION_FACE_RECORD:
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 0, 6);
                playFaceRecordVideo(mUgcView, button3D.getUrl());
                break;
            case DE_ACTION_COMMENT:
                mOffLineReadFragment.showCommentContentView(mUgcView, button3D.getUrl());
                break;
        }
    }

    /**
     * Handles a tap on a built-in button in this order: stop any custom audio animation, record
     * statistics, build the event key, withdraw its queued actions, then route. In offline mode a
     * 3D-model action ends the call early. Otherwise the audio type is set before responseEvent
     * fires the event and the read is logged.
     */
    public void clickDefaultButton3D(Button3D button3D, View mUgcView) {
        if (mCurrentAudio != null && MXRConstant.AUDIO_TYPE.CUSTOM == mAudioType) {
            ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
            mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
        }

        if (button3D == null || mUgcView == null) {
            return;
        }
        statisticsType = 2;

        // Buttons of BUTTON_TYPE_XIAO_MENG send a hotspot statistic whose key is the fixed prefix
        // plus the type mapped by switchTypeByTypeId.
        if (button3D.getButtonType() == Button3D.BUTTON_TYPE_XIAO_MENG) {
            statisticsHotPointClick("xmkh30f-" + switchTypeByTypeId(button3D.getType()));
        }
        String event = null;

        // Zone buttons and plain buttons use different event prefixes. The key is
        // "<prefix>+<button id>".
        if (button3D instanceof Button3DZone) {
            event = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_ZONE_BUTTON + "+" + button3D.getID();
        } else {
            event = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + button3D.getID();
        }

        // Actions already queued under this event are cancelled one by one through noResponseEvent
        // before the event is fired again.
        ArrayList<String> actionIdList = popEvents(event);
        if (actionIdList != null && actionIdList.size() > 0) {
            for (String actionId : actionIdList) {
                noResponseEvent(actionId);
            }
        }

        // Recorded before any early return, so it reflects this tap even when a model action takes
        // over.
        mCurrentUgcView = mUgcView;
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            // Offline, a linked 3D-model action takes priority. A 2D animation action only shows a
            // toast. Other actions run directly if the smooth-mode prompt was shown before, or if
            // smooth mode is off or was set by the user. Otherwise the prompt appears first. In
            // every branch the event is not fired.
            BaseAction mBaseAction = ARUtil.getInstance().hasModel3DAction(mEvents, button3D);
            if (mBaseAction != null) {
                if (MXRConstant.ACTION_TYPE.DE_ACTION_2D_ANIMATION == mBaseAction.getActionType()) {
                    ToastUtil.showSuggestionErrorToast("\u8bf7\u626b\u63cf\u5b9e\u4f53\u4e66\u8be5\u9875\u9762\u6d4f\u89c8\u52a8\u753b").show();
                    return;
                }
                // MODE_MULTI_PROCESS makes each getSharedPreferences call reload the file, so the
                // flag written by showSmoothDialog is seen here.
                SharedPreferences preferences = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
                boolean isSentence = preferences.getBoolean("first_smooth_mode_dialog", false);
                if (isSentence) {
                    handleBaseAction(mBaseAction);
                    resReadLog(button3D, true);
                } else {
                    boolean isSetSmoothMode = PreferenceKit.getBoolean(this, "is_smooth_mode_set", false);//判断用户是否开启过流畅模式
                    boolean isSmoothMode = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);
                    if (!isSetSmoothMode && isSmoothMode) {
                        showSmoothDialog(mBaseAction);
                    } else {
                        handleBaseAction(mBaseAction);
                        resReadLog(button3D, true);
                    }
                }
                return;
            } else if (!ARUtil.getInstance().hasAction(mEvents, button3D.getID())) {
                playAnswerAudio(button3D, mUgcView);
            }
        }

        // Marking the view and the DEFAULT type lets a later default tap stop this audio through
        // responseClick. UN_KNOW leaves responseClick with nothing to stop.
        if (ARUtil.getInstance().hasAudioAction(mEvents, button3D) != null) {
            setCurrentAudioView((ImageView) mUgcView);
            setAudioType(MXRConstant.AUDIO_TYPE.DEFAULT);
        } else {
            setAudioType(MXRConstant.AUDIO_TYPE.UN_KNOW);
        }

        responseEvent(event, mEvents);
        resReadLog(button3D, false);
    }

    /**
     * Dialog-driven twin of clickDefaultButton3D that works from a BaseAction. It reads getmBType,
     * getType and getmAID in place of button fields and uses ARUtil's dialog lookups. The zone
     * prefix is chosen when the action type equals the zone event constant.
     */
    public void dialogclickDefaultButton3D(BaseAction mBaseAction, View mUgcView) {
        if (mCurrentAudio != null && MXRConstant.AUDIO_TYPE.CUSTOM == mAudioType) {
            ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
            mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
        }

        if (mBaseAction == null || mUgcView == null) {
            return;
        }
        statisticsType = 2;

        if (mBaseAction.getmBType() == Button3D.BUTTON_TYPE_XIAO_MENG) {// 存在热点类型，发送统计
            statisticsHotPointClick("xmkh30f-" + switchTypeByTypeId(mBaseAction.getType()));
        }
        String event = null;

        if (MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_ZONE_BUTTON.equals(mBaseAction.getActionType())) {
            event = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_ZONE_BUTTON + "+" + mBaseAction.getmAID();
        } else {
            event = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + mBaseAction.getmAID();
        }

        ArrayList<String> actionIdList = popEvents(event);
        if (actionIdList != null && actionIdList.size() > 0) {
            for (String actionId : actionIdList) {
                noResponseEvent(actionId);
            }
        }

        mCurrentUgcView = mUgcView;
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            BaseAction mBaseAction1 = ARUtil.getInstance().hasDialogModel3DAction(mEvents, mBaseAction);
            if (mBaseAction1 != null) {
                if (MXRConstant.ACTION_TYPE.DE_ACTION_2D_ANIMATION == mBaseAction1.getActionType()) {
                    ToastUtil.showSuggestionErrorToast("\u8bf7\u626b\u63cf\u5b9e\u4f53\u4e66\u8be5\u9875\u9762\u6d4f\u89c8\u52a8\u753b").show();
                    return;
                }
                SharedPreferences preferences = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
                boolean isSentence = preferences.getBoolean("first_smooth_mode_dialog", false);
                if (isSentence) {
                    handleBaseAction(mBaseAction1);
                    resReadLog(mBaseAction, true);
                } else {
                    boolean isSetSmoothMode = PreferenceKit.getBoolean(this, "is_smooth_mode_set", false);//判断用户是否开启过流畅模式
                    boolean isSmoothMode = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);
                    if (!isSetSmoothMode && isSmoothMode) {
                        showSmoothDialog(mBaseAction1);
                    } else {
                        handleBaseAction(mBaseAction1);
                        resReadLog(mBaseAction, true);
                    }
                }
                return;
            } else if (!ARUtil.getInstance().hasAction(mEvents, mBaseAction.getID())) {
                playDialogAnswerAudio(mBaseAction, mUgcView);
            }
        }
        if (ARUtil.getInstance().hasDialogAudioAction(mEvents, mBaseAction) != null) {
            setCurrentAudioView((ImageView) mUgcView);
            setAudioType(MXRConstant.AUDIO_TYPE.DEFAULT);
        } else {
            setAudioType(MXRConstant.AUDIO_TYPE.UN_KNOW);
        }

        responseEvent(event, mEvents);
        resReadLog(mBaseAction, false);
    }

    /**
     * The first_smooth_mode_dialog flag is committed before the dialog shows. Even if OK is never
     * pressed, later default taps therefore skip the prompt and run actions directly. The
     * non-cancelable dialog runs the given action on OK and then dismisses.
     */
    public void showSmoothDialog(final BaseAction mBaseAction) {
        getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).edit().putBoolean("first_smooth_mode_dialog", true).commit();
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).getBuilder()
                .cancelable(false)
                .content(getResources().getString(R.string.smooth_mode_remind))
                .positiveText(getResources().getString(R.string.dialog_button_ok))
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        handleBaseAction(mBaseAction);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sets the same one-time flag and shows the same prompt, but OK dismisses the dialog and
     * switches to the online fragment instead of running an action.
     */
    public void showSmoothDialog() {
        getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).edit().putBoolean("first_smooth_mode_dialog", true).commit();
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).getBuilder()
                .cancelable(false)
                .content(getResources().getString(R.string.smooth_mode_remind))
                .positiveText(getResources().getString(R.string.dialog_button_ok))
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        goOnlineFragment();
                    }
                }).show();
    }

    /**
     * Non-cancelable camera notice whose OK only dismisses it. Unlike the smooth-mode prompts, it
     * writes no preference flag.
     */
    public void showCameraDialog() {
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).getBuilder()
                .cancelable(false)
                .content(getResources().getString(R.string.camera_open_remind))
                .positiveText(getResources().getString(R.string.dialog_button_ok))
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

}
