/*
 * Serves as the shared base of the augmented-reality reading screens: it holds the current book,
 * its markers, its resource map and the reading mode, and answers index, path and page lookups
 * over them. Marker lookups switch on book type: DIY books read from the page-marker list and
 * other books from the marker list. A clicked hotspot flows through handleBaseAction, which sets
 * the model type, model path, caption and return type. It then hands off to an ISLI check or to
 * enterModel, which dismisses the dialog, starts the explore view and records read time two
 * seconds later. A background task can poll camera autofocus, and helper methods launch the share,
 * mail and capture screens with extras built from this state.
 */
package com.syviria.dreambook.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.MXRConstant.BOOK_TYPE;
import com.syviria.dreambook.constant.MXRConstant.IMAGE_ANIM_TYPE;
import com.syviria.dreambook.constant.MXRConstant.MODEL_TYPE;
import com.syviria.dreambook.constant.MXRConstant.READ_TYPE;
import com.syviria.dreambook.constant.MXRConstant.RETURN_TYPE;
import com.syviria.dreambook.fragment.OffLineReadFragment;
import com.syviria.dreambook.fragment.OnLineReadFragment;
import com.syviria.dreambook.listener.AudioListener;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.BaseModel;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.CommonModel3D;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.CustomModel3D;
import com.syviria.dreambook.model.Environment;
import com.syviria.dreambook.model.Game;
import com.syviria.dreambook.model.IntegerPair;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.Model3D;
import com.syviria.dreambook.model.PageMarker;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.util.AppSettings;
import com.syviria.dreambook.util.AccountManager;
import com.syviria.dreambook.util.StringUtil;
import com.syviria.dreambook.util.BookManager;
import com.syviria.dreambook.util.DiskSpaceUtil;
import com.syviria.dreambook.util.manager.ActivationManager;
import com.syviria.dreambook.util.manager.UserManager;
import com.syviria.dreambook.view.dialog.OperaPopup;
import com.syviria.mcl.mclCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONStringer;

import static com.syviria.dreambook.constant.MXRConstant.COMMON_PATH;
import static com.syviria.dreambook.constant.MXRConstant.RESOURCES_EDIT;

/**
 * Click handling, the AR callbacks and the popup callbacks all land here, so subclasses share one
 * place for reading state and reach it through the getters below.
 */
public abstract class BaseARActivity extends AppCompatActivity implements
        View.OnClickListener, ARInterface, OperaPopup.OperaPopupListener {

    /**
     * Replaced on every getCurrentMedia call while an audio listener is set; the previous timer is
     * cancelled before the new one is created.
     */
    private Timer audioTimer;
    /**
     * While this is null, getCurrentMedia does nothing at all, including the timer reset.
     */
    private AudioListener audioListener;
    // 阅读方式
    protected READ_TYPE mReadType = READ_TYPE.OFFLINE;
    // 在线阅读
    protected OnLineReadFragment mOnLineReadFragment = null;
    // 离线阅读
    protected OffLineReadFragment mOffLineReadFragment = null;
    // 绘本中照片的CustomBitmap对象数组
    protected List<CustomBitmap> mPhotos = null;
    // 当前绘本标志
    protected ArrayList<Marker> mMarkers = null;
    // 当前绘本存放的路径
    protected String mBookPath = null;
    // 当前绘本对象
    protected Book mBook = null;
    /**
     * Events keyed by string identifier; handed out as the same map through getEvents.
     */
    protected HashMap<String, BaseEvent> mEvents = null;
    // 资源文件集合
    private HashMap<String, String> mResources = null;
    // 资源文件路径
    private String mResourcePath;
    // 当前弹出框
    private Dialog mCurrentDialog = null;
    /**
     * Set by handleBaseAction only when the clicked action has a non-empty model ID and the
     * resource map exists; getCurrentModelID turns null into "".
     */
    private String mActionID;
    protected View mRootView;
    // 当前音频播放View
    private ImageView mCurrentAudioView;
    // 当前允许最大离线时间
    private int mCurrentMaxOfflineLength;
    // 绘本类型
    protected BOOK_TYPE mBookType;
    // 模型类型
    protected MODEL_TYPE mModelType;
    // 模型路径
    private String mModelPath;
    /**
     * Caption of the clicked model; handleBaseAction resets it to "" for Model3D, Game and
     * CustomModel3D actions unless the model is a common "cml" model.
     */
    private String mCaption;
    /**
     * Resource looked up under the key "common_label_" plus the model ID, filled only for common
     * models.
     */
    private String mCommonModelPath;
    // 是否为普通模型
    private boolean isCommonModelType;
    // 用户ID
    private String mUserID;
    // 当前扫描返回类型
    private RETURN_TYPE mReturnType;
    /**
     * Page list used for DIY books; the DIY branches of the index lookups read it without a null
     * check, so it must be filled (for example by setPageMarkers) before those calls.
     */
    private List<PageMarker> mPageMarkers;
    // 当前绘本加锁状态
    private boolean mIsLocked;
    // 加锁页面下标值
    protected int mLockedPageIndex;
    // 图片动画类型
    private IMAGE_ANIM_TYPE mImageAnimType;
    // 是否有模型状态
    private boolean mHasModel;
    // 相机自动对焦对象
    private AutoFocusTask mAutoFocusCameraTask;
    /**
     * Camera background taken from a clicked Model3D action.
     */
    private String mCameraBackground;
    // 模型展示类型
    private String modelType;
    // 支持连续扫描的关联资源
    private String mLinkedResources;
    // 连读扫描中连读风格
    private String mShowStyle;
    // 连读扫描次数
    public int mCustomBookScanList;
    // 悬浮框
    private OperaPopup mOperaPopup;

    // 昼夜模型标示
    private String mDayAndNight;
    // 自定义模型类型
    private String mCustomModelType;
    // 全景图路径
    private String panoramaPath;

    /**
     * Created when the activity object is built, so delayed tasks posted to it run on that
     * thread's looper, normally the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Background loop that asks the camera to refocus roughly every eight seconds (3 s wait,
     * focus, 5 s wait) until stopped.
     */
    private class AutoFocusTask extends AsyncTask<Void, Void, Void> {
        /**
         * The loop reads this flag and stop clears it. A stop during the first wait skips the
         * pending focus, and the loop then exits after the second wait, up to about 8 seconds
         * later.
         */
        private boolean running = true;

        @Override
        protected Void doInBackground(Void... params) {
            // All work happens in pollLoop on the executor's worker thread.
            return pollLoop(params);
        }

        protected Void pollLoop(Void... params) {
            // Each pass is 3 s sleep, a focus request if still running, then 5 s sleep, so focus
            // requests are about 8 s apart.
            while (running) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    // An interrupt is only logged; the loop carries on with its normal timing.
                    e1.printStackTrace();
                }
                // Re-checked after the first sleep so that a stop issued during the wait does not
                // cause one more focus request.
                if (running) {
                    triggerAutoFocus();
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Void result; nothing is delivered to onPostExecute.
            return null;
        }

        /**
         * Only lowers the flag; it does not cancel the AsyncTask or interrupt its sleep.
         */
        public void stop() {
            running = false;
        }

        public void triggerAutoFocus() {
            // Offline reading skips focusing; every other read type requests it.
            if (mReadType != READ_TYPE.OFFLINE) {
                // The loop runs on a pool thread, so the camera call is posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mclCamera.getInstance(BaseARActivity.this).autoFocus();
                    }
                });
            }
        }

        public boolean isRunning() {
            return running;
        }

    }
    /**
     * Dismisses the popup but keeps the reference, so a later call dismisses the same popup again.
     */
    public void closePopup() {
        if (null != mOperaPopup) {
            mOperaPopup.dismiss();
        }
    }

    /**
     * 关闭当前弹框
     */
    public void dismissCurrentDialog() {
        // Dismisses only a dialog that is actually showing.
        if (null != mCurrentDialog && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        // The reference is cleared in every case, so a second call does nothing.
        mCurrentDialog = null;
    }

    /**
     * 摄像头启动或者停止自动对焦
     *
     * @param startAutoFocus
     *            false：停止自动对焦 true：启动自动对焦
     */
    public void enableCameraAutoFocus(boolean startAutoFocus) {
        // Each start builds a new task and runs it on the thread-pool executor, so its long sleeps
        // do not hold the serial AsyncTask executor.
        if (startAutoFocus) {
            mAutoFocusCameraTask = new AutoFocusTask();
            mAutoFocusCameraTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Stop reaches only the task stored last, and only while its flag is still set.
            if (mAutoFocusCameraTask != null && mAutoFocusCameraTask.isRunning()) {
                mAutoFocusCameraTask.stop();
            }
        }
    }

    /**
     * 点击立即体验后进入模型页 添加统计，阅读时间
     *
     * @param action
     */
    public void enterModel(BaseAction action) {
        // Order of entry into a model: report the detail event, remember model-specific flags,
        // close the dialog, update the star state online, start the explore view, then log read
        // time later.
        MsgShow4DModelDetailEvent(action);
        if (action instanceof Model3D) {
            // Day/night flag is kept only for Model3D actions; other action types leave the
            // previous value.
            mDayAndNight = ((Model3D) action).getDayAndNight();
        }
        if (action instanceof CustomModel3D) {
            // Custom model type is kept only for CustomModel3D actions.
            mCustomModelType = ((CustomModel3D) action).getCustomModelType();
        }
        dismissCurrentDialog();

        // Star state only applies when the online fragment exists.
        if (mOnLineReadFragment != null) {
            setStarState();
        }
        responseExploreClick(); // 进入立即体验
        // 阅读时间
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 2000 ms after entering the model, on the handler's looper.
                addReadTime();
            }

        }, 2000L);
    }

    /**
     * 相机启动失败，游戏结束
     */
    public void exitByCameraFialed() {
        // State is reset and the model destroyed before finish; System.exit then ends the whole
        // process, so nothing scheduled afterwards runs.
        resetState();
        MsgDestroy4DModel();
        finish();
        System.exit(0);
    }

    /**
     * 格式化页码，用来统计阅读页面方法
     *
     * @return
     */
    public JSONStringer genPageJsonObject() {
        // Builds the page-statistics JSON, shaped like
        // {"page":{"3":"a","5":"b"},"is_full":0,"book_id":...,...}, from this book's markers plus
        // the skin markers.
        Environment environment = BookManager.getInstance().getEnvironment();
        List<Marker> lstMarkers = new ArrayList<Marker>();
        ArrayList<Marker> listskinlMarkers = BookManager.getInstance().getSkinMarkers();
        // Both sources are null-checked; the merged list is local, so neither source list is
        // changed.
        if (null != mMarkers) {
            lstMarkers.addAll(mMarkers);
        }
        if (null != listskinlMarkers) {
            lstMarkers.addAll(listskinlMarkers);
        }
        int i = 0;
        boolean blnIsFull = false;
        // 遍历每一个扫描到的识别图
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object();
            jsonStringer.key("page");
            jsonStringer.object();
            // Markers without a page are skipped; each kept marker adds pageIndex → markerID.
            // Markers on pages 3 and 5 with IDs "a" and "b" give {"3":"a","5":"b"}.
            for (Marker marker : lstMarkers) {
                if (null != marker.getPage()) {
                    i = marker.getPage().getPageIndex();
                    jsonStringer.key(String.valueOf(i)).value(
                            marker.getPage().getMarkerID());
                    // is_full becomes 1 as soon as any paged marker has a region whose x is 0, and
                    // stays 1.
                    if (!blnIsFull && marker.getRegion() != null
                            && marker.getRegion().getX() == 0) {
                        blnIsFull = true;
                    }
                }
            }
            jsonStringer.endObject();

            jsonStringer.key("is_full").value(blnIsFull ? 1 : 0);
            // Requires mBook and the environment to be non-null; the keys after "page" copy
            // environment settings as they are.
            jsonStringer.key("book_id").value(mBook.getGUID());
            jsonStringer.key("template_id").value(environment.getTemplateID());
            jsonStringer.key("track_mode").value(environment.getTrackMode());
            jsonStringer.key("prompt_type").value(environment.getPromptType());
            jsonStringer.key("recognition_type").value(
                    environment.getRecognitionType());

            jsonStringer.key("new_book").value(environment.getCard4DType());

            jsonStringer.key("exist_model").value(
                    environment.getExistModel());
            jsonStringer.key("continuous_scan").value(
                    environment.getContinuousScan());
            jsonStringer.key("progressbar")
                    .value(environment.getProgressBar());
            jsonStringer.key("book_mode");
            // book_mode is written as the string "1" for NEW_BOOK and "0" for any other mode,
            // while is_full is written as an integer.
            switch (environment.getBookModeType()) {
                case NEW_BOOK:
                    jsonStringer.value("1");
                    break;
                default:
                    jsonStringer.value("0");
                    break;
            }
            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clears only the local merged list.
        lstMarkers.clear();

        return jsonStringer;
    }

    /**
     * 获取绘本对象
     *
     * @return 绘本对象
     */
    public Book getBook() {
        return mBook;
    }

    /**
     * 绘本GUID
     *
     * @return
     */
    public String getBookGuid() {
        // Null-safe: returns null when no book is loaded.
        return null != mBook ? mBook.getGUID() : null;
    }

    /**
     * 获取绘本名称
     *
     * @return 绘本名称
     */
    public String getBookName() {
        // Null-safe: returns null when no book is loaded.
        return null != mBook ? mBook.getBookName() : null;
    }

    /**
     * 获取当前绘本路径
     *
     * @return 获取当前绘本存放路径
     */
    public String getBookPath() {
        return mBookPath;
    }

    /**
     * 获取绘本类型
     *
     * @return
     */
    public BOOK_TYPE getBookType() {
        return mBookType;
    }

    /**
     * @Title: getCurrentAudioView
     * @Description: 获取当前音乐正在播放视图
     * @return 开始播放的Button
     */
    public View getCurrentAudioView() {
        return mCurrentAudioView;
    }

    /**
     * 获取当前最大离线时间
     *
     * @return
     */
    public int getCurrentMaxOfflineLength() {
        return mCurrentMaxOfflineLength;
    }

    /**
     *
     * 保存当前播放的音乐，以便于可以退出
     *
     * @param mp
     * @param left
     * @param right
     */
    public void getCurrentMedia(MediaPlayer mp, final float left, final float right) {
        // Forwards the player and its left/right volumes only when a listener is set.
        if(null != audioListener) {
            audioListener.onCurrentMedia(mp, left, right);
            // The old timer is cancelled before a new one is created, so at most one timer object
            // is held here.
            if (null != audioTimer) {
                audioTimer.cancel();
            }
            audioTimer = new Timer();
            Log.d("BaseARActivity", "getCurrentMedia: ");
        }
    }

    /**
     * 获取当前模型ID标示
     *
     * @return 模型ID
     */
    public String getCurrentModelID() {
        // Never returns null; before any model click it returns "".
        return null == mActionID ? "" : mActionID;
    }

    /**
     * @return
     * @Description: 获取自建绘本封面
     */
    protected String getDiyBookCoverPath() {
        // Refreshes the page markers first, then uses the first page's URL as the cover; returns
        // null if there are no pages.
        setPageMarkers();
        String strPath = null;
        if (null != mPageMarkers && mPageMarkers.size() > 0) {
            strPath = mPageMarkers.get(0).getURL(getGUID());
        }
        return strPath;
    }

    /**
     * @Title: getDiyBookCoverSize
     * @Description: 获取当前自建绘本封面显示的尺寸
     * @param @return 自建绘本封面尺寸
     * @return Size 返回类型
     */
    public Size getDiyBookCoverSize() {
        // Width is the full screen width; height is the screen height minus the login_register_180
        // dimension. With a 1080×1920 screen and a 270 px dimension the result is 1080×1650.
        Size size = new Size(0, 0);
        int screenWidth = AccountManager.getInstance().getScreenWidth(
                BaseARActivity.this);
        int screenHieght = AccountManager.getInstance().getScreenHeight(
                BaseARActivity.this)
                - getResources().getDimensionPixelSize(
                R.dimen.login_register_180);
        size.setWidth(screenWidth);
        size.setHeight(screenHieght);
        return size;
    }

    /**
     * 获取事件集合
     *
     * @return
     */
    public HashMap<String, BaseEvent> getEvents() {
        return mEvents;
    }

    /**
     * 获取当前绘本GUID
     *
     * @return 当前绘本GUID
     */
    public String getGUID() {
        return null != mBook ? mBook.getGUID() : null;
    }

    /**
     * 判断当前书本是否有模型
     *
     * @return
     */
    public boolean getHasModel() {
        return mHasModel;
    }

    /**
     * 获取图片添加动画类型
     */
    public IMAGE_ANIM_TYPE getImageAnimType() {
        return mImageAnimType;
    }

    /**
     * 获取当前绘本加锁状态
     *
     * @return true:加锁,false:非加锁
     */
    public boolean getIsLocked() {
        // Caches a locked result: once true it is never queried again, while false asks
        // ActivationManager again on every call.
        if (!mIsLocked) {
            mIsLocked = ActivationManager.getInstance().isBookLocked(this,
                    getGUID());
        }
        return mIsLocked;
    }

    /**
     * 获取加锁页的下标值
     *
     * @return
     */
    public int getLockedPageIndex() {
        return mLockedPageIndex;
    }

    /**
     * 通过index获取当前Marker
     *
     * @param index
     * @return
     */
    public Marker getMarkerByIndex(int index) {
        Marker currentMarker = null;
        // DIY books build a fresh Marker from the page entry (path from its URL, ID from its page
        // number); other books return the stored Marker object itself.
        if (mBookType == BOOK_TYPE.DIY_BOOK) {
            // Out-of-range indexes give null in both branches.
            if (index < mPageMarkers.size() && index >= 0) {
                currentMarker = new Marker();
                currentMarker.setPath(mPageMarkers.get(index).getURL(getGUID()));
                currentMarker.setMarkerId(String.valueOf(mPageMarkers.get(index).getNum()));
            }
        } else {
            if (mMarkers != null && index >= 0 && index < mMarkers.size()) {
                currentMarker = mMarkers.get(index);
            }
        }
        return currentMarker;
    }

    /**
     * 通过下标获取当前扫描图的ID
     *
     * @param index
     *            下标值
     * @return 扫描图ID
     */
    public String getMarkerIDByIndex(int index) {
        String markerID = null;
        Marker currentMarker = getMarkerByIndex(index);
        if (null != currentMarker) {
            markerID = currentMarker.getMarkerID();
        }
        return markerID;
    }

    /**
     * 获取加锁页面的index
     *
     * @return
     */
    public int getMarkerIndexByLockPageIndex() {
        // Returns the position in mMarkers of the first marker whose page index equals the locked
        // page, or -1 when nothing is locked or no match exists. Pages [2,4,7] with locked page 4
        // give 1.
        int index = -1;
        if (mLockedPageIndex == -1) {
            index = mLockedPageIndex;
        } else {
            // Null markers are skipped but still counted, so the result stays a real list
            // position.
            if (mMarkers != null && mMarkers.size() >= 0) {
                index = 0;
                for (Marker marker : mMarkers) {
                    if (null != marker) {
                        if (marker.getPageIndex() == mLockedPageIndex) {
                            return index;
                        }
                    }
                    index++;
                }
            }
            // Reached only when the loop finds no match.
            index = -1;
        }
        return index;
    }

    /**
     * 获取当下标值
     *
     * @param index
     * @return
     */
    public int getMarkerPageIndexByMarkerIndex(int index) {
        // DIY books answer with the page entry's number directly; others go through the marker's
        // page, and -1 means no marker or no page.
        if (mBookType == BOOK_TYPE.DIY_BOOK) {
            if (index < mPageMarkers.size() && index >= 0) {
                return mPageMarkers.get(index).getNum();
            }
            return -1;
        } else {
            Marker currentMarker = getMarkerByIndex(index);
            int pageIndex = -1;
            if (null != currentMarker && null != currentMarker.getPage()) {
                pageIndex = currentMarker.getPage().getPageIndex();
            }
            return pageIndex;
        }
    }

    /**
     * @Title: getMarkerPathByIndex
     * @Description: 根据下标位置获取当前Makrer图片路径
     * @return 图片存放路径
     */
    public String getMarkerPathByIndex() {
        // Uses the offline fragment's current index, so that fragment must exist.
        String path = getMarkerPathByIndex(mOffLineReadFragment.getCurrentIndex());
        return path;
    }

    /**
     * @Title: getMarkerPathByIndex
     * @Description: 根据下标位置获取当前Makrer图片路径
     * @param index
     *            下标值
     * @return 图片存放路径
     */
    public String getMarkerPathByIndex(int index) {
        String path = null;
        Marker currentMarker = getMarkerByIndex(index);
        if (null != currentMarker) {
            // Folder path with a trailing separator: book path "/b" and marker ID "m1" give
            // "/b/m1/". Null when the index has no marker.
            path = mBookPath + File.separator + currentMarker.getMarkerID()
                    + File.separator;
        }
        return path;
    }

    /**
     * 获取内容对象
     *
     * @return
     */
    public ArrayList<Marker> getMarkers() {
        return mMarkers;
    }

    /**
     * 返回最大最小下标值
     *
     * @return
     */
    public IntegerPair getMinMaxValue() {
        IntegerPair ip = null;
        // Minimum and maximum are the page indexes of the first and last markers, so they are the
        // true extremes only when the list is ordered by page; the result is null for a null or
        // empty list.
        if (mMarkers != null && mMarkers.size() > 0) {
            ip = new IntegerPair();
            ip.setMinValue(mMarkers.get(0).getPageIndex());
            ip.setMaxValue(mMarkers.get(mMarkers.size() - 1).getPageIndex());
        }
        return ip;
    }

    /**
     * 获取Model对象
     *
     * @return
     */
    @Override
    public Model3D getModel3D() {
        // Returns null at this level.
        return null;
    }

    public int getPageIndexByCurrentImageIndex(int currentIndex) {
        // Assumes DIY page markers are loaded and the index is in range; no bounds check is made.
        return mPageMarkers.get(currentIndex).getNum();
    }

    /**
     * Panorama path; nothing in this class assigns it.
     */
    public String getPanoramaPath() {
        return panoramaPath;
    }

    /**
     * 获取图片URL集合
     *
     * @return
     */
    public List<CustomBitmap> getPhotos() {
        return mPhotos;
    }

    /**
     * 获取问答ID
     *
     * @return
     */
    public int getQaId() {
        // 0 when no book is loaded.
        return null != mBook ? mBook.getQaId() : 0;
    }

    /**
     * 获取当前阅读类型
     *
     * @return
     */
    public READ_TYPE getReadType() {
        return mReadType;
    }

    /**
     * 返回当前整个视图View
     *
     * @return
     */
    public View getRootView() {
        return mRootView;
    }

    /**
     * 获取用户ID
     *
     * @return
     */
    public String getUserID() {
        // Fetched lazily and cached; a null or empty cached value triggers a new fetch.
        if (TextUtils.isEmpty(mUserID)) {
            mUserID = String.valueOf(UserManager.getInstance(this)
                    .getUserId());
        }
        return mUserID;
    }

    /**
     * 跳转到自定义绘本分享
     */
    public void goCustomShareSDKActivity() {
        // Share with the fixed share-text string and an empty path; orientation extra is 0 in
        // landscape and 1 in portrait. Does nothing without a book.
        if (null != mBook) {
            Intent intent = new Intent();
            intent.setClass(BaseARActivity.this, ShareActivity.class);
            intent.putExtra(
                    "oriention",
                    isLandscape() ? 0
                            : 1);
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", "");
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", 0);
            intent.putExtra("bookDesc", getString(R.string.canbaby_share));
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            BaseARActivity.this.startActivity(intent);
        }

    }

    /**
     * 去分享页面分享绘本
     *
     * @param shareType
     *            分享类别
     * @param path
     *            绘本存放路径
     */
    public void goCustomShareSDKActivity(int shareType, String path) {
        if (null != mBook) {
            Intent intent = new Intent();
            intent.setClass(BaseARActivity.this, ShareActivity.class);
            intent.putExtra(
                    "oriention",
                    isLandscape() ? 0
                            : 1);
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            // A null path falls back to the book's cover image path.
            intent.putExtra("path", path == null ? mBook.getCoverImagePath()
                    : path);
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", shareType);
            // For any of four fixed book GUIDs with a positive scan count, the description is the
            // share text formatted with that count and a title is added; every other book shares
            // its own description.
            if (("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID())
                    || "FA25155654FA4EEA9C10659270D20E1F".equals(mBook
                    .getGUID())
                    || ("D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID()))
                    || ("0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID())))
                    && mCustomBookScanList > 0) {
                intent.putExtra(
                        "bookDesc",
                        getResources().getString(
                                R.string.custom_share_text,
                                mCustomBookScanList));
                intent.putExtra("shareTitles", mBook.getBookName());
            } else {
                intent.putExtra("bookDesc", mBook.getDescription());
            }
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            BaseARActivity.this.startActivity(intent);
        }
    }

    /**
     * @Title: goMailSendActivity
     * @Description: 跳转到邮件发送页面
     */
    public void goMailSendActivity() {
        // The GUID extra may be null when no book is loaded.
        Intent intent = new Intent();
        intent.putExtra("guid", getGUID());
        intent.setClass(BaseARActivity.this, MailSendActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到在线扫描页
     */
    public void goOnlineFragment() {
        // Switching online closes the current dialog and stops offline audio before the tab
        // selection is rebuilt under the ONLINE read type.
        dismissCurrentDialog();
        mReadType = READ_TYPE.ONLINE; // 转成在线阅读
        if (null != mOffLineReadFragment) {
            mOffLineReadFragment.releaseAudio();
        }
        setTabSelection();
    }

    /**
     * @Title: goTakePicture
     * @Description: 跳转到拍照页面，拍摄图片
     * @param isEdit
     *            true,编辑图片 ，false 直接拍摄
     * @return void
     */
    public void goTakePicture(boolean isEdit, String imagePath) {
        // Capture needs the camera, so the AR camera is released first if it is working. Without
        // an offline fragment nothing is launched, but the add-image animation is still hidden.
        if (null != mOffLineReadFragment) {
            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(this).Release();
            }
            String path = null;
            // Target folder depends on the animation type: ADD_DIY uses the book's markers folder,
            // ADD_IMAGE uses the current marker's folder, and any other type uses the image path
            // from AppSettings.
            if (mImageAnimType == IMAGE_ANIM_TYPE.ADD_DIY) {
                path = mBookPath + MXRConstant.MARKERS_NAME + File.separator;
            } else if (mImageAnimType == IMAGE_ANIM_TYPE.ADD_IMAGE) {
                int currentIndex = mOffLineReadFragment.getCurrentIndex();
                path = getMarkerPathByIndex(currentIndex);
            } else {
                path = AppSettings.getInstance().getImagePath(
                        mBookPath);
            }
            // An empty path launches nothing; otherwise the folder is created first so the capture
            // screen can write into it.
            if (!TextUtils.isEmpty(path)) {
                DiskSpaceUtil.createDirs(path);
                Intent intent = new Intent();
                intent.setClass(BaseARActivity.this,
                        ImageCaptureActivity.class);
                intent.putExtra("path", path);
                if (isEdit) {
                    intent.putExtra("imageRetakePath", imagePath);
                }
                // Started from the fragment with request code 1, so the result goes to the
                // fragment, not to this activity.
                mOffLineReadFragment.startActivityForResult(intent, 1);
            }
        }
        hideAddImageAnim();
    }

    /**
     * @Title: goTakeVedio
     * @Description: 跳转到视频拍摄界面
     * @return void
     */
    public void goTakeVedio(boolean isEdit, String videoPath) {
        // Same flow as picture capture, but the target is always the current marker's folder and
        // request code 2 is used.
        if (null != mOffLineReadFragment) {
            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(this).Release();
            }
            String path = getMarkerPathByIndex(mOffLineReadFragment
                    .getCurrentIndex());
            if (!TextUtils.isEmpty(path)) {
                DiskSpaceUtil.createDirs(path);
                Intent intent = new Intent();
                intent.setClass(BaseARActivity.this,
                        VideoCaptureActivity.class);
                intent.putExtra("path", path);
                if (isEdit) {
                    intent.putExtra("vedioRetakePath", videoPath);
                }
                mOffLineReadFragment.startActivityForResult(intent, 2);
            }
        }
        // Runs whether or not capture was launched.
        hideAddVideoAnim();
    }

    /**
     * 处理点击热点Action后跳转的页面
     *
     * @param action
     */
    public void handleBaseAction(BaseAction action) {
        // Any action that is not a Game must be a BaseModel, because it is cast as one to read its
        // model ID.
        if (null != action) {
            statisticsHotPointClick("model");
            String modelID = "";
            if (action instanceof Game) {
                modelID = ((Game) action).getGameID();
                mModelType = MODEL_TYPE.GAME;
                mLinkedResources = ((Game) action).getLinkedResources();
                mShowStyle = ((Game) action).getShowStyle();
            } else {
                modelID = ((BaseModel) action).getModelID();
                mModelType = MODEL_TYPE.MODEL;
            }
            // With an empty model ID or no resource map, no model fields change; the ISLI check or
            // enterModel below still runs using whatever model path was set before.
            if (!TextUtils.isEmpty(modelID) && null != mResources) {
                mActionID = action.getID();
                String path = mResources.get(modelID);
                if (!TextUtils.isEmpty(path)) {
                    mReturnType = RETURN_TYPE.OFFLINE_4D_CLICK;

                    // Book-specific models and games start as non-common with an empty type and
                    // caption.
                    if (action instanceof Model3D
                            || action instanceof Game) {// 自定义ID
                        isCommonModelType = false;
                        modelType ="";
                        mCaption = "";
                        if (action instanceof Model3D) {
                            mCameraBackground = ((Model3D) action)
                                    .getCameraBackground();
                        }
                        // The model path is made relative from the book GUID onward:
                        // "/sd/x/GUID/m/r" becomes "GUID/m/r". If the GUID is not in the path, the
                        // previous value stays.
                        int index = path.indexOf(mBook.getGUID());
                        if (index >= 0) {
                            mModelPath = path.substring(index);
                        }
                        if (action instanceof Model3D) {

                            // A "cml" Model3D is treated as a common model: its path is cut just
                            // after the model ID, so "/a/b/ID/c" becomes "/a/b/ID".
                            if ("cml".equals(((Model3D) action)
                                    .getCommonModelType())) {
                                    isCommonModelType = true;
                                    mCommonModelPath = mResources
                                            .get("common_label_" + modelID);
                                    int modelIndex = path.indexOf(modelID);
                                    if (modelIndex >= 0) {
                                        mModelPath = path.substring(0, modelIndex) + modelID;
                                    }
                                    modelType = "1";
                                    mCaption = ((Model3D) action).getCaption();
                                // Store type 2 redirects to the shared common path with suffix
                                // "_2"; the non-cml branch uses "_0".
                                if (((Model3D) action).getResStoreType() == 2) {
                                    mModelPath = COMMON_PATH + ((Model3D) action).getResStorePath() + "_2";
                                }
                            } else {
                                mCameraBackground = ((Model3D) action)
                                        .getCameraBackground();
                                if (((Model3D) action).getResStoreType() == 2) {
                                    mModelPath = COMMON_PATH + ((Model3D) action).getResStorePath() + "_0";
                                }
                            }
                        }
                    } else if (action instanceof CommonModel3D) {
                        // Common models cut the path after the model ID and use display type "1"
                        // only when the exhibition style is "1", otherwise "0".
                        isCommonModelType = true;
                        mCommonModelPath = mResources.get("common_label_"
                                + modelID);
                        int index = path.indexOf(modelID);
                        if (index >= 0) {
                            mModelPath = path.substring(0, index) + modelID;
                        }
                        mCaption = ((CommonModel3D) action).getCaption();
                        if("1".equals(((CommonModel3D) action).getExhibitionStyle())){
                            modelType = "1";
                        }else{
                            modelType = "0";
                        }
                        // 资源存储类型为2时使用公共资源路径
                        if (((CommonModel3D) action).getResStoreType() == 2) {
                            // Store type 2 replaces the path with the shared common path plus
                            // "_2".
                            mModelPath = COMMON_PATH + ((CommonModel3D) action).getResStorePath() + "_2";
                        }
                    } else if (action instanceof CustomModel3D) { // 自定义单页3D模型

                        // Custom single-page models use display type "2" and a path made relative
                        // from the book GUID.
                        isCommonModelType = false;
                        modelType = "2";
                        mCaption = "";
                        int index = path.indexOf(mBook.getGUID());
                        if (index >= 0) {
                            mModelPath = path.substring(index);
                        }
                        if (((CustomModel3D) action).getResStoreType() == 2) {
                            // Change flag "2": resources come from a sibling folder of the
                            // resource file, named store path plus "_5" plus RESOURCES_EDIT, while
                            // the model uses the common "_4" path. "/d/GUID/x/f" gives "/d/GUID/x"
                            // + separator + store path + "_5" + RESOURCES_EDIT.
                            if ("2".equals(((CustomModel3D) action).getCustomModelIsChange())) { // 当前模型是否是更新的
                                // 需要更新单页自定义3D模型，但是没有更新替换原来的。直接使用更新的模型
                                mResourcePath = path.substring(0, path.lastIndexOf("/")) + File.separator +
                                        action.getResStorePath() + "_5" + RESOURCES_EDIT;
                                mModelPath = COMMON_PATH + action.getResStorePath() + "_4" + RESOURCES_EDIT;
                            } else {
                                // 有自定义单页资源，直接使用下载的。
                                mResourcePath = COMMON_PATH + action.getResStorePath() + "_4" + RESOURCES_EDIT;
                                // Without the change flag, both resource and model point at the
                                // downloaded common "_4" edit path.
                                mModelPath = COMMON_PATH + action.getResStorePath() + "_4" + RESOURCES_EDIT;
                            }
                            File file = new File(path);
                            if (file.exists()) {
                            }
                        }
                    }
                }
            }
            // A non-empty ISLI code sends the action and the computed model path to check3DIsli;
            // otherwise the model is entered directly.
            String codeISLI = action.getCodeISLI();
            if (StringUtil.isNotEmpty(codeISLI)) {
               check3DIsli(action,codeISLI,mModelPath);
            } else {
                /**
                 * 点击立即体验后进入页面 添加统计，阅读时间
                 */
                enterModel(action);
            }

        }
    }
}
