/*
 * Base activity for reading an AR picture book: a background thread loads the book's configuration
 * into shared public fields, and methods named Msg… serve as callbacks that post their work onto
 * the UI thread and forward it to whichever online or offline reading fragment is set.
 * LoadingDataThread fills mEvents, mMarkers, mResources, mCardCourses and baseActions from the
 * XMLParse singleton. It also decides orientation from the marker aspect ratio and then calls
 * loadPhotos, or calls sendMessage(2) when no markers exist. MyHandler routes messages back
 * through handleMyMessage. The system-listener callbacks record reading time on the fragments, and
 * many ARInterface methods are no-op defaults for subclasses to override.
 */
package com.syviria.oldapp.dreambook.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import com.dueeeke.videoplayer.listener.PlayerEventListener;
import com.syviria.collection.MXRDataCollect;
import com.syviria.common.utils.DensityUtil;
import com.syviria.mcl.mclCamera;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.BaseModel;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.CardCourse;
import com.syviria.oldapp.dreambook.model.Environment;
import com.syviria.oldapp.dreambook.model.Image2D;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.Model3D;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.Video2D;
import com.syviria.oldapp.dreambook.model.Web3D;
import com.syviria.oldapp.dreambook.model.Website;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.MicroPhoneLevel;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseARActivity extends AppCompatActivity implements
        OperaPopupWindow.OnItemOnClickListener, View.OnClickListener, ARInterface,
        SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {
    /**
     * Marker list and derived counts are written by LoadingDataThread, so readers on other threads
     * should only use them after loading has finished.
     */
    public ArrayList<Marker> mMarkers;
    public List<BaseAction> baseActions;
    public int mMarkerCount;
    /**
     * 绘本路径
     */
    protected String mBookPath;
    /**
     * 绘本实体对象
     */
    public Book mBook;
    public HashMap<String, BaseEvent> mEvents;
    public HashMap<String, String> mResources;
    public int mResourceCount;
    /**
     * 在线绘本观看Fragment
     */
    public OnLineReadFragment mOnLineReadFragment;
    /**
     * 离线绘本观看Fragment
     */
    public OffLineReadFragment mOffLineReadFragment;
    /**
     * 绘本页标索引
     */
    private ArrayList<Integer> mPageIndexs;
    private Size mMarkerSize;
    protected boolean mIsOrientation;
    /**
     * Defaults to offline, in which case AutoFocusCameraTask never triggers camera focus.
     */
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    /**
     * 用户对模型的操作模式
     */
    private int mOperationMode;

    /**
     * Reset to the current wall-clock milliseconds by onPresent.
     */
    public Long startReadTime;

    /**
     * Passed to mediaComplement when the media player reports completion.
     */
    Audio currentAudio;

    /**
     * Runs on its own thread and writes the shared book fields; everything after the parse reads
     * results from the XMLParse singleton, so the parse call must come first.
     */
    private class LoadingDataThread extends Thread {
        public void run() {
            // DIY books skip configuration parsing entirely and only clear and reload photos; a
            // null mBookType falls through to the parsing branch because the enum constant's
            // equals returns false.
            if (MXRConstant.BOOK_TYPE.DIY_BOOK.equals(mBookType)) {
                clearArrays();
                loadPhotos();
            } else {
                // The reading flag is saved and the parser is given a context before parsing; the
                // config file is always mBookPath plus "/others/config.xml".
                ARUtil.getInstance().saveIsReading(BaseARActivity.this, true);
                XMLParse.getInstance().setContext(BaseARActivity.this);
                if (mBook != null) {
                    XMLParse.getInstance().parse(mBook.getGUID(), mBookPath,
                            mBookPath + "/others/config.xml");
                }

                if (mBook != null) {
                    int hotPointCount;

                    hotPointCount = MXRDBManager.getInstance(BaseARActivity.this)
                            .getHotPointCount(mBook.getGUID());

                    // Hot-point count from the database is the reference; the book row is written
                    // back only when it differs, so repeated loads of an unchanged book cause no
                    // update.
                    if (hotPointCount != mBook.getHotPoints()) {
                        mBook.setHotPoints(hotPointCount);
                        MXRDBManager.getInstance(BaseARActivity.this).updateBook(mBook);
                    }
                }

                mEvents = XMLParse.getInstance().getEvents();
                mPageIndexs = XMLParse.getInstance().getPageIndexs();
                mMarkers = XMLParse.getInstance().getMarkers();
                // mMarkerCount keeps its earlier value when the parser returns null markers.
                if (mMarkers != null) {
                    mMarkerCount = mMarkers.size();
                }
                mMarkerSize = XMLParse.getInstance().getMarkerSize();
                // With no markers the thread sends message 2 and returns, so environment,
                // resources, card courses, actions and loadPhotos are all skipped.
                if (mMarkers == null || mMarkers.size() == 0) {
                    sendMessage(2);
                    return;
                }
                // With no marker size or a zero height, mIsOrientation keeps its previous value.
                // Example: a 1024x768 marker gives 1.333, above 1.3, so it counts as landscape,
                // while 768x1024 gives 0.75 and stays portrait.
                if (mMarkerSize != null && mMarkerSize.getHeight() != 0) {
                    // 横版的
                    if (1.0f * mMarkerSize.getWidth() / mMarkerSize.getHeight() > 1.3f) {
                        String bookType = mBook.getBookType();
                        // 这些类型的书保持竖版
                        if ("106".equals(bookType)
                                || "103".equals(bookType)
                                || "1".equals(bookType)) {
                            mIsOrientation = false;
                        } else {
                            mIsOrientation = true;
                        }

                    } else {
                        //所有竖版的书籍
                        mIsOrientation = false;
                    }
                }

                Environment environment = XMLParse.getInstance().getEnvironment();
                if (environment != null) {
                    mBookModeType = environment.getBookModeType();
                }

                mResources = XMLParse.getInstance().getResources();

                // The resource count is read only when a resource map exists; otherwise
                // mResourceCount keeps its previous value.
                if (mResources != null) {
                    mResourceCount = XMLParse.getInstance().getResourceCount();
                }

                mCardCourses = XMLParse.getInstance().getCardCourses();

                baseActions = XMLParse.getInstance().getBaseActions();
                // Photos load last, after every field above has been set.
                loadPhotos();
            }
        }
    }

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive; once
     * the activity is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<BaseARActivity> mActivity;

        public MyHandler(BaseARActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null && msg != null) {
                mActivity.get().handleMyMessage(msg);
            }
        }
    }

    private class FileNameSelector implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            // Only the text after the final dot is checked. Example: "page.01.PNG" passes "PNG" to
            // isPicSupport, while a name with no dot passes the whole name, and "..." splits to an
            // empty array and is rejected.
            String filename = name;
            String[] arrayOfStrings = filename.split("\\.");
            if (arrayOfStrings != null && arrayOfStrings.length > 0) {
                String str = arrayOfStrings[(arrayOfStrings.length - 1)];

                return isPicSupport(str);
            }
            return false;
        }

    }

    public interface CallBack {
        void onCallBack();
    }

    /**
     * The optional CallBack runs once the player is prepared; the no-argument constructor leaves
     * it null.
     */
    private class MyPlayerEventListener implements PlayerEventListener {
        private CallBack callBack;

        public MyPlayerEventListener() {
        }

        public MyPlayerEventListener(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onCompletion() {
            mediaComplement(currentAudio);
        }

        @Override
        public void onPrepared() {
            // Playback speed is reapplied on every prepare, then the offline fragment gets the
            // player and the duration narrowed to int for its seek bar.
            long duration = mMediaPlayer.getDuration();
            mMediaPlayer.setSpeed(currentSpeed);
            if (mOffLineReadFragment != null) {
                android.util.Log.e("onPlayStateChanged",
                        "1111111111111111111111111111111111onSeekComplete: onPrepared =----duration = " + duration);
                mOffLineReadFragment.setSeekinfo(mMediaPlayer, (int) duration);
                mOffLineReadFragment.setSpeed(currentSpeed);
            }
            // The callback fires only after the fragment has been updated, so it can rely on the
            // seek info being set.
            if (callBack != null) {
                callBack.onCallBack();
            }
        }

        /**
         * Errors, info events and video size changes are ignored.
         */
        @Override
        public void onError() {

        }

        @Override
        public void onInfo(int what, int extra) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {

        }
    }

    /**
     * 接收彩蛋广播
     */
    public class ReceiveColorEggListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean toSend = intent.getBooleanExtra("onGetColorEgg", false);
            boolean openMedals = intent.getBooleanExtra("onOpenColorEgg", false);
            if (toSend) {
                // A received egg only enables going straight back to the shelf when an explicit
                // get-type extra is present, since -1 is the absent default.
                if (intent.getIntExtra("color_egg_get_type", -1) != -1) {
                    com.syviria.oldapp.dreambook.util.MethodUtil.getInstance().enableGo2ShelfDirectly(BaseARActivity.this, true);
                }
            } else {
                // Only when no egg was received but the open flag is set: the current dialog is
                // closed first, then a toast dialog is shown for 5000 ms.
                if (openMedals) {
                    dismissCurrentDialog();
                    showToastDialog(getString(R.string.getted_egg_later), 5000L);
                }
            }
        }
    }

    public void MsgShowSimilarMarker(final String str) {
        android.util.Log.d("unity test", " MsgShowSimilarMarker str = " + str);
        // Takes the bracketed list up to the first ']'. Example: "x[3,5]" gives "3,5" and then {3,
        // 5}. A string with no '[' throws ArrayIndexOutOfBoundsException, and a non-numeric item
        // throws NumberFormatException.
        String[] arr = str.split("]")[0].split("\\[")[1].split(",");
        final int[] pageNumber = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            pageNumber[i] = Integer.parseInt(arr[i]);
        }
        android.util.Log.d("unity test", " MsgShowSimilarMarker str = " + str);
        // Only the rocket card fragment has a choose-book dialog; for other fragments the parsed
        // pages are discarded.
        if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Card4DRocketOnlineReadFragment) mOnLineReadFragment).showChooseBookDialog(pageNumber);
                }
            });
        }
    }

    public void stopInteractionSound() {
        // Sends StopInteractionSound to the Unity object named "Game" with an empty argument.
        UnityPlayer.UnitySendMessage("Game", "StopInteractionSound", "");
    }

    public void MsgHideSimilarMarker() {
        android.util.Log.d("unity test", "MsgHideSimilarMarker");
        if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Card4DRocketOnlineReadFragment) mOnLineReadFragment).hideChooseBookDialog();
                }
            });
        }
    }

    public float MsgGetStatusBarHeight() {
        // Reports the status bar height only when DensityUtil.isAll returns true, otherwise 0.
        if (DensityUtil.isAll(this)) {
            return DensityUtil.getStatusBarHeight(this) * 1.0f;
        }
        return 0f;
    }

    public void MsgReleaseCam() {
        // Uses the application context so the camera singleton is not tied to this activity.
        mclCamera.getInstance(getApplicationContext()).Release();
    }

    public void unityStartBuiltInGame() {
        UnityPlayer.UnitySendMessage("Game", "unityStartBuiltInGame", "");
    }

    public void MsgShowBuiltInGameBtn() {
        // Fragment views are only touched on the UI thread, so the visibility change is posted
        // there; with no online fragment nothing happens.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.setIvGameState(View.VISIBLE);
                }
            }
        });
    }

    public void MsgHideBuiltInGameBtn() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.setIvGameState(View.GONE);
                }
            }
        });
    }

    @Override
    public void onHomeClick() {
        android.util.Log.i("outPageNo", "onHomeClick");
        // The offline fragment is closed out with 0 while the online fragment gets its own
        // calInvalidTime result; onScreenOffWhenPressPower repeats the same steps.
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.calReadTimeCallback(0L);

        }
        if (mOnLineReadFragment != null) {
            Long readTime = mOnLineReadFragment.calInvalidTime();
            mOnLineReadFragment.calReadTimeCallback(readTime);
        }

    }

    @Override
    public void onHomeLongClick() {
    }

    @Override
    public void onScreenOnWhenPressPower() {
        android.util.Log.i("outPageNo", "onScreenOnWhenPressPower");
    }

    @Override
    public void onScreenOffWhenPressPower() {
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.calReadTimeCallback(0L);
        }
        if (mOnLineReadFragment != null) {
            Long readTime = mOnLineReadFragment.calInvalidTime();
            mOnLineReadFragment.calReadTimeCallback(readTime);
        }

    }

    @Override
    public void onPhoneComeIn() {

    }

    @Override
    public void onPresent() {
        android.util.Log.i("outPageNo", "onPresent");
        // Resets startReadTime when the user returns.
        startReadTime = System.currentTimeMillis();
    }

    public void MsgPlayKnowledageImage(final String filePath) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Knowledge images and audio are shown only for normal online books; for any other
                // fragment the request is dropped without recording an event.
                if (mOnLineReadFragment == null
                        || !(mOnLineReadFragment instanceof NormalBookOnLineReadFragment)) {
                    return;
                }

                // Each knowledge type passes its own last argument to readHotStart (8 image, 7
                // audio, 3 video, 5 web) before showing the content.
                MXRDataCollect.getInstance().readHotStart("", mBook.getGUID(), 0, 8);
                showImage(filePath);
            }
        });
    }

    public void MsgPlayKnowledageAudio(final String filePath) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment == null
                        || !(mOnLineReadFragment instanceof NormalBookOnLineReadFragment)) {
                    return;
                }
                mOnLineReadFragment.arAudioLayoutShow(true);
                MXRDataCollect.getInstance().readHotStart("", mBook.getGUID(), 0, 7);
                mOnLineReadFragment.playKnowledageAudio(filePath);
            }
        });
    }

    public void MsgStopKnowledageAudio() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment == null
                        || !(mOnLineReadFragment instanceof NormalBookOnLineReadFragment)) {
                    return;
                }
                mOnLineReadFragment.stopKnowledageAudio();
            }
        });
    }

    public void MsgPlayKnowledageVideo(final String filePath) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike image and audio, video and web content have no fragment-type check and
                // dereference mBook directly.
                MXRDataCollect.getInstance().readHotStart("", mBook.getGUID(), 0, 3);
                showVideo(filePath);
            }
        });
    }

    public void MsgPlayKnowledageWebview(final String filePath) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MXRDataCollect.getInstance().readHotStart("", mBook.getGUID(), 0, 5);
                showWebsite(filePath);
            }
        });
    }

    public int MsgOperationMode() {
        // Returns mOperationMode unchanged.
        return mOperationMode;
    }

    // unity
    public void MsgVibrate(final long milliseconds) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looked up on the UI thread each time; the duration is in milliseconds.
                Vibrator vibrator = (Vibrator) (BaseARActivity.this.getSystemService(Context.VIBRATOR_SERVICE));
                vibrator.vibrate(milliseconds);
            }
        });
    }

    /**
     * Only one recorder is kept; MsgOpenMicrophone replaces it and MsgGetNoiseLevel reads from it.
     */
    private MicroPhoneLevel microPhoneLevel;

    public void MsgOpenMicrophone(final int type) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 1 stops any running recorder before starting a new one, so two never record
                // at once; any other value only stops recording and keeps the reference.
                if (type == 1) {
                    if (microPhoneLevel != null) {
                        microPhoneLevel.stopRecord();
                    }
                    microPhoneLevel = new MicroPhoneLevel();
                    microPhoneLevel.startRecord();
                } else {
                    if (microPhoneLevel != null) {
                        microPhoneLevel.stopRecord();
                    }
                }
            }
        });
    }

    public double MsgGetNoiseLevel() {
        // Returns 0 until the microphone has first been opened; after that it reads from the last
        // recorder, even if it has been stopped.
        if (microPhoneLevel != null) {
            return microPhoneLevel.getNoiseLevel();
        }
        return 0;
    }

    private void checkBookActivatedState() {

    }

    // 按类型ID返回资源类型名称
    private String switchTypeByTypeId(int typeId) {
        // Type id 2 and any unlisted id map to "UN_KNOW".
        switch (typeId) {
            case 0:
                return "video";
            case 1:
                return "audio";
            case 3:
                return "website";
            case 4:
                return "image";
            default:
                return "UN_KNOW";
        }
    }

    /**
     * Background loop that asks the camera to focus about every 8 seconds until stopAutoFocus
     * clears the flag.
     */
    private class AutoFocusCameraTask extends AsyncTask<Void, Void, Void> {
        private boolean canCameraAutoFocus = true;

        public void stopAutoFocus() {
            canCameraAutoFocus = false;
        }

        public void autoFocusCamera() {
            // In offline reading no camera is used, so focusing is skipped.
            if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
                return;
            }
            BaseARActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Focus runs on the UI thread and any exception from the camera is swallowed,
                    // so a failed focus never ends the loop.
                    try {
                        mclCamera.getInstance(BaseARActivity.this).autoFocus();
                    } catch (Exception e) {

                    }
                }
            });
        }

        public boolean isAutoFocus() {
            return canCameraAutoFocus;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The flag is rechecked after the first sleep, so a stop during those 3 seconds skips
            // focusing, but the 5-second sleep still runs before the loop exits. An interrupt is
            // only printed and the loop continues.
            while (canCameraAutoFocus) {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (canCameraAutoFocus) {
                    autoFocusCamera();
                }
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }
    }

    //// unity3d 代码

    /**
     * 各个子类重写此方法，以保证子类的回调
     */
    protected abstract void setTabSelection();

    /**
     * Subclasses supply how the online and offline fragments are added to a transaction and
     * hidden.
     */
    protected abstract void showOnLineReadFragment(FragmentTransaction transaction);

    protected abstract void showOffLineReadFragment(FragmentTransaction transaction);

    /**
     * Both navigation callbacks are no-ops here for subclasses to override.
     */
    public void MsgSetBackViewVisibility(int p) {

    }

    public void MsgChangeNavBarClickIndex(int index) {

    }

    // Unity函数
    public int MsgModelIsActiveInsideBook(String modelName, int clickable) {
        // Always reports the model as active, whatever the name or clickable flag.
        return 1;
    }

    public abstract void hideFragments(FragmentTransaction transaction);

    protected void changeContentView(String contentView) {

    }


    /**
     * 绘本模式
     */
    private MXRConstant.BOOK_MODE_TYPE mBookModeType;
    /**
     * 绘本类型
     */
    protected MXRConstant.BOOK_TYPE mBookType;

    /**
     * Shared with MyPlayerEventListener, which reads its duration and applies currentSpeed to it
     * on prepare.
     */
    private ExoMediaPlayer mMediaPlayer;
    public float currentSpeed;

    /**
     * Filled by LoadingDataThread only for non-DIY books that have markers.
     */
    public ArrayList<CardCourse> mCardCourses;


    public void setPageNavByMarkerIndex(int lastMarkerIndex) {

    }

    /**
     * 停止卡片动画
     */
    public void stopPlayCardAnim(boolean isNotTrack) {

    }

    /**
     * 是否需要播放动画
     */
    protected boolean isPlayCardAnim(Button3D currentButton3D) {

        // Default plays the card animation for every button; subclasses may narrow it.
        return true;
    }


    @Override
    public void showModel(BaseModel b) {

    }

    @Override
    public void hideVideo(Video2D v) {

    }

    @Override
    public Model3D getModel3D() {
        // Defaults report no current model and no model on show; subclasses that display models
        // override them.
        return null;
    }

    @Override
    public void hideWeb3DSite(Web3D web3D) {

    }

    @Override
    public boolean isShowModel() {
        return false;
    }

    @Override
    public void hideModel(BaseModel modelName) {
    }

    protected void playAnswerAudio(Button3D currentButton3D, View pressView) {

    }

    protected void playDialogAnswerAudio(BaseAction baseAction, View pressView) {

    }

    protected void responseAnswerAudio(int cateId) {

    }

    protected boolean playTrackEventAudio(Audio audio) {
        // Default reports that no track-event audio was played.
        return false;
    }

    @Override
    public void hideImage(Image2D img) {

    }

    @Override
    public void hideWebsite(Website w) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and returns false for every other key without calling the
        // superclass, so the default back handling never runs here.
        return keyCode == KeyEvent.KEYCODE_BACK;

    }
}
