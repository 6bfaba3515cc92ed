/*
 * Base screen for reading an AR book, switching between an online camera/Unity reading fragment
 * and an offline reading fragment that share mReadType, mBook, mEvents and the media state. init
 * loads the book named by the intent's "guid" extra, shows a loading dialog, builds the views and
 * starts a BookLoadThread; calling it again with a new intent first tears down the current reading
 * session. onClick and onActivityResult connect the on-screen buttons to pickers, the camera and
 * activation, and feed the results back into the fragments. onDestroy reverses init: it uploads
 * the reading time, clears the reading state in AppSettings and quits the Unity player last.
 */
package com.syviria.dreambook.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;

import com.syviria.collection.CollectionManager;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.dreambook.fragment.OffLineReadFragment;
import com.syviria.dreambook.fragment.OnLineReadFragment;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.BaseModel;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.Image2D;
import com.syviria.dreambook.model.Video2D;
import com.syviria.dreambook.model.Website;
import com.syviria.dreambook.service.DataCollectionService;
import com.syviria.dreambook.util.AccountManager;
import com.syviria.dreambook.util.ActivityStack;
import com.syviria.dreambook.util.Analytics;
import com.syviria.dreambook.util.AppSettings;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.BookFileCache;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.data.ActivationManager;
import com.syviria.dreambook.util.data.UserManager;
import com.syviria.dreambook.util.network.NetworkHelper;
import com.syviria.dreambook.view.dialog.CoinRewardDialog;
import com.syviria.dreambook.view.dialog.OperaPopup;
import com.syviria.dreambook.view.dialog.SharePopup;
import com.syviria.mal.AccessControl;
import com.syviria.mcl.mclCamera;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseARActivity extends AppCompatActivity implements View.OnClickListener, ARInterface, OperaPopup.OperaPopupListener {

    /**
     * Created lazily by initCustomSharePopup; onClick only dismisses it when it is showing.
     */
    private SharePopup mSharePopup;
    /**
     * Starts as OFFLINE; onBackPressed, onClick, isOnlineRead and AutoFocusTask branch on it.
     */
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    protected OnLineReadFragment mOnLineReadFragment = null;
    protected OffLineReadFragment mOffLineReadFragment = null;
    protected FragmentManager mFragmentManager = null;
    /**
     * May be null; noResponseEvent removes keys from it only when it exists.
     */
    private ArrayList<String> mCurrentEventIDs = null;
    protected List<CustomBitmap> mPhotos = null;
    protected String mBookPath = null;
    protected Book mBook = null;
    /**
     * Event table keyed by button ID, handed to AppSettings for event removal and single-audio
     * lookups.
     */
    protected HashMap<String, BaseEvent> mEvents = null;
    private MediaPlayer mMediaPlayer = null;
    private boolean mIsPlayingAudio = false;
    private Dialog mCurrentDialog = null;
    /**
     * Time of the last accepted click, starting at 0, so the first click always passes the 800 ms
     * gate in onClick.
     */
    private long mClickTime;
    private View mView;
    private int mImagePadding;
    /**
     * Holds tag 1 to 4 from intentTagToActivity; the value 4 stops the HELP_07 dialog from opening
     * after the second help screen.
     */
    private int mShowUgcHelp;
    private int mDefaultButtonSize;
    protected boolean mIsOrientation;
    private boolean mIsStop;
    protected MXRConstant.BOOK_TYPE mBookType;
    protected MXRConstant.MODEL_TYPE mModelType;
    private boolean mIsFirstAudio;
    /**
     * Folder for user-added resources; onActivityResult creates it on disk when it is non-empty.
     */
    private String mResourceParentPath;
    /**
     * Built lazily by isBookNeedInactive and reused on later calls.
     */
    private BookFileCache mMxrFileListManager;
    private boolean mIsNeedInactive;
    /**
     * Compared by isOffLine4DClick and isShowTrainMarker.
     */
    private MXRConstant.RETURN_TYPE mReturnType;
    private boolean mIsARMv7CPU;
    private boolean mIsIntelCPU;
    private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType;
    private int mMoveOffset;
    private boolean mIsDiyBook;
    private boolean mHasModel;
    /**
     * Set by init; onDestroy and a re-init subtract it from the current time to get the reading
     * time that is uploaded.
     */
    protected long mStartReadingTime;
    private boolean mIsBackCamera;
    private Handler mHandler;
    /**
     * When true, onDestroy sends the ".change_percent" broadcast.
     */
    private boolean hasClickHot;
    /**
     * Set to true by isSpecialBook when mBook's GUID matches one of four fixed values.
     */
    private boolean isSpcBook;
    /**
     * Number substituted into the custom book share text by initCustomSharePopup.
     */
    public int mCustomBookScanList;

    // Periodically asks the camera to autofocus while the book is read online.
    private class AutoFocusTask extends AsyncTask<Void, Void, Void> {
        /**
         * Loop flag; stopFocus clears it and doInBackground exits at the next loop check.
         */
        private boolean mRunning = true;

        @Override
        protected Void doInBackground(Void... params) {
            // Each cycle sleeps 3 s, requests focus, then sleeps 5 s, so focus is requested about
            // every 8 s; after stopFocus the task can take up to about 8 s to end.
            while (mRunning) {
                try {
                    // An interrupt is only logged; it does not end the loop.
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again so that a stop during the first sleep skips the focus request.
                if (mRunning) {
                    requestFocus();
                }
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public void stopFocus() {
            mRunning = false;
        }

        public void requestFocus() {
            // Offline reading has no camera preview to focus; the camera call is posted to the UI
            // thread because doInBackground runs off it.
            if (BaseARActivity.this.mReadType != MXRConstant.READ_TYPE.OFFLINE) {
                BaseARActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mclCamera.getInstance(BaseARActivity.this).autoFocus();
                    }
                });
            }
        }

        public boolean isRunning() {
            return mRunning;
        }
    }

    /**
     * Subclasses hide their own fragments inside the given transaction.
     */
    public abstract void hideFragments(FragmentTransaction transaction);

    @Override
    public void onBackPressed() {
        // When reading online with an offline fragment to return to, Back switches to offline
        // reading instead of leaving the screen.
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOffLineReadFragment != null) {
            responseOfflineClick();
            MsgResetLandScapeScanUI();
            if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                // Only for an ECNU book shown through the normal-book online fragment, the model
                // flag is cleared on leaving online mode.
                if (getHasModel() && getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
                    mHasModel = false;
                }
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        // Notifies listeners of the ".change_percent" action only when a hot spot was clicked
        // during this session.
        if (hasClickHot) {
            Intent intent = new Intent();
            intent.setAction(".change_percent");
            sendBroadcast(intent);
        }
        CollectionManager.getInstance().stopCollect(getGUID());
        long time = System.currentTimeMillis() - mStartReadingTime;
        DataCollectionService.collectData(this, 0);
        if (mBook != null) {
            NetworkHelper.getInstance().uploadReadingTime(this, mBook.getGUID(), Math.round((float) time / 1000));
        }
        // Clears the current book and reading flags so other screens no longer see a book being
        // read.
        AppSettings.getInstance().setCurrentBook(this, "");
        AppSettings.getInstance().clearReadState();
        AppSettings.getInstance().setReading(this, false);
        unRegisterColorEggListener();
        enableCameraAutoFocus(false);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // Stops the online fragment's timer before dialogs and recording are released.
        if (mOnLineReadFragment != null) {
            mOnLineReadFragment.stopTimer();
        }
        dismissCurrentDialog();
        releaseUGCRecord();
        resetState();
        clearPhotos();
        mIsPlayingAudio = false;
        // The offline resources are released and the Unity player is quit only when an online
        // fragment with a Unity player exists; quitting happens last, just before the superclass
        // teardown.
        if (mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.releaseResources();
            }
            mOnLineReadFragment.getUnityPlayer().quit();
        }
        super.onDestroy();
    }

    public boolean isLandscape() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A null intent means the first launch and reads getIntent(); a non-null intent means a new
     * book replaces the current one, so the old session is wound down first in almost the same way
     * as onDestroy, while the activity stays alive.
     */
    protected void init(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        } else {
            resetState();

            // Marks playback as stopped before the media player is paused.
            mIsStop = true;
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                pauseIAudio();
            }

            // Closes the old book's collection and uploads its reading time in seconds, as
            // onDestroy does.
            CollectionManager.getInstance().stopCollect(getGUID());
            long time = System.currentTimeMillis() - mStartReadingTime;
            DataCollectionService.collectData(this, 0);
            NetworkHelper.getInstance().uploadReadingTime(this, mBook.getGUID(), Math.round((float) time / 1000));
            AppSettings.getInstance().setCurrentBook(this, "");
            AppSettings.getInstance().clearReadState();
            AppSettings.getInstance().setReading(this, false);
            unRegisterColorEggListener();
            enableCameraAutoFocus(false);
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (mOnLineReadFragment != null) {
                mOnLineReadFragment.stopTimer();
            }
            releaseUGCRecord();
            mIsPlayingAudio = false;
            // The old offline fragment is detached and dropped so it is not reused for the new
            // book.
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.detachView();
                mOffLineReadFragment = null;
            }
            mBookPath = null;
        }

        // Reading time for the new session is counted from here.
        mStartReadingTime = System.currentTimeMillis();

        ((MainApplication) getApplicationContext()).addListener(this);
        registerColorEggListener();

        mIsFirstAudio = true;
        mIsPlayingAudio = false;

        // If the "guid" extra is missing or empty, mBook keeps whatever value it already had.
        if (intent != null) {
            String guid = intent.getStringExtra("guid");
            if (!TextUtils.isEmpty(guid)) {
                mBook = UserManager.getInstance(this).getBook(guid);
            }
        }

        // With no book to show, the activity closes and nothing below runs.
        if (mBook == null) {
            finish();
            return;
        }
        // These run only after mBook is known; isSpecialBook reads mBook directly.
        setBookType();
        isSpecialBook(mBook);
        initData();

        mIsARMv7CPU = AppSettings.getInstance().isARMv7CPU();
        mIsIntelCPU = AppSettings.getInstance().isIntelCPU();
        mBookPath = AppSettings.getInstance().getBookPath(mBook.getGUID());

        // The loading dialog is shown before the views are built and the load thread starts.
        showLoadingDialog();

        mFragmentManager = getSupportFragmentManager();
        mPhotos = new ArrayList<>();

        initView();

        mImagePadding = (int) getResources().getDimension(R.dimen.image_padding);

        mDefaultButtonSize = (int) getResources().getDimension(R.dimen.model_3d_normal);

        // The book is loaded on a separate thread marked as a daemon, so the UI thread is not
        // blocked.
        BookLoadThread loadBookThread = new BookLoadThread();
        loadBookThread.setDaemon(true);
        loadBookThread.start();

        initUserAcceleration();

        Analytics.getInstance(this).onBookOpened(getGUID());
        // Authority is checked with no listener, so the result is not reported back here.
        AccountManager.getInstance().checkAuthority(this, (AccessControl.IAuthorityListener) null, true);
    }

    /**
     * The share text is built only once, so a later change to mCustomBookScanList does not reach
     * an existing popup.
     */
    public void initCustomSharePopup() {
        if (mSharePopup == null) {
            mSharePopup = new SharePopup(this, -2, -2);
            mSharePopup.setShareText(getResources()
                    .getString(R.string.custom_book_share_text, Integer.valueOf(mCustomBookScanList)));
        }
    }

    /**
     * Only tags 1 to 4 are stored; any other value leaves mShowUgcHelp unchanged.
     */
    public void intentTagToActivity(int tag) {
        switch (tag) {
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

    public boolean isARMv7CPU() {
        return mIsARMv7CPU;
    }

    public boolean isBackCamera() {
        return mIsBackCamera;
    }

    public boolean isCardBaiKe() {
        return MXRConstant.BOOK_TYPE.CARD_DABAIKE == mBookType;
    }

    /**
     * True only for MODEL and GAME; mModelType must be set before the call, because a switch on a
     * null enum throws.
     */
    public boolean isClickModel4D() {
        boolean z = false;
        switch (mModelType) {
            case MODEL:
            case GAME:
                z = true;
                break;
            default:
                break;
        }
        return z;
    }

    /**
     * Splits on commas and compares exactly without trimming, so "12, 34" does not contain "34";
     * an empty or null list gives false.
     */
    public boolean isContainPressID(String pressIds, String pressId) {
        boolean z = false;
        if (!TextUtils.isEmpty(pressIds)) {
            String[] ids = pressIds.split(",");
            for (String id : ids) {
                if (pressId.equals(id)) {
                    return true;
                }
            }
            return z;
        }
        return z;
    }

    /**
     * Only offline reading with an offline fragment can continue reading; every other case gives
     * false.
     */
    public boolean isContinueReading() {
        return mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null
                ? mOffLineReadFragment.isContinueReading()
                : false;
    }

    public boolean isNormalBook() {
        return mBookType == MXRConstant.BOOK_TYPE.ECNU_BOOK
                || mBookType == MXRConstant.BOOK_TYPE.NORMAL_BOOK;
    }

    public boolean isOffLine4DClick() {
        return mReturnType == MXRConstant.RETURN_TYPE.OFFLINE_4D_CLICK;
    }

    public boolean isOnlineRead() {
        return mReadType != MXRConstant.READ_TYPE.OFFLINE;
    }

    public boolean isOrientation() {
        return mIsOrientation;
    }

    /**
     * Hook that always allows the card animation here; subclasses may override it.
     */
    protected boolean isPlayCardAnim(Button3D button) {
        return true;
    }

    public boolean isPlayingAudio() {
        return mIsPlayingAudio;
    }

    public boolean isShowTrainMarker() {
        return mReturnType == MXRConstant.RETURN_TYPE.SHOW_TRAIN_MARKER;
    }

    /**
     * Needs a non-null button with a non-empty ID; otherwise the answer is false without
     * consulting AppSettings.
     */
    public boolean isSingleAudioAction(Button3D button) {
        return button != null && !TextUtils.isEmpty(button.getID())
                ? AppSettings.getInstance().isSingleAudioAction(mEvents, button.getID())
                : false;
    }

    /**
     * The key is removed from both the event table and the current ID list; an empty or null key
     * is ignored.
     */
    public void noResponseEvent(String key) {
        if (!TextUtils.isEmpty(key)) {
            AppSettings.getInstance().removeEvent(key, mEvents);
            if (mCurrentEventIDs != null) {
                mCurrentEventIDs.remove(key);
            }
        }
    }

    /**
     * Passes the loaded resource path to the Unity object "Game" through its "LoadResSuc" message.
     */
    public void loadResSuc(String path) {
        UnityPlayer.UnitySendMessage("Game", "LoadResSuc", path);
    }

    /**
     * resultCode -1 is Activity.RESULT_OK; every other result only matters for activation (request
     * 2).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == -1) {
            // When adding an image, the target folder becomes the folder of the page currently
            // shown offline.
            if (mOffLineReadFragment != null && mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) {
                mResourceParentPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentMarkerIndex());
            }
            // Makes sure the target folder exists before a copy is written into it.
            if (!TextUtils.isEmpty(mResourceParentPath)) {
                File file = new File(mResourceParentPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            switch (requestCode) {
                case 0:
                    // The video is copied into the current page's folder and added there as a video button.
                    String videoPath = ARUtil.getInstance().getRealPathFromURI(this, intent.getData());
                    // A page folder is only available when the offline fragment exists.
                    String markerPath = mOffLineReadFragment == null ? null : getMarkerPathByIndex();
                    if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(markerPath)) {
                        try {
                            // The copy is named by the current time in milliseconds, as markerPath
                            // + millis + ".mp4", so repeated picks do not overwrite each other.
                            String copyPath = markerPath + System.currentTimeMillis() + ".mp4";
                            FileOperator.copyFile(videoPath, copyPath);
                            addCustomButton(copyPath, 1);
                        } catch (Exception e) {
                            Log.e("DreamBook", "onActivityResult local video copy error.");
                        }
                    }
                    break;
                // Request 1 comes from the local image picker started in onClick.
                case 1:
                    responseFromLocalPicture(intent.getData());
                    break;
                // Activation is read back from ActivationManager instead of being taken from the
                // result code.
                case 2:
                    if (ActivationManager.getInstance().isActivated(this, mBook.getGUID())) {
                        // Hand-drawn books only change to the activated type; other books get the
                        // success dialog and the coin reward.
                        if (isHandDrawBook()) {
                            mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK;
                        } else {
                            int coins = AccountManager.getInstance().getActivationCoins(this);
                            showActivationSucceedDialog(AccountManager.getInstance().getUserName(this), coins);
                            new CoinRewardDialog(this,
                                    getString(R.string.acquire_coins, Integer.valueOf(coins))).show();
                            AppSettings.getInstance().addCoins(this, coins);
                            MsgActiveSucceed();
                        }
                        if (mOffLineReadFragment != null) {
                            mOffLineReadFragment.onBookActivated();
                        }
                        if (mOnLineReadFragment != null) {
                            mOnLineReadFragment.setImageIndex4Active();
                        }
                    } else {
                        if (mOffLineReadFragment != null) {
                            mOffLineReadFragment.onBookInactivated();
                        }
                        if (mOnLineReadFragment != null) {
                            mOnLineReadFragment.setImageIndex4Inactive();
                        }
                    }
                    // Tracking is re-enabled whether or not activation succeeded.
                    MsgEnableTrackWhenGame();
                    break;
                // Request 3 carries a bitmap in the "data" extra; only FlashCardsActivity uses it.
                case 3:
                    if (intent != null) {
                        Bitmap bitmap = (Bitmap) intent.getParcelableExtra("data");
                        if (bitmap != null && this instanceof FlashCardsActivity) {
                            ((FlashCardsActivity) this).changeContentView(bitmap);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A cancelled activation is handled as not activated, and encyclopedia card books also
            // re-enable their own tracking.
            switch (requestCode) {
                case 2:
                    if (mOffLineReadFragment != null) {
                        mOffLineReadFragment.onBookInactivated();
                    }
                    if (mOnLineReadFragment != null) {
                        mOnLineReadFragment.setImageIndex4Inactive();
                    }
                    MsgEnableTrackWhenGame();
                    if (mBookType == MXRConstant.BOOK_TYPE.CARD_DABAIKE) {
                        MsgBaiKeBookEnableTrack();
                    }
                    break;
                default:
                    break;
            }
        }
        // The superclass still receives every result after the handling above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        // Ignore clicks that come within 800 ms of the previous one.
        if (view != null && System.currentTimeMillis() - mClickTime >= 800L) {
            // The time is updated only for accepted clicks, so taps every 500 ms are accepted at 0
            // ms, rejected at 500 ms and accepted again at 1000 ms.
            mClickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.iv_screen_bg:
                    hideAddVideoAnim();
                    hideAddImageAnim();
                    break;
                // Sharing first stops any recording and pauses offline reading so the shared state
                // is fixed.
                case R.id.iv_share:
                    stopRecordVideo();
                    if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
                        mOffLineReadFragment.pauseRead();
                        stopContinueReadIfNeeded();
                    }
                    resetState();
                    // Offline modes go straight to the share activity; the online modes toggle the
                    // share popup.
                    if (mReadType != MXRConstant.READ_TYPE.ONLINE && mReadType != MXRConstant.READ_TYPE.ONLINE_PAINT) {
                        goCustomShareSDKActivity(0, null);
                        break;
                    }
                    if (mSharePopup != null && mSharePopup.isShowing()) {
                        mSharePopup.dismiss();
                        break;
                    }
                    operaPopupViewAnim(view);
                    break;
                case R.id.iv_email:
                    stopRecordVideo();
                    goMailSendActivity();
                    break;
                case R.id.iv_camera:
                    MsgSwitchCamera();
                    break;
                case R.id.btn_image_actual:
                    goTakePicture(false, "");
                    break;
                case R.id.btn_image_local:
                    // Request code 1 matches the image case in onActivityResult; if no picker app
                    // exists, the error is only logged.
                    try {
                        Intent intent = new Intent("android.intent.action.GET_CONTENT");
                        intent.setType("image/*");
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
                    }
                    hideAddImageAnim();
                    break;
                case R.id.btn_image_cancel:
                    hideAddImageAnim();
                    break;
                case R.id.btn_video_actual:
                    goTakeVedio(false, "");
                    break;
                case R.id.btn_video_local:
                    // Request code 0 matches the video case in onActivityResult.
                    try {
                        Intent intent = new Intent("android.intent.action.GET_CONTENT");
                        intent.setType("video/*");
                        startActivityForResult(intent, 0);
                    } catch (ActivityNotFoundException e) {
                        Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
                    }
                    hideAddVideoAnim();
                    break;
                case R.id.btn_video_cancel:
                    hideAddVideoAnim();
                    break;
                case R.id.fl_ugc_help1:
                    dismissCurrentDialog();
                    if (mOffLineReadFragment != null) {
                        mOffLineReadFragment.showUgcHelp(this);
                    }
                    break;
                case R.id.fl_ugc_help2:
                    dismissCurrentDialog();
                    // Tag 4 from intentTagToActivity suppresses the HELP_07 dialog; otherwise it
                    // is shown once and marked as shown.
                    if (mShowUgcHelp != 4) {
                        showHelpDialog(MXRConstant.HELP_TYPE.HELP_07);
                        AppSettings.getInstance().setHelpShown(this, MXRConstant.HELP_TYPE.HELP_07);
                    }
                    break;
                case R.id.fl_ugc_help3:
                    dismissCurrentDialog();
                    break;
                case R.id.fl_ugc_help5:
                    // This help screen is dismissed only when the online fragment is the
                    // normal-book variant.
                    if (mOnLineReadFragment != null && mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                        dismissCurrentDialog();
                    }
                    break;
                case R.id.fl_ugc_help7:
                    dismissCurrentDialog();
                    break;
                case R.id.fl_ugc_help8:
                    dismissCurrentDialog();
                    break;
                case R.id.ugc_help_snap_sao:
                    dismissCurrentDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * In landscape (orientation 2) with a dialog open, mView is stretched to the full screen and
     * its translation and rotation are reset, so mView must already be set.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == 2 && mCurrentDialog != null) {
            int width = AccountManager.getInstance().getScreenWidth(this);
            int height = AccountManager.getInstance().getScreenHeight(this);
            mView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            mView.setTranslationX(0.0F);
            mView.setTranslationY(0.0F);
            mView.setRotation(0.0F);
            mView.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Passing the same value as flags and mask switches those window flags on without changing
        // others.
        getWindow().setFlags(16777216, 16777216);
        // Registers the activity in the shared stack, starts collection and caches the screen size
        // that onConfigurationChanged reads later.
        ActivityStack.getInstance().add(this);
        CollectionManager.getInstance().startCollect(this);
        AccountManager.getInstance().initScreenInfo(this);
        mMoveOffset = (int) getResources().getDimension(R.dimen.card_move_offset);
    }

    /**
     * Group 0 of the speed menu is made single-choice checkable.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        getMenuInflater().inflate(R.menu.meun_speed, menu);
        menu.setGroupCheckable(0, true, true);
    }

    /**
     * Empty ARInterface callbacks; subclasses override the ones they need.
     */
    @Override
    public void hideImage(Image2D image) {
    }

    @Override
    public void hideModel(BaseModel model) {
    }

    public boolean isEcnuBook() {
        return mBookType == MXRConstant.BOOK_TYPE.ECNU_BOOK;
    }

    /**
     * The book type is a string code: "5" marks a flash card and "1" a hand-drawn book.
     */
    public boolean isFlashCard() {
        return mBook != null && "5".equals(mBook.getBookType());
    }

    /**
     * Inactive only when the type is the inactive hand-drawn type and the file cache also reports
     * that the book needs deactivation.
     */
    public boolean isBookInactive() {
        return mBookType == MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK && isBookNeedInactive();
    }

    /**
     * The cache is queried on every call, so the result always reflects the current files; the
     * first call queries twice.
     */
    public boolean isBookNeedInactive() {
        if (mMxrFileListManager == null) {
            mMxrFileListManager = new BookFileCache();
            mIsNeedInactive = mMxrFileListManager.isNeedInactive(this, getGUID());
        }
        mIsNeedInactive = mMxrFileListManager.isNeedInactive(this, getGUID());
        return mIsNeedInactive;
    }

    public boolean isHandDrawBook() {
        return mBook != null && "1".equals(mBook.getBookType());
    }

    @Override
    public boolean isShowModel() {
        return false;
    }

    public boolean isDiyBook() {
        return mIsDiyBook;
    }

    // Marks a fixed set of books that need special handling.
    public void isSpecialBook(Book book) {
        // Compares mBook's GUID, so mBook must already be set, and it only ever sets isSpcBook to
        // true.
        if ("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID()) || "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID())
                || "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID()) || "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID())) {
            isSpcBook = true;
        }
    }

    /**
     * Empty video and website callbacks, kept like the other hide methods for subclasses to
     * override.
     */
    @Override
    public void hideVideo(Video2D video) {
    }

    @Override
    public void hideWebsite(Website website) {
    }

}
