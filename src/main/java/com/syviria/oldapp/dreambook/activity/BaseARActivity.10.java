/*
 * Turns a tapped or marker-tracked AR action into model fields (model path, common-model label
 * path, shader path, caption, model-type code, game extras), then passes the action on.
 * handleBaseAction fills those fields and, when the action carries an ISLI code, first sends a
 * Volley POST whose reply decides whether enterModel runs; with no code it calls enterModel
 * directly. clickDefaultButton3D repeats the path logic for a marker's first tracked button and
 * sends marker-change or detail messages instead. The class also records hot-point statistics,
 * keeps one dialog on screen at a time through mCurrentDialog, and drives a MediaRecorder for user
 * voice recording.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.collection.MXRDataCollect;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.BaseModel;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.CommonModel3D;
import com.syviria.oldapp.dreambook.model.CustomModel3D;
import com.syviria.oldapp.dreambook.model.Game;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.Model3D;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.XmlRequest;
import com.syviria.oldapp.dreambook.view.dialog.ActiviteSucceedDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

/**
 * Abstract base activity for AR reading. It handles popup-item and view clicks and system-listener
 * callbacks. The per-action fields below are overwritten on each click, so they always describe
 * the most recent action that resolved a path.
 */
public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener,
        View.OnClickListener, ARInterface, SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {

    /***********************************************************
     * 变量区start
     ***********************************************************/
    private BaseAction clickBaseAction;
    /**
     * Set to true only for a Model3D whose common type is "cml", or for a CommonModel3D. Model3D,
     * Game and CustomModel3D branches set it back to false, but only after a path lookup succeeds.
     */
    private boolean isCommonModelType;
    /**
     * Holds the caption of a common model. Other model branches set it to an empty string.
     */
    private String mCaption;
    /**
     * Written in enterModel only when the action is a CustomModel3D. Any other action leaves the
     * earlier value in place.
     */
    private String mCustomModelType;
    /**
     * Written in enterModel only for Model3D actions. Other actions keep the previous value.
     */
    private String mDayAndNight;
    /**
     * Copied from the action's operating mode every time enterModel runs.
     */
    private int mOperationMode;
    /**
     * Written only in handleBaseAction's CustomModel3D branch, and only when the store type is 2.
     */
    private String mResourcePath;
    /**
     * isOnlineRead counts every value other than OFFLINE as online. statisticsHotPointClick
     * reports online only when the value is ONLINE itself.
     */
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    /**
     * Its concrete subclass decides isCardRocket, and a non-null value makes enterModel call
     * setStarState.
     */
    public OnLineReadFragment mOnLineReadFragment;
    protected String mBookPath;
    public Book mBook;
    /**
     * Event table that ARUtil searches by event names built as a type prefix, "+", and an id. It
     * is also passed to responseEvent.
     */
    public HashMap<String, BaseEvent> mEvents;
    /**
     * Maps a model or game id to its resource path, and "common_label_" plus a model id to the
     * common-model label path.
     */
    public HashMap<String, String> mResources;
    /**
     * Converted to a page index for hot-point statistics.
     */
    public int mCurrentMarkerIndex;
    /**
     * Single dialog slot: both show methods dismiss the current dialog before replacing it, so at
     * most one of these dialogs is tracked at a time.
     */
    private Dialog mCurrentDialog;
    /**
     * Id of the last action whose model id resolved. It is passed as the first argument to
     * readHotStart.
     */
    private String mActionID;
    /**
     * Non-null only between a successful startUGCRecord and the next stopUGCRecord or
     * releaseUGCRecord.
     */
    private MediaRecorder mMediaRecord;
    protected MXRConstant.BOOK_TYPE mBookType;
    protected MXRConstant.MODEL_TYPE mModelType;
    /**
     * Model location handed to the viewer. Depending on the branch it is relative to the book
     * GUID, cut at the model id, or built from COMMON_PATH and the store path plus a suffix.
     */
    private String mModelPath;
    /**
     * handleBaseAction sets this only for CustomModel3D with store type 2. clickDefaultButton3D
     * sets it for "cml" and deep Model3D with store type 2, and for every "jml" model.
     */
    private String mShaderPath;
    private String mCommonModelPath;
    /**
     * Created on the first isBookNeedInactive call and reused after that.
     */
    private MXRFileListManager mMxrFileListManager;
    /**
     * Caches the last activation check. It is refreshed on every isBookNeedInactive call.
     */
    private boolean mIsNeedInactive;
    /**
     * Set to OFFLINE_4D_CLICK whenever handleBaseAction finds a non-empty resource path.
     */
    private MXRConstant.RETURN_TYPE mReturnType;
    /**
     * Model-type code. handleBaseAction writes "" for Model3D and Game, "1" for "cml", "1" or "0"
     * for CommonModel3D, and "2" for CustomModel3D. clickDefaultButton3D writes "" for
     * CustomModel3D.
     */
    private String modelType;
    /**
     * Set to 1 by clickDefaultButton3DOnline.
     */
    private int statisticsType;
    private String mCameraBackground;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * delayed tasks run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Linked resources and show style are written only when the action is a Game. Model actions
     * leave them unchanged.
     */
    private String mLinkedResources;
    private String mShowStyle;

    /***********************************************************
     * 方法区start
     ***********************************************************/
    /** 设置点击到的数据，去播放相应的资源 */
    public void handleBaseAction(BaseAction baseAction) {

        // A null action does nothing at all, not even the statistics call.
        if (baseAction != null) {

            // 3D动画点击量统计
            statisticsHotPointClick("model");

            // Any action that is not a Game is cast to BaseModel, so a non-Game action must be a
            // BaseModel or the cast fails.
            String mCurrentModelId;
            if (baseAction instanceof Game) {
                Game game = (Game) baseAction;
                mCurrentModelId = game.getGameID();
                // 4D播放类型为游戏
                mModelType = MXRConstant.MODEL_TYPE.GAME;
                mLinkedResources = game.getLinkedResources();
                mShowStyle = game.getShowStyle();
            } else {
                BaseModel baseModel = (BaseModel) baseAction;
                mCurrentModelId = baseModel.getModelID();
                mModelType = MXRConstant.MODEL_TYPE.MODEL;
            }
            // 获取模型的路径

            if (!TextUtils.isEmpty(mCurrentModelId)) {
                if (mResources != null) {
                    mActionID = baseAction.getID();
                    String path = mResources.get(mCurrentModelId); // 获取到模型路径
                    if (!TextUtils.isEmpty(path)) {
                        mReturnType = MXRConstant.RETURN_TYPE.OFFLINE_4D_CLICK;
                        if (baseAction instanceof Model3D || baseAction instanceof Game) {
                            isCommonModelType = false;
                            modelType = "";
                            mCaption = "";
                            if (baseAction instanceof Model3D) {
                                Model3D model3D = (Model3D) baseAction;
                                mCameraBackground = model3D.getCameraBackground();
                            }
                            // Keeps the path from the book GUID onward. For example, path
                            // "/sd/books/G1/m/a" with GUID "G1" gives "G1/m/a".
                            int index = path.indexOf(mBook.getGUID());
                            if (index >= 0) {
                                mModelPath = path.substring(index);
                            } else if (2 == baseAction.getResStoreType()) {
                                mModelPath = path;
                            }
                            if (baseAction instanceof Model3D) {
                                Model3D model3D = (Model3D) baseAction;
                                String commonModelType = model3D.getCommonModelType();
                                if ("cml".equals(commonModelType)) {
                                    // 常用模型
                                    isCommonModelType = true;
                                    mCommonModelPath = mResources.get("common_label_" + mCurrentModelId);
                                    // Cuts the path just after the model id. For example,
                                    // "/r/G1/m42/x" with id "m42" gives "/r/G1/m42".
                                    if (path.indexOf(mCurrentModelId) >= 0) {
                                        mModelPath = path.substring(0, path.indexOf(mCurrentModelId)) + mCurrentModelId;
                                    }
                                    // 常用模型的参数
                                    modelType = "1";
                                    mCaption = model3D.getCaption();
                                    if (model3D.getResStoreType() == 2) {
                                        // With store type 2 this replaces the path computed above
                                        // with a COMMON_PATH-based one ending in "_2".
                                        mModelPath = MXRConstant.COMMON_PATH + model3D.getResStorePath()
                                                + "_2";
                                    }
                                } else if ("jml".equals(commonModelType)) {
                                    // 通用型模型
                                    mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath()
                                            + "_17/JSXF5x_android.unity3d";
                                } else {
                                    // 深度型模型
                                    mCameraBackground = model3D.getCameraBackground();
                                    if (model3D.getResStoreType() == 2) {
                                        mModelPath = MXRConstant.COMMON_PATH + model3D.getResStorePath()
                                                + "_0";
                                    }
                                }
                            }

                        } else if (baseAction instanceof CommonModel3D) {
                            // 常用模型
                            isCommonModelType = true;
                            mCommonModelPath = mResources.get("common_label_" + mCurrentModelId);
                            if (path.indexOf(mCurrentModelId) >= 0) {
                                mModelPath = path.substring(0, path.indexOf(mCurrentModelId)) + mCurrentModelId;
                            }
                            // 常用模型的参数
                            CommonModel3D commonModel3D = (CommonModel3D) baseAction;
                            mCaption = commonModel3D.getCaption();
                            // Exhibition style "1" maps to "1". Any other value, null included,
                            // maps to "0".
                            modelType = "1".equals(commonModel3D.getExhibitionStyle()) ? "1" : "0";
                            if (commonModel3D.getResStoreType() == 2) {
                                mModelPath = MXRConstant.COMMON_PATH + commonModel3D.getResStorePath()
                                        + "_2";
                            }
                        } else if (baseAction instanceof CustomModel3D) {
                            isCommonModelType = false;
                            modelType = "2";
                            mCaption = "";
                            int index = path.indexOf(mBook.getGUID());
                            if (index >= 0) {
                                mModelPath = path.substring(index);
                            }

                            CustomModel3D customModel3D = (CustomModel3D) baseAction;

                            // A custom model with any other store type gets only the GUID-relative
                            // path.
                            if (customModel3D.getResStoreType() == 2) {

                                // When the custom path is empty, the resource path sits next to
                                // the model file. For example, path "/a/b/m.x" gives "/a/b" +
                                // separator + store path + "_5" + RESOURCES_EDIT.
                                if ("2".equals(customModel3D.getCustomModelIsChange())) {
                                    if (!TextUtils.isEmpty(baseAction.getCustomResourcePath()))
                                        mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID()
                                                + baseAction.getCustomResourcePath()
                                                + MXRConstant.RESOURCES_EDIT;
                                    else
                                        mResourcePath = path.substring(0, path.lastIndexOf("/")) + File.separator
                                                + baseAction.getResStorePath()
                                                + "_5" + MXRConstant.RESOURCES_EDIT;

                                    mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath() + "_4"
                                            + MXRConstant.RESOURCES_EDIT;
                                    // The shader file is named after the book GUID and lives in
                                    // mBookPath.
                                    mShaderPath = mBookPath + "/" + mBook.getGUID() + ".txt";
                                } else {

                                    if (!TextUtils.isEmpty(baseAction.getCustomResourcePath()))
                                        mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID()
                                                + baseAction.getCustomResourcePath()
                                                + MXRConstant.RESOURCES_EDIT;
                                    else
                                        mResourcePath = MXRConstant.COMMON_PATH + baseAction.getResStorePath()
                                                + "_4"
                                                + MXRConstant.RESOURCES_EDIT;

                                    mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath() + "_4"
                                            + MXRConstant.RESOURCES_EDIT;

                                    mShaderPath = mBookPath + "/" + mBook.getGUID() + ".txt";
                                }

                                new File(path).exists();
                            }
                        }

                    }
                }
            }
            // The mModelPath captured here is what the ISLI check compares against, so the path
            // fields above must be set first.
            String codeIsli = baseAction.getCodeISLI();
            if (StringKit.isNotEmpty(codeIsli)) {
                check3DIsli(baseAction, codeIsli, mModelPath);
            } else {
                enterModel(baseAction);
            }

        }

    }

    /**
     * Shows a model detail for an action. Callers are handleBaseAction directly, or check3DIsli's
     * response and error callbacks.
     */
    public void enterModel(BaseAction baseAction) {
        // Records the action as the current click target before the detail message is sent.
        clickBaseAction = baseAction;
        mOperationMode = baseAction.getOperatingMode();
        MsgShow4DModelDetailEvent(baseAction);
        if (baseAction instanceof Model3D) {
            mDayAndNight = ((Model3D) baseAction).getDayAndNight();
        }
        if (baseAction instanceof CustomModel3D) {
            mCustomModelType = ((CustomModel3D) baseAction).getCustomModelType();
        }
        // Closes any open activation dialog so it does not cover the model.
        dismissCurrentDialog();
        if (mOnLineReadFragment != null) {
            setStarState();
        }
        setIsFromExplore(false);
        responseExploreClick();
        // Read time is added 2000 ms after entering, on the handler's thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addReadTime();
            }
        }, 2000);
    }

    /**
     * Posts the ISLI code to CHECK_ISLI_URL. The model opens only if the reply confirms the code
     * and points to the same model file; any network error or parse exception opens it anyway.
     */
    private void check3DIsli(final BaseAction baseAction, final String isliCode, final String path) {

        XmlRequest request = new XmlRequest(Request.Method.POST, URLS.CHECK_ISLI_URL, null,
                new Response.Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser xmlBuilder) {
                        try {
                            boolean istrue = false;
                            String resolutionUrl = "";
                            boolean isNotEmpty = false;

                            int eventType = xmlBuilder.getEventType();
                            // Walks the pull events to the end of the document, reading only start
                            // tags. nextText moves to the matching end tag before next() advances.
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        String nodeName = xmlBuilder.getName();
                                        if ("resolutionUrl".equals(nodeName)) {
                                            resolutionUrl = xmlBuilder.nextText();
                                        }
                                        if ("errorCode".equals(nodeName)) {
                                            String errorCode = xmlBuilder.nextText();
                                            // Only these two error codes count as a valid check.
                                            if ("00000000".equals(errorCode) || "01000000".equals(errorCode)) {
                                                istrue = true;
                                            }
                                        }
                                        break;
                                }
                                eventType = xmlBuilder.next();
                            }
                            if (StringKit.isNotEmpty(resolutionUrl) && StringKit.isNotEmpty(path)) {
                                // Takes the last segment of resolutionUrl. For example,
                                // "a/b/abc.unity3d" gives "abc.unity3d", which matches when the
                                // model path contains it.
                                String model_name = resolutionUrl.substring(resolutionUrl.lastIndexOf("/") + 1,
                                        resolutionUrl.length());
                                if (path.contains(model_name)) {
                                    isNotEmpty = true;
                                }
                            }

                            // If either the code or the file name check fails without an
                            // exception, enterModel is not called.
                            if (istrue && isNotEmpty) {
                                enterModel(baseAction);
                            }
                        } catch (Exception e) {
                            // A malformed reply falls back to opening the model.
                            enterModel(baseAction);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout also opens the model, so the check never blocks on
                // connectivity.
                enterModel(baseAction);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("isliCode", isliCode);
                return map;
            }
        };

        request.setIsliCode(isliCode);
        // 3000 ms timeout with one retry and a backoff multiplier of 1, so the wait is at most
        // about two timeouts before the error path runs.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
        VolleyManager.getInstance().addRequest(request);

    }

    /***********************************************************
     * 方法区end
     ***********************************************************/

    /**
     * 判断模型是否为单个音频播放类型
     */
    public boolean isSingleAudioAction(Button3D button3D) {
        // A null button or an empty id returns false without querying ARUtil.
        if (button3D != null && !TextUtils.isEmpty(button3D.getID())) {
            return ARUtil.getInstance().isSingleAudioAction(mEvents, button3D.getID());
        } else {
            return false;
        }
    }

    /**
     * Maps the media type to a readHotStart code and a statistics label. Types 0, 1, 4 and 3 have
     * codes. Any other type gets the label "UN_KNOW" and no readHotStart call.
     */
    private void clickDefaultButton3DOnline(String eventId, int mediaResourceType) {
        statisticsType = 1;
        String hotPointType = "UN_KNOW";
        switch (mediaResourceType) {
            case 0:
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 3);
                hotPointType = "video";
                break;
            case 1:
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 2);
                hotPointType = "audio";
                break;
            case 4:
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 4);
                hotPointType = "image";
                break;
            case 3:
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 5);
                hotPointType = "website";
                break;
            default:
                break;
        }
        // 热点流量统计
        statisticsHotPointClick(hotPointType);

        // Statistics are recorded before this check, so an empty event id still counts as a click.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        String eventName = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + eventId;
        // Each event id popped for this name gets noResponseEvent before the touch event is
        // answered.
        ArrayList<String> removeEvents = popEvents(eventName);
        if (removeEvents != null) {
            if (removeEvents.size() > 0) {
                for (String id : removeEvents) {
                    noResponseEvent(id);
                }
            }
        }
        responseEvent(eventName, mEvents);
    }

    /**
     * Counts a model click first, then fires the touch-model event built from model id and
     * category id. Either id being empty stops it after the count.
     */
    private void clickModel3DOnline(String modelId, String categoryId) {
        statisticsHotPointClick("model");
        if (TextUtils.isEmpty(modelId) || TextUtils.isEmpty(categoryId)) {
            return;
        }
        String eventName = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_MODEL + "+" + modelId + "+" + categoryId;
        // 移除对应marker方法
        ArrayList<String> removeEvents = popEvents(eventName);
        if (removeEvents != null) {
            if (removeEvents.size() > 0) {
                for (String id : removeEvents) {
                    noResponseEvent(id);
                }
            }
        }
        responseEvent(eventName, mEvents);
    }

    public HashMap<String, BaseEvent> getEvents() {
        return mEvents;
    }

    /**
     * 视图点击统计
     * @param hotPointId
     */
    public void statisticsHotPointClick(String hotPointId) {
        // Requires mBook to be set. The page index comes from the current marker index.
        boolean isOnline = (mReadType == MXRConstant.READ_TYPE.ONLINE) ? true : false;
        DataStatistics.getInstance(BaseARActivity.this).statisticsHotPointClick(mBook.getGUID(),
                String.valueOf(getMarkerPageIndexByMarkerIndex(mCurrentMarkerIndex)), hotPointId, isOnline,
                getUserID());
    }

    public boolean isEcnuBook() {
        return mBookType == MXRConstant.BOOK_TYPE.ECNU_BOOK;
    }

    public boolean isBookInactive() {
        // Checks the book type first, so the file-list activation check runs only for hand-drawn
        // inactive books.
        return mBookType == MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK && isBookNeedInactive();
    }

    /**
     * 检查该手绘书是否已经激活，true的话需要激活，false不需要激活
     */
    public boolean isBookNeedInactive() {
        // Created lazily on the first call.
        if (mMxrFileListManager == null) {
            mMxrFileListManager = new MXRFileListManager();
            mIsNeedInactive = mMxrFileListManager.isNeedActivate(BaseARActivity.this, getGUID());
        }
        // Queries activation on every call and updates the cache with the result.
        return mIsNeedInactive = mMxrFileListManager.isNeedActivate(BaseARActivity.this, getGUID());
    }

    /**
     * @return true:在线读
     */
    public boolean isOnlineRead() {
        return mReadType != MXRConstant.READ_TYPE.OFFLINE;
    }

    /**
     * Replaces any shown dialog with the activation prompt.
     */
    public void showBookActivationDialog(String message) {
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getBookActivationDialog(BaseARActivity.this, message);
        mCurrentDialog.show();
    }

    /**
     * Replaces any shown dialog with the success dialog.
     */
    public void showActivationSucceedDialog(String message, int type) {
        dismissCurrentDialog();
        mCurrentDialog = new ActiviteSucceedDialog(BaseARActivity.this, message, type);
        mCurrentDialog.show();
    }

    /********************************ugc区start************************************/

    /**
     * 开始录制用户语音
     * @param path 保存用户录音的文件
     * @return 路径为空或录制启动失败时返回false，否则返回true
     */
    public boolean startUGCRecord(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // MediaRecorder needs the source set before the output format, and the format set before
        // the encoder and prepare. Reordering these calls makes it throw.
        mMediaRecord = new MediaRecorder();
        // 设置音频录入源
        mMediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置录制文件的输出格式
        mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // 设置音频编码的比特率
        mMediaRecord.setAudioEncodingBitRate(44100);
        // 设置输出文件的路径
        mMediaRecord.setOutputFile(path);
        // 设置音频文件编码
        mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 预期准备
        try {
            mMediaRecord.prepare();
            mMediaRecord.start();
        } catch (Exception e) {
            // On any prepare or start failure the recorder is freed and cleared, so a later
            // stopUGCRecord returns false.
            mMediaRecord.release();
            mMediaRecord = null;
            return false;
        }
        return true;
    }

    /**
     * 停止录制，并保存
     * @return 存在录制时返回true
     */
    public boolean stopUGCRecord() {
        // Returns true whenever a recorder existed, even if stop threw. MediaRecorder throws a
        // RuntimeException when stopped before it has captured data.
        boolean result = false;
        if (mMediaRecord != null) {
            try {
                mMediaRecord.stop();
                mMediaRecord.release();
            } catch (RuntimeException e) {
            } finally {
                mMediaRecord = null;
            }
            result = true;
        }
        return result;
    }

    /**
     * 释放录制
     */
    public void releaseUGCRecord() {
        // Same teardown as stopUGCRecord without a result. It is a no-op when nothing is
        // recording.
        if (mMediaRecord != null) {
            try {
                mMediaRecord.stop();
                mMediaRecord.release();
            } catch (RuntimeException e) {
            } finally {
                mMediaRecord = null;
            }
        }
    }
    /********************************ugc区end************************************/

    public void exitByCameraFialed() {
        // Resets state, destroys the 4D model and finishes the activity. System.exit(0) then ends
        // the whole process.
        resetState();
        MsgDestroy4DModel();
        finish();
        System.exit(0);
    }

    /** 播放指定识别图触发的模型动画 */
    public void clickDefaultButton3D(int index) {
        // A null marker, or a marker whose tracking event has no Button3D, ends here without any
        // effect.
        Marker marker = getMarkerByIndex(index);
        boolean isRocket = isCardRocket();
        // 播放ar模型
        if (marker != null) {
            Button3D button3D = ARUtil.getInstance().getFirstButton3D(mEvents,
                    "DE_EVENT_TRACKED+" + marker.getMarkerID());
            if (button3D != null) {
                // Returns the button's model action, or null when the button has none.
                BaseAction baseAction = ARUtil.getInstance().hasModel3DAction(mEvents, button3D);
                if (baseAction != null) {
                    String mCurrentModelId;
                    if (baseAction instanceof Game) {
                        Game game = (Game) baseAction;
                        mCurrentModelId = game.getGameID();
                        // 4D播放类型为游戏
                        mModelType = MXRConstant.MODEL_TYPE.GAME;
                        mLinkedResources = game.getLinkedResources();
                        mShowStyle = game.getShowStyle();
                    } else {
                        BaseModel baseModel = (BaseModel) baseAction;
                        mCurrentModelId = baseModel.getModelID();
                        mModelType = MXRConstant.MODEL_TYPE.MODEL;
                    }
                    // 获取模型的路径

                    if (!TextUtils.isEmpty(mCurrentModelId)) {
                        if (mResources != null) {
                            mActionID = baseAction.getID();
                            String path = mResources.get(mCurrentModelId); // 获取到模型路径

                            // Unlike handleBaseAction, this path also sets shader paths and runs
                            // no ISLI check, statistics or enterModel.
                            if (baseAction instanceof Model3D || baseAction instanceof Game) {
                                modelType = "";
                                mCaption = "";
                                isCommonModelType = false;
                                if (baseAction instanceof Model3D) {
                                    Model3D model3D = (Model3D) baseAction;
                                    mCameraBackground = model3D.getCameraBackground();
                                }
                                // With an empty path the type flags are still reset but mModelPath
                                // keeps its previous value.
                                if (!TextUtils.isEmpty(path)) {
                                    int index2 = path.indexOf(mBook.getGUID());
                                    if (index2 >= 0) {
                                        mModelPath = path.substring(index2);
                                    }
                                    if (baseAction instanceof Model3D) {
                                        Model3D model3D = (Model3D) baseAction;
                                        String commonModelType = model3D.getCommonModelType();
                                        if ("cml".equals(commonModelType)) {
                                            // 常用模型
                                            isCommonModelType = true;
                                            mCommonModelPath = mResources.get("common_label_" + mCurrentModelId);
                                            if (path.indexOf(mCurrentModelId) >= 0) {
                                                mModelPath = path.substring(0, path.indexOf(mCurrentModelId))
                                                        + mCurrentModelId;
                                            }
                                            // 常用模型的参数
                                            modelType = "1";
                                            mCaption = model3D.getCaption();
                                            if (model3D.getResStoreType() == 2) {
                                                mModelPath = MXRConstant.COMMON_PATH + model3D.getResStorePath()
                                                        + "_2";
                                                mShaderPath = MXRConstant.COMMON_PATH + model3D.getResStorePath()
                                                        + ".txt";
                                            }
                                        } else if ("jml".equals(commonModelType)) {
                                            // 通用型模型
                                            mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath()
                                                    + "_17/JSXF5x_android.unity3d";
                                            mShaderPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath()
                                                    + ".txt";
                                        } else {
                                            // 深度型模型
                                            mCameraBackground = model3D.getCameraBackground();
                                            if (model3D.getResStoreType() == 2) {
                                                mModelPath = MXRConstant.COMMON_PATH + model3D.getResStorePath()
                                                        + "_0";
                                                mShaderPath = MXRConstant.COMMON_PATH + model3D.getResStorePath()
                                                        + ".txt";
                                            }
                                        }
                                    }
                                }

                            } else if (baseAction instanceof CommonModel3D) {
                                // 常用模型
                                isCommonModelType = true;
                                mCommonModelPath = mResources.get("common_label_" + mCurrentModelId);
                                // 常用模型的参数
                                CommonModel3D commonModel3D = (CommonModel3D) baseAction;
                                mCaption = commonModel3D.getCaption();
                                modelType = "1".equals(commonModel3D.getExhibitionStyle()) ? "1" : "0";
                                if (!TextUtils.isEmpty(path)) {
                                    if (path.indexOf(mCurrentModelId) >= 0) {
                                        mModelPath = path.substring(0, path.indexOf(mCurrentModelId)) + mCurrentModelId;
                                    }
                                    if (commonModel3D.getResStoreType() == 2) {
                                        mModelPath = MXRConstant.COMMON_PATH + commonModel3D.getResStorePath()
                                                + "_2";
                                    }
                                }
                            } else if (baseAction instanceof CustomModel3D) {
                                isCommonModelType = false;
                                modelType = "";
                                mCaption = "";
                                // A null path gives -1, which skips the GUID-relative path.
                                int index2 = path != null ? path.indexOf(mBook.getGUID()) : -1;
                                if (index2 >= 0) {
                                    mModelPath = path.substring(index2);
                                }

                                CustomModel3D customModel3D = (CustomModel3D) baseAction;
                                if (customModel3D.getResStoreType() == 2) {
                                    // Custom models here get a "_4" path without the
                                    // RESOURCES_EDIT suffix, and modelType stays "".
                                    mModelPath = MXRConstant.COMMON_PATH + customModel3D.getResStorePath()
                                            + "_4";
                                    if (path != null) new File(path).exists();
                                }
                            }
                        }
                    }
                    // Rocket cards only report the marker change by index and do not store the
                    // action. Other readers store it and show its detail.
                    if (isRocket) {
                        MsgBaiKeBookModelMarkerChanged(index);
                    } else {
                        clickBaseAction = baseAction;
                        MsgShow4DModelDetailEvent(baseAction);
                    }
                } else {
                    // Outside rocket cards, a marker with no model action is ignored.
                    if (isRocket) {
                        MsgBaiKeBookOtherMarkerChanged(index);
                    }
                }
            }
        }
    }

    /**
     * 判断是否为火箭卡片
     * @return isRocket
     */
    private boolean isCardRocket() {
        // True only when reading online through a rocket-card or curriculum-schedule fragment.
        boolean isRocket = false;
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null) {
            if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment
                    || mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
                isRocket = true;
            }
        }
        return isRocket;
    }

}
