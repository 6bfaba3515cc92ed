/*
 * Base fragment for online AR reading. It hosts a Unity view inside a BaseARActivity, wires the
 * shared toolbar, help overlays, album thumbnail and page-thumbnail strip, and forwards clicks and
 * tracking changes to the activity. onAttach stores the activity in mContext. onCreateView then
 * creates the Unity layer, binds the views and loads the page thumbnails, and it registers as the
 * camera listener. Page changes arrive through setPageNav, which closes the previous page's
 * reading-time record and opens a new one in the activity's log beans and statistics.
 * initUnitySucceed finishes loading after Unity reports the model is ready. Subclass-specific
 * behaviour is chosen by instanceof checks on the concrete fragment type, not by overriding.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aipai.recnow.RecNow;
import com.syviria.collection.MXRDataCollect;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.IMXRCameraListener;
import com.syviria.mcl.mclCamera;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.Environment;
import com.syviria.oldapp.dreambook.model.Group;
import com.syviria.dreambook.model.IOnLineListener;
import com.syviria.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.ReadBookLogBean;
import com.syviria.oldapp.dreambook.model.ReadResLogBean;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.UiUtils;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.view.dialog.ImageShowDialog;
import com.syviria.oldapp.dreambook.view.widget.OpeartionGalleryView;
import com.syviria.dreambook.view.UnityLayer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

/**
 * Abstract base for the online read fragments. It acts as the click listener for its own buttons
 * and as the camera listener. Much of its state, such as reading timers, log beans and marker
 * indexes, lives on the attached activity, not on the fragment.
 */
@SuppressWarnings("deprecation")
public abstract class OnLineReadFragment extends Fragment implements View.OnClickListener, IMXRCameraListener {

    /** AR阅读的父Activity */
    protected BaseARActivity mContext = null;

    /**UnityPlayer*/
    private UnityLayer mUnityPlayer = null;

    /**
     * Unity加载模型延时.
     * */
    private final int LOADING_DELAY = 100;

    /**
     * Top bar. setOnlineHeadVisibility hides or shows it, and initView gives it a status-bar top
     * margin on full-screen devices.
     */
    protected View mARHeadView = null;
    /**
     * Footer with the operation controls. showOperatinView and hideOperatinView toggle it together
     * with the record button for the current orientation.
     */
    protected View mARBottomView = null;
    /**
     * Record button used in landscape. In portrait mFlRecord is toggled instead.
     */
    protected ImageView ivRecordLand;
    protected View mFlRecord = null;
    protected boolean mFlag = true;
    protected ImageView mIvGame;
    protected Button mMultiView = null;
    protected View mFuWeiView = null;
    protected TextView mLockView = null;
    protected View mFuWeiHelpView = null;
    protected View mAlbumHelpView = null;
    protected ViewGroup mRootView = null;
    /**
     * True until the first setTrackState call, which dismisses the activity's current dialog and
     * clears this. onCreateView sets it again each time the view is rebuilt.
     */
    protected boolean mFirstAccess = true;

    protected ImageView mShareView = null;
    protected View mCameraView = null;
    protected ImageView mAlbumView = null;
    protected ImageView mHasAlbumView = null;
    /**
     * 是否处于隐藏或暂停状态.
     */
    protected boolean mIsHiddenOrPause = false;
    /**
     * 是否已收到Unity初始化完毕的回调.
     */
    protected boolean mIsUnityCallSucceed = false;

    protected LinearLayout mPhotosLL;

    /**
     * Thumbnail height and divider width in pixels. Both are read from dimension resources in
     * onCreateView, before loadImages builds the strip.
     */
    private int mPhotoHeight = 0;
    private int mPhotoDividerWidth = 0;

    private static final int DEFAULT_FIRST_WIDTH = 140;
    /**
     * Width used for every thumbnail item in the strip. It is static, so it is shared by all
     * instances, and loadImages recalculates it from the first photo each time photos are loaded.
     */
    private static int firstPhotoWidth = DEFAULT_FIRST_WIDTH;
    /**
     * Scaled width of the first thumbnail that has a bitmap. It is set once while it is still 0
     * and is not reset by this class.
     */
    protected int mPhotosHSVPerWidth = 0;

    /**
     * Position in mPhotos of the selected page, -1 when none. clickDefaultButton3D uses it to
     * ignore repeated clicks on the same page.
     */
    protected int mCurrentImageIndex = -1;

    /**
     * Index label of the highlighted thumbnail. setPageNavByMarkerIndex restores its normal
     * background before it highlights the new one.
     */
    protected TextView mCurrentPhotoView = null;
    private IOnLineListener mIOnLineListener = null;

    public void setIOnLineListener(IOnLineListener mIOnLineListener) {
        this.mIOnLineListener = mIOnLineListener;
    }

    /**
     * Page bitmaps taken from the activity by loadImages. Each thumbnail's tag holds a markerIndex
     * that is looked up in this list again on click.
     */
    protected List<CustomBitmap> mPhotos = null;

    protected Timer mNavTimer = null;

    /**
     * True after showOperatinView completes and false after hideOperatinView.
     */
    public boolean isModelShowing = false;

    /**
     * Set to true only when a 360 scene is launched in initUnitySucceed and never cleared here.
     * Later ready callbacks on this instance therefore skip the guide tip and the head view.
     */
    private boolean isPanorama = false;

    /**
     * Lock state of the model's up/down rotation. It starts locked; each tap on the lock view
     * flips it and tells Unity.
     */
    public boolean isLocked = true;

    public boolean needNextShow = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException if the host is not a BaseARActivity. Every other
        // method relies on mContext having this type.
        this.mContext = (BaseARActivity) activity;
        Log.d("TAG-1-attach", this.getClass().getName()+"---------------------------");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("TAG-1-detach", this.getClass().getName()+"---------------------------");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nowhere to attach the layout, so nothing is initialised.
        // mRootView must already hold the root layout here, because initARView adds the Unity view
        // to it.
        if(container == null) {
            return null;
        }

        mPhotoHeight = (int) mContext.getResources().getDimension(R.dimen.hsv_photos_height_new);
        mPhotoDividerWidth = (int) mContext.getResources().getDimension(R.dimen.hsv_photos_divider_width);

        // The Unity view is added before initView looks up the overlay controls in mRootView.
        initARView();
        initView();

        loadImages();

        // The marker load message is sent only when the book has no 360 scene action.
        if(mContext != null && !mContext.has360SceneAction) {
            mContext.MsgOnLineAndLoadBookMarker();
        }
        mContext.setStarState();
        mFirstAccess = true;

        // Registers this fragment for camera open results. onCameraOpenFailed unregisters it
        // again.
        mclCamera.getInstance(mContext).setListener(this);
        mContext.enableCameraAutoFocus(true);

        // Cleared so the flag reflects only the ready callback for this view. initUnitySucceed
        // sets it back to true.
        mIsUnityCallSucceed = false;
        return mRootView;
    }

    private void initARView() {
        // Creates the Unity layer and applies its settings. Full screen is on unless the
        // "hide_status_bar" setting is false, and the GLES mode comes from "gles_mode", defaulting
        // to 1.
        mUnityPlayer = new UnityLayer(mContext);

        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            mContext.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, false);

        View playerView = mUnityPlayer.getView();
        mRootView.addView(playerView);
        // Focus is requested on the view and also reported to Unity, because the player needs
        // window focus to get input.
        playerView.requestFocus();
        // The Unity view must be focused to receive events
        mUnityPlayer.windowFocusChanged(true);

        // The screen-recording library is initialised only on ARMv7 CPUs. Its init result code is
        // ignored.
        if (ARUtil.getInstance().isARMv7CPU()){
            initRecNow();
        }
    }

    private void initRecNow() {
        RecNow.initializeWithApplication(mContext.getApplication(), new RecNow.OnInitListener() {
            @Override
            public void onInit(int code) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Autofocus is turned off before the view is destroyed, matching the enable call in
        // onCreateView.
        mContext.enableCameraAutoFocus(false);
        super.onDestroyView();
    }

    private void initView() {
        // The listener gets a chance to set up its own online view before the shared controls are
        // bound. It is registered through setIOnLineListener and may be null.
        if(mIOnLineListener != null) {
            mIOnLineListener.initOnLineView();
        }

        mAlbumView = (ImageView) mRootView.findViewById(R.id.iv_album);
        mAlbumView.setOnClickListener(this);
        mHasAlbumView = (ImageView) mRootView.findViewById(R.id.iv_has_album);
        mHasAlbumView.setOnClickListener(this);
        mCameraView = mRootView.findViewById(R.id.iv_camera);
        mShareView = (ImageView) mRootView.findViewById(R.id.iv_share);
        // Share and camera clicks go to the activity, not to this fragment's onClick. The camera
        // button is shown only for the rocket card fragment.
        mShareView.setOnClickListener(mContext);
        if(this instanceof Card4DRocketOnlineReadFragment) {
            mCameraView.setVisibility(View.VISIBLE);
        }
        mCameraView.setOnClickListener(mContext);
        mMultiView = (Button)mRootView.findViewById(R.id.btn_multi_view);
        mMultiView.setOnClickListener(this);
        mMultiView.setVisibility(View.GONE);
        mFuWeiView = mRootView.findViewById(R.id.iv_fuwei);
        mFuWeiView.setOnClickListener(this);
        mLockView = (TextView) mRootView.findViewById(R.id.iv_model_lock);
        mLockView.setOnClickListener(this);
        mFuWeiHelpView = mRootView.findViewById(R.id.iv_fuwei_help);
        mAlbumHelpView = mRootView.findViewById(R.id.iv_album_help);
        mFuWeiHelpView.setOnClickListener(this);
        mAlbumHelpView.setOnClickListener(this);

        mARHeadView = mRootView.findViewById(R.id.fl_ar_head);
        //全面屏时设置头部的顶部边距
        if(DensityUtil.isAll(mContext)){
            FrameLayout.LayoutParams mRelParam = (FrameLayout.LayoutParams) mARHeadView.getLayoutParams();
            int statubarHeight = DensityUtil.getStatusBarHeight(mContext);
            mRelParam.topMargin = statubarHeight;
            mARHeadView.setLayoutParams(mRelParam);
        }

        mARBottomView = mRootView.findViewById(R.id.ll_footer_view);
        mFlRecord = mRootView.findViewById(R.id.fl_record);

        mARHeadView.setVisibility(View.VISIBLE);

        ivRecordLand = (ImageView) mRootView.findViewById(R.id.iv_record_land);

        // Screenshots for the book are kept in SCREEN_SHOT_PATH plus the book name. If the folder
        // is missing it is created and there is nothing to preview. If it exists, its newest image
        // or video sets the album thumbnail.
        File file = new File(MXRConstant.SCREEN_SHOT_PATH + mContext.getBookName());
        if (!TextUtils.isEmpty(mContext.getBookName())) {
            ARUtil.getInstance().saveBookName(mContext, mContext.getBookName());
        }
        if (!file.exists()) {
            file.mkdirs();
        } else {
            getNewestBitmap(file);
        }
    }

    public void setFuweiVisibility(boolean visibility) {

        if(visibility) {
            mFuWeiView.setVisibility(View.VISIBLE);
        } else {
            mFuWeiView.setVisibility(View.GONE);
        }
    }

    /**
     * When isOnline is true the head view follows the inverse of visibility, so true hides it.
     * When isOnline is false it is always hidden. In every case the footer and the record button
     * for the current orientation are hidden.
     */
    public void setOnlineHeadVisibility(boolean visibility, boolean isOnline) {
        if(isOnline) {
            if (visibility) {
                mARHeadView.setVisibility(View.GONE);
            } else {
                mARHeadView.setVisibility(View.VISIBLE);
            }
        } else {
            mARHeadView.setVisibility(View.GONE);
        }
        mARBottomView.setVisibility(View.GONE);
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (ivRecordLand != null) {
                ivRecordLand.setVisibility(View.GONE);
            }
        } else {
            if (mFlRecord != null) {
                mFlRecord.setVisibility(View.GONE);
            }
        }
    }

    public void hideOperatinView() {
        mARBottomView.setVisibility(View.GONE);
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (ivRecordLand != null) {
                ivRecordLand.setVisibility(View.GONE);
            }
        } else {
            if (mFlRecord != null) {
                mFlRecord.setVisibility(View.GONE);
            }
        }
        isModelShowing = false;
    }

    /**
     * Shows the footer and record button, then shows one-time help guides based on flags saved
     * through ARUtil. Each flag is saved as false once its guide is shown, so a guide appears only
     * once. Does nothing if the footer view has not been bound.
     */
    public void showOperatinView() {
        if(mARBottomView != null) {
            mARBottomView.setVisibility(View.VISIBLE);
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(ivRecordLand != null) {
                    ivRecordLand.setVisibility(View.VISIBLE);
                }
            } else {
                if(mFlRecord != null) {
                    mFlRecord.setVisibility(View.VISIBLE);
                }
            }
            EventBus.getDefault().post(new OpeartionGalleryView.ShowTip());
            if (!ARUtil.getInstance().isAlbum(mContext)) {
                // The scan help appears only when the left-help step is already done but scan help
                // is still pending, and only when no album guide is pending.
                if (!ARUtil.getInstance().isOnlineLeft(mContext) && ARUtil.getInstance().isOnlineScan(mContext)) {
                    ARUtil.getInstance().saveOnlineScan(mContext, false);

                    if (OnLineReadFragment.this instanceof HandDrawBookOnLineReadFragment) {
                        ((HandDrawBookOnLineReadFragment) OnLineReadFragment.this).showScanHelpView();
                        ((HandDrawBookOnLineReadFragment) OnLineReadFragment.this).showBottomScrollView();
                    }
                }
            }

            if (!ARUtil.getInstance().isAlbum(mContext)) {
                if (ARUtil.getInstance().isOnlineLeft(mContext)) {
                    ARUtil.getInstance().saveOnlineLeft(mContext, false);
                    if (this instanceof HandDrawBookOnLineReadFragment) {
                        ((HandDrawBookOnLineReadFragment) this).showLeftHelpView();
                        ((HandDrawBookOnLineReadFragment) this).showBottomScrollView();
                    } else if (this instanceof Card4DRocketOnlineReadFragment) {
                        ((Card4DRocketOnlineReadFragment) this).showLeftHelpView();
                        ((Card4DRocketOnlineReadFragment) this).showBottomScrollView();
                    }
                }
            }

            // While the album flag is set, the album guide step runs and the flag is cleared. The
            // normal book fragment shows its own album help, except in joystick game mode, and
            // returns early without setting isModelShowing. Other fragments hide the album help on
            // the next UI pass.
            if (ARUtil.getInstance().isAlbum(mContext)) {
                ARUtil.getInstance().saveHasAlbum(mContext, false);
                if(this instanceof Card4DRocketOnlineReadFragment) {
                    ((Card4DRocketOnlineReadFragment) this).showBottomScrollView();
                } else if(this instanceof HandDrawBookOnLineReadFragment) {
                    ((HandDrawBookOnLineReadFragment) this).showBottomScrollView();
                } else if(this instanceof CurriculumScheduleReadFragment) {
                    ((CurriculumScheduleReadFragment) this).closeGalleryView();
                } else if(this instanceof NormalBookOnLineReadFragment) {
                    mAlbumHelpView.setVisibility(View.GONE);
                    mFuWeiHelpView.setVisibility(View.GONE);
                    if(!mContext.getIsJoystickGameModel()) {
                        ((NormalBookOnLineReadFragment) this).showAlbumHelpView();
                    }
                    return;
                }
                mAlbumHelpView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAlbumHelpView.setVisibility(View.GONE);
                    }
                });
            }
        }
        isModelShowing = true;
    }

    public void hideGuidView(){
        mAlbumHelpView.setVisibility(View.GONE);
        mFuWeiHelpView.setVisibility(View.GONE);
    }

    /**
     * Sets the album button from the newest screenshot or video in the folder. With a bitmap, the
     * plain icon is hidden and the preview is shown. Without one, including when listFiles returns
     * null for a missing or unreadable folder, the plain icon is shown. The decoded default icon
     * is always replaced or left unused.
     */
    public void getNewestBitmap(File file) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_album);
        List<Long> names = new ArrayList<Long>();

        File[] listFile = file.listFiles();
        if (mAlbumView != null) {
            if (listFile != null) {
                bitmap = getFirstBitmap(names, listFile);

                if (bitmap != null) {
                    mAlbumView.setVisibility(View.GONE);
                    mHasAlbumView.setVisibility(View.VISIBLE);

                    mHasAlbumView.setImageBitmap(bitmap);
                    mAlbumView.setClickable(true);
                } else {
                    mAlbumView.setVisibility(View.VISIBLE);
                    mHasAlbumView.setVisibility(View.GONE);
                    mAlbumView.setClickable(true);
                }
            } else {
                mAlbumView.setVisibility(View.VISIBLE);
                mHasAlbumView.setVisibility(View.GONE);
                mAlbumView.setClickable(true);
            }
        }
    }

    // 找到图片库中最新的一张图片,或者最新视频的一帧
    private Bitmap getFirstBitmap(List<Long> names, File[] listFile) {
        String path = null;
        String photoPath = null;
        // Each file name, without its four-character extension, must pass checkName. Matching .jpg
        // and .mp4 files are turned into a numeric time key by addMaxTimeToList. Files with other
        // endings are skipped.
        for (File icon : listFile) {
            path = icon.getAbsolutePath();
            photoPath = path.substring(0, path.lastIndexOf("/") + 1);

            String iconName = path.substring(path.lastIndexOf("/") + 1, path.length());
            String temp = iconName.substring(0, iconName.length() - 4);
            if (MethodUtil.getInstance().checkName(temp)) {
                if (path.endsWith(".jpg")) {
                    addMaxTimeToList(names, path, ".jpg");
                } else if (path.endsWith(".mp4")) {
                    addMaxTimeToList(names, path, ".mp4");
                }
            }
        }

        String maxName = null;
        Bitmap bitmap = null;
        if (names.size() != 0) {
            // The largest key is turned back into a file name by putting "_" after its first 8
            // digits. For example, the key 12345678901 becomes "12345678_901". The first .jpg or
            // .mp4 whose path contains that name is used.
            String result = String.valueOf(Collections.max(names));

            String firstNewName = result.substring(0, 8) + "_" + result.substring(8, result.length());
            int count = listFile.length;
            for (int i = 0; i < count; i++) {
                path = listFile[i].getAbsolutePath();
                if (path.endsWith(".jpg") && path.contains(firstNewName)) {
                    // A .jpg is decoded directly. For an .mp4, MediaMetadataRetriever returns a
                    // representative frame as the preview. photoPath is the folder of the last
                    // file scanned, which every entry shares because they all come from one
                    // listFiles call.
                    bitmap = BitmapFactory.decodeFile(photoPath + firstNewName + ".jpg");
                    return bitmap;
                } else if (path.endsWith(".mp4") && path.contains(firstNewName)) {
                    maxName = photoPath + firstNewName + ".mp4";
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(maxName);
                    bitmap = retriever.getFrameAtTime();
                    return bitmap;
                }
            }
        }
        return null;
    }

    /**
     * Builds a numeric key by cutting the extension and removing the first underscore. For
     * example, "12345678_901.jpg" becomes "12345678901" and is added as 12345678901. A name with
     * no underscore makes indexOf return -1, and substring then throws.
     */
    private void addMaxTimeToList(List<Long> times, String path, String type) {
        String iconName = path.substring(path.lastIndexOf("/") + 1, path.length());
        String iconName1 = iconName.substring(0, iconName.indexOf(type));
        String iconName2 = iconName1.substring(0, iconName1.indexOf("_")) + iconName1.substring(iconName1.indexOf("_") + 1,
                iconName1.length());
        times.add(Long.valueOf(iconName2));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The screen stays on only while the fragment is resumed, and onPause clears the flag.
        // Unity is resumed or paused here only in online read mode.
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mIsHiddenOrPause = false;

        if (mUnityPlayer != null) {
            if (mContext.isOnlineRead()) {
                mUnityPlayer.resume();
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mIsHiddenOrPause = true;

        if (mUnityPlayer != null) {
            if (mContext.isOnlineRead()) {
                mUnityPlayer.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setMultiViewVisible(boolean flag){
        if(mMultiView != null){
            if(flag){
                mMultiView.setVisibility(View.VISIBLE);
            }else{
                mMultiView.setVisibility(View.GONE);
            }
        }
    }

    public void setMultiViewText(int count){
        if(mMultiView != null){
            // Puts the count into the multi-view message and makes sure the button is visible.
            mMultiView.setText(getString(R.string.multi_view_message, count));
            if(mMultiView.getVisibility() != View.VISIBLE){
                mMultiView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据Track状态调整UI显示
     *
     * @param isDetected
     */
    public void setTrackState(boolean isDetected) {
        // The first tracking result of this view dismisses the loading dialog that the activity
        // showed.
        if(mFirstAccess){
            mFirstAccess = false;
            mContext.dismissCurrentDialog();
        }
        // Sends the tracking state to the listener. The share button is enabled whether or not the
        // target is detected.
        if (isDetected) {
            if(mIOnLineListener != null) {
                mIOnLineListener.setOnLineTrackState(true);
            }
            setShareViewEnabled(true);
        } else {
            if(mIOnLineListener != null) {
                mIOnLineListener.setOnLineTrackState(false);
            }
            setShareViewEnabled(true);
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped before any dispatch by view id.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }

        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_multi_view) {
            mContext.MsgMultiViewSwitchEvent();
        } else if (id == R.id.iv_mark_bg) {
            // Tapping a page mark shows a prompt chosen by the environment's prompt type: "0" and
            // "1" each pick a message, and any other value shows nothing. The curriculum fragment
            // shows its own toast instead.
            if (this instanceof Card4DRocketOnlineReadFragment || this instanceof HandDrawBookOnLineReadFragment) {
                String type = XMLParse.getInstance().getEnvironment().getPromptType();
                if ("0".equals(type)) {
                    mContext.showToastDialog(getString(R.string.need_scan_activate_message), 2000);
                } else if ("1".equals(type)) {
                    mContext.showToastDialog(getString(R.string.need_scan_pattern), 2000);
                }
            } else if (this instanceof CurriculumScheduleReadFragment) {
                ((CurriculumScheduleReadFragment) this).showCollectToast();
            }
        } else if (id == R.id.iv_fuwei) {
            mContext.MsgResetModelPosAndScale();
        } else if (id == R.id.iv_model_lock) {
            // Flips the lock and sends "1" to unlock or "0" to lock to Unity's "Game" object
            // through "OpenOrCloseUpDownRotate". The lock icon is changed to match.
            if (isLocked) {
                isLocked = false;
                mLockView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lock_model_clear, 0, 0);
                UnityPlayer.UnitySendMessage("Game", "OpenOrCloseUpDownRotate", "1");
            } else {
                isLocked = true;
                UnityPlayer.UnitySendMessage("Game", "OpenOrCloseUpDownRotate", "0");
                mLockView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_lock_model_lock, 0, 0);
            }
        } else if (id == R.id.iv_fuwei_help) {
            // Closing the reset help leads on to the left-side help, once, for fragments that have
            // it. The saved flag is cleared before the guide is shown.
            mFuWeiHelpView.setVisibility(View.GONE);
            if (this instanceof CurriculumScheduleReadFragment) {
                if (ARUtil.getInstance().isOnlineLeft(mContext)) {
                    ARUtil.getInstance().saveOnlineLeft(mContext, false);
                    ((CurriculumScheduleReadFragment) this).showLeftHelpView();
                }
            } else if (this instanceof Card4DRocketOnlineReadFragment) {
                if (ARUtil.getInstance().isOnlineLeft(mContext)) {
                    ARUtil.getInstance().saveOnlineLeft(mContext, false);
                    ((Card4DRocketOnlineReadFragment) this).showLeftHelpView();
                }
            } else if (this instanceof HandDrawBookOnLineReadFragment) {
                if (ARUtil.getInstance().isOnlineLeft(mContext)) {
                    ARUtil.getInstance().saveOnlineLeft(mContext, false);
                    ((HandDrawBookOnLineReadFragment) this).showLeftHelpView();
                }
            }
        } else if (id == R.id.iv_album_help) {
            mAlbumHelpView.setVisibility(View.GONE);
            // Closing the album help also clears the reset-guide flag and hides that overlay if it
            // was still pending.
            if(ARUtil.getInstance().isFuwei(mContext)) {
                ARUtil.getInstance().saveHasFuwei(mContext, false);
                mFuWeiHelpView.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_has_album || id == R.id.iv_album) {
            // Audio is stopped before the gallery dialog opens. When the dialog reports a change,
            // the album thumbnail is rebuilt from the screenshot folder so deleted items are no
            // longer shown.
            stopKnowledageAudio();
            List<String> imageUrl = UiUtils.searchPicture(MXRConstant.SCREEN_SHOT_PATH + mContext.getBookName());
            ImageShowDialog dialog = new ImageShowDialog();
            dialog.registerListener(new ImageShowDialog.NotifyBtnListener() {

                @Override
                public void notifyBtn() {
                    getNewestBitmap(new File(MXRConstant.SCREEN_SHOT_PATH + mContext.getBookName()));
                }
            });
            Bundle bundle = new Bundle();
            // The cast assumes that searchPicture returns an ArrayList, which putStringArrayList
            // requires.
            bundle.putStringArrayList("image_url", (ArrayList< String >) imageUrl);
            dialog.setArguments(bundle);
            dialog.show(mContext.getFragmentManager(), "imageDialog");
        } else if (id == R.id.iv_game) {
            stopKnowledageAudio();
            mContext.unityStartBuiltInGame();
        }
    }

    /**
     * Reset View when scan or dismiss 4D model
     */
    public void resetView() {
        setShareViewEnabled(false);
    }

    /**
     * A disabled share button is drawn at 30% opacity; an enabled one is fully opaque. Nothing
     * happens before the view is bound.
     */
    public void setShareViewEnabled(boolean isEnabled){
        if(mShareView == null) {
            return;
        }
        if(isEnabled){
            mShareView.setAlpha(1f);
            mShareView.setEnabled(true);
        }else{
            mShareView.setAlpha(0.3f);
            mShareView.setEnabled(false);
        }
    }

    public void setShareIcon(int resId) {
        if(mShareView == null) {
            return;
        }
        mShareView.setImageResource(resId);
    }

    public void arAudioLayoutShow(boolean show){
        if(cl_ar_audio_layout != null){
            cl_ar_audio_layout.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    public void hideARHintView() {

    }

    /**
     * Page number last recorded for reading statistics, -1 before any page. It is set from
     * pageNos, not from a position index.
     */
    public int mCurrentPageIndex = -1;

    /**
     * Records a page change for statistics. currentImageIndex indexes pageNos, and a negative
     * index does nothing. The Integer from pageNos is unboxed when compared with
     * mCurrentPageIndex, so values are compared, not references.
     */
    public void setPageNav(int currentImageIndex, ArrayList<Integer> pageNos) {
        if (currentImageIndex >= 0) {
            // Hand-drawn books skip both the stop and the start-and-update step while
            // mCurrentPageIndex is -1. The stop runs only when the page number actually changed.
            if(this instanceof HandDrawBookOnLineReadFragment) {
                if (mCurrentPageIndex != pageNos.get(currentImageIndex) && mCurrentPageIndex != -1) {
                    MXRDataCollect.getInstance().readBookStop(this.mContext.getGUID());
                }
                if (mCurrentPageIndex != -1) {
                    // 统计的是翻页
                    MXRDataCollect.getInstance().readBookStart(this.mContext.getGUID(), pageNos.get(currentImageIndex));
                    mCurrentPageIndex = pageNos.get(currentImageIndex);
                }

            } else if(this instanceof CurriculumScheduleReadFragment) {
                // On the first page of a book session a start is recorded and the session flag is
                // cleared. After that, a change of page closes the old record and opens a new one.
                // The last page number is stored in either case.
                if(MethodUtil.getInstance().getFirstInBookSession(this.mContext)) {
                    MXRDataCollect.getInstance().readBookStart(this.mContext.getGUID(), pageNos.get(currentImageIndex));
                    MethodUtil.getInstance().setFirstInBookSession(this.mContext, false);
                } else{
                    if (mCurrentPageIndex != pageNos.get(currentImageIndex)) {
                        MXRDataCollect.getInstance().readBookStop(this.mContext.getGUID());
                        MXRDataCollect.getInstance().readBookStart(this.mContext.getGUID(), pageNos.get(currentImageIndex));
                    }
                }
                mCurrentPageIndex = pageNos.get(currentImageIndex);

            } else if(this instanceof Card4DRocketOnlineReadFragment) {
                if(MethodUtil.getInstance().getFirstInBookSession(this.mContext)) {
                    MXRDataCollect.getInstance().readBookStart(this.mContext.getGUID(), pageNos.get(currentImageIndex));
                    MethodUtil.getInstance().setFirstInBookSession(this.mContext, false);
                } else{
                    if (mCurrentPageIndex != pageNos.get(currentImageIndex)) {
                        MXRDataCollect.getInstance().readBookStop(this.mContext.getGUID());
                        MXRDataCollect.getInstance().readBookStart(this.mContext.getGUID(), pageNos.get(currentImageIndex));
                    }
                }
                mCurrentPageIndex = pageNos.get(currentImageIndex);

            } else if(this instanceof ColorEggBookOnLineReadFragment) {
                // 扫描后收集行为
                MXRDataCollect.getInstance().readBookStart(this.mContext.getGUID(), 1);
            }


            Log.i("outPageNo", "mContext.mCurrentMarkerIndex = " + mContext.mCurrentMarkerIndex
                    + ",mCurrentImageIndex = " + mCurrentImageIndex);

            // If a marker is active, the previous page's reading time is closed and a new page log
            // is opened, with time past the model-read limit taken off. The resource bound to the
            // marker's tracked event is then logged as clicked.
            if (mContext.mCurrentMarkerIndex != -1) {

                Marker marker = mContext.getMarkerByIndex(mContext.mCurrentMarkerIndex);

                if(marker != null) {
                    calReadTime(marker, false, calInvalidTime());
                    HashMap<String, BaseEvent> eventMap = mContext.getEvents();
                    if (eventMap != null && eventMap.size() > 0) {
                        for (Map.Entry<String, BaseEvent> entry : eventMap.entrySet()) {
                            // Events are keyed "DE_EVENT_TRACKED+" plus the marker id. Only the
                            // first group that the HashMap key iterator returns is used, and only
                            // its first action. That order is not defined when the map has several
                            // groups.
                            if (TextUtils.equals(entry.getKey(), "DE_EVENT_TRACKED+" + marker.getMarkerID())) {
                                HashMap<String, Group> groupMap = entry.getValue().getGroups();
                                if (groupMap != null && groupMap.size() > 0) {
                                    Set<String> groupSet = groupMap.keySet();
                                    if (groupSet != null && groupSet.size() > 0) {
                                        Group group = groupMap.get(groupSet.iterator().next());
                                        if (group != null) {
                                            BaseAction baseAction = group.getActions().get(0);
                                            if (baseAction != null) {
                                                resReadLog(marker.getMarkerID(), baseAction.getID(), true);
                                            }
                                        }
                                    }
                                }

                                break;
                            }
                        }
                    }
                }
            }

        }
    }

    public void onHideOfflineBtn(boolean isAppear) {

    }

    /**
     * Returns how many milliseconds since the last 4D model click are beyond the allowed read
     * time, or 0 when there was no click. For example, 70 000 ms since the click against a limit
     * of 60 000 returns 10 000, while 50 000 ms returns 0.
     */
    public Long calInvalidTime() {
        Long invalidTime = 0l;
        long nowTime = System.currentTimeMillis();
        if(mContext != null) {
            if(mContext.res4DModelClickTime > 0) {
                invalidTime = nowTime - mContext.res4DModelClickTime;
                if(invalidTime > BaseARActivity.TIME_MAX_MODEL_READ) {
                    invalidTime = invalidTime - BaseARActivity.TIME_MAX_MODEL_READ;
                } else {
                    invalidTime = 0l;
                }
            }
        }
        return invalidTime;
    }

    /**
     * Replaces the activity's last resource log with a new bean for this page and resource and
     * adds it to the activity's list. A click starts the model-read timer that calInvalidTime
     * measures; otherwise the timer is cleared to 0.
     */
    private void resReadLog(String pageNo, String resourceNo, boolean isClick) {
        if(mContext != null) {
            mContext.resLogBeanLast = new ReadResLogBean();
            mContext.resLogBeanLast.setBookGuid(mContext.getBookGuid());
            mContext.resLogBeanLast.setPageNo(pageNo);
            mContext.resLogBeanLast.setResourceNo(resourceNo);
            mContext.resLogBeanLast.setResourceTotalNum(mContext.mResourceCount);
            mContext.addReadResLogs(mContext.resLogBeanLast);
            if(isClick) {
                mContext.res4DModelClickTime = System.currentTimeMillis();
            } else {
                mContext.res4DModelClickTime = 0L;
            }
        }
    }


    public void playKnowledageAudio(String audioUrl) {

    }

    public void stopKnowledageAudio() {

    }

    /**
     * Closes the current marker's page timing with an invalid time supplied by the caller. Nothing
     * happens without an activity or with no active marker.
     */
    public void calReadTimeCallback(Long invalidTime) {
        if(mContext != null) {
            com.syviria.mcl.Log.i("outPageNo", "calReadTimeCallback -> mContext.mCurrentMarkerIndex = " + mContext.mCurrentMarkerIndex);
            if (mContext.mCurrentMarkerIndex != -1) {
                Marker marker = mContext.getMarkerByIndex(mContext.mCurrentMarkerIndex);
                if(marker != null) {
                    calReadTime(marker, false, invalidTime);
                }
            }
        }
    }

    /**
     * Drives the page-time log on the activity. When startReadTime is 0, it starts timing and
     * opens a log for this marker. Otherwise it writes the elapsed seconds, minus invalidTime, to
     * the last log. It then either stops timing (isOffline) or starts a new log for this marker.
     */
    public void calReadTime(Marker marker, boolean isOffline, Long invalidTime) {
        if(mContext != null) {
            mContext.outPageNo = marker.getMarkerID();
            Long nowTime = System.currentTimeMillis();
            // A startReadTime of 0 means no page is being timed: either the first page, or the
            // first page after an offline stop.
            if (mContext.startReadTime == 0) {
                mContext.startReadTime = nowTime;
                // 第一页或者上一次停止后第一页
                mContext.bookLogBeanLast = new ReadBookLogBean();
                mContext.bookLogBeanLast.setBookGuid(mContext.getBookGuid());
                mContext.bookLogBeanLast.setPageNo(marker.getMarkerID());
                mContext.bookLogBeanLast.setTotalPageNum(mContext.mMarkerCount);
                mContext.addReadBookLogs(mContext.bookLogBeanLast);
            } else {
                // 是否有上一页
                if (mContext.bookLogBeanLast != null) {
                    // 上一页计算时间
                    mContext.bookLogBeanLast.setReadDuration((int) (nowTime - mContext.startReadTime - invalidTime) / 1000);
                    Log.e("outPageNo", "online --> invalidTime = " + invalidTime + "------" + "getReadDuration() = " + mContext.bookLogBeanLast.getReadDuration());
                }
                if (isOffline) {
                    // STOP当前页面停止时停留
                    mContext.startReadTime = 0L;
                } else {
                    // 下一页 或者上一次停止后第一页
                    mContext.startReadTime = nowTime;
                    mContext.bookLogBeanLast = new ReadBookLogBean();
                    mContext.bookLogBeanLast.setBookGuid(mContext.getBookGuid());
                    mContext.bookLogBeanLast.setPageNo(marker.getMarkerID());
                    mContext.bookLogBeanLast.setTotalPageNum(mContext.mMarkerCount);
                    mContext.addReadBookLogs(mContext.bookLogBeanLast);
                }
            }
        }
    }

    public UnityLayer getUnityPlayer() {
        return mUnityPlayer;
    }

    public boolean isUnityCallSucceed() {
        return mIsUnityCallSucceed;
    }

    /**
     * 停止在线计时.
     *
     */
    public void resetUnityCallSucceed() {
        if(mIOnLineListener != null) {
            mIOnLineListener.stopOnLineTimer();
        }
    }

    public void setARHeadViewVisible(boolean visibility, boolean animate) {

    }

    public void setARHeadView() {

    }

    public void setARHintView(Bitmap bitmap, boolean visibility, boolean animate) {

    }

    /**
     * 用户在线阅读时Unity初始化模型完成回调，处理完成后关闭Unity渐变页面.
     * @param isClickModel4D
     * @param currentImageIndex
     */
    public void initUnitySucceed(final boolean isClickModel4D, final int currentImageIndex) {

        // Marks Unity as ready, then finishes setup on the UI thread after LOADING_DELAY ms so
        // that Unity has drawn before the root views are shown.
        mIsUnityCallSucceed = true;

            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext != null) {
                        if(!mContext.has360SceneAction) {
                            mContext.dismissCurrentDialog();
                        }
                        mContext.getRootView().setVisibility(View.VISIBLE);
                        mRootView.setVisibility(View.VISIBLE);

                        if(mContext.isHandDrawBook()) {
                            mContext.showARHintView(true, false);
                        }
                        // When the user entered by tapping a 4D model, the page nav jumps to that
                        // index and the model detail opens. Otherwise the curriculum fragment
                        // restores its saved page and starts its own flow, and other fragments
                        // open the 360 scene if it is available.
                        if (isClickModel4D) {// ** 用户点击4D模型直接进入阅读 **
                            mCurrentImageIndex = currentImageIndex;
                            OnLineReadFragment.this.mContext.setPageNavByMarkerIndex(currentImageIndex);

                            mContext.MsgShow4DModelDetailEvent(null);
                        } else {// ** 加载4D模型完毕之后进行4D模型回复 **
                            if(OnLineReadFragment.this instanceof CurriculumScheduleReadFragment) {
                                OnLineReadFragment.this.setPageNavByMarkerIndex(mCurrentImageIndex);
                                ((CurriculumScheduleReadFragment)OnLineReadFragment.this).startCanBaby();
                            } else {
                                if(mContext.canGo360Scene) {
                                    mContext.MsgShow360Secne();
                                    isPanorama = true;
                                } else {
                                    mContext.dismissCurrentDialog();
                                }
                            }
                        }

                        Environment envi = XMLParse.getInstance().getEnvironment();
                        // The guide tip is skipped for panoramas and for model-switching mode "3".
                        // getModelSwitching must not return null, or equals throws.
                        if(!isPanorama && !envi.getModelSwitching().equals("3")) {
                            mContext.MsgShowGuideUITip();
                        }
                        if (!isPanorama) {
                            setARHeadViewVisible(true, false);
                        }

                        // The active start page message is sent last, after visibility and
                        // navigation have been set up.
                        mContext.MsgActiveStartPage();
                    }
                }
            }, LOADING_DELAY);
    }

    public void stopRecordVideo() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A hidden fragment pauses Unity and releases the camera. When shown again, it resumes
        // Unity, restarts the camera unless the read type is offline, and sets the online view's
        // enabled state.
        if (hidden) {
            // 不显示时要关闭摄像头, 显示时再打开摄像头
            mIsHiddenOrPause = true;
            mUnityPlayer.pause();

            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(mContext).Release();
            }
        } else {
            mIsHiddenOrPause = false;
            mUnityPlayer.resume();

            if (!mclCamera.isCameraWorking()) {
                if (mContext.getReadType() != MXRConstant.READ_TYPE.OFFLINE)
                mclCamera.getInstance(mContext).Start();
            }

            // After a 4D model click the share button is enabled, and the online view is disabled
            // only if that click came from offline mode.
            if(mContext.isClickModel4D()) {
                setShareViewEnabled(true);
                if (mIOnLineListener != null) {
                    if (mContext.isOffLine4DClick()){
                        mIOnLineListener.setOnLineViewEnable(false);
                    } else {
                        mIOnLineListener.setOnLineViewEnable(true);
                    }
                }
            } else {
                if(mIOnLineListener != null) {
                    mIOnLineListener.setOnLineViewEnable(true);
                }
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCameraOpenCompleted() {

    }

    @Override
    public void onCameraOpenFailed(String reason) {
        // On a failed open, the listener is detached so no more camera callbacks reach this
        // fragment. This is skipped when the fragment is not added or the read type is offline.
        if (isAdded() && mContext.getReadType() != MXRConstant.READ_TYPE.OFFLINE) {
            mclCamera.getInstance(mContext).setListener(null);
        }
    }

    /**
     * Takes the page bitmaps from the activity. The thumbnail strip is filled only if a subclass
     * has bound mPhotosLL. Entries whose page index is "-1" get no thumbnail, and the first photo
     * sets firstPhotoWidth with DEFAULT_FIRST_WIDTH as the fallback.
     */
    public void loadImages() {
        mPhotos = mContext.getPhotos();

        if(mPhotosLL == null) {
            return;
        }

        if (mPhotos != null && mPhotos.size() > 0) {

            firstPhotoWidth = ARUtil.getInstance().calcTheFirstPhotoWidth(mPhotos.get(0), DEFAULT_FIRST_WIDTH);

            for (int i = 0; i < mPhotos.size(); ++i) {
                CustomBitmap bitmapBean = mPhotos.get(i);
                if ("-1".equals(bitmapBean.getPageIndex())) {
                    continue;
                }
                mPhotosLL.addView(createImageView(bitmapBean));
            }
        }
    }

    private View createImageView(CustomBitmap bean) {

        View photoView = LayoutInflater.from(mContext).inflate(R.layout.online_photo_item, null);
        ImageView imageView = (ImageView)photoView.findViewById(R.id.iv_photo_content);
        TextView tvIndex = (TextView) photoView.findViewById(R.id.tv_photo_selected);

        // Page marks exist only for the rocket card, curriculum and hand-drawn fragments. A mark
        // shows while the page's mark has not been clicked. Page "1" never shows one for rocket
        // card and hand-drawn books.
        if(this instanceof Card4DRocketOnlineReadFragment || this instanceof CurriculumScheduleReadFragment
                || this instanceof HandDrawBookOnLineReadFragment) {
            ImageView ivMark = (ImageView) photoView.findViewById(R.id.iv_mark_bg);
            ivMark.setTag(bean.getMarkerIndex());
            if (!JSONBuild.getInstance().getMarkClickState(mContext.getGUID(), bean.getPageIndex())) {
                if ((this instanceof Card4DRocketOnlineReadFragment &&
                        !"1".equals(bean.getPageIndex()))
                        || this instanceof CurriculumScheduleReadFragment
                        || (this instanceof HandDrawBookOnLineReadFragment &&
                        !"1".equals(bean.getPageIndex())) ) {
                    ivMark.setVisibility(View.VISIBLE);
                }
            }
            ivMark.setOnClickListener(this);
        }

        tvIndex.setText(bean.getPageIndex());
        Bitmap bitmap = bean.getBitmap();
        if (bitmap != null) {
            // The bitmap is scaled to mPhotoHeight only to measure width for mPhotosHSVPerWidth.
            // Each item is laid out as firstPhotoWidth plus the divider, so all thumbnails share
            // one width.
            float scale = mPhotoHeight * 1.0f / bitmap.getHeight();
            int w = (int)(bitmap.getWidth() * scale);
            if (mPhotosHSVPerWidth == 0) {
                mPhotosHSVPerWidth = w;
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(firstPhotoWidth + mPhotoDividerWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            photoView.setLayoutParams(params);
            imageView.setImageBitmap(bitmap);
        }
        imageView.setTag(bean.getMarkerIndex());
        imageView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ResourceType")
            @Override
            public void onClick(View v) {

                if(MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }

                // The tag holds the marker index. Its position in mPhotos is found by a linear
                // search and passed on as the page position; an unknown index is ignored.
                String arrayIndex = v.getTag().toString();
                if (TextUtils.isDigitsOnly(arrayIndex)) {
                    if (mPhotos != null && mPhotos.size() > 0) {
                        int index = Integer.parseInt(arrayIndex);

                        int i = 0;
                        for (; i < mPhotos.size(); ++i) {
                            CustomBitmap p = mPhotos.get(i);
                            if (p.getMarkerIndex() == index) {
                                break;
                            }
                        }

                        if (i < mPhotos.size()) {
                            clickDefaultButton3D(i);
                        }
                    }
                }
            }
        });

        return photoView;
    }

    /**
     * Ignores a click on the already selected position. Otherwise it resets the activity state,
     * moves the highlight and tells the activity to show that page's 3D content.
     * setPageNavByMarkerIndex always returns true, so the last two steps always run.
     */
    protected void clickDefaultButton3D(int pageIndex) {
        if (mCurrentImageIndex != pageIndex) {
            mCurrentImageIndex = pageIndex;
            mContext.resetState();
            if (setPageNavByMarkerIndex(mCurrentImageIndex)) {
                if (mMultiView != null) {
                    mMultiView.setVisibility(View.GONE);
                }
                mContext.clickDefaultButton3D(mCurrentImageIndex);
            }
        }
    }

    protected boolean setPageNavByMarkerIndex(int currentItem) {
        if(mPhotosLL != null) {
            int childIndex = currentItem;
            // In landscape the strip runs right to left, so the child is counted from the end. For
            // example, with 5 photos, position 1 maps to child 3.
            if(mContext.isLandscape()) { // 处理横屏的布局逻辑，要将对应的标签从右至左排列
                childIndex = mPhotos.size() - currentItem - 1;
            }
            ViewGroup viewGroup = (ViewGroup) mPhotosLL.getChildAt(childIndex);

            // The old label is set back to the normal background and its frame line is hidden
            // before the new child is highlighted. getChildAt returns null for an out-of-range
            // index, which leaves nothing highlighted.
            if (mCurrentPhotoView != null) {
                mCurrentPhotoView.setBackgroundResource(R.drawable.current_book_text_bg);
                ViewGroup parent = (ViewGroup) mCurrentPhotoView.getParent();
                View lineView = parent.findViewById(R.id.iv_line_frame);
                lineView.setVisibility(View.GONE);
            }

            if (viewGroup != null && viewGroup.getChildCount() > 0) {
                mCurrentPhotoView = (TextView) viewGroup.findViewById(R.id.tv_photo_selected);
                mCurrentPhotoView.setBackgroundResource(R.drawable.current_book_text_bg_pressed);
                View lineView = viewGroup.findViewById(R.id.iv_line_frame);
                lineView.setVisibility(View.VISIBLE);
            }
        }

        // The activity is updated even when there is no thumbnail strip.
        mContext.setPageNavByMarkerIndex(currentItem);
        return true;
    }

    public void stopTimer() {

        if (mNavTimer != null) {
            mNavTimer.cancel();
            mNavTimer = null;
        }
    }

    public String getBookName() {
        return mContext.getBookName();
    }

    public void setIvGameState(int i) {
        if (mIvGame != null) {
            mIvGame.setVisibility(i);
        }
    }

    public void setImageIndex4Inactive() {

    }

    public void setImageIndex4Active() {

    }

    public void showResourceMenu(List<BaseAction> resources, List<BaseEvent> events, HashMap<String, String> seeTypes) {

        // Only the normal book fragment shows a resource menu; other fragments ignore the call.
        if(this instanceof NormalBookOnLineReadFragment) {
            ((NormalBookOnLineReadFragment)this).showResourceMenu(resources, events, seeTypes);
        }

    }

    public void onPerformBack() {

    }

    /**
     * Audio player controls. They are used here only by arAudioLayoutShow, which is safe to call
     * while cl_ar_audio_layout is unbound.
     */
    protected ConstraintLayout cl_ar_audio_layout;
    protected ImageView iv_audio_stop;
    protected SeekBar audio_seek_bar;
    protected TextView tv_now_time;
    protected TextView tv_all_time;
    protected LinearLayout ll_album_2;
    protected FrameLayout fl_parent;
    protected TextView iv_fuwei_2;
}
