/*
 * Bridges a host app, a native recording library and an addon reached through Invoker, all through
 * one lazily created singleton. setup stores the Application context and reads options from the
 * Bundle. On armeabi-v7a it then queues native initialization, an update check and a whitelist
 * fetch as handler messages; on any other ABI it only asks the addon for the toolbar.
 * postEventFromNative sends seven event codes straight to EventDispatcher and queues every other
 * code on EventHandler2, so most work runs on that handler's looper. Handling
 * RESULT_NATIVE_INIT_COMPLETED with arg1 0 sets mIsEnabled, which gates recording, pause/resume
 * forwarding and listener registration.
 */
package net.qualeren.sdk.shareplus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.aipai.recnow.RecNow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import qualeren.sharep.lifecycle.ActivityLifecycleListener;
import qualeren.sharep.device.Device;
import qualeren.sharep.update.Updater;
import net.qualeren.protocols.SDcardUtils;
import net.qualeren.sdk.Invoker;
import net.qualeren.sdk.listener.ActionListener;
import net.qualeren.sdk.shareplus.util.ImageHelper;

public class SharePlus {
    final static String TAG = SharePlus.class.getName();
    /**
     * What-code for finishing native initialization; arg1 carries the result, where 0 counts as
     * success in onNativeInitCompleted.
     */
    private final static int RESULT_NATIVE_INIT_COMPLETED = 341;
    /**
     * Public what-codes routed by EventHandler2 to the record methods; none equals a dispatcher
     * code (97-101, 113, 114), so postEventFromNative always queues them on the handler.
     */
    public static final int ACTION_START_RECORD = 0x202;
    public static final int ACTION_STOP_RECORD = 0x203;
    public static final int ACTION_PAUSE_RECORD = 132;
    public static final int ACTION_RESUME_RECORD = 0x205;
    private static final int ACTION_SHOW_TEST_TOOLBAR = 0x200;
    private static final int ACTION_DELETE_PERF_TEST_FILE = 0x201;
    public static final int ACTION_REGISTER_MEDIAPLUS_RESULT_LISTENER_FOR_ADDON = 0x207;
    public static final int ACTION_REGISTER_MEDIAPLUS_RESULT_LISTENER_FOR_SDK = 0x208;

    /**
     * Keys read by the static getBoolean/setBoolean/getInteger/setInteger/getString accessors; a
     * key an accessor does not handle yields false, 0 or "" from getters and is ignored by
     * setters.
     */
    private static final int KEY_VERSION_SDK = 0x83;
    private static final int KEY_PACKAGE_NAME = 0x79;
    private static final int KEY_IS_DEVICE_SUPPORTED = 0x80;
    private static final int KEY_VIDEO_STORE_ENABLED = 0x97;
    private static final int KEY_TOOLBAR_ENABLED = 0x96;
    private static final int KEY_UPDATE_ENABLED = 0x95;
    private static final int KEY_VIDEO_QUALITY = 0x98;
    private static final int KEY_VIDEO_PATH = 0x82;
    private static final int KEY_READ_MODE = 0x84;
    private static final int KEY_RAW_PATH = 0x85;
    private static final int KEY_TEMP_PATH = 0x86;
    private static final int KEY_PICTURE_PATH = 0x87;
    private static final int KEY_CURRENT_VIDEO_PATH = 0x88;
    private static final int KEY_CURRENT_PICTURE_PATH = 0x89;
    private static final int KEY_STRIDE = 0x81;
    /**
     * Created by getInstance on first use; getInteger and setInteger read this field directly, so
     * getInstance must have run before them.
     */
    private static SharePlus instance;

    private Context mContext;
    /**
     * Bound to the looper of the thread that first calls getInstance, else the main looper; when
     * it is null, postEventFromNative drops every queued event.
     */
    private EventHandler2 mEventHandler;
    private ActionListener mListener = null;
    private JMediaPlus mMediaPlus = null;
    private Device mDevice = null;
    /**
     * Becomes true only in onNativeInitCompleted with result 0; until then record control, onPause
     * forwarding and both result-listener registrations do nothing.
     */
    private boolean mIsEnabled = false;
    /**
     * Defaults until extractParameters or setBoolean override them; mVideoStoreEnabled is changed
     * only through setBoolean.
     */
    private boolean mUpdateEnabled = true;
    private boolean mToolbarEnabled = true;
    private boolean mVideoStoreEnabled = true;
    private RecordControlPanel mToolbar = null;
    /**
     * Set only when getString is asked for KEY_VIDEO_PATH or KEY_PICTURE_PATH; checkVideoPath
     * falls back to mVideoPath when given no name.
     */
    private String mVideoPath = "";
    private String mPicturePath = "";
    private int mVideoQuality = 0;
    private boolean mUpdateSilent = true;
    private Updater mUpdater = null;
    private boolean mDebugEnabled = false;
    /**
     * Attempt budget for checkUpdate; each attempt decrements it, so a fourth CHECK_UPDATE event
     * finds 0 and returns without creating an Updater.
     */
    private int mUpdateCounts = 3;
    private int mGameId;

    private static native void nativeInit();
    private static native void nativeOnInit(int ret);
    private static native void nativeOnPause();
    private static native void nativeOnResume();
    private static native void nativeRelease();

    /**
     * Host callbacks kept for other code to read through the getters; within this class only
     * mOnInitListener is ever invoked.
     */
    private RecNow.OnStartListener mOnStartListener;
    private RecNow.OnStopListener mOnStopListener;
    private RecNow.OnPauseListener mOnPauseListener;
    private RecNow.OnResumeListener mOnResumeListener;
    private RecNow.OnErrorListener mOnErrorListener;
    private RecNow.OnScreenshotListener mOnScreenshotListener;
    private RecNow.OnInitListener mOnInitListener;

    /**
     * Each is created and added to EventDispatcher at most once, on the first registration made
     * while enabled.
     */
    private RecorderResultListener mResultListenerForSDK;
    private AddonResultListener mResultListenerForAddon;

    private ActivityLifecycleListener mActivityLifecycleListener;

    /**
     * Runs every queued event on one looper thread, mapping each what-code to one instance method;
     * msg.obj is cast to String for delete, playback, fast share and addon posts, so it must be a
     * String or null there.
     */
    private class EventHandler2 extends Handler {
        public EventHandler2(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case RESULT_NATIVE_INIT_COMPLETED:
                    onNativeInitCompleted(msg.arg1);
                    break;
                case ACTION_START_RECORD:
                    startRecord();
                    break;
                case ACTION_STOP_RECORD:
                    stopRecord();
                    break;
                case ACTION_PAUSE_RECORD:
                    pauseRecord();
                    break;
                case ACTION_RESUME_RECORD:
                    resumeRecord();
                    break;
                case ACTION_REGISTER_MEDIAPLUS_RESULT_LISTENER_FOR_SDK:
                    registerMediaPlusResultListenerForSDK();
                    break;
                case ACTION_REGISTER_MEDIAPLUS_RESULT_LISTENER_FOR_ADDON:
                    registerMediaPlusResultListenerForAddon();
                    break;
                case ACTION_SHOW_TEST_TOOLBAR:
                    // getInstance returns the same singleton that owns this handler, so this
                    // equals calling showTestToolbar directly.
                    SharePlus.getInstance().showTestToolbar();
                    break;
                case ACTION_DELETE_PERF_TEST_FILE:
                    deletePerfTestFile();
                    break;
                case JNI_NOTIFY_FUNC_SHOW_RECORD_CONTROL_PANEL:
                    SharePlus.getInstance().showToolbar();
                    break;
                case JNI_NOTIFY_FUNC_HIDE_RECORD_CONTROL_PANEL:
                    SharePlus.getInstance().hideToolbar();
                    break;
                case JNI_NOTIFY_FUNC_SHOW_VIDEO_STORE:
                    SharePlus.getInstance().showVideoStore();
                    break;
                case JNI_NOTIFY_FUNC_REGISTER_MEDIAPLUS_LISTENER:
                    registerMediaPlusActionListener();
                    break;
                case JNI_NOTIFY_FUNC_CHECK_UPDATE:
                    checkUpdate();
                    break;
                case JNI_NOTIFY_FUNC_DELETE_VIDEO:
                    // A null or empty path makes checkVideoPath fall back to the last recorded
                    // video path.
                    deleteVideo((String) msg.obj);
                    break;
                case JNI_NOTIFY_FUNC_PLAYBACK_VIDEO:
                    playback((String) msg.obj);
                    break;
                case JNI_NOTIFY_FUNC_FAST_SHARE:
                    fastShare((String) msg.obj);
                    break;
                case JNI_NOTIFY_FUNC_SHOW_PLAYER_CLUB:
                    showPlayerClub();
                    break;
                case JNI_NOTIFY_FUNC_POST_MESSAGE_TO_ADDON:
                    postMessageToAddon(msg);
                    break;
                case JNI_NOTIFY_FUNC_SHOW_WELFARE_CENTER:
                    showWelfareCenter();
                    break;
                case JNI_NOTIFY_FUNC_FETCH_WHITELIST:
                    fetchWhiteList();
                    break;
                case JNI_NOTIFY_FUNC_FETCH_CPU_MARK:
                    fetchCpuMark();
                    break;
                case JNI_NOTIFY_FUNC_FETCH_LOGO:
                    fetchLogo();
                    break;
                case JNI_NOTIFY_FUNC_INITIALIZE_ANDROID_NATIVE:
                    // native library初始化
                    Log.d(TAG, "before nativeInit");
                    _nativeInit();
                    Log.d(TAG, "after nativeInit");
                    break;
                case JNI_NOTIFY_FUNC_REINITIALIZE_SHAREPLUS:
                    // 重新初始化SharePlus
                    Log.d(TAG, "before shareplus reinitialize");
                    // Invoker is set up again first, and native init is queued as a new message
                    // instead of being called here, so it runs only after this message has been
                    // handled.
                    Invoker.getInstance().setUp();
                    postEventFromNative(JNI_NOTIFY_FUNC_INITIALIZE_ANDROID_NATIVE, 0, 0, null);// 重新初始化native libs
                    Log.d(TAG, "after shareplus reinitialize");
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * The thread that triggers the first call decides which looper EventHandler2 uses, so the
     * first call belongs on a looper thread such as the main thread.
     */
    public static SharePlus getInstance() {
        if (instance == null) {
            instance = new SharePlus();
        }

        return instance;
    }

    /**
     * Looper.myLooper() is null on a plain worker thread, which is why the main looper is tried
     * next.
     */
    private SharePlus() {
        Looper myLooper = Looper.myLooper();
        if (myLooper != null) {
            mEventHandler = new EventHandler2(myLooper);
        } else {
            myLooper = Looper.getMainLooper();
            if (myLooper != null) {
                mEventHandler = new EventHandler2(myLooper);
            } else {
                mEventHandler = null;
            }
        }
    }

    /**
     * Same as the three-argument form with no init listener.
     */
    public static void setup(Application context, Bundle extra) {
        setup(context, extra, null);
    }

    public static void setup(Application context, Bundle extra, RecNow.OnInitListener initListener) {
        getInstance()._setup(context, extra, initListener);
    }

    /**
     * Returns silently on a null context or Bundle, leaving every field unset, so later getters
     * return "" or null and isDeviceSupported gives false.
     */
    private void _setup(Application context, Bundle extra, RecNow.OnInitListener initListener) {
        Log.d(TAG, "SharePlus::_setup");

        if (context == null || extra == null) {
            return;
        }

        if (!(context instanceof Application)) {
            Log.e(TAG, "context is not a instance of Application");
            return;
        }

        mContext = context;
        mOnInitListener = initListener;

        // The lifecycle listener gets the raw Bundle and is registered before the options are
        // parsed.
        registerActivityLifecycleCallbacks(context, extra);

        extractParameters(extra);

        // 初始化ImageHelper的上下文环境
        ImageHelper.setContext(context);

        Log.d(TAG, "CPU_ABI:" + Build.CPU_ABI);

        // 目前native只支持armeabi-v7a的机器.
        if (!Build.CPU_ABI.equals("armeabi-v7a")) {
            Log.e(TAG, "only supported CPU_ABI:armeabi-v7a");

            showToolbar();

            return;
        }

        // 初始化Native lib
        postEventFromNative(JNI_NOTIFY_FUNC_INITIALIZE_ANDROID_NATIVE, 0, 0, null);

        // 检查更新和获取白名单列表
        postEventFromNative(JNI_NOTIFY_FUNC_CHECK_UPDATE, 0, 0, null);
        postEventFromNative(JNI_NOTIFY_FUNC_FETCH_WHITELIST, 0, 0, null);

        Log.d(TAG, "SharePlus::_setup done");
    }

    private void fetchWhiteList() {
        Device.fetchWhiteList(mContext);
    }

    private void fetchCpuMark() {
        Device.fetchCpuMark(mContext);
    }

    private void fetchLogo() {
        Device.fetchLogo(mContext);
    }

    /**
     * Missing keys give: toolbar enabled (hidebar false), silent updates, updates enabled, debug
     * off, and game id 0 from Bundle.getInt's default.
     */
    private void extractParameters(Bundle extra) {
        mToolbarEnabled = !extra.getBoolean("hidebar", false);
        mUpdateSilent = extra.getBoolean("update-silent", true);
        mUpdateEnabled = extra.getBoolean("update-enable", true);
        mDebugEnabled = extra.getBoolean("debug-enable", false);
        mGameId = extra.getInt("gameid");
    }

    /**
     * _nativeRelease does nothing on ABIs other than armeabi-v7a.
     */
    public static void teardown() {
        _nativeRelease();
    }

    /**
     * Registers at most once per instance; below API 14 no listener is registered at all.
     */
    private void registerActivityLifecycleCallbacks(Application context, Bundle extra) {
        // 注册一个全局的Activity生命周期监听器
        if (mActivityLifecycleListener == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mActivityLifecycleListener = new ActivityLifecycleListener(extra);
            context.registerActivityLifecycleCallbacks(mActivityLifecycleListener);
        }
    }

    /**
     * Uses the same API 14 guard as registration; nothing happens when no listener was registered.
     */
    private void unregisterActivityLifecycleCallbacks(Application context) {
        // 取消注册全局的Activity生命周期监听器
        if (mActivityLifecycleListener!= null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            context.unregisterActivityLifecycleCallbacks(mActivityLifecycleListener);
        }
    }

    /**
     * Before init succeeds, or on an unsupported ABI, a pause is not forwarded to native.
     */
    public static void onPause() {
        if (SharePlus.getInstance().isEnabled()) {
            _nativeOnPause();
        }
    }

    /**
     * in app call SharePlus.onResume()
     */
    public static void onResume() {
        // Until native init succeeds, every resume asks for the toolbar, which showToolbar still
        // skips when mToolbarEnabled is false.
        if (SharePlus.getInstance().isEnabled()) {
            _nativeOnResume();
        } else {
            // 系统无法录制视频, 因此该处改成显示toolbar
            SharePlus.getInstance().showToolbar();
        }
    }

    /**
     * Sends function code 73 with the support flag to the addon, passing no listener.
     */
    private void notifyAddonDeviceSupport(boolean supported) {
        Bundle bundle = new Bundle();
        bundle.putInt("__function_code__", 73);
        bundle.putBoolean("device-supported", supported);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        Invoker.invoke(intent, null);
    }

    /**
     * For example, ret 0 sets mIsEnabled; ret -1 only logs, leaving the flag as it was. The host
     * listener receives the raw ret first, then native receives it whatever its value.
     */
    private void onNativeInitCompleted(int ret) {
        Log.d(TAG, "onNativeInitCompleted: " + ret);

        if (ret == 0) {
            Log.d(TAG, "native initialize ok");

            mIsEnabled = true;
        } else {
            Log.e(TAG, "native initialize error: " + ret);
        }

        // invoke device support status callback
        if (mOnInitListener != null) {
            mOnInitListener.onInit(ret);
        }

        // in all cases, call native onInit()
        _nativeOnInit(ret);
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * 获取MediaPlus动作监听器
     */
    private ActionListener getMediaPlusListener() {
        if (mListener == null) {
            mListener = new MediaPlusActionListener(this.getMediaPlus());
        }

        return mListener;
    }

    public JMediaPlus getMediaPlus() {
        if (mMediaPlus == null) {
            mMediaPlus = new JMediaPlus();
        }

        return mMediaPlus;
    }

    /**
     * 设置视频录制质量
     */
    public void setVideoQuality(int quality) {
        Log.d(TAG, "setVideoQuality:" + quality);

        mVideoQuality = quality;
    }

    public int getVideoQuality() {
        Log.d(TAG, "getVideoQuality:" + mVideoQuality);

        // 获取录制质量
        return mVideoQuality;
    }

    public String getVideoPath() {
        // 获取最后一段录制视频绝对路径
        return mVideoPath;
    }

    public String getPicturePath() {
        // 获取最后一张图片绝对路径
        return mPicturePath;
    }

    /**
     * Returns 0 until something has created the JMediaPlus instance.
     */
    public long getVideoTimesMs() {
        // 获取最后一段录制视频的时长(ms)
        return mMediaPlus != null ? mMediaPlus.getTotalTimesMs():0;
    }

    /**
     * Returns JMediaPlus's own result when enabled, otherwise -1 without creating a JMediaPlus.
     */
    public int startRecord() {
        if (this.isEnabled()) {
            return this.getMediaPlus().startRecord();
        }

        return -1;
    }

    public void stopRecord() {
        if (this.isEnabled()) {
            this.getMediaPlus().stopRecord();
        }
    }

    public void pauseRecord() {
        if (this.isEnabled()) {
            this.getMediaPlus().pauseRecord();
        }
    }

    public void resumeRecord() {
        if (this.isEnabled()) {
            this.getMediaPlus().resumeRecord();
        }
    }

    /**
     * Returns null before setup has stored a context; afterwards one Device is cached for the
     * process.
     */
    private Device getDevice() {
        if (mContext == null) {
            return null;
        }

        if (mDevice == null) {
            mDevice = new Device(mContext);
        }

        return mDevice;
    }

    /**
     * Sends function code 69, the same value as JNI_NOTIFY_FUNC_REGISTER_MEDIAPLUS_LISTENER,
     * together with the cached MediaPlus listener; nothing is sent before native init succeeds.
     */
    private void registerMediaPlusActionListener() {
        Log.d(TAG, "registerMediaPlusActionListener");

        if (!mIsEnabled) {
            Log.e(TAG, "device not ready");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("__function_code__", 69);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        Invoker.invoke(intent, getMediaPlusListener());
    }

    /**
     * 显示工具条接口
     */
    public void showToolbar() {
        // Honours mToolbarEnabled, while hideToolbar below always sends its request.
        if (!mToolbarEnabled) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("__function_code__", 65);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        Invoker.invoke(intent, null);
    }

    /**
     * Builds a local RecordControlPanel instead of asking the addon, and reuses it on later calls;
     * it needs the context stored by setup.
     */
    private void showTestToolbar() {
        if (mToolbar == null) {
            mToolbar = new RecordControlPanel(this.mContext);
        }

        mToolbar.show();
    }

    public void hideToolbar() {
        Bundle bundle = new Bundle();

        bundle.putInt("__function_code__", 66);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        Invoker.invoke(intent, null);
    }

    /**
     * Skipped when video store is disabled through setBoolean with KEY_VIDEO_STORE_ENABLED.
     */
    public void showVideoStore() {
        if (!mVideoStoreEnabled) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("__function_code__", 67);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        Invoker.invoke(intent, null);
    }

    /**
     * Unlike the record methods it does not check isEnabled, and it creates the JMediaPlus if none
     * exists yet.
     */
    public void takeScreenshot() {
        // 截图
        this.getMediaPlus().takeScreenshot();
    }

    /**
     * The enabled check comes before the counter, so calls made while updates are disabled do not
     * use up attempts.
     */
    private void checkUpdate() {
        if (!mUpdateEnabled) {
            return;
        }

        if (mUpdateCounts <= 0) {
            Log.d(TAG, "update counts exceed 3 times");

            return;
        }

        mUpdateCounts--;

        // 创建Updater实例对象
        mUpdater = new Updater(mContext, "http://update.vendor.example/", mUpdateSilent, this.getGameId());

        mUpdater.checkUpdate(new UpdateListener(this));
    }

    /**
     * Requires a successful native init; later calls do not add a second listener.
     */
    private void registerMediaPlusResultListenerForAddon() {
        Log.d(TAG, "registerMediaPlusResultListenerForAddon");

        if (!mIsEnabled) {
            Log.e(TAG, "device not ready");
            return;
        }

        if (mResultListenerForAddon == null) {
            mResultListenerForAddon = new AddonResultListener();

            EventDispatcher.getInstance().addListener(mResultListenerForAddon);
        }
    }

    private void registerMediaPlusResultListenerForSDK() {
        Log.d(TAG, "registerMediaPlusResultListenerForSDK");

        if (!mIsEnabled) {
            Log.e(TAG, "device not ready");
            return;
        }

        if (mResultListenerForSDK == null) {
            mResultListenerForSDK = new RecorderResultListener();

            EventDispatcher.getInstance().addListener(mResultListenerForSDK);
        }
    }

    /**
     * Removes perf.mp4 from the temp directory if it exists; the result of delete is not checked.
     */
    private void deletePerfTestFile() {
        String rawPath = getTempDirectory();
        File f = new File(rawPath + "/perf.mp4");
        if (f.exists()) {
            f.delete();
        }
    }


    /**
     * What-codes accepted from native. Several equal the function code the matching method sends
     * to the addon, for example 65 for showToolbar and 71 for deleteVideo.
     */
    private static final int JNI_NOTIFY_FUNC_SHOW_RECORD_CONTROL_PANEL = 65;
    private static final int JNI_NOTIFY_FUNC_HIDE_RECORD_CONTROL_PANEL = 66;
    private static final int JNI_NOTIFY_FUNC_SHOW_VIDEO_STORE = 67;
    private static final int JNI_NOTIFY_FUNC_REGISTER_MEDIAPLUS_LISTENER = 69;
    private static final int JNI_NOTIFY_FUNC_CHECK_UPDATE = 70;
    private static final int JNI_NOTIFY_FUNC_DELETE_VIDEO = 71;
    private static final int JNI_NOTIFY_FUNC_PLAYBACK_VIDEO = 80;
    private static final int JNI_NOTIFY_FUNC_FAST_SHARE = 81;
    private static final int JNI_NOTIFY_FUNC_SHOW_PLAYER_CLUB = 82;
    private static final int JNI_NOTIFY_FUNC_POST_MESSAGE_TO_ADDON = 83;
    private static final int JNI_NOTIFY_FUNC_SHOW_WELFARE_CENTER = 84;
    private static final int JNI_NOTIFY_FUNC_FETCH_WHITELIST = 86;
    private static final int JNI_NOTIFY_FUNC_FETCH_CPU_MARK = 87;
    private static final int JNI_NOTIFY_FUNC_FETCH_LOGO = 88;
    private static final int JNI_NOTIFY_FUNC_INITIALIZE_ANDROID_NATIVE = 129;
    private static final int JNI_NOTIFY_FUNC_REINITIALIZE_SHAREPLUS = 133;

    /**
     * notify message via java callback from native to java side
     */
    public static void postEventFromNative(int what, int arg1, int arg2, Object obj) {
        Log.d(TAG, "notify from native: " + what + ", " + arg1 + ", " + arg2);

        switch (what) {
            // these events go straight to the dispatcher, all others to the handler
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 113:
            case 114: {
                EventDispatcher.getInstance().dispatchEvent(what, arg1, arg2, obj);
                break;
            }

            default: {
                // getInstance here can create the singleton, binding the handler to this caller's
                // looper or the main looper.
                Handler eventHandler = getInstance().mEventHandler;
                if (eventHandler != null) {
                    eventHandler.sendMessage(eventHandler.obtainMessage(what, arg1, arg2, obj));
                }
                break;
            }
        }
    }

    /**
     * Only KEY_IS_DEVICE_SUPPORTED is handled; any other key reads as false.
     */
    public static boolean getBoolean(int key) {
        switch (key) {
            case KEY_IS_DEVICE_SUPPORTED:
                return getInstance().isDeviceSupported();
            default:
                return false;
        }
    }

    /**
     * Sends function code 85 with the current toolbar flag; enableToolbar and disableToolbar set
     * the flag first so the addon sees the new value.
     */
    private void notifyAddonToolbarEanbled() {
        Bundle bundle = new Bundle();
        bundle.putInt("__function_code__", 85);
        bundle.putBoolean("toolbar-enabled", mToolbarEnabled);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        Invoker.invoke(intent, null);
    }

    public void enableToolbar() {
        mToolbarEnabled = true;
        notifyAddonToolbarEanbled();
    }

    public void disableToolbar() {
        mToolbarEnabled = false;
        notifyAddonToolbarEanbled();
    }

    /**
     * The toolbar key also notifies the addon; the update and video-store keys only set their
     * flag.
     */
    public static void setBoolean(int key, boolean value) {
        switch (key) {
            case KEY_UPDATE_ENABLED:
                getInstance().mUpdateEnabled = value;
                break;
            case KEY_TOOLBAR_ENABLED:
                if (value) {
                    getInstance().enableToolbar();
                } else {
                    getInstance().disableToolbar();
                }
                break;
            case KEY_VIDEO_STORE_ENABLED:
                getInstance().mVideoStoreEnabled = value;
                break;
        }
    }

    /**
     * KEY_STRIDE always reads 0 and KEY_VERSION_SDK reads the running API level; other keys read
     * 0.
     */
    public static int getInteger(int key) {
        int ret = 0;

        switch (key) {
            case KEY_STRIDE:
                ret = 0;
                break;
            case KEY_VERSION_SDK:
                ret = Build.VERSION.SDK_INT;
                break;
            case KEY_VIDEO_QUALITY:
                ret = SharePlus.instance.getVideoQuality();
                break;
        }

        return ret;
    }

    public static void setInteger(int key, int value) {
        switch (key) {
            case KEY_VIDEO_QUALITY:
                SharePlus.instance.setVideoQuality(value);
                break;
        }
    }

    /**
     * Asking for KEY_VIDEO_PATH or KEY_PICTURE_PATH builds a new timestamped path and remembers
     * it; the CURRENT keys then return that last path, or "" before any such request.
     * KEY_PACKAGE_NAME gives null before setup.
     */
    public static String getString(int key) {
        String value = "";

        switch (key) {
            case KEY_PACKAGE_NAME:
                value = SharePlus.getInstance().getPackageName();
                break;
            case KEY_VIDEO_PATH:
                SharePlus.instance.mVideoPath = SharePlus.getInstance().getFilePath("mp4");
                value = SharePlus.instance.mVideoPath;
                break;
            case KEY_READ_MODE:
                break;
            case KEY_RAW_PATH:
                value = SharePlus.getInstance().getFilePath("raw");
                break;
            case KEY_TEMP_PATH:
                value = SharePlus.getInstance().getTempDirectory();
                break;
            case KEY_PICTURE_PATH:
                SharePlus.instance.mPicturePath = SharePlus.getInstance().getPicturePath("jpg");
                value = SharePlus.instance.mPicturePath;
                break;
            case KEY_CURRENT_VIDEO_PATH:
                value = SharePlus.instance.mVideoPath;
                break;
            case KEY_CURRENT_PICTURE_PATH:
                value = SharePlus.instance.mPicturePath;
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * debug-enable forces true; otherwise the result is false until setup has stored a context.
     */
    public boolean isDeviceSupported() {
        if (mDebugEnabled) {
            return true;
        }

        Device device = SharePlus.getInstance().getDevice();

        return device != null ? device.isSupported() : false;
    }

    /**
     * Returns "" without a context; otherwise SDcardUtils resolves the relative directory name.
     */
    private String getDirectory(String type) {
        if (SharePlus.instance == null) {
            return "";
        }

        if (SharePlus.instance.mContext == null) {
            return "";
        }

        return SDcardUtils.getRealDirPath(SharePlus.instance.mContext, type);
    }

    /**
     * Directory shareplus/<package>/temp; a null result from getDirectory becomes "".
     */
    public String getTempDirectory() {
        if (SharePlus.instance == null) {
            return "";
        }

        if (SharePlus.instance.mContext == null) {
            return "";
        }

        String path = SharePlus.getInstance().getDirectory("shareplus/" + SharePlus.getInstance().getPackageName() + "/temp");

        return path != null ? path : "";
    }

    /**
     * The name is <video dir>/VID_<yyyyMMdd_HHmmss>.<type>, so two calls within the same second
     * give the same path. The file itself is not created here.
     */
    public String getFilePath(String type) {
        if (SharePlus.instance == null) {
            return "";
        }

        if (SharePlus.instance.mContext == null) {
            return "";
        }

        String path = SharePlus.getInstance().getDirectory("shareplus/" + SharePlus.getInstance().getPackageName() + "/video");

        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String file = path + File.separator
                + "VID_"
                + time + "." + type;

        return file;
    }

    /**
     * Same scheme as getFilePath, but under the picture directory and with a PIC_ prefix.
     */
    public String getPicturePath(String type) {
        if (SharePlus.instance == null) {
            return "";
        }

        if (SharePlus.instance.mContext == null) {
            return "";
        }

        String path = SharePlus.getInstance().getDirectory("shareplus/" + SharePlus.getInstance().getPackageName() + "/picture");

        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String file = path + File.separator
                + "PIC_"
                + time + "." + type;

        return file;
    }

    /**
     * Returns null when no context is stored yet.
     */
    private String getPackageName() {
        if (SharePlus.instance == null) {
            return null;
        }

        if (SharePlus.instance.mContext == null) {
            return null;
        }

        return SharePlus.instance.mContext.getPackageName();
    }

    /**
     * Stored for the recording side to fetch through the getter; nothing in this class calls it.
     */
    public void setOnStartListener(RecNow.OnStartListener listener) {
        mOnStartListener = listener;
    }

    public RecNow.OnStartListener getOnStartListener() {
        return mOnStartListener;
    }

    public void setOnStopListener(RecNow.OnStopListener listener) {
        mOnStopListener = listener;
    }

    public RecNow.OnStopListener getOnStopListener() {
        return mOnStopListener;
    }

    public void setOnPauseListener(RecNow.OnPauseListener listener) {
        mOnPauseListener = listener;
    }

    public RecNow.OnPauseListener getOnPauseListener() {
        return mOnPauseListener;
    }

    public void setOnResumeListener(RecNow.OnResumeListener listener) {
        mOnResumeListener = listener;
    }

    public RecNow.OnResumeListener getOnResumeListener() {
        return mOnResumeListener;
    }

    public void setOnErrorListener(RecNow.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public RecNow.OnErrorListener getOnErrorListener() {
        return mOnErrorListener;
    }

    public void setOnScreenshotListener(RecNow.OnScreenshotListener listener) {
        mOnScreenshotListener = listener;
    }

    public RecNow.OnScreenshotListener getOnScreenshotListener() {
        return mOnScreenshotListener;
    }

    public RecNow.OnInitListener getOnInitListener() {
        return mOnInitListener;
    }

    public void setOnInitListener(RecNow.OnInitListener initListener) {
        mOnInitListener = initListener;
    }

    /**
     * A null or empty name falls back to mVideoPath. The result is "" when that file does not
     * exist, which includes an empty mVideoPath, since new File("") does not exist.
     */
    private String checkVideoPath(String videoName) {
        if (videoName == null || videoName.equals("")) {
            videoName = mVideoPath;
        }

        File f = new File(videoName);
        if (!f.exists()) {
            videoName = "";
        }

        return videoName;
    }

    /**
     * Sends function code 71 with the checked path; a missing file sends nothing.
     */
    public void deleteVideo(String videoName) {
        videoName = checkVideoPath(videoName);
        if (videoName == "") {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("__function_code__", 71);
        bundle.putString("path", videoName);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        Invoker.invoke(intent, null);
    }

    /**
     * Same checks as deleteVideo, with function code 80.
     */
    public void playback(String videoName) {
        videoName = checkVideoPath(videoName);
        if (videoName == "") {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("__function_code__", 80);
        bundle.putString("path", videoName);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        Invoker.invoke(intent, null);
    }

    /**
     * Same checks as deleteVideo, with function code 81.
     */
    public void fastShare(String videoName) {
        videoName = checkVideoPath(videoName);
        if (videoName == "") {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("__function_code__", 81);
        bundle.putString("path", videoName);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        Invoker.invoke(intent, null);
    }

    public void showPlayerClub() {
        Bundle bundle = new Bundle();
        bundle.putInt("__function_code__", 82);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        Invoker.invoke(intent, null);
    }

    /**
     * When reached through the handler, what is JNI_NOTIFY_FUNC_POST_MESSAGE_TO_ADDON, and arg1,
     * arg2 and obj are the values native gave to postEventFromNative.
     */
    public void postMessageToAddon(Message msg) {
        Log.d(TAG, "post messsage to addon what: " + msg.what +
                ", arg1: " + msg.arg1 +
                ", arg2: " + msg.arg2 +
                ", ext: " + msg.obj);

        Bundle bundle = new Bundle();
        bundle.putInt("__function_code__", 83);

        bundle.putInt("what", msg.what);
        bundle.putInt("arg1", msg.arg1);
        bundle.putInt("arg2", msg.arg2);
        bundle.putString("ext", (String) msg.obj);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        Invoker.invoke(intent, null);
    }

    public void showWelfareCenter() {
        Bundle bundle = new Bundle();
        bundle.putInt("__function_code__", 84);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        Invoker.invoke(intent, null);
    }

    public int getGameId() {
        return mGameId;
    }

    /**
     * Needs the context stored by setup; the size comes from Display.getSize on the default
     * display.
     */
    public Point getScreenSize() {
        Point pt = new Point();

        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(pt);

        Log.d(TAG, "screen size: " + pt.x + "x" + pt.y);

        return pt;
    }

    /**
     * Native 库初始化
     */
    private static void _nativeInit() {
        if (Build.CPU_ABI.equals("armeabi-v7a")) {
            nativeInit();
        }
    }

    private static void _nativeRelease() {
        if (Build.CPU_ABI.equals("armeabi-v7a")) {
            nativeRelease();
        }
    }

    private static void _nativeOnPause() {
        if (Build.CPU_ABI.equals("armeabi-v7a")) {
            nativeOnPause();
        }
    }

    /**
     * in app call SharePlus.onResume()
     */
    private static void _nativeOnResume() {
        // On other ABIs a resume shows the toolbar instead, matching onResume's fallback.
        if (Build.CPU_ABI.equals("armeabi-v7a")) {
            nativeOnResume();
        } else {
            // 系统无法录制视频, 因此该处改成显示toolbar
            SharePlus.getInstance().showToolbar();
        }
    }

    /**
     * Called by onNativeInitCompleted for every result, success or failure.
     */
    private static void _nativeOnInit(int status) {
        if (Build.CPU_ABI.equals("armeabi-v7a")) {
            nativeOnInit(status);
        }
    }
}
