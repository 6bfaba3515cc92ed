/*
 * Bridges a Unity AR scene and the Android reading screen: Unity calls the Msg* methods, which
 * mostly post their work with runOnUiThread and then drive the online or offline read fragment,
 * the loading and video dialogs, and the no-resource dialog. setModelPath looks up the action tied
 * to a marker's tracked event and derives the model path, model type and game flags that later
 * callbacks read. getResourcesByMarkerIndex pairs touch-button video or model events on the
 * current marker with their tracked 3D-button actions, and asks the fragment for a resource menu
 * when there is more than one pair. Fields such as mCurrentDialog, mModelType, isABBtnGame and
 * clickBaseAction are shared across these callbacks, so what each callback does depends on which
 * ones ran before it.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.ColorEggBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.CommonModel3D;
import com.syviria.oldapp.dreambook.model.CustomModel3D;
import com.syviria.oldapp.dreambook.model.Game;
import com.syviria.oldapp.dreambook.model.Group;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.Model3D;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.ARNoResDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.ProgressLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.VideoViewDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unity 交互类
 */
public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener,
        View.OnClickListener, ARInterface, SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {

    /**
     * Defaults to OFFLINE; while it stays OFFLINE, setOnLineHeadVisible returns without touching
     * the fragment.
     */
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    public Book mBook;
    /**
     * Set by setModelPath to MODEL or GAME; when it is GAME, MsgRemoveModelLoadingView hides the
     * head views instead of showing the operation view.
     */
    protected MXRConstant.MODEL_TYPE mModelType;
    /**
     * Keys have the form "DE_EVENT_TRACKED+<markerID>" in setModelPath, while both scan loops walk
     * every value regardless of key.
     */
    public HashMap<String, BaseEvent> mEvents;
    /**
     * Maps a model or game ID to a resource path; setModelPath keeps only the part of that path
     * from the book GUID onward.
     */
    public HashMap<String, String> mResources;
    private String mModelPath;
    private String mShaderPath;
    public int mCurrentMarkerIndex;
    /**
     * The single dialog that dismissCurrentDialog acts on; MsgShowVideo replaces it with a video
     * dialog, and MsgRemoveGameLoadingView fills it to max when it is a ProgressLoadingDialog.
     */
    private Dialog mCurrentDialog;
    /**
     * When true, MsgSetCurMarkerIndex handles the next index even if it equals the current one,
     * then clears the flag.
     */
    private boolean mIsFirstAudio;
    /**
     * When true, the next Unity-ready callback shows the hint view with (true, true) and the guide
     * tip, then clears the flag.
     */
    private boolean mIsLoadMarkerFromTrain;
    /**
     * Read by MsgRemoveModelLoadingView: a Model3D whose common model type is "jml" skips
     * resetModelType.
     */
    private BaseAction clickBaseAction;
    /**
     * Only consulted for hand-drawn books read online.
     */
    private boolean mHasMarkerWithLogo;
    /**
     * Supplies the width and height used by MsgGetMarkerSizeRatio.
     */
    private Size mMarkerSize;
    public OnLineReadFragment mOnLineReadFragment;
    public OffLineReadFragment mOffLineReadFragment;
    /**
     * Kept so that MsgIsData can dismiss it and MsgIsNoData does not open a second one over a
     * dialog that is already showing.
     */
    private Dialog arNoResDialog;
    /**
     * Passed as the first argument to setOnlineHeadVisibility.
     */
    private boolean isCommonModelType;
    /**
     * Cleared by each setModelPath call that finds a first 3D button, and set for a Model3D with
     * operating mode 1; MsgRemoveModelLoadingView then treats the model like a game.
     */
    private boolean isABBtnGame;
    private boolean mSuperColorEgg;
    /**
     * 是否横屏扫描
     */
    protected boolean mIsOrientation;

    /**
     * One of the two strings that GetScanOritation returns to Unity.
     */
    private String LANDSCAPE = "Landscape";
    private String PORTRAIT = "Portrait";
    /**
     * When true, each non-negative index from Unity increments mCustomBookScanList.
     */
    private boolean isSpcBook;
    public int mCustomBookScanList;
    /**
     * Filled, together with mShowStyle, only when setModelPath resolves a Game action.
     */
    private String mLinkedResources;
    private String mShowStyle;
    /**
     * Set when Unity moves to a different marker, to mark that the change came from Unity.
     */
    public boolean mIsSetCurMarkerFromUnity;

    /**
     * 获取该模型对应的动画的模型路径
     *
     * @param index marker 的索引
     */
    public void setModelPath(int index) {
        // If no marker exists at the index, nothing changes and mModelPath keeps its previous
        // value.
        Marker cur_marker = getMarkerByIndex(index);
        if (cur_marker != null) {
            // For example, marker ID "M12" gives the key "DE_EVENT_TRACKED+M12".
            String key_marker = "DE_EVENT_TRACKED" + "+" + cur_marker.getMarkerID();
            Button3D first_button1 = ARUtil.getInstance().getFirstButton3D(mEvents, key_marker);
            // Without a first 3D button, the path and flags from the previous marker stay in
            // place.
            if (first_button1 == null) {
                return;
            }

            // If the action is none of the four types below, isModel3D stays false and the method
            // returns at the guard.
            BaseAction baseAction = ARUtil.getInstance().hasModel3DAction(mEvents, first_button1);
            String modelID = null;
            // Starts at 1 so that actions without a store type never hit the resStoreType == 2
            // early return.
            int resStoreType = 1;
            boolean isModel3D = false;
            isABBtnGame = false;
            if (baseAction instanceof Model3D) {
                Model3D model3D = (Model3D) baseAction;
                String movemode = model3D.getMovemode();
                if ("1".equals(movemode)) {
                    // mSuperColorEgg is only ever set to true in this class. Once set, it stays
                    // set for later markers.
                    mSuperColorEgg = true;
                }
                isModel3D = true;
                modelID = model3D.getModelID();
                resStoreType = model3D.getResStoreType();
                mModelType = MXRConstant.MODEL_TYPE.MODEL;
                String isCommonModel = model3D.getCommonModelType();
                // For "jml" the paths are always set. For example, resStorePath "abc" gives
                // COMMON_PATH + "abc_17/JSXF5x_android.unity3d" and the shader COMMON_PATH +
                // "abc.txt"; "cml" and other types add "_2" or "_0" only when resStoreType is 2.
                if ("cml".equals(isCommonModel)) {
                    if (resStoreType == 2) {
                        mModelPath = MXRConstant.COMMON_PATH + model3D.getResStorePath() + "_2";
                    }
                } else if ("jml".equals(isCommonModel)) {
                    mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath() + "_17/JSXF5x_android.unity3d";
                    mShaderPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath() + ".txt";
                } else {
                    if (resStoreType == 2) {
                        mModelPath = MXRConstant.COMMON_PATH + model3D.getResStorePath() + "_0";
                    }
                }

                // Operating mode 1 marks the model as an AB-button game, which
                // MsgRemoveModelLoadingView handles like a game.
                if (baseAction.getOperatingMode() == 1) {
                    isABBtnGame = true;
                }

            } else if (baseAction instanceof Game) {
                // A game sets no path here; its path can come only from the mResources lookup
                // below.
                Game game = (Game) baseAction;
                modelID = game.getGameID();
                mModelType = MXRConstant.MODEL_TYPE.GAME;            //游戏
                mLinkedResources = game.getLinkedResources();
                mShowStyle = game.getShowStyle();
                isModel3D = true;
            } else if (baseAction instanceof CommonModel3D) {
                CommonModel3D commonModel3D = (CommonModel3D) baseAction;
                modelID = commonModel3D.getModelID();
                resStoreType = commonModel3D.getResStoreType();
                mModelType = MXRConstant.MODEL_TYPE.MODEL;
                if (resStoreType == 2) {
                    // Common models use the "_2" suffix, while custom models below use "_4".
                    mModelPath = MXRConstant.COMMON_PATH + commonModel3D.getResStorePath() + "_2";
                }
                isModel3D = true;
            } else if (baseAction instanceof CustomModel3D) {
                CustomModel3D customModel3D = (CustomModel3D) baseAction;
                modelID = customModel3D.getModelID();
                resStoreType = customModel3D.getResStoreType();
                mModelType = MXRConstant.MODEL_TYPE.MODEL;
                if (resStoreType == 2) {
                    mModelPath = MXRConstant.COMMON_PATH + customModel3D.getResStorePath() + "_4";
                }
                isModel3D = true;
            }

            // Store type 2 keeps the COMMON_PATH value set above; every other case goes on to the
            // book resource lookup, which can overwrite a path set above, such as the "jml" path
            // when resStoreType is not 2.
            if (resStoreType == 2 || !isModel3D || TextUtils.isEmpty(modelID) || TextUtils.isEmpty(modelID) || mResources == null) {
                return;
            }
            String modelPath = mResources.get(modelID);
            if (TextUtils.isEmpty(modelPath)) {
                return;
            }
            // For example, the resource path "/sdcard/x/G1/m.unity3d" with book GUID "G1" becomes
            // "G1/m.unity3d"; a path without the GUID leaves mModelPath unchanged.
            int start = modelPath.indexOf(mBook.getGUID());
            if (start < 0) {
                return;
            }

            mModelPath = modelPath.substring(start);
        }
    }

    public MXRConstant.READ_TYPE getReadType() {
        return mReadType;
    }

    public void setReadType(MXRConstant.READ_TYPE type) {
        mReadType = type;
    }

    public void setOnLineHeadVisible(boolean state) {
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE || mOnLineReadFragment == null) {
            return;
        }

        // Both branches pass false as the second argument and differ only in the visibility flag.
        if (state) {
            mOnLineReadFragment.setARHeadViewVisible(true, false);
        } else {
            mOnLineReadFragment.setARHeadViewVisible(false, false);
        }
    }

    public void MsgRemoveGameLoadingView() {
        // Marks Unity as initialised on the application the first time it reports ready; later
        // calls find the flag already set.
        if (getApplication() instanceof MainApplication && !((MainApplication) getApplication()).getIsUnityInit()) {
            ((MainApplication) getApplication()).setIsUnityInit();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    // The progress dialog is filled to max before the fragment decides what to
                    // show.
                    if (mCurrentDialog != null && mCurrentDialog instanceof ProgressLoadingDialog) {
                        ((ProgressLoadingDialog) mCurrentDialog).setMax();
                    }

                    // On the first ready report the fragment initialises Unity, using the offline
                    // image index when a 4D model was clicked and 0 otherwise; later reports
                    // dismiss the dialog and may show the hint.
                    if (!mOnLineReadFragment.isUnityCallSucceed()) {
                        int currentImagePosition = 0;
                        if (isClickModel4D() && mOffLineReadFragment != null) { //是4D模型
                            currentImagePosition = mOffLineReadFragment.getCurrentImageIndex();
                        }
                        mOnLineReadFragment.initUnitySucceed(isClickModel4D(), currentImagePosition);
                    } else {
                        dismissCurrentDialog();

                        if (mIsLoadMarkerFromTrain) {
                            showARHintView(true, true);
                            MsgShowGuideUITip();
                            mIsLoadMarkerFromTrain = false;
                        } else if (isHandDrawBook() && mReadType == MXRConstant.READ_TYPE.ONLINE) {//手绘书无logo 特殊处理
                            if (!mHasMarkerWithLogo) {
                                showARHintView(true, false);
                                MsgShowGuideUITip();
                            }
                        }
                    }
                }
            }
        });

    }

    public float MsgGetMarkerSizeRatio() {
        // Converting to float avoids integer division; for example, 800 by 600 gives about 1.333
        // instead of 1.
        return (mMarkerSize.getWidth() * 1.0f) / (mMarkerSize.getHeight() * 1.0f);
    }

    public void MsgShowModelLoadingView() {
        // Unity calls arrive off the UI thread, so the dialog is shown through a posted Runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showModelLoadingDialog();
            }
        });
    }

    public void MsgRemoveModelLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The hand-drawn fragment also resets its scan view, while normal and color-egg
                // fragments only record that a model is present.
                if (mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment) {
                    setHasModel(true);
                    ((HandDrawBookOnLineReadFragment) mOnLineReadFragment).resetScanAndResetView(true);
                }
                if ((mOnLineReadFragment instanceof NormalBookOnLineReadFragment) || (mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment)) {
                    setHasModel(true);
                }

                if (mModelType == MXRConstant.MODEL_TYPE.GAME || isABBtnGame) {
                    MsgHideHeadViews();
                } else {
                    mOnLineReadFragment.showOperatinView();
                }
                mOnLineReadFragment.setShareViewEnabled(true);
                // Only a Model3D of type "jml" keeps its model type; every other clicked action,
                // including null, is reset.
                if (clickBaseAction instanceof Model3D) {
                    if (!"jml".equals(((Model3D) clickBaseAction).getCommonModelType())) {
                        resetModelType();
                    }
                } else {
                    resetModelType();
                }

                // The loading dialog and the opera popup are closed last, after the fragment's
                // views have been updated.
                dismissCurrentDialog();
                dismisOperaPopup();
            }
        });
    }

    public void MsgSetLandscapeScanUIVisible() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Landscape scanning marks a model as present before adding the switch action.
                setHasModel(true);
                addSwitchAction();
            }
        });
    }

    public void MsgRemoveCWModelLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    public void MsgShowOperatinView(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    if (flag) {
                        mOnLineReadFragment.showOperatinView();
                    } else {
                        mOnLineReadFragment.hideOperatinView();
                    }
                }
            }
        });
    }

    public void MsgIsNoData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that exists but is no longer showing is replaced by a new instance
                // rather than shown again.
                if (arNoResDialog != null) {
                    if (!arNoResDialog.isShowing()) {
                        arNoResDialog = new ARNoResDialog(BaseARActivity.this, R.style.testDialog,mIsOrientation);
                        arNoResDialog.show();
                    }
                } else {
                    arNoResDialog = new ARNoResDialog(BaseARActivity.this, R.style.testDialog,mIsOrientation);
                    arNoResDialog.show();
                }
            }
        });
    }

    public void MsgIsData() {
        // Dismissed without posting to the UI thread; clearing the reference makes the next
        // MsgIsNoData build a fresh dialog.
        if (arNoResDialog != null) {
            arNoResDialog.dismiss();
            arNoResDialog = null;
        }
    }

    public boolean MsgIsMarkerNotExist(int curMarkerId) {
        // The index from Unity is mapped to a marker ID, then checked against the deleted page
        // numbers stored for this book in the database.
        String deletedPageNos = MXRDBManager.getInstance(this).getBook(getBookGuid()).getDeletedPageNos();
        return isContainPressID(deletedPageNos, getMarkerIDByIndex(curMarkerId));
    }

    public void MsgSetHeadFooterVisibility(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    android.util.Log.i("Test", "MsgSetHeadFooterVisibility" + flag);
                    mOnLineReadFragment.setOnlineHeadVisibility(isCommonModelType, flag);
                }
            }
        });
    }

    public void MsgSetFuweiVisibility(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    android.util.Log.i("Test", "MsgSetFuweiVisibility" + flag);
                    mOnLineReadFragment.setFuweiVisibility(flag);
                }
            }
        });
    }

    public void MsgSetJumpToOffineBtnVisible(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the normal-book fragment has the back-to-offline view; other fragment types
                // ignore the call.
                if (mOnLineReadFragment != null && mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                    NormalBookOnLineReadFragment fragment = (NormalBookOnLineReadFragment) mOnLineReadFragment;
                    fragment.setBackOfflineView(flag);
                }
            }
        });
    }

    public void MsgShowVideo(final String videoUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty URL is ignored; otherwise the statistics are sent, Unity is paused and
                // the state reset before the previous dialog is replaced by the video dialog.
                if (!TextUtils.isEmpty(videoUrl)) {
                    ARUtil.getInstance().sendPressVideoStatistics(BaseARActivity.this, mReadType, true);

                    pauseUnity();
                    resetState();
                    dismissCurrentDialog();
                    mCurrentDialog = new VideoViewDialog(BaseARActivity.this, videoUrl, false);
                    mCurrentDialog.show();
                }
            }
        });
    }

    public boolean MsgIsSuperColorEggs() {
        return mSuperColorEgg;
    }

    public void MsgSetCurMarkerIndex(final int index) {
        Log.i("outPageNo", "index = " + index);
        // A negative index means tracking was lost and only switches to the untracked view.
        if (index >= 0) {
            if (isSpcBook) {
                mCustomBookScanList++;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setViewInTracked();
                    // Repeated reports of the same index only reapply the tracked view; for
                    // example, Unity sending 3 twice handles page 3 once, unless mIsFirstAudio
                    // forces it.
                    if (mCurrentMarkerIndex != index || mIsFirstAudio) {
                        mIsFirstAudio = false;
                        setHasModel(false);
                        mIsSetCurMarkerFromUnity = true;
                        dismisOperaPopup();
                        setPageNavByMarkerIndex(index);
                        if (mOnLineReadFragment != null) {
                            // When the page changes, the elapsed read time, adjusted by the
                            // invalid time, is reported to the fragment.
                            Long invalidTime = mOnLineReadFragment.calInvalidTime();
                            mOnLineReadFragment.calReadTimeCallback(invalidTime);
                        }
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setViewInUnTracked();
                }
            });
        }
    }

    /**
     * baseEvents and showEvents are filled together by getResourcesByMarkerIndex, but showEvents
     * grows only when a matching 3D button is found, so their sizes can differ.
     */
    private List<BaseEvent> baseEvents = new ArrayList<>();
    private List<BaseAction> showEvents = new ArrayList<>();

    public void clearResource() {
        baseEvents.clear();
        showEvents.clear();
    }

    /**
     * Collects the resource-menu data for the marker at the index and, on the UI thread, shows the
     * menu when there is more than one entry.
     */
    private void getResourcesByMarkerIndex(int index) {
        // Clearing first keeps results from a previously scanned marker out of the menu.
        clearResource();
        Marker cur_marker = getMarkerByIndex(index);
        if (cur_marker != null) {
            Log.i("jni-LoadingDataThread", "marker id = " + cur_marker.getMarkerID());
        } else {
            return;
        }

        for (Map.Entry<String, BaseEvent> entry : mEvents.entrySet()) {
            BaseEvent event = entry.getValue();
            HashMap<String, Group> groups = event.getGroups();
            for (Map.Entry<String, Group> group : groups.entrySet()) {
                List<BaseAction> actions = group.getValue().getActions();
                for (int j = 0; j < actions.size(); j++) {
                    BaseAction action = actions.get(j);
                    Log.i("jni-LoadingDataThread", "marker id = " + actions.get(j).getMarkerId() + "---action type = " + actions.get(j).getActionType()
                            + "---event type = " + event.getEventType());

                    // 当前页上触摸按钮触发的视频或模型
                    if (action != null && !TextUtils.isEmpty(cur_marker.getMarkerID()) && cur_marker.getMarkerID().equals(action.getMarkerId())
                            && "DE_EVENT_TOUCH_BUTTON".equals(event.getEventType().toString())
                            && (action.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_2D_VIDEO || action.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL) ) {
                        // An event is added once for each matching action, so the same event can
                        // appear more than once.
                        baseEvents.add(event);
                        String key = event.getEventKeyID();
                        if (!TextUtils.isEmpty(key)) {

                            // For example, the key "DE_EVENT_TOUCH_BUTTON+btn7" gives "btn7"; a
                            // key without "+" adds to baseEvents but not to showEvents.
                            if (key.contains("+")) {
                                Log.i("showResourceMenu", "keyId = " + key);
                                key = key.substring(key.indexOf("+") + 1);
                                if (!TextUtils.isEmpty(key)) {
                                    getShowEvent(cur_marker.getMarkerID(), key);
                                }

                            }
                        }

                    }
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null && mOnLineReadFragment.isResumed()) {
                    // The menu is skipped unless the fragment is resumed and both lists hold at
                    // least two entries.
                    if (showEvents.size() > 1 && baseEvents.size() > 1) {
                        mOnLineReadFragment.showResourceMenu(showEvents, baseEvents, mResources);
                    }
                }
            }
        });
    }

    /**
     * Appends at most one action: the first tracked-event 3D button on the marker whose ID equals
     * keyId.
     */
    private void getShowEvent(String markerId, String keyId) {
        for (Map.Entry<String, BaseEvent> entry : mEvents.entrySet()) {
            BaseEvent event = entry.getValue();
            HashMap<String, Group> groups = event.getGroups();
            for (Map.Entry<String, Group> group : groups.entrySet()) {
                List<BaseAction> actions = group.getValue().getActions();
                for (int j = 0; j < actions.size(); j++) {
                    BaseAction action = actions.get(j);
                    Log.i("jni-LoadingDataThread", "marker id = " + actions.get(j).getMarkerId() + "---action type = " + actions.get(j).getActionType()
                            + "---event type = " + event.getEventType());

                    if (action != null && !TextUtils.isEmpty(markerId) && markerId.equals(action.getMarkerId())
                            && "DE_EVENT_TRACKED".equals(event.getEventType().toString()) && !TextUtils.isEmpty(action.getMarkerId())
                            && (action.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_3D_BUTTON)
                            && action.getID().equals(keyId)) {
                        showEvents.add(action);
                        // Returning here stops the search, so a duplicate button ID elsewhere in
                        // the event map is never added.
                        return;
                    }
                }
            }
        }
    }

    /**
     * 资源缺失
     */
    public void MsgMissingResources() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast and back navigation run only while the fragment is resumed; otherwise
                // the report is dropped.
                if (mOnLineReadFragment != null && mOnLineReadFragment.isResumed()) {
                    ToastUtil.showSuggestionErrorToast(getString(R.string.model_fail)).show();
                    mOnLineReadFragment.onPerformBack();
                }
            }
        });
    }

    /**
     * 获取扫描屏幕方向
     */
    public String GetScanOritation() {
        // Unity receives "Landscape" when scanning in landscape and "Portrait" otherwise.
        if (mIsOrientation) {
            return LANDSCAPE;
        } else {
            return PORTRAIT;
        }
    }

    public void MsgOnLineModelButtonClickEvent(String markerIdAndBtnName) {
        android.util.Log.i("outPageNo", "markerIdAndBtnName = " + markerIdAndBtnName);
        // Input is expected as "markerId,buttonName"; for example, "M1,btnA,x" logs ("M1", "btnA",
        // true) and ignores the extra part, while input with no comma is ignored.
        if (!TextUtils.isEmpty(markerIdAndBtnName) && markerIdAndBtnName.contains(",")) {
            String[] split = markerIdAndBtnName.split(",");
            if (split.length > 1) {
                resReadLog(split[0], split[1], true);
            }
        }
    }

}
