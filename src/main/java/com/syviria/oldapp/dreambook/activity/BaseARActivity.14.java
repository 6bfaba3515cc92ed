/*
 * Connects an AR rendering scene with the Android reading UI. The Msg-prefixed methods that change
 * views post their work to the UI thread with runOnUiThread, and outgoing events go to the Unity
 * object "Game" through UnityPlayer.UnitySendMessage. The activity holds the current book, its
 * markers and the read type, and routes each action to the online or the offline read fragment,
 * whichever is set. Dialogs share the single mCurrentDialog slot, which is dismissed before a new
 * dialog is shown. Audio progress reaches a registered listener through a timer that polls the
 * media player; getCurrentMedia, startIAudio and stopIAudio drive that timer in turn.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.mcl.mclCamera;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.OperaItem;
import com.syviria.oldapp.dreambook.model.Page;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.view.dialog.BookNeedUnlockDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.PanoLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 
 * AR基类
 * 
 * 
 */
public abstract class BaseARActivity extends AppCompatActivity implements 
OperaPopupWindow.OnItemOnClickListener, View.OnClickListener,
ARInterface, SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {


    protected String mBookPath;//绘本路径
    /**
     * Markers of the current book; may be null. genPageJsonObject merges them with the parser's
     * non-electronic markers.
     */
    public ArrayList<Marker> mMarkers;
    public Book mBook;
    /**
     * Starts as OFFLINE. The continue-reading helpers act only while it is OFFLINE and an offline
     * fragment exists.
     */
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    /**
     * MsgGetMarkerIsLocked sets this to OFFLINE when a page is locked, and clickConfirmBack
     * branches on whether it is ONLINE.
     */
    public MXRConstant.READ_TYPE mOriginalReadType;
    /**
     * Returned by MsgNeedCloseAntiAliasing, so anti-aliasing is turned off when this is true.
     */
    private boolean mIsIntelCPU;
    private boolean mIsARMv7CPU;

    public OnLineReadFragment mOnLineReadFragment;//查看点读

    public OffLineReadFragment mOffLineReadFragment;//点读


    private OperaPopupWindow mOperaPopup;//ui
    /**
     * The single dialog slot shared by the show methods; each show method dismisses the old dialog
     * before replacing it.
     */
    private Dialog mCurrentDialog;

    private int mShowUgcHelp;//帮助

    /**
     * Once true it stays true; getIsLocked re-queries the activation database only while it is
     * false.
     */
    private boolean mIsLocked;

    /**
     * Set by getCurrentMedia and read by the audio timer task every tick; the task skips the tick
     * while this is null.
     */
    private ExoMediaPlayer mMediaPlayer;
    private Timer mTimer;


    /**
     * Chooses the folder that goTakePicture passes to the capture screen.
     */
    private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType;

    /**
     * Tracks which title the ground toggle item shows next; flipped on each click of that item.
     */
    private boolean mClickedOperaItem;

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so getCurrentMedia and startIAudio
     * create a fresh one when needed.
     */
    private Timer audioTimer;
    private IAudioListener audioListener;

    private Handler mHandler;
    private int mCurrentMaxOfflineLength;


    /**
     * camera打开失败
     */
    public void showCameraOpenFailedDialog() {
        // Releases any open dialog first so only one dialog holds the slot. The dialog cannot be
        // cancelled, so the only way out is the confirm button, which exits through
        // exitByCameraFialed. Any exception while building it is swallowed.
        try {
            dismissCurrentDialog();
            mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
            ((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false)
                    .content(getResources().getString(R.string.camera_open_failed))
                    .positiveText(getResources().getString(R.string.confirm_message))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            exitByCameraFialed();
                            dialog.dismiss();
                        }
                    }).show();

        } catch (Exception e) {

        }
    }


    public void MsgShowAnserView() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the curriculum schedule fragment has an answer view; other online fragments
                // ignore the request.
                if (mOnLineReadFragment != null &&
                        mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
                    ((CurriculumScheduleReadFragment) mOnLineReadFragment).setAnswerViewVisible();

                }
            }
        });
    }

    private void startTimer() {
        // Stopping first guarantees at most one timer runs. The timer thread sends message 4 to
        // mHandler after 100 ms and then every 100 ms, so mHandler must be set before startTimer
        // is called.
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(4);
            }
        }, 100, 100);
    }

    private void stopTimer() {
        // Nulling the field lets stopTimer be called repeatedly without effect.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public boolean isARMv7CPU() {
        return mIsARMv7CPU;
    }


    /**
     * Set to true by changeReadPercent when a hot point is tapped.
     */
    private boolean hasClickHot;

    /**
     * 点读点击更改阅读进度分享
     *
     * @param id
     * @param score
     */
    protected void changeReadPercent(String id, boolean score) {
        // An empty or null id records nothing.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        hasClickHot = true;
        // Progress is always updated. The star state is refreshed on the UI thread only when
        // saveHotPoint reports true.
        ARUtil.getInstance().changeReadPercent(BaseARActivity.this, mBook.getGUID(), id);
        if (ARUtil.getInstance().saveHotPoint(this, mBook.getGUID(), id, score)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStarState();
                }
            });

        }
    }

    private void setIsContinueReading(boolean isContinue) {
        // Only the normal-book offline fragment accepts a continue-reading state; other offline
        // fragments are left unchanged.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
            if (mOffLineReadFragment instanceof NormalBookOffLineReadFragment) {
                NormalBookOffLineReadFragment fragment = (NormalBookOffLineReadFragment) (mOffLineReadFragment);
                fragment.setContinueReadState(isContinue);
            }
        }

    }

    public boolean isContinueReading() {
        // Returns false in online mode or when there is no offline fragment; the play helpers
        // below use this as their guard.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
            return mOffLineReadFragment.isContinueReading();
        }
        return false;
    }

    /**
     * Returns true only when a continue-reading session was actually reset.
     */
    public boolean stopContinueReadIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.resetContinueRead();
            return true;
        } else {
            return false;
        }
    }
    public int getCurrentMaxOfflineLength() {
        return mCurrentMaxOfflineLength;
    }

    public void playContinueReadAudioIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.playContinueReadAudio();
        }
    }

    public void playNextContinueReadAudioIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.playNextContinueReadAudio();
        }
    }

    public void playNextPageContinueRead() {
        if (isContinueReading()) {
            mOffLineReadFragment.playNextPageContinueRead();
        }
    }




    public void setIsLocked() {
        this.mIsLocked = true;
    }

    public boolean getIsLocked() {
        // A false result is not cached, so every call while unlocked hits the database for the
        // current GUID.
        if (!mIsLocked) {
            mIsLocked = DBActivationManager.getInstance().isBookActivated(this, getGUID());
        }
        return mIsLocked;
    }

    /**
     * 录像
     */
    public void goTakeVedio(boolean isRetake, String path) {

        // Needs the offline fragment; otherwise only the animation is hidden. The AR camera is
        // released first so the capture screen can open the camera.
        if (mOffLineReadFragment != null) {
            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(BaseARActivity.this).Release();
            }
            // The video is stored in the marker folder of the page currently shown; nothing is
            // launched when that path is empty.
            String markerPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
            if (!TextUtils.isEmpty(markerPath)) {
                FileOperator.newFolder(markerPath);

                Intent in = new Intent();
                in.setClass(BaseARActivity.this, VideoCaptureActivity.class);
                in.putExtra("path", markerPath);
                if (isRetake) {
                    // The retake path is sent only when retaking, so the capture screen can tell a
                    // new video from a replacement.
                    in.putExtra("vedioRetakePath", path);
                }
                // Launched from the fragment with request code 2, so the fragment's result handler
                // receives it.
                mOffLineReadFragment.startActivityForResult(in, 2);
            }

        }

        // Runs whether or not the capture screen was started.
        hideAddVideoAnim();
    }


    /**
     * 拍照
     */
    public void goTakePicture(boolean isRetake, String path) {
        if (mOffLineReadFragment != null) {
            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(BaseARActivity.this).Release();
            }
            String markerPath;
            // ADD_DIY stores into the book's markers folder, ADD_IMAGE into the current page's
            // marker folder, and any other type into the custom-marker JSON path.
            if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
                markerPath = mBookPath + MXRConstant.MARKERS_NAME + File.separator;
            } else if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) {
                markerPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
            } else {
                markerPath = ARUtil.getInstance().getCustomMarkerJsonPath(
                        mBookPath);
            }
            if (!TextUtils.isEmpty(markerPath)) {
                FileOperator.newFolder(markerPath);

                Intent in = new Intent();
                in.setClass(BaseARActivity.this, ImageCaptureActivity.class);
                in.putExtra("path", markerPath);
                if (isRetake) {
                    in.putExtra("imageRetakePath", path);
                }
                // Request code 1 separates photo results from video results, which use code 2.
                mOffLineReadFragment.startActivityForResult(in, 1);
            }
        }

        hideAddImageAnim();
    }

    /**
     * 找不到marker界面传进来的消息
     *
     * @param what
     */
    public void intentTagToActivity(int what) {
        // Only values 1 to 4 change mShowUgcHelp; any other value keeps the previous help state.
        switch (what) {
            case 1:
                mShowUgcHelp = 1;
                break;
            case 2:
                mShowUgcHelp = 2;
                break;
            case 3:
                mShowUgcHelp = 3;
                break;
            case 4:
                mShowUgcHelp = 4;
                break;
            default:
                break;
        }

    }


    /**
     * Passed unchanged to every WebsiteViewDialog this activity opens.
     */
    private int statisticsType;

    /**
     * 将marker与环境信息转化为json
     *
     * @return JSONStringer
     */
    public JSONStringer genPageJsonObject() {
        // Assumes the parser already holds a loaded environment, since its fields are read without
        // a null check.
        com.syviria.oldapp.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();

        JSONStringer jsonObject = null;
        ArrayList<Marker> markers = new ArrayList<Marker>();
        ArrayList<Marker> nonElectronicMarkers = XMLParse.getInstance()
                .getNonElectronicMarkers();
        // Electronic markers come first, then non-electronic ones; either list may be absent.
        if (mMarkers != null) {
            markers.addAll(mMarkers);
        }
        if (nonElectronicMarkers != null) {
            markers.addAll(nonElectronicMarkers);
        }
        boolean is_full = false;

        jsonObject = new JSONStringer();
        try {
            jsonObject.object();
            jsonObject.key("page");
            jsonObject.object();
            // Each marker with a page adds page index to marker id. For example, pages 0 and 1
            // with ids "a" and "b" give {"page":{"0":"a","1":"b"},...}. Markers without a page are
            // skipped.
            for (Marker marker : markers) {
                Page page = marker.getPage();
                if (page != null) {
                    jsonObject.key(String.valueOf(page.getPageIndex()));
                    jsonObject.value(page.getMarkerID());
                    // is_full becomes 1 as soon as any paged marker has a region whose X is
                    // exactly 0.0; later markers cannot reset it.
                    if (!is_full && marker.getRegion() != null
                            && marker.getRegion().getX() == 0.0f)
                        is_full = true;
                }
            }
            jsonObject.endObject();
            jsonObject.key("is_full");
            jsonObject.value(is_full ? 1 : 0);
            jsonObject.key("book_id");
            jsonObject.value(mBook.getGUID());
            jsonObject.key("template_id");
            jsonObject.value(environment.getTemplateID());
            jsonObject.key("track_mode");
            jsonObject.value(environment.getTrackMode());
            jsonObject.key("prompt_type");
            jsonObject.value(environment.getPromptType());
            jsonObject.key("recognition_type");
            jsonObject.value(environment.getRecognitionType());
            jsonObject.key("new_book");
            jsonObject.value(environment.getCard4DType());
            jsonObject.key("exist_model");
            jsonObject.value(environment.getExistModel());
            jsonObject.key("continuous_scan");
            jsonObject.value(environment.getContinuousScan());
            jsonObject.key("progressbar");
            jsonObject.value(environment.getProgressBar());
            jsonObject.key("book_mode");
            // book_mode is the string "1" only for NEW_BOOK and "0" for every other mode.
            switch (environment.getBookModeType()) {
                case NEW_BOOK:
                    jsonObject.value("1");
                    break;
                default:
                    jsonObject.value("0");
                    break;
            }

            jsonObject.endObject();

        } catch (JSONException e) {
            // On failure the partly built stringer is still returned, not null.
            e.printStackTrace();
        }
        // Clears only the local merged list; mMarkers is untouched.
        markers.clear();
        return jsonObject;

    }

    public void MsgShowPanoLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPanoLoadingDialog();

            }
        });
    }

    public boolean MsgNeedCloseAntiAliasing() {
        return mIsIntelCPU;
    }

    /**
     * Touches views, so it must run on the UI thread; MsgShowPanoLoadingView posts it there.
     */
    public void showPanoLoadingDialog() {

        dismissCurrentDialog();
        mCurrentDialog = new PanoLoadingDialog(this);
        ((PanoLoadingDialog) mCurrentDialog).show();
    }


    /**
     * 更新AlbumView
     */
    public void updateAlbumView() {

        if (mOnLineReadFragment != null) {
            // The screenshot file is SCREEN_SHOT_PATH followed directly by the book name, with no
            // separator added here.
            mOnLineReadFragment.getNewestBitmap(new File(
                    MXRConstant.SCREEN_SHOT_PATH + getBookName()));
        }
    }

    /**
     * Show web page description
     */
    public void showWebsite(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            WebsiteViewDialog websiteViewDialog = new WebsiteViewDialog(context, url, statisticsType);
            websiteViewDialog.show();
        }
    }

    private void saveSharedPreferences() {
        // commit writes synchronously and resets "notTip" to false, so the tip shows again.
        SharedPreferences.Editor editor = getSharedPreferences("ecnu", MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean("notTip", false);
        editor.commit();
    }

    @Override
    public void onItemClick(OperaItem item, int position) {
        // Items are told apart by their icon resource, not their position.
        if (item.mDrawableId == R.drawable.icon_model_share) {
            goCustomShareSDKActivity(0, null);

        } else if (item.mDrawableId == R.drawable.icon_direction_switch) {
            // Portrait switches to landscape and landscape to portrait, each followed by the
            // matching scene message; any other orientation does nothing.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                MsgChangeToLandScape();
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                MsgChangeToPortrait();
            }
        } else if (item.mDrawableId == R.drawable.icon_close_ground) {

            // closeGrounds runs on every click. Starting from false, the first click sets the
            // "close ground" title and the flag to true, and the second click sets "open ground"
            // and the flag to false. notifyData redraws the popup, so mOperaPopup must exist.
            closeGrounds();
            if (mClickedOperaItem) {
                item.setmTitle(getResources().getString(R.string.open_ground));//打开平面
                mOperaPopup.notifyData();
                mClickedOperaItem = false;
            } else {
                item.setmTitle(getResources().getString(R.string.close_ground));//关闭平面
                mOperaPopup.notifyData();
                mClickedOperaItem = true;
            }
        }
    }

    public void closePopup() {
        if (mOperaPopup != null) {
            mOperaPopup.dismiss();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater m = getMenuInflater();
        m.inflate(R.menu.meun_speed, menu);
        // Makes group 0 exclusive, so only one speed item can be checked at a time.
        menu.setGroupCheckable(0, true, true);
    }

    public void MsgIsScanMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mOnLineReadFragment) {
                    mOnLineReadFragment.setOnlineHeadVisibility(false, true);
                }
            }
        });

    }


    public int MsgCheckFolderIsDownloadedAtIndex(int page_index) {
        // getMarkerByIndex must return a marker for this index, since its folder name is read
        // directly.
        Marker marker = getMarkerByIndex(page_index);
        String tempPath = getBookPath() + File.separator
                + marker.getFolderName();
        MXRFileListManager fileManager = new MXRFileListManager();

        // Returns 1 only when the folder exists on disk and the file list manager also records the
        // page as downloaded; a folder without that record returns 0.
        if (FileOperator.isFileExist(tempPath)
                && fileManager.pageIsDownloaded(getGUID(),
                marker.getFolderName()))
            return 1;
        else
            return 0;
    }

    public void MsgSetDownloadMarkerIndex(final int page_index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the normal-book online fragment can load page resources; other fragments
                // ignore the index.
                if (null != mOnLineReadFragment && mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                    NormalBookOnLineReadFragment fragment = (NormalBookOnLineReadFragment) (mOnLineReadFragment);
                    fragment.loadPageResource(page_index);
                }
            }
        });

    }

    public String MsgGetResStoreRootPath() {
        android.util.Log.i("MsgGetResStoreRootPath", MXRConstant.APP_ROOT_PATH + "DreamCommon");
        return MXRConstant.APP_ROOT_PATH + "DreamCommon";
    }

    public boolean MsgGetIsSmoothStyle() {
        // Read in multi-process mode; smooth mode defaults to false when the key was never
        // written.
        SharedPreferences sharedPreferences = getSharedPreferences("ecnu", BaseARActivity.MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean("is_smooth_mode", false);
    }

    public boolean MsgGetIsARCamereOn() {
        SharedPreferences sharedPreferences = getSharedPreferences("ecnu", BaseARActivity.MODE_MULTI_PROCESS);
        // The camera defaults to on when the key was never written.
        return sharedPreferences.getBoolean("is_camera_open", true);
    }

    /**
     * 没打开摄像头权限
     */
    public void MsgShowNoCameraDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCameraDialog();
            }
        });
    }

    public void loadResSuc(String info) {
        // Passes info unchanged to the scene's LoadResSuc handler.
        UnityPlayer.UnitySendMessage("Game", "LoadResSuc", info);
    }


    public void getCurrentMedia(ExoMediaPlayer mMediaPlayer, float fullVolLeft, float fullVolRight) {
        // The player is stored even without a listener, but the timer is replaced only when a
        // listener is registered. The new timer has no task until startIAudio schedules one.
        this.mMediaPlayer = mMediaPlayer;
        if (audioListener != null) {
            audioListener.getCurrentMediaPlayer(mMediaPlayer, fullVolLeft, fullVolRight);
            if (audioTimer != null) {
                audioTimer.cancel();
            }
            audioTimer = new Timer();
            android.util.Log.d("BaseARActivity", "getCurrentMedia: ");
        }
    }

    public void startIAudio() {
        if (audioListener != null) {
            audioListener.onMediaStart();
            // Creates a timer only if none exists, for example after stopIAudio nulled it.
            if(audioTimer == null)
                audioTimer = new Timer();
            audioTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(mMediaPlayer==null){
                        return;
                    }
                    // A failing tick is caught so the timer keeps polling. Position is reported
                    // only while playing, so a pause produces silence, not stale values.
                    try {
                        if (mMediaPlayer.isPlaying()) {
                            audioListener.onMediaProgress((int) mMediaPlayer.getCurrentPosition());
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 0, 50);
            android.util.Log.d("BaseARActivity", "startIAudio: ");
        }else {
            android.util.Log.d("BaseARActivity", "startIAudio: 没有注册audioListener");
        }
    }

    /**
     * Only notifies the listener; the polling timer keeps running but reports nothing while
     * playback is paused.
     */
    private void pauseIAudio() {
        if (audioListener != null) {
            audioListener.onMediaPause();
            android.util.Log.d("BaseARActivity", "pauseIAudio: ");
        }
    }

    private void stopIAudio() {
        if (audioListener != null) {
            audioListener.onMediaStop();
            // The timer is cancelled only when a listener is registered.
            if (audioTimer != null) {
                audioTimer.cancel();
                audioTimer = null;
                android.util.Log.d("BaseARActivity", "stopIAudio: 取消计时器 ");
            }
        }
    }

    public void MsgResetScanMarkerData() {
        UnityPlayer.UnitySendMessage("Game", "MsgResetScanMarkerData", "");
    }

    /**
     * 返回是否锁住
     */
    public boolean MsgGetMarkerIsLocked(final int index) {
        int lockedPage = 0;
        // A null or empty locked page, or an activated book, means nothing is locked.
        if (mBook.getLockedPage() == null || "".equals(mBook.getLockedPage())) {
            return false;
        } else if (DBActivationManager.getInstance().isBookActivated(this, mBook.getGUID())) {
            return false;
        } else {
            try {
                // "P5" yields 5, the text after the first P, and "5" yields 5; any value that
                // cannot be parsed counts as unlocked.
                if (mBook.getLockedPage().contains("P")) {
                    lockedPage = Integer.parseInt(mBook.getLockedPage().split("P")[1]);
                } else {
                    lockedPage = Integer.parseInt(mBook.getLockedPage());
                }
            } catch (Exception e) {
                return false;
            }
            android.util.Log.d("unity test","index == " + index + " ，第 " + (index + 1) + " 页,lockedPage == " + lockedPage);

            // index is zero-based, so with lockedPage 5, index 3 (page 4) stays open and index 4
            // (page 5) is locked. The result returns true at once, before the user answers the
            // dialog.
            if (index + 1 >= lockedPage) {
                mOriginalReadType = MXRConstant.READ_TYPE.OFFLINE;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBookLockDialog(index);
                    }
                });
                return true;
            } else {
                return false;
            }

        }
    }

    public void showBookLockDialog(final int index) {
        final BookNeedUnlockDialog bookNeedUnlockDialog = new BookNeedUnlockDialog(this);
        bookNeedUnlockDialog.show();
        // Confirm dismisses the dialog, moves to the page, then runs clickConfirmBack. Cancel and
        // close both reset the scan data and remove the loading view.
        bookNeedUnlockDialog.setClicklistener(new BookNeedUnlockDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                bookNeedUnlockDialog.dismiss();
                setPageNavByMarkerIndex(index);
                clickConfirmBack();
            }

            @Override
            public void doCancel() {
                bookNeedUnlockDialog.dismiss();
                MsgResetScanMarkerData();
                MsgRemoveModelLoadingView();
            }

            @Override
            public void doClose() {
                bookNeedUnlockDialog.dismiss();
                MsgResetScanMarkerData();
                MsgRemoveModelLoadingView();
            }
        });
    }

    private void clickConfirmBack() {

        com.syviria.oldapp.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();
        // An online origin only takes the back action and skips the offline cleanup below.
        if (mOriginalReadType == MXRConstant.READ_TYPE.ONLINE) {
            responseBackClick();
            return;
        }
        stopRecordVideo();
        // The parameter reset is skipped only for template "12" combined with track mode "5".
        if (!(environment.getTemplateID().equals("12") && environment.getTrackMode().equals("5"))) {
            MsgResetParameterWhenBack();
        }
        removeActionCloseGround();
        // A book of read type 4 leaves the activity after the cleanup.
        if (getBook().getBookReadType() == 4) {
            exitByCameraFialed();
        }
    }


    public boolean isJiaocai(){
        com.syviria.oldapp.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();
        // Compares template IDs as strings, so the environment must already be loaded.
        return  environment.getTemplateID().equals("12");
    }

    public boolean isXinJiaocai(){
        com.syviria.oldapp.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();
        return environment.getTemplateID().equals("30") ;
    }
}
