/*
 * Serves as an abstract activity base that relays commands between the Android side of an AR book
 * reader and the Unity player. One group of methods sends fixed messages to the Unity objects
 * "Game" or "NewCourseWareBook" through UnityPlayer.UnitySendMessage. Another group takes button,
 * collider and marker events and turns them into Android actions such as video, audio, web or
 * image display, dialogs and popup items. Methods that touch views or dialogs post that work with
 * runOnUiThread. Shared fields hold the book path, read and model types, the online fragment and
 * the operation popup; MsgShow4DModelDetailEvent builds Unity load paths from the model fields as
 * they are already set.
 */
package com.syviria.oldapp.dreambook.activity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.oldapp.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Model3D;
import com.syviria.oldapp.dreambook.model.OperaItem;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Map;

/**
 * Implements the popup item, AR, click and system-listener callbacks; being abstract, it is used
 * only through a concrete reading activity.
 */
public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener, ARInterface, View.OnClickListener, SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {
    /**
     * MsgClickScreenEvent reads its system UI visibility without a null check, so it must be
     * assigned before a screen click arrives while an online fragment exists.
     */
    protected View mRootView;
    //Book路径
    protected String mBookPath;
    /**
     * MsgShow4DModelDetailEvent appends MXRConstant.RESOURCES_EDIT to this stored field itself in
     * the custom-model branch, and may then replace it with a COMMON_PATH-based path when
     * storeType is 2.
     */
    private String mModelPath;
    /**
     * Assigned only in the storeType 2 custom-model branch, as COMMON_PATH + resStorePath +
     * ".txt".
     */
    private String mShaderPath;
    /**
     * Created lazily through initOperaPopup; the close-ground entry is found, added and removed by
     * its drawable id icon_close_ground, which serves as its key.
     */
    private OperaPopupWindow mOperaPopup;
    //书本阅读类型 区分 离线 在线
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    //区分书本类型 比如新蛋 模型等
    protected MXRConstant.BOOK_TYPE mBookType;
    //区分模型的类型
    protected MXRConstant.MODEL_TYPE mModelType;
    /**
     * Must be null for the custom-model branch of MsgShow4DModelDetailEvent to run.
     */
    public OffLineReadFragment mOffLineReadFragment;
    /**
     * Most UI work here is gated on this being non-null; when it is null,
     * MsgShow4DModelDetailEvent only updates the AB-button flag.
     */
    public OnLineReadFragment mOnLineReadFragment;

    /**
     * Turned into a marker ID with getMarkerIDByIndex when MsgBtnClick writes its read log.
     */
    public int mCurrentMarkerIndex;

    /**
     * Chooses "1" (true) or "0" (false) as the MsgIsNeedLoadMarker value sent before the book
     * marker load.
     */
    protected boolean mFromIvExplore;
    /**
     * Its GUID is part of every /storage/emulated/0/DreamBook/ resource path built in the
     * custom-model branch, so it must be non-null there.
     */
    public Book mBook;
    /**
     * Set to SHOW_TRAIN_MARKER when the train marker loading dialog is shown.
     */
    private MXRConstant.RETURN_TYPE mReturnType;
    //立即体验的播放
    private boolean mIsLoadMarkerFromTrain;
    /**
     * Selects the branch in MsgShow4DModelDetailEvent: "" runs the full path, "1", "0" and "2" go
     * straight to template display, and null or any other value does nothing there.
     */
    private String modelType;
    /**
     * When non-null it is cast to Model3D; a failed cast is swallowed and the common model type
     * stays "".
     */
    private BaseAction clickBaseAction;
    /**
     * Built in the custom-model branch and reused as-is when modelType is "2".
     */
    private String mResourcePath;
    private String mCustomModelType;
    /**
     * True when the clicked action's operating mode is 1; it then makes the AB-button message go
     * to Unity.
     */
    private boolean isABBtnGame;
    /**
     * Reset to 0 at the start of every url-based button click.
     */
    private int statisticsType;
    //普通模型
    private boolean isCommonModelType;
    /**
     * Set to true only when the close-ground item is added to a popup that already exists.
     */
    private boolean mClickedOperaItem;//标识是否点了按钮
    /**
     * Sent to Unity only for GAME model types and only when non-empty.
     */
    private String mLinkedResources;//关联资源ID
    private String mShowStyle;//展示样式
    /**
     * Only ever set to true here, when the clicked Model3D has movemode "1".
     */
    private boolean mSuperColorEgg;
    /**
     * Cleared by both reset methods that leave a marker or model.
     */
    private boolean canShakeActionInvoke;
    /**
     * When true, the custom-model branch is skipped even if the egg action type matches.
     */
    public boolean isSpineArBook;
    /**
     * 是否含有360场景事件
     */
    public boolean has360SceneAction;

    /**
     * If empty, "0" is written back into this field before being sent as IsDayAndNight, so later
     * sends reuse it.
     */
    private String mDayAndNight;

    /**
     * 此标志变量用于定义当前的模型是否正在显示
     */
    public boolean isModelShow;
    /**
     * 定义当前类是否是摇一摇页面的标志位
     */
    public boolean isJoystickGameModel;
    /**
     * 背景标识
     */
    private String mCameraBackground;

    /**
     * With a url, btnType picks the action: 0 video, 1 audio, 4 image, each resolved as mBookPath
     * + url, while 3 opens the url itself; other types do nothing but are still logged. Without a
     * url but with a btnId, the default online 3D button handler runs and the log flag is true.
     * Example: btnType 1, url "a.mp3", mBookPath "/b/" plays "/b/a.mp3" if that file exists.
     */
    public void MsgBtnClick(final int btnType, final String btnId, final String url, float x, float y) {
        if (!TextUtils.isEmpty(url)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String path;
                    //默认为0
                    statisticsType = 0;
                    switch (btnType) {
                        case 0:
                            path = mBookPath + url;
                            // Returning here also skips resReadLog, so a click on a missing file
                            // is not logged.
                            if (!FileOperator.isFileExist(path)) return;
                            showVideo(path);
                            break;
                        case 1:
                            path = mBookPath + url;
                            if (!FileOperator.isFileExist(path)) return;
                            playAudio(path, btnId);
                            break;
                        case 3:
                            showWebsite(url);
                            break;
                        case 4:
                            path = mBookPath + url;
                            if (!FileOperator.isFileExist(path)) return;
                            showImage(path);
                            break;
                    }
                    // false marks a url-based click; the btnId-only path below logs with true.
                    resReadLog(getMarkerIDByIndex(mCurrentMarkerIndex), btnId, false);
                }
            });
        } else if (!TextUtils.isEmpty(btnId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clickDefaultButton3DOnline(btnId, btnType);
                    resReadLog(getMarkerIDByIndex(mCurrentMarkerIndex), btnId, true);
                }
            });
        }

    }

    /**
     * Both values must be non-empty, otherwise the touch is dropped before any logging or UI work.
     */
    public void MsgModelColliderTouchEvent(final String colliderID, final String colliderName) {
        if (TextUtils.isEmpty(colliderID) || TextUtils.isEmpty(colliderName))
            return;
        android.util.Log.i("outPageNo", "colliderID = " + colliderID + ",colliderName = " + colliderName);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clickModel3DOnline(colliderID, colliderName);
            }
        });
    }

    //========================================unity=========================================

    //整本书的信息已经全部加载完成 可以请求数据加载场景了
    public void MsgOnLineAndLoadBookMarker() {
        // Any exception, such as one from genPageJsonObject, is swallowed, and the messages after
        // the failing one are not sent.
        try {
            if (mFromIvExplore) {
                // Sent before LoadBookMarker so Unity has the load flag when the marker data
                // arrives.
                UnityPlayer.UnitySendMessage("Game", "MsgIsNeedLoadMarker", "1");
            } else {
                UnityPlayer.UnitySendMessage("Game", "MsgIsNeedLoadMarker", "0");
            }
            UnityPlayer.UnitySendMessage("Game", "LoadBookMarker", genPageJsonObject().toString());
            //每一本书籍加载之后都进入到竖屏的状态
            UnityPlayer.UnitySendMessage("Game", "MsgGetOfflineOritation", "Portrait");
        } catch (Exception ex) {
        }
    }

    //有模型的marker正常显示中 进入立即体验
    public void MsgTrainAndLoadBookMarker() {
        // Set before the load message and only ever set to true here.
        mIsLoadMarkerFromTrain = true;
        UnityPlayer.UnitySendMessage("Game", "LoadBookMarker", genPageJsonObject().toString());
    }

    //切换到竖屏
    public void MsgChangeToPortrait() {
        UnityPlayer.UnitySendMessage("Game", "MsgChangeToPortrait", "");
    }

    //切换到横屏
    public void MsgChangeToLandScape() {
        UnityPlayer.UnitySendMessage("Game", "MsgChangeToLandScape", "");
    }

    //重置摇摇与滑动
    public void MsgResetYaoyiyao() {
        UnityPlayer.UnitySendMessage("Game", "resetYaoyiyao", "");
    }

    //控制 截图界面按钮的出现与消失
    public void MsgShowOrCloseUI(String params) {
        // Goes to the "NewCourseWareBook" object rather than "Game".
        UnityPlayer.UnitySendMessage("NewCourseWareBook", "ShowOrCloseUI", params);
    }

    //普通模式和自定义模式 截图 可以根据isCommonModelType
    public void MsgIsNewCwScreenShotMode(boolean isCommonModelType) {
        // MsgClickScreenEvent reads the stored value: when true, the AR head view is not restored
        // on a screen click.
        this.isCommonModelType = isCommonModelType;
        android.util.Log.i("Test", "isCommonModelType:" + isCommonModelType);
    }

    /**
     * Runs only when an online fragment exists; it tells Unity the picture name, takes the
     * screenshot under the same MXRConstant.SHARED_PICTURE name, then sends "1" to ShowOrCloseUI.
     */
    public void MsgCanDoScreenShot() {
        //只需要表示可以截图了就行了 至于字文件夹 则unity中拼好
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "PickerImage", MXRConstant.SHARED_PICTURE);
            mOnLineReadFragment.getUnityPlayer().takeScreenshot(MXRConstant.SHARED_PICTURE);
            MsgShowOrCloseUI("1");
        }
    }

    //显示水印
    public void MsgShowWaterMark() {
        UnityPlayer.UnitySendMessage("Game", "ShowWaterMark", "");
    }

    //停止unity中的音乐和动画
    public void MsgStopUnityAnimation() {
        UnityPlayer.UnitySendMessage("Game", "MsgStopUnityAnimation", "");
    }

    //隐藏水印
    public void MsgHideWaterMark() {
        UnityPlayer.UnitySendMessage("Game", "HideWaterMark", "");
    }

    public void MsgHideGuideTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed before the AR hint view is hidden; the hint is hidden
                // only when an online fragment exists.
                dismissCurrentDialog();
                //隐藏屏幕一直移动
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.hideARHintView();
                }
            }
        });
    }

    public void closeGrounds() {
        UnityPlayer.UnitySendMessage("Game", "CloseGrounds", "");
    }

    /**
     * Adds the close-ground item at most once: an existing popup without it gets the item and a
     * refresh; a missing popup is created first, with no notifyData and no change to
     * mClickedOperaItem; a popup that already has it is left alone. initOperaPopup must assign
     * mOperaPopup, or the next line fails.
     */
    public void MsgUnityHideGroudShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //当初始化了关闭地面按钮之后 不再添加
                        if (mOperaPopup != null && !mOperaPopup.isActionExist(R.drawable.icon_close_ground)) {
                            mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.close_ground), R.drawable.icon_close_ground));
                            mOperaPopup.notifyData();
                            mClickedOperaItem = true;
                        } else if (mOperaPopup == null) {
                            // 创建一个关闭地面按钮
                            initOperaPopup();
                            mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.close_ground), R.drawable.icon_close_ground));
                        }
                    }
                });
            }
        });
    }

    /**
     * Acts only when the close-ground item is present; removing it also sets the online fragment's
     * share icon back to share_model.
     */
    public void MsgUnityHideGroudHide() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //移除关闭地面按钮
                if (mOperaPopup != null && mOperaPopup.isActionExist(R.drawable.icon_close_ground)) {
                    mOperaPopup.removeAction(R.drawable.icon_close_ground);
                    mOperaPopup.notifyData();
                    if (mOnLineReadFragment != null) {
                        mOnLineReadFragment.setShareIcon(R.drawable.share_model);
                    }
                }
            }
        });

    }

    public void MsgResetLandScapeScanUI() {
        UnityPlayer.UnitySendMessage("Game", "resetLandScapeScanUI", "");
    }

    //当退出marker返回主页时 把标志位转变为false
    public void MsgResetParameterWhenBack() {
        // Clears the shake flag and the has-model state and closes the popup after telling Unity;
        // MsgResetModelWhenOnlyScanMode does the same with a different Unity message.
        android.util.Log.d("unity test", "MsgResetParameterWhenBack");
        UnityPlayer.UnitySendMessage("Game", "ResetParameterWhenBack", "");
        canShakeActionInvoke = false;
        setHasModel(false);
        dismisOperaPopup();
    }

    public void MsgResetModelWhenOnlyScanMode() {
        UnityPlayer.UnitySendMessage("Game", "MsgResetModelWhenOnlyScanMode", "");
        canShakeActionInvoke = false;
        setHasModel(false);
        dismisOperaPopup();
    }

    /**
     * Dismisses only a popup that exists and is showing, so calling it repeatedly has no effect.
     */
    private void dismisOperaPopup() {
        if (mOperaPopup != null && mOperaPopup.isShowing()) {
            mOperaPopup.dismiss();
        }
    }

    /**
     * Any non-zero value counts as true, so -1 sets the flag as well as 1.
     */
    public void MsgIsJoystickGameModel(int isJoystick) {
        if (isJoystick == 0) {
            isJoystickGameModel = false;
        } else {
            isJoystickGameModel = true;
        }
    }

    /**
     * Returns the primitive field boxed as a Boolean.
     */
    public Boolean getIsJoystickGameModel() {
        return isJoystickGameModel;
    }

    /**
     * Same mapping as MsgIsJoystickGameModel: 0 is false, every other value is true.
     */
    public void MsgIsShowModel(int isShow) {
        if (isShow == 0) {
            isModelShow = false;
        } else {
            isModelShow = true;
        }
    }

    public Boolean getIsShowModel() {
        return isModelShow;
    }

    public void setIsShowModelFalse() {
        isModelShow = false;
    }

    public void MsgLeaveOnLineGame() {
        try {
            UnityPlayer.UnitySendMessage("Game", "LeaveOnLineGame", "");
        } catch (Exception ex) {
            // Exceptions from the Unity send are logged with their message and not rethrown; the
            // other send methods below do the same.
            Log.i("BaseARActivity", ex.getMessage());
        }
    }

    public void MsgStopAllAudioAnimation() {
        try {
            UnityPlayer.UnitySendMessage("Game", "StopAllAudioAnimation", "");
        } catch (Exception ex) {
            Log.i("BaseARActivity", ex.getMessage());
        }
    }

    public void MsgShowAndHideOnLineButtons(int index) {
        try {
            // The index is sent as its decimal string, such as 2 becoming "2".
            UnityPlayer.UnitySendMessage("Game", "ShowAndHideOnLineButtons", String.valueOf(index));
        } catch (Exception ex) {
            Log.i("BaseARActivity", ex.getMessage());
        }
    }

    public void MsgShowAndHideCustomButtons(int index) {
        try {
            UnityPlayer.UnitySendMessage("Game", "ShowAndHideCustomButtons", String.valueOf(index));
        } catch (Exception ex) {
            Log.i("BaseARActivity", ex.getMessage());
        }
    }

    public void MsgWhenSwitchOnLineToOffline() {
        try {
            UnityPlayer.UnitySendMessage("Game", "WhenSwitchOnLineToOffline", "");
        } catch (Exception ex) {
            Log.i("BaseARActivity", ex.getMessage());
        }
    }

    public void MsgWhenSwitchOfflineToOnLine() {
        try {
            UnityPlayer.UnitySendMessage("Game", "WhenSwitchOfflineToOnLine", "");
        } catch (Exception ex) {
            Log.i("BaseARActivity", ex.getMessage());
        }
    }

    //========================================unity=========================================

    public void MsgStopAllAudio() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // resetState runs on the UI thread whatever thread delivered the call.
                resetState();
            }
        });
    }

    public void MsgShowTrainMarkerLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The return type is set before either dialog is shown; CARD_DABAIKE and
                // CURRICULUM_SCHEDULE books get the model loading dialog, all other types the
                // train loading dialog.
                mReturnType = MXRConstant.RETURN_TYPE.SHOW_TRAIN_MARKER;
                if (mBookType != MXRConstant.BOOK_TYPE.CARD_DABAIKE && mBookType != MXRConstant.BOOK_TYPE.CURRICULUM_SCHEDULE) {
                    showTrainLoadingDialog();
                } else {//处理大百科显示加载中问题以及课堂表完课文演示动画处理.
                    showModelLoadingDialog();
                }
            }
        });

    }

    public void MsgRemoveTrainMarkerLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //隐藏扫描界面
                if (mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment) {
                    setHasModel(true);
                    ((HandDrawBookOnLineReadFragment) mOnLineReadFragment).resetScanAndResetView(true);
                }
                if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment || mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
                    setHasModel(true);
                }
                //切换为可使用状态
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.showOperatinView();
                    mOnLineReadFragment.setShareViewEnabled(true);
                }
                // The loading dialog is dismissed last, after the operation and share views are
                // enabled.
                dismissCurrentDialog();
            }
        });
    }

    /**
     * 点击屏幕响应事件
     */
    public void MsgClickScreenEvent() {
        // Offline reading ignores screen clicks completely.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    // 不含有360事件和普通模型的模式时 显示头部视图
                    if (!has360SceneAction && !isCommonModelType) {
                        mOnLineReadFragment.setARHeadView();
                    }
                    //系统栏可见时 隐藏导航栏
                    if (mRootView.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
                        mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            }
        });
    }

    /**
     * 点击Marker的播放事件
     */
    public void MsgShow4DModelDetailEvent(BaseAction baseAction) {
        // The read percent is updated before the fragment check, so it counts even with no online
        // fragment.
        if (baseAction != null && !TextUtils.isEmpty(baseAction.getID())) {
            MsgChangeReadPercent(baseAction.getID());
        }
        if (mOnLineReadFragment != null) {
            if (baseAction != null) {
                if (baseAction.getOperatingMode() == 1) {
                    isABBtnGame = true;
                } else {
                    isABBtnGame = false;
                }
            }
            if ("".equals(modelType)) {
                Map<String, String> customModelUnityInfo = XMLParse.getInstance().getCustomModelUnityInfo();
                String eggActionType = customModelUnityInfo.get("eggActionType");
                String customModelId = customModelUnityInfo.get("customModelId");
                String resStorePath = customModelUnityInfo.get("resStorePath");
                String markerId = customModelUnityInfo.get("markerId");
                String customResourcePath = customModelUnityInfo.get("customResourcePath");
                // Integer.parseInt throws NumberFormatException if "storeType" is absent or not a
                // number, which ends this method.
                int storeType = Integer.parseInt(customModelUnityInfo.get("storeType"));
                String customIsChange = customModelUnityInfo.get("customIsChange");

                String commonModelTypy = "";
                if (clickBaseAction != null) {
                    try {
                        // Both values come from the same cast; if it fails, the catch leaves
                        // commonModelTypy as "" and mSuperColorEgg unchanged.
                        commonModelTypy = ((Model3D) clickBaseAction).getCommonModelType();
                        String movemodeValue = ((Model3D) clickBaseAction).getMovemode();
                        if ("1".equals(movemodeValue)) {
                            mSuperColorEgg = true;
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    commonModelTypy = customModelUnityInfo.get("commonModelTypy");
                }
                mOnLineReadFragment.hideGuidView();
                // The custom-model path needs the DE_ACTION_CUSTOMMODEL egg type, no offline
                // fragment and a non-Spine book.
                if (eggActionType != null && eggActionType.equals("DE_ACTION_CUSTOMMODEL") && mOffLineReadFragment == null && !isSpineArBook) {
                    mModelPath += MXRConstant.RESOURCES_EDIT;//设置模型路径
                    if (!TextUtils.isEmpty(customResourcePath)) {
                        mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID() + customResourcePath + MXRConstant.RESOURCES_EDIT;
                    } else {
                        // Example: GUID "G", markerId "m", customModelId "c", resStorePath "r"
                        // give /storage/emulated/0/DreamBook/G/m/c/r_5 followed by RESOURCES_EDIT.
                        mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID() + File.separator + markerId + File.separator + customModelId + File.separator + resStorePath + "_5" + MXRConstant.RESOURCES_EDIT;
                    }
                    // storeType 2 overrides the paths above: customIsChange "2" keeps the resource
                    // beside the old model, any other value uses the common store.
                    if (storeType == 2) {
                        if ("2".equals(customIsChange)) {
                            if (!TextUtils.isEmpty(customResourcePath)) {
                                mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID() + customResourcePath + MXRConstant.RESOURCES_EDIT;
                            } else {
                                // Uses mModelPath before it is rewritten below, so this order
                                // matters; the path must contain a "/" or substring gets -1 and
                                // throws. Example: "/x/y/mdl" plus suffix gives "/x/y/r_5" plus
                                // suffix.
                                int index = mModelPath.lastIndexOf("/");
                                mResourcePath = mModelPath.substring(0, index) + File.separator + resStorePath + "_5" + MXRConstant.RESOURCES_EDIT;
                            }
                            mModelPath = MXRConstant.COMMON_PATH + resStorePath + "_4" + MXRConstant.RESOURCES_EDIT;
                            mShaderPath = MXRConstant.COMMON_PATH + resStorePath + ".txt";//设置shader路径
                        } else {
                            if (!TextUtils.isEmpty(customResourcePath)) {
                                mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID() + customResourcePath + MXRConstant.RESOURCES_EDIT;
                            } else {
                                mResourcePath = MXRConstant.COMMON_PATH + resStorePath + "_4" + MXRConstant.RESOURCES_EDIT;
                            }
                            mModelPath = MXRConstant.COMMON_PATH + resStorePath + "_4" + MXRConstant.RESOURCES_EDIT;
                            mShaderPath = MXRConstant.COMMON_PATH + resStorePath + ".txt";//设置shader路径
                        }
                    }
                    // The custom type is reset to "0" and the hint view hidden before the
                    // templates are shown, then the head views and the jump-to-offline button are
                    // hidden.
                    mCustomModelType = "0";
                    mOnLineReadFragment.hideARHintView();
                    MsgShowCustomModelTemplates(mModelPath, mResourcePath);
                    MsgHideHeadViews();
                    MsgSetJumpToOffineBtnVisible(false);
                } else {
                    // Every non-custom model tap records press statistics before any Unity message
                    // is sent.
                    ARUtil.getInstance().sendPressModelStatistics(this, mReadType);
                    if (mModelType == MXRConstant.MODEL_TYPE.GAME) {
                        UnityPlayer.UnitySendMessage("Game", "IsGameTypeModel", "");
                        if (StringKit.isNotEmpty(mLinkedResources)) {
                            //关联资源ID
                            UnityPlayer.UnitySendMessage("Game", "SetGameLinkModelID", mLinkedResources);
                        }
                        if (StringKit.isNotEmpty(mShowStyle)) {
                            UnityPlayer.UnitySendMessage("Game", "SetGameShowType", mShowStyle);
                        }
                    }
                    if (isABBtnGame) {
                        mOnLineReadFragment.hideGuidView();
                        //AB按钮支持
                        UnityPlayer.UnitySendMessage("Game", "IsABBtnGameTypeModel", "");
                    }
                    // These sends go in a fixed order: book GUID JSON, new-book type, tip type,
                    // then the day/night flag, and all come before the model is shown.
                    UnityPlayer.UnitySendMessage("Game", "MsgGetBookGUID", genPageJsonObject().toString());
                    UnityPlayer.UnitySendMessage("Game", "MsgIsNewBook", XMLParse.getInstance().getEnvironment().getCard4DType());
                    UnityPlayer.UnitySendMessage("Game", "MsgReturnShowTipType", XMLParse.getInstance().getEnvironment().getExistModel());
                    if (TextUtils.isEmpty(mDayAndNight)) {
                        mDayAndNight = "0";
                    }
                    UnityPlayer.UnitySendMessage("Game", "IsDayAndNight", mDayAndNight);

                    // A null or unknown common model type falls through to the default
                    // ShowFourDModelDetailEvent.
                    if (commonModelTypy != null && "cml".equals(commonModelTypy)) {
                        MsgShow4DCourseWareTemplates(mModelPath);
                    } else if (commonModelTypy != null && "jml".equals(commonModelTypy)) {
                        ShowJSXFModelForClick(mModelPath);
                    } else {
                        //默认各种分支没有判定到的地方
                        UnityPlayer.UnitySendMessage("Game", "ShowFourDModelDetailEvent", mModelPath);
                    }
                    // After any of the three show calls, Portrait orientation is sent, then the
                    // camera background choice.
                    UnityPlayer.UnitySendMessage("Game", "MsgGetOfflineOritation", "Portrait");
                    // "0" opens the camera background and any other value closes it.
                    // A null mCameraBackground also closes it.
                    if ("0".equals(mCameraBackground)) {
                        UnityPlayer.UnitySendMessage("Game", "MsgOpenCamBg", "");
                    } else {
                        UnityPlayer.UnitySendMessage("Game", "MsgCloseCamBg", "");
                    }
                }
            } else if ("1".equals(modelType)) {
                MsgShow4DCourseWareTemplates(mModelPath);
            } else if ("0".equals(modelType)) {
                MsgShowNewEggsTemplates(mModelPath);
            } else if ("2".equals(modelType)) {
                mCustomModelType = "0";
                MsgShowCustomModelTemplates(mModelPath, mResourcePath);
            }
        } else {
            // With no online fragment, only the AB-button flag can change, and only for MODEL
            // types in operating mode 1; it is never cleared on this path.
            if (mModelType == MXRConstant.MODEL_TYPE.MODEL && baseAction != null && baseAction.getOperatingMode() == 1) {
                isABBtnGame = true;
            }
        }
    }

}
