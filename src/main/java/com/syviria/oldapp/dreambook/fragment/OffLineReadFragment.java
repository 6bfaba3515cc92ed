/*
 * Runs an offline page reader on top of its host BaseARActivity: a strip of page thumbnails, a
 * main page image in a view switcher, built-in buttons in mDefaultParentView and user-made UGC
 * buttons in mCustomParentView. Every page change (thumbnail tap, swipe, source menu, activity
 * result) updates mCurrentImageIndex, then calls setPageNav to restyle the strip and load the
 * image, then resetButtonViews to clear and re-add the buttons for that page. onAttach must run
 * first because nearly every method calls mContext, and onCreateView reads mRootView without
 * assigning it, so that view must already be set when it runs. UGC buttons live in a UgcManager
 * keyed by getAddedPageIndex(), while bookmark lists are stored as Gson JSON in SharedPreferences
 * under user ID plus book GUID plus a suffix. Moving past the second-to-last page or tapping the
 * last thumbnail opens a RecommendFragment in a child container; closeRecommendFragment brings the
 * reader back.
 */
package com.syviria.oldapp.dreambook.fragment;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.BookMarker;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.CardCourse;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.CustomMarkers;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;
import com.syviria.oldapp.dreambook.util.GucButtonAnimator;
import com.syviria.dreambook.util.MXRScreenOrientationCtrller;
import com.syviria.oldapp.dreambook.util.ReadTimeUtils;
import com.syviria.oldapp.dreambook.util.UgcManager;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.view.dialog.BookSourceMenuDialog;
import com.syviria.oldapp.dreambook.view.dialog.CommentInputDialog;
import com.syviria.oldapp.dreambook.view.dialog.URLInputDialog;
import com.syviria.oldapp.dreambook.view.widget.CommentContentView;
import com.syviria.oldapp.dreambook.view.widget.CustomViewSwitcher;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;
import com.yanzhenjie.permission.PermissionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ViewSwitcher;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.collection.MXRDataCollect;
import com.syviria.common.utils.DensityUtil;
import com.syviria.dreambook.constant.MXRConstant.ACTION_TYPE;
import com.syviria.dreambook.constant.MXRConstant.EDIT_TYPE;
import com.syviria.dreambook.model.CustomMarker;
import com.syviria.dreambook.model.IntegerPair;
import com.syviria.dreambook.model.Vector2D;
import com.syviria.dreambook.model.Vector3D;
import com.syviria.oldapp.dreambook.activity.FlashCardsActivity;
import com.syviria.oldapp.dreambook.activity.LoadingActivity;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.activity.SuggestionActivity;
import com.syviria.oldapp.dreambook.activity.TestTipActivity;
import com.syviria.oldapp.dreambook.listen.AppRunningStatusCallbacks;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.ReadBookLogBean;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BitmapFillet;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.knowledgetree.UnlockTestUtil;
import com.yanzhenjie.permission.AndPermission;
import io.codetail.animation.ViewAnimationUtils;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;
import me.nereo.multi_image_selector.MultiImageSelector;
/**
 * 阅读页fragment
 *
 */
public abstract class OffLineReadFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener,
        MXRScreenOrientationCtrller.IScreenOrientationListener, ZoomableViewGroup.ZoomCallable, IAudioListener, SeekBar.OnSeekBarChangeListener,
        RecommendFragment.IRecommendFragment {

    /**
     * Host activity, cast in onAttach; almost every method reads or calls it, so it must be set
     * before onCreate and onCreateView run.
     */
    protected BaseARActivity mContext = null;
    /**
     * Built in initView with a CustomGestureListener and handed to the zoomable group, so taps and
     * flings over the page reach that listener; getGestureDetector creates one lazily if it is
     * still null.
     */
    private GestureDetector mGestureDetector = null;
    /**
     * index of default photos
     */
    protected List<CustomBitmap> mPhotos = null;
    /**
     * index of add photos
     */
    protected List<CustomBitmap> mAddPhotos = null;
    /**
     * One BookMarker per base page, read by marker index in createImageView; loaded in onCreate
     * from the key user ID + GUID + "bookMarker", and filled with empty entries in onCreateView
     * when nothing was stored.
     */
    protected List<BookMarker> bookMarkerList = null;
    /**
     * Bookmarks for added pages, matched by extStr1 against the "page-num" index string rather
     * than by position.
     */
    protected List<BookMarker> addBookMarkerList = null;
    /**
     * Pixel size of the source page image, used to fit the page into the content view. It starts
     * as the DIY cover size or the size from XMLParse, falls back to 400x400, and is replaced by
     * the decoded bounds of each page in setImageSwitch.
     */
    private Size mMarkerSize = null;
    /**
     * EDIT while the UGC tool menu is open, UN_EDIT otherwise; clickOpenCloseUGCButton flips it
     * and setViewState animates the matching UI.
     */
    protected MXRConstant.EDIT_TYPE mEditType = MXRConstant.EDIT_TYPE.UN_EDIT;
    /**
     * Raw screen coordinates of the previous touch event, so each ACTION_MOVE moves a button by
     * the distance since the last event.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    /**
     * Raw coordinates of ACTION_DOWN, kept unchanged during the drag so ACTION_UP can compare the
     * total travel with mDeltaOffset to tell a tap from a drag.
     */
    private int mTempLastX = 0;
    private int mTempLastY = 0;
    /**
     * On-screen area that the fitted page image covers, computed by resetDragSize; buttons are
     * clamped to it and their stored positions are normalized against it. release sets it back to
     * null.
     */
    protected Size mMaxDragSize = null;

    protected HorizontalScrollView mPhotosHSV = null;
    protected LinearLayout mPhotosLL = null;
    protected FrameLayout mDefaultParentView = null;
    protected FrameLayout mCustomParentView = null;

    /**
     * Switcher showing the current page image; its touch listener is this fragment, which only
     * flags mIsMarkerClick for it.
     */
    protected CustomViewSwitcher mContentView = null;
    /**
     * Label of the highlighted thumbnail. Highlighting widens the thumbnail frame by twice the 2dp
     * padding and unhighlighting narrows it by the same amount, so each highlight must be undone
     * exactly once or the widths drift.
     */
    protected TextView mCurrentPhotoView = null;
    protected FrameLayout mCurrentThumbnailView = null;

    protected View mRubbishView = null;
    protected View mRootView = null;

    /**
     * Action type of the newest UGC button; reset to UN_KNOW when the UGC menu opens, when the
     * last child is deleted, and when a result arrives without resultCode 1.
     */
    protected MXRConstant.ACTION_TYPE mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;

    /**
     * Side length in pixels of a button view, from model_3d_normal; drag clamping and position
     * normalization both use it.
     */
    private int mDefaultButtonSize = 0;
    /**
     * 0#之后的marker flag
     */
    protected boolean mDefaultFlag = true;
    /**
     * 自定义marker flag
     */
    protected boolean mCustomFlag = true;
    /**
     * 列表marker flag
     */
    protected boolean mSourceFlag = true;
    /**
     * Read-through button; mIsReadThroughEnabled, not the view's visibility, decides whether a
     * click starts it.
     */
    protected View mReadThroughView = null;
    private int mPhotoHeight = 0;
    /**
     * Width in pixels of one thumbnail cell, used to scroll the strip to index * width; release
     * resets it to 0, and smoothScrollToCenter then scrolls to the start rather than dividing by
     * zero.
     */
    protected int mPhotosHSVPerWidth = 0;
    /**
     * Position of the current page; page changes move it first and undo the change if setPageNav
     * fails, and calReadTimeCallback treats -1 as no page.
     */
    protected int mCurrentImageIndex = 0;

    /**
     * Set by onTouch when a touch lands on the page image, so the next confirmed single tap
     * toggles the header and footer instead of only stopping the button wobble.
     */
    private boolean mIsMarkerClick = false;
    /**
     * True once a button drag has actually moved; onTouch then consumes events and onLongClick
     * ignores the long press.
     */
    private boolean mIsCustomViewMoving = false;
    /**
     * Whether the touched button may be dragged, as reported by mGucButtonAnimator.canMove at
     * touch down or long press.
     */
    private boolean mCanCustomViewMove = false;
    /**
     * True from the start of a page-flip animation until buttons are re-added; onTouch and onFling
     * ignore input while it is set.
     */
    protected boolean mIsContentMoving = false;
    /**
     * Set by onLongClick; an ACTION_UP that barely moved then opens the re-edit/delete dialog and
     * clears it.
     */
    private boolean mIsLongClickPerformed = false;

    private ZoomableViewGroup mZoomableViewGroup;

    /**
     * Slot used by getProperVector3D to pick a preset spot for a new UGC button; any value at or
     * above MAX_UGC_COUNT gives the page center.
     */
    private int mCurrentUGCIndex = 0;
    private int MAX_UGC_COUNT = 7;
    private int mRubbishViewWidth = 0;

    private View mHeadView = null;
    private View mOperationView = null;

    /**
     * Audio buttons of the current page kept in position order (z first, then x) for playback
     * order; setPageNav clears it, and a non-empty list makes haveAudio true.
     */
    protected List<OrderView> mOrderViews = null;

    protected TextView mShareBalloonView = null;
    protected TextView mAddOpenCloseBalloonView = null;
    /**
     * Tip texts from ARUtil: index 0 goes to the share balloon, 1 to the open/close balloon, 2 to
     * the feedback balloon.
     */
    protected List<String> mBalloonData = null;
    /**
     * 气泡用Timer
     */
    private Timer mBalloonTimer = null;
    /**
     * 气泡显示时间(ms)
     */
    private final int BALLOON_DURATION = 5 * 1000;

    // screen orientation
    private int mPortrait = 0;
    /**
     * Rotation angles in degrees applied to button views; reverse portrait is switched between 180
     * and -180 in onScreenOrientationListener depending on which landscape side it comes from.
     */
    private int mReversePortrait = 180;
    private int mLandScapeRight = -90;
    private int mLandScapeLeft = 90;
    /**
     * Rotation currently applied to button views; addView rotates new buttons to it when it is not
     * the portrait angle.
     */
    protected int mAngle = 0;

    // share view button
    protected View mShareView = null;

    /**
     * Source-list button; its background shows the selected icon while the source menu dialog is
     * open, and the listener below restores the plain icon.
     */
    protected View mIvSourceList = null;

    protected View mExploreView = null;

    protected TextView mBookNameView = null;
    protected ImageView mArrawView = null;

    protected View mFeedbackView = null;
    protected TextView mFeedbackBalloonView = null;

    private int mCoinNumWidth = 0;
    private int mCoinNumHeight = 0;
    /**
     * Path of a replacement image for the current page; setImageSwitch overlays a rounded copy of
     * it when set, and setPageNav clears it through setChangeMarkerURL() on every page change.
     */
    protected String mChangeMarkerURL = null;
    protected Marker mCurrentMarker = null;
    /**
     * Added-page configuration read from mConfigJson for NormalBookOffLineReadFragment; loadImages
     * turns each of its page markers into an extra thumbnail.
     */
    protected CustomMarkers mCustomMarkers = null;

    protected String mCustomMarkerPath = null;

    protected String mConfigJson = null;

    /**
     * Separator inside added-page indices such as "5-2" (base page 5, added page 2); getPair
     * splits on it.
     */
    protected final String STRIP_STR = "-";

    /**
     * For card books, the first numeric page index seen while building the strip; later passes
     * leave it unchanged once it is non-zero.
     */
    protected int mDeltaMarkerIndex = 0;

    protected int mLockMarkerIndex = -1;

    /**
     * -1 when no card page is open; while set, the next page change starts a read record without
     * stopping the previous one, then resets this back to -1.
     */
    public int mCurrentCardIndex = -1;

    protected final float mRoundPx = 15f;
    protected View mOfflineFooterParentView = null;
    protected View mOfflineFooterView = null;

    protected View mAddComment = null;
    protected View mAddPageView = null;
    protected View mAddPageButton = null;
    private View mAddRecordView = null;
    private View mAddLinkView = null;
    private View mAddFaceRecordView = null;
    private View mAddPictureView = null;
    private View mAddVideoView = null;
    private LinearLayout mTooltipParent = null;
    private LinearLayout mTooltipParent2 = null;
    private View mOpenCloseView = null;
    protected View mCloseTooltipParentView = null;
    protected int mScreenHeight = 0;
    private View mUGCRubbishParentView = null;

    private final int DURATION_TIME = 600;
    private final int CIRCLE_VALUE = 360;
    protected UgcManager mUgcManager;
    /**
     * Pixel tolerance for taps: an ACTION_UP within this distance of its ACTION_DOWN on both axes
     * counts as a tap, not a drag.
     */
    private int mDeltaOffset = 3;
    public GucButtonAnimator mGucButtonAnimator;
    /**
     * Last page reported to MXRDataCollect; -1 means nothing was reported yet, so the next page
     * starts a record without stopping one.
     */
    public int mLastPageIndex = -1;
    protected View mDeleteAddedPage = null;
    /**
     * Buttons added since the last custom addView; when non-empty, addView swaps the previous
     * newest button's icon from its "new" drawable to the normal one, then empties the list.
     */
    private List<Button3D> mNewUgcButtons = new ArrayList<>();
    private CardCourse mCardCourse;
    ArrayList<CardCourse> mCardCourses;

    /**
     * Whether continuous reading has audio to play; setPageNav clears it, and built-in audio
     * buttons, setContinue*IsEnabled and closing the recommend view set it again.
     */
    protected boolean mContinueReadEnabled = false;
    protected boolean mIsReadThroughEnabled;
    protected HashMap<String, BaseEvent> mEvents = null;
    private ImageView mContinueReadView;
    private ImageView mContinueRead1View;
    private ImageView mReplaceView;
    private ImageView mMarkerChangeView;
    BookSourceMenuDialog sourceMenuDialog = null;
    /**
     * Cleared at the start of changePage and set only when it finishes a page change; the source
     * menu click stops early unless it is set.
     */
    private boolean mTestFlag = false;
    /**
     * Permissions requested before UGC audio recording; FACE_PERMISSION adds the camera.
     */
    public String[] RECORD_PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };
    public String[] FACE_PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };
    private View mUgcBgView;
    /**
     * True for DIYBookOffLineReadFragment; such books skip read-time logging and data collection
     * in setPageNav and startCountNormal.
     */
    private boolean isDiyBook;
    private static final int LOADING_DURATION = 100;

    public static final int REQUEST_CODE_OPEN_RECOMMEND = 101;
    /**
     * Scroll position and book list of the recommend page, passed into every new RecommendFragment
     * and updated by resetRecommendList or a REQUEST_CODE_OPEN_RECOMMEND result, so the list comes
     * back where the user left it.
     */
    private int recommendCurrentPos = 0;
    private TextView tvSpeed;
    private TextView tvTimeStart;
    private TextView tvTimeTotal;
    /**
     * Player whose progress the seek bar shows and controls; onStopTrackingTouch seeks it.
     */
    private ExoMediaPlayer currentMediaPlay;
    private View mSeekLayout;
    private SeekBar seekBar;
    private List<StoreBook> recommendBookList = null;
    /**
     * Container for the recommend page; visible means the recommend view is showing, which
     * changePage checks before treating a tap as a tap on the current page.
     */
    protected FrameLayout frameLayout;
    protected LinearLayout ll_explore;
    protected LinearLayout ll_read_through;
    private CommentContentView mCommentContentView;
    private ReadTimeUtils mReadTimeUtils;
    private CommentInputDialog commentInputDialog;
    private URLInputDialog urlInputDialog;
    /**
     * Private preferences file "bookMarker" holding both bookmark lists.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Handles source-menu picks: closes the dialog, jumps to the chosen page, then restores the
     * reader header and hands the action to the activity, with several early exits in between.
     */
    BookSourceMenuDialog.SourceClickListener sourceClickListener = new BookSourceMenuDialog.SourceClickListener() {
        @Override
        public void onItemClick(BaseAction action) {
            // 目录条目点击
            DataStatistics.getInstance(mContext).BookReadingResourceMenuTeleport();
            if (sourceMenuDialog != null) {
                sourceMenuDialog.dialogDismiss();
                mIvSourceList.setBackgroundResource(R.drawable.icon_markerpage_sourcelist);
            }
            // The action's page index is numeric, so s is its decimal text: a non-negative value
            // takes the digits branch, and only a negative one contains STRIP_STR.
            String s = action.getPageIndex() + "";

            if (TextUtils.isEmpty(s)) {
                return;
            }
            if (TextUtils.isDigitsOnly(s)) {
                if (mPhotos != null && mPhotos.size() > 0) {
                    for (int i = 0; i < mPhotos.size(); i++) {
                        // Compares against each thumbnail's page index string; each match calls
                        // changePage with that photo's marker index.
                        if (s.equals(mPhotos.get(i).getPageIndex())) {
                            changePage(mPhotos.get(i).getMarkerIndex());
                        }
                    }
                }
            } else if (s.contains(STRIP_STR)) {
                Pair pair = getPair(s);
                clickAddPageImage(pair);
            }
            // If the activity reports that it stopped continuous reading, nothing else happens for
            // this pick.
            if (mContext.stopContinueReadIfNeeded()) {
                return;
            }
            // Picks at or past the page just before the locked page stop here; with a locked page
            // index 5, picking 4 or higher returns.
            if (mContext.getLockedPageIndex() != -1) {
                if (Integer.parseInt(s) >= mContext.getLockedPageIndex() - 1) {
                    return;
                }
            }
            // Continues only when changePage actually completed a page change.
            if (!mTestFlag) {
                return;
            }
            // Scrolls the strip so the chosen page sits at the left edge; with 120 px cells, page
            // index 3 scrolls to x = 360.
            mPhotosHSV.scrollTo(mPhotosHSVPerWidth * action.getPageIndex(), 0);
            setTitleBookMarkerIcon(s);
            // 关闭toast
            if (frameLayout != null) {
                frameLayout.setVisibility(View.GONE);
            }
            mOpenCloseView.setVisibility(View.VISIBLE);
            mOperationView.setVisibility(View.VISIBLE);
            mBookNameView.setText(mContext.getBookName());
            mContinueReadEnabled = true;
            mIsReadThroughEnabled = true;
            mIvSourceList.setTag(action);
            // The action is tagged onto the source-list view before the activity runs it with that
            // view.
            mContext.dialogclickDefaultButton3D(action, mIvSourceList);
        }

        @Override
        public void dialogClick() {
            if (sourceMenuDialog != null) {
                sourceMenuDialog.dialogDismiss();
                mIvSourceList.setBackgroundResource(R.drawable.icon_markerpage_sourcelist);
            }
        }
    };

    /**
     * Casts the host; a host that is not a BaseARActivity throws ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (BaseARActivity) activity;
    }

    /**
     * Reads dimensions, opens the bookmark preferences and loads both bookmark lists (null when
     * none are stored); the source menu dialog is built on the UI thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCoinNumWidth = getResources().getDimensionPixelSize(R.dimen.login_register_8);
        mCoinNumHeight = getResources().getDimensionPixelSize(R.dimen.login_register_14);
        mPhotoHeight = (int) mContext.getResources().getDimension(R.dimen.login_register_48);
        mRubbishViewWidth = (int) mContext.getResources().getDimension(R.dimen.btn_rubbish_width);
        mDeltaOffset = (int) mContext.getResources().getDimension(R.dimen.login_register_3);
        sharedPreferences = mContext.getSharedPreferences("bookMarker", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // getBookMarkerList adds the user ID in front, so the full key is user ID + GUID +
        // "bookMarker".
        bookMarkerList = getBookMarkerList(mContext.getGUID() + "bookMarker");
        addBookMarkerList = getBookMarkerList(mContext.getGUID() + "addBookMarker");
        mEvents = XMLParse.getInstance().getEvents();
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The dialog takes 1 for portrait and 0 for landscape.
                int isPortrait = mContext.isLandscape() ? 0 : 1;

                sourceMenuDialog = new BookSourceMenuDialog(mContext,
                        isPortrait, XMLParse.getInstance().getSourceActions());
            }
        });
    }


    /**
     * Fallback size in pixels for the first thumbnail, passed to ARUtil when the strip is built.
     */
    private static final int DEFAULT_FIRST_WIDTH = 140;
    private static final int DEFAULT_FIRST_HEIGHT = 160;
    /**
     * Request codes for the test screen and the login screen; onActivityResult moves to the next
     * course for the first and opens the test screen for the second.
     */
    private static final int KNOWLEDGE_REQUEST = 102;
    private static final int LOGIN = 4;
    /**
     * Child fragment last shown in the recommend container; it is hidden before another one is
     * added or shown.
     */
    private Fragment currentFragment;
    /**
     * True while the user drags the seek bar, so player progress does not move the thumb under
     * their finger.
     */
    private boolean progressIsFling;
    /**
     * True when the playing clip has an end time, meaning player positions are offset by
     * lastStartTimeSeconds and must be shifted for the seek bar.
     */
    private static boolean isSingleMediaSource;
    float lastStartTimeSeconds;
    /**
     * Counts built-in buttons placed in the current addCustomViews pass, so only the first gets
     * the hint animation.
     */
    private int animButton;
    /**
     * Time of the last accepted click, shared by onClick and UGC button clicks to drop clicks
     * within 300 ms of each other.
     */
    long mClickTime;
    /**
     * Whether the user has picked a playback speed; setSpeed shows the default label until then.
     */
    boolean isClick;

    /**
     * Parsed form of an added-page index: "5-2" gives mPageIndex 5 and mAddedPageIndex 2.
     */
    protected class Pair {
        /**
         * index in mPhotos
         */
        protected int mPageIndex = 0;
        /**
         * index in add photos, only for add page
         */
        protected int mAddedPageIndex = 0;
    }

    /**
     * Couples an audio-bearing button with its view so mOrderViews can order playback by button
     * position.
     */
    protected class OrderView {
        protected Button3D mButton3D;
        protected ImageView mImageView;

        public OrderView(Button3D button3D, ImageView imageView) {
            this.mButton3D = button3D;
            this.mImageView = imageView;

        }
    }

    /**
     * Size of the first thumbnail, recomputed from the first photo each time the strip is built.
     */
    private static int firstPhotoWidth = DEFAULT_FIRST_WIDTH;
    private static int firstPhotoHeight = DEFAULT_FIRST_HEIGHT;
    private final static String TAG = "OffLineReadFragment";


    /**
     * Request codes passed to AndPermission; mPermissionListener uses them to decide which
     * recorder to open.
     */
    private static final int REQUEST_CODE_PERMISSION_FACE = 1100;
    private static final int REQUEST_CODE_PERMISSION_RECORD = 1200;

    //从offlineReadFragment开始录制
    private PermissionListener mPermissionListener = new PermissionListener() {
        // Opens the face recorder or the audio recorder once the matching permissions are granted.
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_RECORD) {
                addUgcRecord();
            } else if (requestCode == REQUEST_CODE_PERMISSION_FACE) {
                addUgcFaceRecord();
            }
        }

        // A denial does nothing, so the UGC menu stays as it was.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {

        }
    };

    // from OffLineReadFragment.10.java


    public abstract void addPage(final String pageIndex);

    // from OffLineReadFragment.7.java

	
	protected void changePage(int index) {
		// Cleared first so callers reading mTestFlag see failure unless the page change below
		// completes.
		mTestFlag = false;

		// Flash cards pass a marker index; map it to the photo position
		if (mContext instanceof FlashCardsActivity) {
			// If no photo carries that marker index, index keeps its marker value and is used as a
			// position as is.
			for (int i = 0; i < mPhotos.size(); i++) {
				if (mPhotos.get(i).getMarkerIndex() == index) {
					index = i;
					break;
				}
			}
		}

		// Indices past the end are ignored; negative values are not checked here.
		if (index >= mPhotos.size()) {
			return;
		}

		// A tap on the current page while the recommend view is not showing reopens its base page
		// (added index 0) and restarts read counting instead of reloading.
		if (mCurrentImageIndex == index && (frameLayout == null || frameLayout.getVisibility() != View.VISIBLE)) {// 单击当前页
			Pair pair = new Pair();
			pair.mPageIndex = getMarkerPageIndexByMarkerIndex();
			pair.mAddedPageIndex = 0;
			this.clickAddPageImage(pair);
			startCountNormal();
			mTestFlag = true;
			return;
		}

		// Switch animations are removed so a jump through the strip replaces the image at once
		// instead of sliding.
		mContext.resetState();
		mContext.stopContinueReadIfNeeded();
		mContentView.setInAnimation(null);
		mContentView.setOutAnimation(null);
		// Kept so the old position can be restored if setPageNav reports failure.
		int oldIndex = mCurrentImageIndex;
		mCurrentImageIndex = index;
		// Empty in this class; subclasses can override it to drop the previous page's added-page
		// marker.
		removeCurrentCustomMarker();

		// setPageNav in this class returns true on every path, so the rollback only matters for an
		// override that can return false.
		if (setPageNav()) {
			setCurrentCustomMarker(mCurrentImageIndex);
			resetButtonViews();
			mTestFlag = true;
		} else { // 无此页
			mCurrentImageIndex = oldIndex;
		}

	}

    // from OffLineReadFragment.3.java


    protected void clickOpenCloseUGCButton() {
        // Opening or closing the menu hides any visible tip balloons.
        setBalloonViewVisible();

        // Opening the menu also logs the UGC press and clears mCustomCapture.
        switch (mEditType) {
            case EDIT:
                mEditType = MXRConstant.EDIT_TYPE.UN_EDIT;
                break;
            case UN_EDIT:
                DataStatistics.getInstance(mContext).pressUGC();
                mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;
                mEditType = MXRConstant.EDIT_TYPE.EDIT;
                break;
        }
        setViewState();
    }

    // from OffLineReadFragment.4.java


    protected void closeUGCButton() {
        // Only acts while the menu is open, so calling it again after the menu closed does
        // nothing.
        if (mEditType == MXRConstant.EDIT_TYPE.EDIT) {
            clickOpenCloseUGCButton();
        }
    }

    // from OffLineReadFragment.6.java


    // 创建底部缩略图
    protected View createImageView(CustomBitmap customBitmap) {
        // Inflated without a parent, so photoView gets its layout params only when
        // mPhotosLL.addView adds it.
        View photoView = LayoutInflater.from(mContext).inflate(R.layout.offline_photo_item, null);
        // 内容图片
        ImageView imageView = (ImageView) photoView.findViewById(R.id.iv_photo_content);
        // 页码
        final TextView textView = (TextView) photoView.findViewById(R.id.tv_photo_selected);
        ImageView mAHBookMarker = (ImageView) photoView.findViewById(R.id.ah_book_marker);
        final FrameLayout fl_photo = (FrameLayout) photoView.findViewById(R.id.fl_photo);
        // Only card books set a card page index, so only they show a label here at build time;
        // setPageIndex relabels DIY strips later.
        if (customBitmap.getCardPageIndex() != null) {
            textView.setText(customBitmap.getCardPageIndex());
            textView.setVisibility(View.VISIBLE);
        }
        Bitmap bitmap = customBitmap.getBitmap();
        // Page index "-1" marks the recommend entry: it gets a fixed rounded icon (landscape or
        // portrait variant) and a click that opens the recommend view.
        if ("-1".equals(customBitmap.getPageIndex())) {
            LayoutParams linearLayoutParams;
            if (mContext.isLandscape()) {

                imageView.setScaleType(ScaleType.FIT_XY);

                // 40dp wide, or 84dp when isOrientation; at density 3 that is 120 px or 252 px.
                int photoAH = DensityUtil.dip2px(mContext, 40);
                if (mContext.isOrientation()) {
                    photoAH = DensityUtil.dip2px(mContext, 84);
                }
                linearLayoutParams = (LayoutParams) fl_photo.getLayoutParams();
                if (linearLayoutParams != null) {
                    linearLayoutParams.width = photoAH;
                    fl_photo.setLayoutParams(linearLayoutParams);
                }
                Bitmap tempBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.read_recommend_icon_heng);
                Bitmap roundBitmap = BitmapFillet.fillet(tempBitmap,
                                DensityUtil.dip2px(mContext, 2), 10);
                imageView.setImageBitmap(roundBitmap);
            } else {
                imageView.setScaleType(ScaleType.FIT_XY);

                int photoAH = DensityUtil.dip2px(mContext, 40);
                if (mContext.isOrientation()) {
                    photoAH = DensityUtil.dip2px(mContext, 84);
                }
                linearLayoutParams = (LayoutParams) fl_photo.getLayoutParams();
                if (linearLayoutParams != null) {
                    linearLayoutParams.width = photoAH;
                    fl_photo.setLayoutParams(linearLayoutParams);
                }

                Bitmap tempBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.read_recommend_icon);
                Bitmap roundBitmap = BitmapFillet.fillet(tempBitmap,
                                DensityUtil.dip2px(mContext, 2), 10);
                imageView.setImageBitmap(roundBitmap);
            }
            // The recommend entry is tagged with its marker index like a base page.
            imageView.setTag(customBitmap.getMarkerIndex());
            photoView.setTag(customBitmap.getMarkerIndex());
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewGroup ll = null;
                    // The recommend entry is the last child; it is highlighted only when the strip
                    // holds at least as many children as mPhotos has entries.
                    if (mPhotos.size() - 1 < mPhotosLL.getChildCount()) {
                        ll = (ViewGroup) mPhotosLL
                                        .getChildAt(mPhotosLL.getChildCount() - 1);
                    }
                    if (mCurrentPhotoView != null) {
                        mCurrentPhotoView
                                        .setTextColor(getResources().getColor(R.color.gray_color_666666));
                    }
                    // Undoes the previous highlight: the frame narrows by 2 * 2dp and loses side
                    // padding.
                    if (mCurrentThumbnailView != null) {
                        mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
                        LayoutParams linearLayoutParams
                                        = (LayoutParams) mCurrentThumbnailView.getLayoutParams();
                        int padding = DensityUtil.dip2px(mContext, 2);
                        linearLayoutParams.width = linearLayoutParams.width - padding * 2;
                        mCurrentThumbnailView.setLayoutParams(linearLayoutParams);
                        mCurrentThumbnailView.setPadding(0, padding, 0, padding);
                    }

                    // Highlights the recommend entry: at density 2 a 80 px frame grows to 88 px
                    // with a 4 px padding on all sides and a border drawable.
                    if (ll != null && ll.getChildCount() > 0) {
                        mCurrentPhotoView = (TextView) ll.findViewById(R.id.tv_photo_selected);
                        mCurrentPhotoView.setTextColor(getResources().getColor(R.color.white));
                        mCurrentThumbnailView = (FrameLayout) ll.findViewById(R.id.fl_photo);
                        LayoutParams linearLayoutParams
                                        = (LayoutParams) mCurrentThumbnailView.getLayoutParams();
                        int padding = DensityUtil.dip2px(mContext, 2);
                        linearLayoutParams.width = linearLayoutParams.width + padding * 2;
                        mCurrentThumbnailView.setLayoutParams(linearLayoutParams);
                        mCurrentThumbnailView.setPadding(padding, padding, padding, padding);
                        mCurrentThumbnailView
                                        .setBackground(getResources().getDrawable(R.drawable.book_thumb_bg));
                    }

                    // Orientation flag is 1 for portrait and 0 for landscape; a new fragment is
                    // built on each tap with the saved list position and book list.
                    RecommendFragment recommendFragment = RecommendFragment
                                    .newInstance(!mContext.isLandscape() ? 1 : 0,
                                                    mContext.getGUID(), mContext.getQaId(),
                                                    mContext.getBookComment(),
                                    mContext.getUserStarNum(), recommendCurrentPos,
                                                    recommendBookList);
                    recommendFragment.setiRecommendFragmnet(OffLineReadFragment.this);
                    try {
                        // The reader UI switches into recommend mode: UGC and operation rows are
                        // hidden, the title changes and continuous and read-through reading are
                        // turned off.
                        frameLayout.setVisibility(View.VISIBLE);
                        mOpenCloseView.setVisibility(View.GONE);
                        mOperationView.setVisibility(View.GONE);
                        mBookNameView.setText("相关推荐");
                        mContinueReadEnabled = false;
                        mIsReadThroughEnabled = false;


                        FragmentTransaction fragmentTransaction =
                                        getChildFragmentManager().beginTransaction();
                        if (!recommendFragment.isAdded()) {

                            // The previous recommend fragment is hidden, not removed, before the
                            // new one is added.
                            if (currentFragment != null) {
                                fragmentTransaction.hide(currentFragment);
                            }
                            fragmentTransaction.add(R.id.fl_recommend_container, recommendFragment).commit();
                        } else {
                            if (currentFragment != null) {
                                fragmentTransaction.hide(currentFragment);
                            }
                            fragmentTransaction.show(recommendFragment).commit();
                        }
                        currentFragment = recommendFragment;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The page label is hidden for the recommend entry.
            textView.setVisibility(View.INVISIBLE);


        }
        // A thumbnail without a bitmap (such as the recommend entry) returns here and keeps the
        // listener set above; anything past this point gets the page listener below instead.
        if (bitmap == null) {
            return photoView;
        }
        // DIY thumbnails are center-cropped; other books derive a cell width from the bitmap's
        // aspect ratio at height mPhotoHeight.
        if (mContext.isDiyBook()) {
            mPhotosHSVPerWidth = mPhotoHeight * 5 / 7;
            imageView.setScaleType(ScaleType.CENTER_CROP);
        } else {
            float scale = (float) mPhotoHeight / bitmap.getHeight();
            int height = (int) (bitmap.getWidth() * scale);
            if (mPhotosHSVPerWidth == 0) {
                mPhotosHSVPerWidth = height;
            }

        }

        // Cell width is fixed at 40dp (84dp when isOrientation) and becomes the strip's per-item
        // scroll width, replacing whatever was set above.
        int photoW = DensityUtil.dip2px(mContext, 40);
        if (mContext.isOrientation()) {
            photoW = DensityUtil.dip2px(mContext, 84);
        }
        mPhotosHSVPerWidth = photoW;
        CustomBitmap fristBitmap = mPhotos.get(0);
        // The first photo gets rounded corners; it is matched by marker index and page index.
        if (fristBitmap != null && fristBitmap.getMarkerIndex() == customBitmap.getMarkerIndex()
                        && fristBitmap.getPageIndex() == customBitmap.getPageIndex()) {

            Bitmap roundBitmap = BitmapFillet.fillet(bitmap,
                            DensityUtil.dip2px(mContext, 2), 5);
            imageView.setImageBitmap(roundBitmap);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        // Thumbnails share the fixed height from login_register_48.
        imageView.getLayoutParams().height = mPhotoHeight;

        LayoutParams linearLayoutParams = (LayoutParams) fl_photo.getLayoutParams();
        if (linearLayoutParams != null) {
            linearLayoutParams.width = photoW;
            fl_photo.setLayoutParams(linearLayoutParams);
        }

        // A non-numeric page index means an added page ("5-2"); its tag is that string, and its
        // bookmark is found in addBookMarkerList by extStr1, first match only.
        if (!TextUtils.isDigitsOnly(customBitmap.getPageIndex())) {
            imageView.setTag(customBitmap.getPageIndex());
            photoView.setTag(customBitmap.getPageIndex());
            if (addBookMarkerList != null) {
                for (BookMarker bookMarker : addBookMarkerList) {
                    if (bookMarker.getExtStr1().equals(customBitmap.getPageIndex())) {
                        // extInt1 == 1 shows the bookmark badge; any other value hides it.
                        if (bookMarker.getExtInt1() == 1) {
                            mAHBookMarker.setVisibility(View.VISIBLE);
                        } else {
                            mAHBookMarker.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }

        } else {
            // Base pages are tagged with their marker index and look up the bookmark at that
            // index; an index past the list hides the badge.
            imageView.setTag(customBitmap.getMarkerIndex());
            photoView.setTag(customBitmap.getMarkerIndex());

            if (bookMarkerList != null && bookMarkerList.size() > customBitmap.getMarkerIndex()) {
                if (bookMarkerList.get(customBitmap.getMarkerIndex()).getExtInt1() == 1) {
                    mAHBookMarker.setVisibility(View.VISIBLE);
                } else {
                    mAHBookMarker.setVisibility(View.GONE);
                }
            } else {
                mAHBookMarker.setVisibility(View.GONE);
            }
        }

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is either an Integer marker index or a "page-num" string; toString
                // covers both.
                String pageIndexTag = v.getTag().toString();
                if (TextUtils.isEmpty(pageIndexTag)) {
                    return;
                }
                // Digits select a base page through changePage; a "-" string goes to
                // clickAddPageImage with the parsed Pair, which is null for malformed strings.
                if (TextUtils.isDigitsOnly(pageIndexTag)) {
                    if (mPhotos != null && mPhotos.size() > 0) {
                        int index = Integer.parseInt(pageIndexTag);
                        changePage(index);
                    }
                } else if (pageIndexTag.contains("-")) {
                    Pair pair = getPair(pageIndexTag);
                    clickAddPageImage(pair);
                }
                setTitleBookMarkerIcon(pageIndexTag);
                // Any thumbnail tap closes the recommend view and restores the normal header and
                // reading flags.
                if (frameLayout != null) {
                    frameLayout.setVisibility(View.GONE);
                }
                mOpenCloseView.setVisibility(View.VISIBLE);
                mOperationView.setVisibility(View.VISIBLE);
                mBookNameView.setText(mContext.getBookName());
                mContinueReadEnabled = true;
                mIsReadThroughEnabled = true;
            }
        });
        // The label keeps its CustomBitmap so setPageIndex can renumber the strip later.
        textView.setTag(customBitmap);
        return photoView;
    }

    // from OffLineReadFragment.5.java


	protected String getAddedPageIndex() {
		// UGC storage, UGC statistics and the bookmark icon all key on this string, the current
		// page's marker page index.
		return String.valueOf(getMarkerPageIndexByMarkerIndex());
	}

    // from OffLineReadFragment.10.java

    @Override
    public void getCurrentMediaPlayer(ExoMediaPlayer mediaPlayer, float startTimeSeconds, float endTimeSeconds) {
        // Called by the activity when a clip starts; the seek bar range comes from the player's
        // duration unless the clip has an end time.
        this.currentMediaPlay = mediaPlayer;
        lastStartTimeSeconds = startTimeSeconds;
        int duration = (int) mediaPlayer.getDuration();
        Log.i("onPlayStateChanged", "duration = " + duration);
        //有结束时间时自己计算时长
        if (endTimeSeconds > 0) {
            // With an end time, the clip length is computed in ms: start 2.5 s and end 10 s give
            // 7500 ms, and positions are then offset by the start.
            duration = (int) ((endTimeSeconds - startTimeSeconds) * 1000);
            isSingleMediaSource = true;
        } else {
            isSingleMediaSource = false;
        }
        Log.d("onPlayStateChanged", "offline-=-> getCurrentMediaPlayer--duration =" + duration);
        // A zero or negative duration leaves the seek bar range unchanged.
        if (duration > 0) {
            seekBar.setMax(duration);
            refreshTV(tvTimeTotal, DateUtil.calculate(duration));
        }
    }

    // from OffLineReadFragment.5.java


	public int getMarkerPageIndexByMarkerIndex(int index){
		// Maps a strip position to a page index through the activity.
		return mContext.getMarkerPageIndexByMarkerIndex(index);
	}

    // from OffLineReadFragment.5.java

	public int getMarkerPageIndexByMarkerIndex(){
		// Same mapping for the current position; getAddedPageIndex builds its key from it.
		return  mContext.getMarkerPageIndexByMarkerIndex(mCurrentImageIndex);
	}

    // from OffLineReadFragment.8.java


	protected int getRealImageIndex() {
		// Strip lookups and centering go through this, so subclasses can map positions
		// differently.
		return mCurrentImageIndex;
	}

    // from OffLineReadFragment.3.java


    private void initView(View root) {
        // Binds all views and listeners once per view creation; mRootView must already hold the
        // inflated layout.
        frameLayout = (FrameLayout) root.findViewById(R.id.fl_recommend_container);
        mContentView = (CustomViewSwitcher) root.findViewById(R.id.iv_content);
        mReadThroughView = root.findViewById(R.id.iv_read_through);
        mReadThroughView.setOnClickListener(this);
        ll_read_through = (LinearLayout) root.findViewById(R.id.ll_read_through);
        mPhotosHSV = (HorizontalScrollView) root.findViewById(R.id.hsv_photos);
        mPhotosLL = (LinearLayout) root.findViewById(R.id.ll_photos);
        mOfflineFooterView = root.findViewById(R.id.ll_offline_footer);
        mGucButtonAnimator = new GucButtonAnimator();
        // Taps and flings over the zoomable area go to CustomGestureListener, which flips pages
        // and toggles the header and footer.
        mGestureDetector = new GestureDetector(mContext, new CustomGestureListener());
        // Touches on the page image go to onTouch, which only marks them as page clicks.
        mContentView.setOnTouchListener(this);
        mZoomableViewGroup = (ZoomableViewGroup) root.findViewById(R.id.zv_fullscreen);
        mZoomableViewGroup.setGestureDetector(mGestureDetector);
        mZoomableViewGroup.setZoomCallable(this);
        mZoomableViewGroup.setIsTouchEnabled(true);
        mDefaultParentView = (FrameLayout) root.findViewById(R.id.fl_default_parent);
        mCustomParentView = (FrameLayout) root.findViewById(R.id.fl_custom_parent);
        mHeadView = root.findViewById(R.id.ll_head);
        mHeadView.setVisibility(View.VISIBLE);
        mHeadView.bringToFront();
        View ar_head_top_view = root.findViewById(R.id.fl_ar_head_top);
        ar_head_top_view.setOnClickListener(this);
        mOperationView = root.findViewById(R.id.rl_operation);
        // On full-screen devices the top bar gets a top margin equal to the status bar height and
        // the operation row's margin grows by the same amount.
        if (DensityUtil.isAll(mContext)) {
            // 全面屏时为状态栏留出空间
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ar_head_top_view.getLayoutParams();
            layoutParams.topMargin = DensityUtil.getStatusBarHeight(mContext);
            ar_head_top_view.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) mOperationView.getLayoutParams();
            layoutParams1.topMargin += DensityUtil.getStatusBarHeight(mContext);
            mOperationView.setLayoutParams(layoutParams1);
        }
        mBookNameView = (TextView) root.findViewById(R.id.tv_book_name);
        mBookNameView.setText(mContext.getBookName());
        mArrawView = (ImageView) root.findViewById(R.id.title_arrow);
        mShareView = root.findViewById(R.id.iv_share);
        // Share clicks are handled by the activity, not by this fragment.
        mShareView.setOnClickListener(mContext);

        mIvSourceList = root.findViewById(R.id.iv_sourcelist);
        mIvSourceList.setOnClickListener(this);

        mOfflineFooterParentView = root.findViewById(R.id.ll_footer_parent);
        // Hidden until setRubbishLayout makes it visible once the page area has been measured.
        mOfflineFooterParentView.setVisibility(View.INVISIBLE);
        // Feedback is shown for every book type except color-egg books.
        if (mContext.getBookType() != MXRConstant.BOOK_TYPE.COLOR_EGG_BOOK) {
            mFeedbackView = root.findViewById(R.id.ll_feedback);
            mFeedbackView.setVisibility(View.VISIBLE);
            mFeedbackView.setOnClickListener(this);
        }

        if (!(this instanceof DIYBookOffLineReadFragment)) {
            showFeedbackBollon();
        }
        mShareBalloonView = (TextView) root.findViewById(R.id.tv_share_balloon);
        mShareBalloonView.setVisibility(View.GONE);
        mAddOpenCloseBalloonView = (TextView) root.findViewById(R.id.tv_add_open_close_balloon);
        mAddOpenCloseBalloonView.setVisibility(View.GONE);

        mCloseTooltipParentView = root.findViewById(R.id.fl_close_tooltip_parent);
        // Both orientations pick the same two tooltip rows; only portrait also wires the btn_add_*
        // buttons.
        if (mContext.isLandscape()) {
            mTooltipParent = (LinearLayout) root.findViewById(R.id.ll_tooltip_parent_vertical);
            mTooltipParent2 = (LinearLayout) root.findViewById(R.id.ll_tooltip_parent_horizontal);
        } else {
            mTooltipParent = (LinearLayout) root.findViewById(R.id.ll_tooltip_parent_vertical);
            mTooltipParent2 = (LinearLayout) root.findViewById(R.id.ll_tooltip_parent_horizontal);

            mAddPageButton = root.findViewById(R.id.btn_add_page);
            mAddPageButton.setOnClickListener(this);
            root.findViewById(R.id.btn_add_video).setOnClickListener(this);
            root.findViewById(R.id.btn_add_picture).setOnClickListener(this);
            root.findViewById(R.id.btn_add_face_record).setOnClickListener(this);
            root.findViewById(R.id.btn_add_comment).setOnClickListener(this);
            root.findViewById(R.id.btn_add_record).setOnClickListener(this);
            root.findViewById(R.id.btn_add_link).setOnClickListener(this);
        }
        // The iv_add_* buttons inside the tooltip rows are wired in both orientations and all
        // route to onClick.
        mAddPageView = mTooltipParent.findViewById(R.id.iv_add_page);
        mAddVideoView = mTooltipParent.findViewById(R.id.iv_add_video);
        mAddPictureView = mTooltipParent.findViewById(R.id.iv_add_picture);
        mAddComment = mTooltipParent2.findViewById(R.id.iv_add_comment);
        mAddLinkView = mTooltipParent2.findViewById(R.id.iv_add_link);
        mAddRecordView = mTooltipParent2.findViewById(R.id.iv_add_record);
        mAddFaceRecordView = mTooltipParent2.findViewById(R.id.iv_add_face_record);
        mAddFaceRecordView.setOnClickListener(this);
        mAddLinkView.setOnClickListener(this);
        mAddVideoView.setOnClickListener(this);
        mAddPictureView.setOnClickListener(this);
        mAddRecordView.setOnClickListener(this);
        mAddPageView.setOnClickListener(this);
        mAddComment.setOnClickListener(this);
        mUgcBgView = root.findViewById(R.id.ugc_bg);
        mUgcBgView.setOnClickListener(this);
        mUGCRubbishParentView = root.findViewById(R.id.fl_ugc_rubbish_parent);

        // Hidden until playback starts; onMediaStart and onMediaStop toggle it.
        mSeekLayout = root.findViewById(R.id.rlSeekLayout);
        mSeekLayout.setVisibility(View.GONE);
        mSeekLayout.setBackgroundColor(getResources().getColor(R.color.comment_user_black));

        tvTimeStart = (TextView) root.findViewById(R.id.tvStart);
        tvTimeTotal = (TextView) root.findViewById(R.id.tvTotal);
        tvSpeed = (TextView) root.findViewById(R.id.tvSpeed);
        seekBar = (SeekBar) root.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // Audio start, stop and progress callbacks from the activity arrive in onMedia* below.
        mContext.setAudioListener(this);

        mRubbishView = root.findViewById(R.id.iv_rubbish);
        mOpenCloseView = root.findViewById(R.id.iv_add_open_close);
        mOpenCloseView.setOnClickListener(this);

        // Balloon texts fill in order, so a list of two sets only the share and open/close
        // balloons.
        if (mBalloonData != null && mBalloonData.size() > 0) {
            mShareBalloonView.setText(mBalloonData.get(0));
            if (mBalloonData.size() > 1) {
                mAddOpenCloseBalloonView.setText(mBalloonData.get(1));
                if (mBalloonData.size() > 2) {
                    if (mFeedbackBalloonView != null) {
                        mFeedbackBalloonView.setText(mBalloonData.get(2));
                    }
                }
            }
        }

        // The delete-page control is optional in the layout and wired only when present.
        mDeleteAddedPage = root.findViewById(R.id.ll_delete_add_page);
        if (mDeleteAddedPage != null) {
            mDeleteAddedPage.setOnClickListener(this);
        }

        mContinueRead1View = (ImageView) root.findViewById(R.id.iv_continue_read_1);
        mContinueRead1View.setOnClickListener(this);

        mContinueReadView = (ImageView) root.findViewById(R.id.iv_continue_read);
        mContinueReadView.setOnClickListener(this);
        mMarkerChangeView = (ImageView) root.findViewById(R.id.iv_marker_change);
        mReplaceView = (ImageView) root.findViewById(R.id.iv_replace);


        // 播放组件
        tvSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.showSpeedPopupWindow(v);
            }
        });
    }

    // from OffLineReadFragment.4.java


    @Override
    public void onClick(View v) {
        // Routes clicks by view ID; every path ends by stopping the UGC wobble and hiding the
        // rubbish bin.
        if (v == null) {
            return;
        }
        // Any click closes the playback speed popup first.
        mContext.dismissSpeedPopupWindow();
        // Clicks within 300 ms of the last accepted one are dropped: after a click at 1000 ms, one
        // at 1200 ms is ignored and one at 1400 ms passes.
        if (System.currentTimeMillis() - mClickTime < 300) {
            return;
        }
        mClickTime = System.currentTimeMillis();

        int vid = v.getId();
        /** 直接点击意见反馈 */
        if (vid == R.id.ll_feedback) {
            mContext.resetState();
            goSuggestionActivity();

            /** 连读按钮 */
        } else if (vid == R.id.iv_continue_read || vid == R.id.iv_continue_read_1) {
            // Only the disabled case is handled here, with a toast.
            if (!mContinueReadEnabled) {
                MethodUtil.getInstance().showToast(mContext, getString(R.string.no_audio));
            }

            /** 跟读按钮 */
        } else if (vid == R.id.iv_read_through) {
            if (mIsReadThroughEnabled) {
                mContext.responseReadThroughClick();
            } else {
                MethodUtil.getInstance().showToast(mContext, getString(R.string.no_audio));
            }
            /** UGC悬浮btn 捕捉面貌录像 */
        } else if (vid == R.id.btn_add_face_record || vid == R.id.iv_add_face_record) {
            DataStatistics.getInstance(mContext).pressUGCFaceRecrod();
            // No recording starts here; only the REQUEST_CODE_PERMISSION_FACE permission request is
            // sent. The record button below uses REQUEST_CODE_PERMISSION_RECORD.
            AndPermission.with(this)
                    .requestCode(REQUEST_CODE_PERMISSION_FACE)
                    .permission(FACE_PERMISSION)
                    .callback(mPermissionListener).send();

            /** UGC悬浮btn 添加网页链接 */
        } else if (vid == R.id.btn_add_link || vid == R.id.iv_add_link) {
            // The link URL comes back through showWebsiteCaptureDialog, which adds the button.
            DataStatistics.getInstance(mContext).ugcWeb();
            mContext.resetState();
            showWebsiteCaptureDialog();
            closeUGCButton();
            /** UGC悬浮btn 捕捉视频 */
        } else if (vid == R.id.btn_add_video || vid == R.id.iv_add_video) {
            DataStatistics.getInstance(mContext).ugcVideo();
            mContext.resetState();
            closeUGCButton();
            // The video picker result returns to onActivityResult as request code 2.
            MultiImageSelector.create()
                    .allowRecording(true)
                    .onlyShowVideo(true)
                    .showDetail(true)
                    .single()
                    .origin(new ArrayList<String>())
                    .start(this, 2);
            /** UGC悬浮btn 捕捉图片 */
        } else if (vid == R.id.btn_add_picture || vid == R.id.iv_add_picture) {
            DataStatistics.getInstance(mContext).ugcImage();
            mContext.resetState();
            // The single-picture picker result returns as request code 1.
            MultiImageSelector.create()
                    .showCamera(true)
                    .allowRecording(false)
                    .showDetail(true)
                    .single()
                    .onlyShowVideo(false)
                    .showVideo(false)
                    .origin(new ArrayList<String>())
                    .start(this, 1);
            closeUGCButton();
            /** UGC悬浮btn 添加评论 */
        } else if (vid == R.id.btn_add_comment || vid == R.id.iv_add_comment) {
            DataStatistics.getInstance(mContext).pressUGCAddComment();
            mContext.resetState();
            // Clearing the edited button makes the comment a new button rather than an edit of the
            // last one.
            mUgcManager.setBeingEditedButton3D(null);
            addComment();
            closeUGCButton();
            /** UGC悬浮btn 添加页面 */
        } else if (vid == R.id.btn_add_page || vid == R.id.iv_add_page) {
            DataStatistics.getInstance(mContext).pressUGCAddPage();
            mContext.resetState();
            // The multi-picture picker for new pages returns as request code 3.
            MultiImageSelector.create()
                    .showCamera(true)
                    .allowRecording(false)
                    .showDetail(true)
                    .multi()
                    .onlyShowVideo(false)
                    .selectedStatusByNum()
                    .origin(new ArrayList<String>())
                    .start(this, 3);
            closeUGCButton();
            /** UGC悬浮btn 捕捉语音录像 */
        } else if (vid == R.id.btn_add_record || vid == R.id.iv_add_record) {
            DataStatistics.getInstance(mContext).ugcRecording();
            // Recording starts only in mPermissionListener once the permissions are granted.
            AndPermission.with(this)
                    .requestCode(REQUEST_CODE_PERMISSION_RECORD)
                    .permission(RECORD_PERMISSION)
                    .callback(mPermissionListener).send();

            //开关UGC按钮组
        } else if (vid == R.id.ugc_bg || vid == R.id.iv_add_open_close) {
            // Toggles the UGC menu and resets any zoom on the page.
            clickOpenCloseUGCButton();
            leftScrollEnd();
        } else if (vid == R.id.ll_delete_add_page) {
            mContext.showAddPageDeleteDialog();
            //开启关闭书源

        } else if (vid == R.id.iv_sourcelist) {
            // mSourceFlag tracks whether the menu was opened and picks the matching icon; without
            // a dialog the icon stays plain.
            if (sourceMenuDialog != null) {
                DataStatistics.getInstance(mContext).BookReadingResourceMenuClick();
                mSourceFlag = true;
                sourceMenuDialog.dialogShow();
                sourceMenuDialog.setSourceClickListener(sourceClickListener);
            } else {
                mSourceFlag = false;
            }
            if (mSourceFlag) {
                mIvSourceList.setBackgroundResource(R.drawable.icon_markerpage_sourcelist_select);
            } else {
                mIvSourceList.setBackgroundResource(R.drawable.icon_markerpage_sourcelist);
            }

        }

        // Runs after every branch, including clicks that matched nothing.
        mGucButtonAnimator.stopAll();
        setRubbishGone();
    }

    // from OffLineReadFragment.2.java


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container no view is built and none of the setup below runs.
		if (container == null) {
			return null;
		}
        if(this instanceof  DIYBookOffLineReadFragment){
            isDiyBook = true;
        }
		// UGC data and read times are both stored per book path; read times are saved again in
		// release.
		mUgcManager= new UgcManager(mContext.getBookPath());
        mBalloonData = ARUtil.getInstance().getBalloonData(mContext);
		mReadTimeUtils = new ReadTimeUtils(mContext.getBookPath());
		mReadTimeUtils.read();
		// Binds views before mPhotos is read; the delayed block below depends on these fields.
		initView(mRootView);

		mPhotos = mContext.getPhotos();

		mAddPhotos = new ArrayList<>();

        // When no bookmarks were stored, one empty bookmark per page is created and saved, so
        // later index lookups find an entry.
        if (bookMarkerList == null) {
            bookMarkerList = new ArrayList<BookMarker>();
            for (int i = 0; i < mPhotos.size(); i++) {
                BookMarker bookMarker = new BookMarker();
                bookMarkerList.add(bookMarker);
            }
            setBookMarkerList(mContext.getGUID() + "bookMarker",
                    bookMarkerList);
		}

        mDefaultButtonSize = (int) mContext.getResources().getDimension(R.dimen.model_3d_normal);

        if (mContext.isDiyBook()) {
            mMarkerSize=mContext.getDiyBookCoverSize();
        }else {
            mMarkerSize = XMLParse.getInstance().getMarkerSize();
        }

        // Neither source gave a size, so 400x400 is used until setImageSwitch decodes a real page.
        if (mMarkerSize == null) {
            mMarkerSize = new Size(400, 400);
        }

        // Placeholder until resetDragSize measures the real area.
        mMaxDragSize = new Size(400, 400);
        mCustomMarkerPath = ARUtil.getInstance().getCustomMarkerJsonPath(mContext.getBookPath());
        if(!TextUtils.isEmpty(mCustomMarkerPath)){
            FileOperator.newFolder(mCustomMarkerPath);
        }
        mConfigJson = ARUtil.getInstance().getCustomMarkerConfigPath(mContext.getBookPath());
        // Runs 100 ms later so the root and content views have been measured; strip building, drag
        // sizing and first-page setup all need those sizes.
        mContentView.postDelayed(new Runnable() {
			@Override
			public void run() {
                mScreenHeight = mRootView.getHeight();
                // Normal books load their added pages here; card books then drop markers outside
                // their page range.
                if( OffLineReadFragment.this instanceof NormalBookOffLineReadFragment){
                    mCustomMarkers = JSONBuild.getInstance().getCustomMarkers(mConfigJson);
                    resetCustomMarkersIfNeeded();//仅对卡牌书使用
                    setCurrentCustomMarker(0);
                }
                mLockMarkerIndex = mContext.getMarkerIndexByLockPageIndex();
                mRootView.setVisibility(View.VISIBLE);
                // Builds the strip and fills mAddPhotos, which the default added-page bookmarks
                // below read, so it must come first.
                loadImages();
                if (addBookMarkerList == null) {
                    addBookMarkerList = new ArrayList<BookMarker>();
                    for (int i = 0; i < mAddPhotos.size(); i++) {
                        BookMarker bookMarker = new BookMarker();
                        bookMarker.setExtStr1(mAddPhotos.get(i).getPageIndex());
                        addBookMarkerList.add(bookMarker);
                    }
                    setBookMarkerList(
                            mContext.getGUID() + "addBookMarker",
                            addBookMarkerList);
                }
                resetDragSize();
                if (mPhotos != null && mPhotos.size() > 0) {
                    // Shows the opening page and its buttons once sizes are known.
                    if (setPageNav()) {
                        resetButtonViews();
                    }
                }
				// 显示新手引导
				if (mContext.isNormalBook() && ARUtil.getInstance().canShowHelp(mContext,MXRConstant.HELP_TYPE.HELP_07)) {
                    intentByView();
					mContext.showHelpDialog(MXRConstant.HELP_TYPE.HELP_07);
				} else {
					mContext.dismissCurrentDialog();
				}

                // Posted again so the strip has laid out its new children; if the book opens on
                // the last entry, the recommend view opens right away.
                if(OffLineReadFragment.this instanceof NormalBookOffLineReadFragment){
                    mPhotosHSV.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mCurrentImageIndex == mPhotos.size()-1){
                                RecommendFragment recommendFragment = RecommendFragment.newInstance(mContext.isLandscape() ? 0 : 1,mContext.getGUID(),mContext.getQaId(),mContext.getBookComment(),
                                        mContext.getUserStarNum(),recommendCurrentPos,recommendBookList);
                                recommendFragment.setiRecommendFragmnet(OffLineReadFragment.this);
                                try{
                                    frameLayout.setVisibility(View.VISIBLE);
                                    mOpenCloseView.setVisibility(View.GONE);
                                    mOperationView.setVisibility(View.GONE);
                                    mBookNameView.setText("相关推荐");
                                    mContinueReadEnabled = false;
                                    mIsReadThroughEnabled = false;
                                    FragmentTransaction trasaction = getChildFragmentManager().beginTransaction();
                                    if(!recommendFragment.isAdded()){
                                        if(currentFragment != null){
                                            trasaction.hide(currentFragment);
                                        }
                                        trasaction.add(R.id.fl_recommend_container,recommendFragment).commit();
                                    }else{
                                        if(currentFragment != null){
                                            trasaction.hide(currentFragment);
                                        }
                                        trasaction.show(recommendFragment).commit();
                                    }
                                    currentFragment = recommendFragment;
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // Puts the current thumbnail at the strip's left edge.
                            mPhotosHSV.scrollTo(mPhotosHSVPerWidth
                                    * mCurrentImageIndex, 0);

                            setTitleBookMarkerIcon(mCurrentImageIndex + "");

                        }
                    });
                }
			}
		}, 100);
		// The balloons hide themselves 5 seconds after the view is created.
		startTimer();

        return mRootView;
	}

    // from OffLineReadFragment.2.java


    @Override
    public void onDestroyView() {
        // Saves read times and stops the balloon timer before the view is torn down.
        release();
        super.onDestroyView();
    }

    // from OffLineReadFragment.10.java


    @Override
    public void onScale(float scale) {
        // Zooming in stops the wobble; any scale change closes the UGC menu.
        if (scale > 1) {
            stopAllUGCAnimator();
        }
        closeUGCButton();
    }

    // from OffLineReadFragment.2.java



    @Override
    public void onStop() {
        super.onStop();
		// UGC changes are written whenever the fragment stops.
		saveUgcs();
    }

    // from OffLineReadFragment.10.java

    public abstract void playFaceRecordVideo(float mTranslationX, float mTranslationY, String imageName);

    // from OffLineReadFragment.9.java


    /**
     *
     * 移除所有按钮
     */
    protected void removeButtonViews() {
        // Clears both button layers; the animator forgets UGC views so it does not animate
        // detached ones.
        if (mDefaultParentView != null) {
            mDefaultParentView.removeAllViews();
        }
        if (mCustomParentView != null) {
            mCustomParentView.removeAllViews();
            mGucButtonAnimator.removeAll();
        }
    }

    // from OffLineReadFragment.9.java


    /**
     * 刷新button
     */
    public void resetButtonViews() {
        // Rebuilds the current page's buttons: built-in ones through the activity's tracked-event
        // response and UGC ones through addCustomViews.
        this.removeButtonViews();
        //试读页 下一页按钮不显示
        if (mContext.isEcnuBook() && mCurrentImageIndex == (mContext.getCurrentMaxOfflineLength() - 1)) {
            return;
        }
        if (mContext instanceof BaseARActivity) {
            this.setLoadViewState(mContext.responseTrackedEventByIndex(mCurrentImageIndex));
            this.addCustomViews();
        }
    }

    // from OffLineReadFragment.10.java


    protected abstract void resetDeleteAddedPage(boolean isReplay);

    // from OffLineReadFragment.5.java


	
	/** 点击内容区显示或隐藏 **/
	protected void responseContentViewClick() {
		
		// Toggles full-screen reading: a visible footer slides away along with the seek bar and
		// rubbish area, otherwise the header and footer slide back in.
		if (this.mOfflineFooterView.getVisibility() != View.INVISIBLE) {
			ObjectAnimator animator2 = (ObjectAnimator) AnimatorInflater
					.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			ObjectAnimator animator4 = (ObjectAnimator) AnimatorInflater
					.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			final ObjectAnimator animator = (ObjectAnimator) AnimatorInflater
					.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			// Only the footer animator carries the listener; when it ends or is cancelled the
			// footer becomes INVISIBLE and the header GONE.
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					if (OffLineReadFragment.this instanceof DIYBookOffLineReadFragment) {
						((DIYBookOffLineReadFragment) OffLineReadFragment.this).setAddViewParentInvisible();
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mOfflineFooterView.setVisibility(View.INVISIBLE);
					mHeadView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					mOfflineFooterView.setVisibility(View.INVISIBLE);
					mHeadView.setVisibility(View.GONE);
				}
			});

			animator.setTarget(mOfflineFooterView);
			mContext.dismissSpeedPopupWindow();
			animator4.setTarget(mSeekLayout);
			animator4.start();
			animator2.setTarget(mUGCRubbishParentView);
			animator2.start();
			animator.start();

		} else {//footer隐藏情况
			// Header shown immediately with its own slide-in; the footer becomes visible at the
			// start of its animation.
			if (this.mOfflineFooterView.getVisibility() != View.VISIBLE) {
				// 点击屏幕弹出退出全屏的按钮
				DataStatistics.getInstance(mContext).pressFullScreen();
				mHeadView.setVisibility(View.VISIBLE);
				mHeadView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));

				ObjectAnimator animatorf = (ObjectAnimator) AnimatorInflater
						.loadAnimator(mContext, R.animator.offline_footer_bottom_out_animator);
				ObjectAnimator animator3 = (ObjectAnimator) AnimatorInflater
						.loadAnimator(mContext, R.animator.offline_footer_bottom_out_animator);
				final ObjectAnimator animatorg = (ObjectAnimator) AnimatorInflater
						.loadAnimator(mContext, R.animator.offline_footer_bottom_out_animator);
				animator3.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						mOfflineFooterView.setVisibility(View.VISIBLE);
						if (OffLineReadFragment.this instanceof DIYBookOffLineReadFragment) {
							((DIYBookOffLineReadFragment) OffLineReadFragment.this).setAddViewParentVisible();
						}
					}
				});
				animator3.setTarget(mOfflineFooterView);
				animator3.start();
				mContext.dismissSpeedPopupWindow();
				animatorg.setTarget(mSeekLayout);
				animatorg.start();
				animatorf.setTarget(mUGCRubbishParentView);
				animatorf.start();
			}
		}
	}

    // from OffLineReadFragment.10.java


    public void responseDeleteAddPage() {

    }

    // from OffLineReadFragment.10.java


    /***
     * 改变布局旋转角度
     */
    protected void rotateView() {
        // Only MXRARActivity rotates buttons. When isOrientation is set, each call turns the angle
        // 90 degrees further back (0 becomes -90), then every child of both button layers animates
        // to it.
        if (mContext instanceof MXRARActivity) {
            if (mContext.isOrientation()) {
                mAngle -= 90;
            }
            if (mDefaultParentView != null) {
                for (int i = 0; i < mDefaultParentView.getChildCount(); i++) {
                    ObjectAnimator.ofFloat(mDefaultParentView.getChildAt(i), "rotation", mAngle).start();
                }
            }
            if (mCustomParentView != null) {
                for (int i = 0; i < mCustomParentView.getChildCount(); i++) {
                    ObjectAnimator.ofFloat(mCustomParentView.getChildAt(i), "rotation", mAngle).start();
                }
            }
        }
    }

    // from OffLineReadFragment.10.java


    protected void setCurrentCustomMarker(int currentCustomMarker) {

    }

    // from OffLineReadFragment.10.java
    public abstract void setCustomOperationViewVisible(boolean isVisible);

    // from OffLineReadFragment.9.java


    /**
     * 默认不显示自定义创作
     */
    protected void setCustomOperationViewVisible() {
        // The custom operation view shows only when the menu is closed and the current page has at
        // least one UGC button.
        HashMap<String, Button3D> button3Ds = this.mUgcManager.getAllUgcByPageIndex(getAddedPageIndex());
        if (mEditType == EDIT_TYPE.UN_EDIT && button3Ds != null && button3Ds.size() > 0) {
            setCustomOperationViewVisible(true);
        } else {
            setCustomOperationViewVisible(false);
        }
    }

    // from OffLineReadFragment.10.java


    public abstract void setFaceRecordParentView(FrameLayout.LayoutParams params);

    // from OffLineReadFragment.9.java


    /**
     * 设置主图片
     * @param s String类型的地址
     */
    protected void setImageSwitch (String s, boolean isNeedRoundCorner) {
        // Loads the page image into the switcher and recomputes the scale factor from the real
        // image size; an empty path or failed decode changes nothing.
        if (!TextUtils.isEmpty(s)) {
            Bitmap imagePath = ARUtil.getInstance().createChangedImage(s);
            if (imagePath != null) {
                Bitmap bitmap = null;
                // With rounding requested and a replacement set, a copy of the replacement with 15
                // px rounded corners is passed along as the overlay.
                if (isNeedRoundCorner && !TextUtils.isEmpty(mChangeMarkerURL)) {
                    bitmap = ARUtil.getInstance().createChangedImage(mChangeMarkerURL);
                    if (bitmap != null) {
                        bitmap = MethodUtil.getInstance().getRoundedCornerBitmap(bitmap, 15.0F);
                    }
                }
                mContentView.setImages(imagePath, bitmap);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mContentView.setLayoutParams(layoutParams);
                // inJustDecodeBounds reads only the image size without allocating pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(s, options);
                mMarkerSize = new Size(options.outWidth, options.outHeight);
                // The smaller ratio fits the whole page: content 1080x1600 and image 800x1000 give
                // 1.35 and 1.6, so 1.35 is used.
                float wRatio = (float) mContentView.getWidth() / (float) mMarkerSize.getWidth();
                float hRatio = (float) mContentView.getHeight() / (float) mMarkerSize.getHeight();
                if (wRatio < hRatio)
                    mContext.setScaleFactor(wRatio);
                else
                    mContext.setScaleFactor(hRatio);
            }
        }
    }

    // from OffLineReadFragment.9.java


    /**
     * true-显示缩略图； false-不显示缩略图
     * 图片没有读完时返回mChangeMarkerURL不为空，读完为空
     */
    protected boolean setPageNav() {
        // Refreshes everything tied to the current position: strip highlight, read logging, page
        // image and reading buttons. In this class it returns true on every path.
        mContinueReadEnabled = false;
        mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_read);
        mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_read);
        // Per-page state is reset before the new page's buttons are added back.
        this.clearOrderView();
        this.resetDeleteAddedPage(false);
        setChangeMarkerURL();
        setCustomOperationViewVisible();
        ViewGroup photoV = getPhotoView();
        // Without a thumbnail at this position the method returns early, so the page image and
        // reading buttons are not updated.
        if (photoV == null) {
            return true;
        }
        // Unhighlights the old thumbnail by narrowing it 2 * 2dp, the reverse of the highlight
        // below.
        if (mCurrentPhotoView != null) {
            mCurrentPhotoView.setTextColor(getResources().getColor(R.color.gray_color_666666));
        }
        if (mCurrentThumbnailView != null) {
            mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCurrentThumbnailView.getLayoutParams();
            int padding = DensityUtil.dip2px(mContext, 2.0F);
            Log.i("mCurrentThumbnailView", "当前的宽 = " + layoutParams.width);
            layoutParams.width -= padding * 2;
            Log.i("mCurrentThumbnailView", "当前的宽2 = " + layoutParams.width);
            mCurrentThumbnailView.setLayoutParams(layoutParams);
            mCurrentThumbnailView.setPadding(0, padding, 0, padding);
        }
        // Highlights the new thumbnail: width grows by 2 * 2dp and the frame gets a border.
        if (photoV != null && photoV.getChildCount() > 0) {
            mCurrentPhotoView = (TextView) photoV.findViewById(R.id.tv_photo_selected);
            mCurrentPhotoView.setTextColor(getResources().getColor(R.color.white));
            mCurrentThumbnailView = (FrameLayout) photoV.findViewById(R.id.fl_photo);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCurrentThumbnailView.getLayoutParams();
            int padding = DensityUtil.dip2px(mContext, 2.0F);
            Log.i("mCurrentThumbnailView", "选中的宽 = " + layoutParams.width);
            layoutParams.width += padding * 2;
            Log.i("mCurrentThumbnailView", "选中的宽2 = " + layoutParams.width);
            mCurrentThumbnailView.setLayoutParams(layoutParams);
            mCurrentThumbnailView.setPadding(padding, padding, padding, padding);
            mCurrentThumbnailView.setBackground(getResources().getDrawable(R.drawable.book_thumb_bg));
        }

        Marker marker = mContext.getMarkerByIndex(mCurrentImageIndex);
        if (marker != null) {
            // Read logging is skipped for DIY books and empty strips.
            if (!isDiyBook && mPhotos != null && mPhotos.size() > 0) {//自己创作书后续不在计时
                //开始阅读
                calReadTime(marker, false, 0L);

                // On the first entry of a session nothing is reported; the flag is cleared and
                // mLastPageIndex stays unchanged.
                if (!MethodUtil.getInstance().getFirstInBookSession(mContext)) {
                    // Leaving a known page stops its record before starting this page's; with a
                    // card open, only a start is sent and the card index is cleared.
                    if(mLastPageIndex != mCurrentImageIndex && mLastPageIndex != -1) {
                        if (mCurrentCardIndex==-1) {
                            MXRDataCollect.getInstance().readBookStop(mContext.getBook().getGUID());
                            MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(),Integer
                                    .parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                        } else {
                            MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(),Integer
                                    .parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                            mCurrentCardIndex = -1;
                        }
                    } else if (mLastPageIndex == -1) {
                        MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(), Integer.parseInt
                                (mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                    }
                    mLastPageIndex = mCurrentImageIndex;
                } else {
                    MethodUtil.getInstance().setFirstInBookSession(mContext, false);
                }
            }

            // Shows the page with the replacement overlay if one is set.
            setImageSwitch(marker.getPath(), true);
            setReadThroughViewIsEnabled(marker);
            this.setContinueViewIsEnabled();
            this.setContinueView1IsEnabled();
        }
        setCurrentPageButtonVisible();
        // Tells the activity which position is now current.
        mContext.setPageNavByMarkerIndex(mCurrentImageIndex);

        return true;
    }

    // from OffLineReadFragment.9.java


    protected void stopAllUGCAnimator() {
        // Only acts while the wobble runs, so the rubbish bin stays as is otherwise.
        if (mGucButtonAnimator.isStart()) {
            mGucButtonAnimator.stopAll();
            setRubbishGone();
        }
    }

    // from OffLineReadFragment.10.java


    public abstract void stopFaceRecrodVideoIfNeeded(boolean isResum);

    // from OffLineReadFragment.7.java

    
    public void toLeftScroll(){
		// Flips back one page with a slide; at the first page it does nothing.
		if (mCurrentImageIndex == 0)
			return;
		mContext.resetState();
		Animation inAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_in);

		Animation outAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_out);

		mContentView.setInAnimation(inAnimation);
		mContentView.setOutAnimation(outAnimation);

		// Buttons are removed when the slide starts and re-added when it ends; mIsContentMoving
		// blocks input in between.
		inAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

				mContext.playAudio(R.raw.pageflip);
				mIsContentMoving = true;
				removeButtonViews();

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

				resetButtonViews();
				smoothScrollToCenter(getRealImageIndex());
				mIsContentMoving = false;
				leftScrollEnd();

			}
		});

		// 跳转
		int temp = mCurrentImageIndex--;
		if (!setPageNav()) {
			clearAnimation();
			mCurrentImageIndex = temp;
		}
		setRubbishGone();
		// The header and footer stay shown during continuous reading and hide on manual flips.
		if (mContext.isContinueReading()) {
			showContentViewClick();
		} else {
			isHideContentViewClick();
		}
	}

    // from OffLineReadFragment.8.java


	/**
	 * 向右滑动
     */
	public void toRightScroll() {
		// Flips forward one page. For ordinary books the move from the second-to-last page opens
		// the recommend view instead of flipping.
		if (!mContext.isEcnuBook() && !(mContext instanceof FlashCardsActivity)) {
			if (mCurrentImageIndex == mPhotos.size() - 2) {
				// Uses the last card course: if the next page starts it (course pages beginning at
				// 8 and current index 7), the course is locked and not yet unlocked, the test
				// prompt appears.
				mCardCourses = XMLParse.getInstance().getCardCourses();
				if (mCardCourses.size() > 0) {
					mCardCourse = mCardCourses.get(mCardCourses.size() - 1);
					List<Integer> indexs = mCardCourse.getPageIndexs();
					if (mCurrentImageIndex == indexs.get(0) - 1) {
						String unlockCourseID = UnlockTestUtil.getUnlockCourseID(mContext, mContext.getBookGuid());
						if (!mCardCourse.getCardName().equals(unlockCourseID) && mCardCourse.islocked()) {
							//这里显示请完成卡片
							showTestTipDialog(mCardCourse);
						}
					}
				}
				mContext.stopContinueReadIfNeeded();
				// Card fragments only show a toast at the end instead of the recommend view.
				if (this instanceof CardOffLineReadFragment) {
					MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.is_scroll_right), 100);
				} else {
					showContentViewClick();
					// highlight the last thumbnail, which stands for the recommend page
					ViewGroup lastItem = null;
					if (mPhotos.size() - 1 < mPhotosLL.getChildCount()) {
						lastItem = (ViewGroup) mPhotosLL.getChildAt(mPhotosLL.getChildCount() - 1);
					}
					if (mCurrentPhotoView != null) {
						mCurrentPhotoView.setTextColor(getResources().getColor(R.color.gray_color_666666));
					}
					if (mCurrentThumbnailView != null) {
						mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
						LinearLayout.LayoutParams oldParams = (LinearLayout.LayoutParams) mCurrentThumbnailView.getLayoutParams();
						int padding = DensityUtil.dip2px(mContext, 2.0f);
						oldParams.width -= padding * 2;
						mCurrentThumbnailView.setLayoutParams(oldParams);
						mCurrentThumbnailView.setPadding(0, padding, 0, padding);
					}
					if (lastItem != null && lastItem.getChildCount() > 0) {
						mCurrentPhotoView = (TextView) lastItem.findViewById(R.id.tv_photo_selected);
						mCurrentPhotoView.setTextColor(getResources().getColor(R.color.white));
						mCurrentThumbnailView = (FrameLayout) lastItem.findViewById(R.id.fl_photo);
						LinearLayout.LayoutParams newParams = (LinearLayout.LayoutParams) mCurrentThumbnailView.getLayoutParams();
						int padding = DensityUtil.dip2px(mContext, 2.0f);
						newParams.width += padding * 2;
						mCurrentThumbnailView.setLayoutParams(newParams);
						mCurrentThumbnailView.setPadding(padding, padding, padding, padding);
						mCurrentThumbnailView.setBackground(getResources().getDrawable(R.drawable.book_thumb_bg));
					}
					RecommendFragment fragment = RecommendFragment.newInstance(mContext.isLandscape() ? 0 : 1,
							mContext.getGUID(), mContext.getQaId(), mContext.getBookComment(),
							mContext.getUserStarNum(), recommendCurrentPos, recommendBookList);
					fragment.setiRecommendFragmnet(this);
					try {
						frameLayout.setVisibility(View.VISIBLE);
						mOpenCloseView.setVisibility(View.GONE);
						mOperationView.setVisibility(View.GONE);
						mBookNameView.setText("\u76f8\u5173\u63a8\u8350");
						mContinueReadEnabled = false;
						mIsReadThroughEnabled = false;
						FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
						if (!fragment.isAdded()) {
							if (currentFragment != null) {
								transaction.hide(currentFragment);
							}
							transaction.add(R.id.fl_recommend_container, fragment).commit();
						} else {
							if (currentFragment != null) {
								transaction.hide(currentFragment);
							}
							transaction.show(fragment).commit();
						}
						currentFragment = fragment;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// No slide runs, so any animation set earlier is dropped.
					clearAnimation();
				}
				// The read record is closed with a reset, so the next page opens a fresh one.
				Marker slate = mContext.getMarkerByIndex(mCurrentImageIndex);
				if (slate != null) {
					calReadTime(slate, true, 0L);
				}
				return;
			}
			if (mContext.isContinueReading()) {
				showContentViewClick();
			} else {
				isHideContentViewClick();
			}
		} else {
			// For these book types the end of the book only stops continuous reading and, for
			// cards, shows a toast.
			if (mContext.isContinueReading()) {
				showContentViewClick();
			} else {
				isHideContentViewClick();
			}
			if(mCurrentImageIndex == mPhotos.size()-1) {
				mContext.stopContinueReadIfNeeded();
				if(this instanceof CardOffLineReadFragment) {
					MethodUtil.getInstance().showCustomToast(mContext,mContext.getString(R.string.is_scroll_right),100);
				}
			}
		}
        mContext.resetState();

		Animation leftInAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
		Animation leftOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
		mContentView.setInAnimation(leftInAnim);
		mContentView.setOutAnimation(leftOutAnim);
		// When the slide ends, playNextAudio re-adds buttons and continues reading if active.
		leftInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mContext.playAudio(R.raw.pageflip);
				mIsContentMoving = true;
				removeButtonViews();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				playNextAudio();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// Post-increment: preIndex keeps the old position for the rollback below.
		int preIndex = mCurrentImageIndex++;

		if (!setPageNav()) {
			clearAnimation();
			mCurrentImageIndex = preIndex;
		}
		setRubbishGone();
		// When no activity counts as foreground, the follow-up runs at once instead of waiting for
		// the animation end.
		if (AppRunningStatusCallbacks.foregroundCount <= 0) {
			playNextAudio();
		}
	}

    // from OffLineReadFragment.9.java


    /**
     * 计算阅读时间
     * @param marker 当前
     * @param isReset
     */
    private void calReadTime(Marker marker, boolean isReset, Long invalidTime) {
        // Closes the open read record with its duration and, unless isReset, opens a new one for
        // this marker.
        if (mContext == null) {
            return;
        }
        mContext.outPageNo = marker.getMarkerID();
        Long currentSystemTime = System.currentTimeMillis();
        // A start time of 0 means no record is open, so one is opened without closing anything.
        if (mContext.startReadTime == 0) {
            mContext.startReadTime = currentSystemTime;
            mContext.bookLogBeanLast = new ReadBookLogBean();
            mContext.bookLogBeanLast.setBookGuid(mContext.getBookGuid());
            mContext.bookLogBeanLast.setPageNo(marker.getMarkerID());
            mContext.bookLogBeanLast.setTotalPageNum(mContext.mMarkerCount);
            mContext.addReadBookLogs(mContext.bookLogBeanLast);
        } else {
            if (mContext.bookLogBeanLast != null) {
                // Duration in whole seconds: 65,400 ms elapsed minus 5,000 ms invalid time gives
                // 60,400 ms, stored as 60.
                mContext.bookLogBeanLast.setReadDuration(((int) (currentSystemTime - mContext.startReadTime - invalidTime.longValue())) / 1000);
                Log.e("outPageNo","offline --> invalidTime = " + invalidTime + "------getReadDuration() = " + mContext.bookLogBeanLast.getReadDuration());
            }
            // With isReset the start time goes to 0 so the next call opens a fresh record instead
            // of timing from now.
            if (isReset) {
                mContext.startReadTime = 0L;
            } else {
                mContext.startReadTime = currentSystemTime;
                mContext.bookLogBeanLast = new ReadBookLogBean();
                mContext.bookLogBeanLast.setBookGuid(mContext.getBookGuid());
                mContext.bookLogBeanLast.setPageNo(marker.getMarkerID());
                mContext.bookLogBeanLast.setTotalPageNum(mContext.mMarkerCount);
                mContext.addReadBookLogs(mContext.bookLogBeanLast);
            }
        }
    }

    // from OffLineReadFragment.7.java


	protected void clearAnimation() {

		// Removes slide animations so the next switch in the content view happens without
		// animation.
		if (mContentView != null) {

			mContentView.setInAnimation(null);
			mContentView.setOutAnimation(null);
			mContentView.clearAnimation();
		}
	}

    // from OffLineReadFragment.5.java

	
	/**
	 *  闪卡活动中，仅百科卡片隐藏
	 */
	protected void isHideContentViewClick() {
		// In a flash-card activity a card fragment hides the header and footer only for BAIKE
		// cards; every other fragment always hides them.
		if (this instanceof CardOffLineReadFragment
				&& mContext instanceof FlashCardsActivity) {
			if (((FlashCardsActivity) mContext).getCardType() == MXRConstant.CARD_TYPE.BAIKE) {
				hideContentViewClick();
			}
		}else{
			hideContentViewClick();
		}
		
	}

    // from OffLineReadFragment.8.java


	private void playNextAudio() {
		// Runs after a forward flip: re-adds buttons, centers the strip, then either continues
		// reading 150 ms later or clears the moving flag now.
		resetButtonViews();
		smoothScrollToCenter(getRealImageIndex());
		if (mContext.isContinueReading()) {
			// mIsContentMoving stays set during the 150 ms wait, so input stays blocked until the
			// next page's audio is requested.
			mRootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mIsContentMoving = false;
					mContext.playNextPageContinueRead();
				}
			}, 150);
		} else {
            mIsContentMoving = false;
		}
		rightScrollEnd();
	}

    // from OffLineReadFragment.9.java


    private void setRubbishGone() {
        // Hides the rubbish bin only if it is visible.
        if (mRubbishView.getVisibility() == View.VISIBLE)
            mRubbishView.setVisibility(View.GONE);
    }

    // from OffLineReadFragment.5.java

	
	/** 点击显示内容区 **/
	protected void showContentViewClick() {
		// Only shows the header and footer; if the footer is already visible nothing happens.
		if (this.mOfflineFooterView.getVisibility() != View.VISIBLE) {
			// 点击屏幕弹出退出全屏的按钮
			DataStatistics.getInstance(mContext).pressFullScreen();
			mHeadView.setVisibility(View.VISIBLE);
			mHeadView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));

			ObjectAnimator animatorf = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
					R.animator.offline_footer_bottom_out_animator);
			ObjectAnimator animator3 = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
					R.animator.offline_footer_bottom_out_animator);
			ObjectAnimator animatorg = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
					R.animator.offline_footer_bottom_out_animator);
			animator3.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationStart(Animator animation) {
					mOfflineFooterView.setVisibility(View.VISIBLE);
					if(OffLineReadFragment.this instanceof DIYBookOffLineReadFragment){
						((DIYBookOffLineReadFragment) OffLineReadFragment.this).setAddViewParentVisible();
					}}
				});
			animator3.setTarget(mOfflineFooterView);
			animator3.start();
			mContext.dismissSpeedPopupWindow();
			animatorg.setTarget(mSeekLayout);
			animatorg.start();
			animatorf.setTarget(mUGCRubbishParentView);
			animatorf.start();
		}
	}

    // from OffLineReadFragment.7.java

	private void showTestTipDialog(final CardCourse cardCourse) {
		// The prompt cannot be dismissed by tapping outside; its button opens login first when no
		// user is logged in.
		MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder().cancelable(false).content(getResources().getString(R.string.do_test_tip))
				.positiveText(getResources().getString(R.string.go_right_now))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						MXRDBManager mMxrdbManager = MXRDBManager.getInstance(mContext);
						mMxrdbManager.getLoginUserID();
						if (!MethodUtil.getInstance().isUserLogin(mContext)) {
							dialog.dismiss();
							showLoginDialog();
						} else {
							goTestTipActivity(cardCourse);
						}
					}
				}).negativeText("").show();
	}

    // from OffLineReadFragment.7.java


	private void goTestTipActivity(CardCourse cardCourse) {
		// The test screen receives the course's score threshold, paper count and chapter IDs; its
		// result returns as KNOWLEDGE_REQUEST.
		Intent intent = new Intent(mContext,TestTipActivity.class);
		intent.putExtra("unlockScore",cardCourse.getLockScore());
		intent.putExtra("testCount",cardCourse.getTestPaperCount());
		intent.putExtra("chapterID",cardCourse.getChapterID());
		intent.putExtra("pertain_chapterID",cardCourse.getParentChapterID());
		intent.putExtra("bookGuid",mContext.getBookGuid());
		intent.putExtra("courseID",cardCourse.getCardName());
		intent.putExtra("parentChapterID",cardCourse.getParentChapterID());
		// KNOWLEDGE_REQUEST marks the test screen's result.
		startActivityForResult(intent,KNOWLEDGE_REQUEST);
	}

    // from OffLineReadFragment.7.java


	private void showLoginDialog() {
		MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder().cancelable(true).content(getResources().getString(R.string.go_login_before_dotest))
				.positiveText(getResources().getString(R.string.go_to_login))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// The login result returns as LOGIN, which then opens the test screen for
						// mCardCourse.
						Intent loginIntent = new Intent(mContext, MobileQuickLoginActivity.class);
						startActivityForResult(loginIntent, LOGIN);
						mContext.overridePendingTransition(R.anim.anim_login_up, 0);
					}
				}).negativeText(getResources().getString(R.string.cancel)).show();
	}

    // from OffLineReadFragment.8.java


	/**
	 * 向右滑动结束
	 */
	protected void rightScrollEnd() {
		// Posted so the reset runs after the current frame, once the new page is in place.
		mZoomableViewGroup.post(new Runnable() {
			@Override
			public void run() {
				mZoomableViewGroup.resetZoomableView();
				mContentView.invalidate();
			}
		});
	}

    // from OffLineReadFragment.8.java

	private void smoothScrollToCenter(int index) {
		// Scrolls the strip so the given thumbnail sits near the middle.
		if (mPhotosHSVPerWidth == 0) {
			mPhotosHSV.smoothScrollTo(0, 0);
			return;
		}
		// Cells that fit in half the strip: 1080 px wide with 120 px cells gives 4, so index 10
		// scrolls to 120 * 6 = 720 and index 3 scrolls to 0.
		int perWidth = mPhotosHSV.getWidth() / (2 * mPhotosHSVPerWidth);
		if(index - perWidth >= 0) {
			mPhotosHSV.smoothScrollTo(mPhotosHSVPerWidth * (index - perWidth), 0);
		}else {
			mPhotosHSV.smoothScrollTo( 0, 0);
		}

	}

    // from OffLineReadFragment.5.java

	
	/** 隐藏内容区显示 **/
	protected void hideContentViewClick() {
		// Slides the footer, seek bar and rubbish area away when the footer is not already
		// INVISIBLE; the footer's listener then hides footer and header.
		if (this.mOfflineFooterView.getVisibility() != View.INVISIBLE) {
			ObjectAnimator animator2 = (ObjectAnimator) AnimatorInflater
					.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			ObjectAnimator animator4 = (ObjectAnimator) AnimatorInflater
					.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			final ObjectAnimator animator = (ObjectAnimator) AnimatorInflater
					.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					if (OffLineReadFragment.this instanceof DIYBookOffLineReadFragment) {
						((DIYBookOffLineReadFragment) OffLineReadFragment.this).setAddViewParentInvisible();
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mOfflineFooterView.setVisibility(View.INVISIBLE);
					mHeadView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					mOfflineFooterView.setVisibility(View.INVISIBLE);
					mHeadView.setVisibility(View.GONE);
				}
			});

			animator.setTarget(mOfflineFooterView);
			animator4.setTarget(mSeekLayout);
			mContext.dismissSpeedPopupWindow();
			animator4.start();
			animator2.setTarget(mUGCRubbishParentView);
			animator2.start();
			animator.start();

		} 
	}

    // from OffLineReadFragment.8.java


	/**
	 * 向左滑动结束
	 */
	protected void leftScrollEnd() {
		// Posted so the zoom reset runs after the current frame.
		mZoomableViewGroup.post(new Runnable() {
			@Override
			public void run() {
				mZoomableViewGroup.resetZoomableView();
				mContentView.invalidate();
			}
		});
	}

    // from OffLineReadFragment.9.java


    /**
     * 获取封面、目录页和样书页对应缩略图的parentView
     * @return
     */
    protected ViewGroup getPhotoView() {
        // Strip children include added-page thumbnails after their base page, so this relies on
        // getRealImageIndex returning a strip position; out of range gives null.
        int index = getRealImageIndex();

        if (index < mPhotosLL.getChildCount()) {
            return (ViewGroup) mPhotosLL.getChildAt(index);
        } else {
            return null;
        }
    }

    // from OffLineReadFragment.9.java


    protected void setChangeMarkerURL() {
        // Cleared on each page change so a replacement image never carries over to the next page.
        mChangeMarkerURL = null;
    }

    // from OffLineReadFragment.9.java


    /**
     * 设置即时换图
     * @param mChangeMarkerURL
     */
    public void setChangeMarkerURL(String mChangeMarkerURL) {
        this.mChangeMarkerURL = mChangeMarkerURL;
    }

    // from OffLineReadFragment.9.java


    /**
     * 默认添加的所有父窗体可见性的设置
     */
    protected void setCurrentPageButtonVisible() {
        /* 默认都可见 */
        if (mDefaultFlag) {
            // Built-in buttons follow mDefaultFlag; UGC buttons follow mCustomFlag only when the
            // menu is closed, and keep their state while it is open.
            mDefaultParentView.setVisibility(View.VISIBLE);
        } else {
            mDefaultParentView.setVisibility(View.INVISIBLE);
        }
        mRubbishView.setVisibility(View.GONE);
        switch (mEditType) {
        case UN_EDIT: {
            if (mCustomFlag) {
                mCustomParentView.setVisibility(View.VISIBLE);
            } else {
                mCustomParentView.setVisibility(View.INVISIBLE);
            }
            break;
        }
        default:
            break;
        }

    }

    // from OffLineReadFragment.9.java


    protected void setReadThroughViewIsEnabled(Marker marker) {
        if (mReadThroughView == null) {
            return;
        }
        // When the activity allows read-through for this marker the button shows; otherwise it is
        // hidden and mIsReadThroughEnabled is left as it was.
        if (mContext.canCallReadThrough(marker)) {
            mIsReadThroughEnabled = true;
            mReadThroughView.setBackgroundResource(R.drawable.select_btn_read_through);
            mReadThroughView.setVisibility(View.VISIBLE);
            ll_read_through.setVisibility(View.VISIBLE);
        } else {
            mReadThroughView.setBackgroundResource(R.drawable.btn_read_through_press);
            mReadThroughView.setVisibility(View.GONE);
            ll_read_through.setVisibility(View.GONE);
        }
    }

    // from OffLineReadFragment.2.java


	public void saveUgcs(){
		// Writes all UGC buttons of the book through UgcManager.
		mUgcManager.saveUgcs();
	}

    // from OffLineReadFragment.2.java




	public void release() {
		// Called from onDestroyView; resets sizes so the next view recomputes them and saves read
		// times.
		mPhotosHSVPerWidth = 0;
		mMaxDragSize = null;
        mReadTimeUtils.save();
		stopTimer();

	}

    // from OffLineReadFragment.2.java


	private void stopTimer() {
		// Cancels the balloon timer if one is pending.
		if (mBalloonTimer != null) {
			mBalloonTimer.cancel();
			mBalloonTimer = null;
		}
	}

    // from OffLineReadFragment.2.java


    private void intentByView(){
        // Picks guide step 1 to 4 from which buttons are visible; steps 1 to 3 mark HELP_07 as
        // shown, step 4 does not. Exceptions are swallowed.
        try{
            if(mOfflineFooterView.getVisibility() == View.VISIBLE && mMarkerChangeView.getVisibility() == View.VISIBLE){
                mContext.intentTagToActivity(1);
                ARUtil.getInstance().saveSharedPreferences(mContext,MXRConstant.HELP_TYPE.HELP_07);
            }else if(mContinueRead1View.getVisibility() == View.VISIBLE && mReadThroughView.getVisibility() == View.VISIBLE){
                mContext.intentTagToActivity(2);
                ARUtil.getInstance().saveSharedPreferences(mContext,MXRConstant.HELP_TYPE.HELP_07);
            }else if(mReadThroughView.getVisibility() == View.VISIBLE){
                mContext.intentTagToActivity(3);
                ARUtil.getInstance().saveSharedPreferences(mContext,MXRConstant.HELP_TYPE.HELP_07);
            }else{
                mContext.intentTagToActivity(4);
            }
        }catch (Exception e){}
    }

    // from OffLineReadFragment.5.java

	
	private void loadImages() {
		// Sets the switcher's view factory and builds the thumbnail strip, adding added-page
		// thumbnails after their base page. Any exception stops the build silently, leaving the
		// strip partial.
		try {
			mContentView.setFactory(new ViewSwitcher.ViewFactory() {
				@Override
				public View makeView() {
					View v = LayoutInflater.from(mContext).inflate(R.layout.offline_content, null);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
					params.gravity = Gravity.CENTER;
					v.setLayoutParams(params);
					return v;
				}
			});
			if (mPhotos != null && mPhotos.size() > 0) {
				mPhotosLL.removeAllViews();
				// The first photo's size is recomputed with 140 and 160 as fallbacks.
				firstPhotoWidth = ARUtil.getInstance().calcTheFirstPhotoWidth(mPhotos.get(0),140);
				firstPhotoHeight = ARUtil.getInstance().calcTheFirstPhotoHeight(mPhotos.get(0),160);
				int cardIndex = 0;
				boolean isNomalBook = (this instanceof NormalBookOffLineReadFragment);
				for (CustomBitmap photo : mPhotos) {
					if(this instanceof CardOffLineReadFragment){
						// Pre-increment numbers cards from 1.
						photo.setCardPageIndex(String.valueOf(++cardIndex));
						if(mDeltaMarkerIndex == 0 && TextUtils.isDigitsOnly(photo.getPageIndex())){
							try {
								mDeltaMarkerIndex = Integer.parseInt(photo.getPageIndex());
							} catch (NumberFormatException e) {Log.e("DreamBook", "loadImages error.");}
						}
					}
					mPhotosLL.addView(createImageView(photo));
					if(isNomalBook &&mCustomMarkers != null){
						// An added page gets the page index "base-num": page 5 with page markers 1
						// and 2 gives "5-1" and "5-2", and each is appended to mAddPhotos too.
						CustomMarker marker = getCustomMarkerByPageIndex(photo.getPageIndex());
						if (marker != null &&marker.getPageMarkersSize() > 0) {
							for(int i = 0;i<marker.getPageMarkersSize();i++){
								PageMarker pageMarker = marker.getPageMarkerByIndex(i);
								if(pageMarker != null){
									Bitmap bitmap = ARUtil.getInstance().createMarkerImage(pageMarker.getURL(mContext.getGUID()));
									if(bitmap != null){
										CustomBitmap customBitmap = new CustomBitmap(photo.getMarkerIndex(), marker.getPageIndex()+"-"+pageMarker.getNum(),bitmap);
										if(this instanceof CardOffLineReadFragment){
											customBitmap.setCardPageIndex(cardIndex+"-"+pageMarker.getNum());
										}
										View imageView = createImageView(customBitmap);
										if(imageView != null){
											mPhotosLL.addView(imageView);
											mAddPhotos.add(customBitmap);
										}
									}
								}
							}
						}
					}
				}
				// DIY strips are renumbered after all thumbnails exist.
				if (isNomalBook && mContext.isDiyBook()) {
					setPageIndex();
				}
			}
		}catch (Exception e) {
		}
	}

    // from OffLineReadFragment.2.java


    private void resetCustomMarkersIfNeeded(){
        // For card books, drops added pages whose page index is outside the activity's min/max
        // page range, e.g. range 3..10 drops page 12.
        if (this instanceof CardOffLineReadFragment) {
            // 移除页码超出范围的Marker
            if(mCustomMarkers != null && mCustomMarkers.size() > 0){
                IntegerPair pair = mContext.getMinMaxValue();
                if( pair != null && pair.getMinValue() <= pair.getMaxValue()){
                    // Iterates backwards so removing an entry does not shift the ones not yet
                    // visited.
                    for(int i = mCustomMarkers.size() - 1 ; i >= 0 ;i--){
                        CustomMarker marker = mCustomMarkers.getCustomMarkerByIndex(i);
                        if( marker != null && (marker.getPageIndex() < pair.getMinValue() || (marker.getPageIndex() > pair.getMaxValue()))){
                            mCustomMarkers.remove(marker);
                        }
                    }
                }
            }
        }
    }

    // from OffLineReadFragment.2.java


	// 重置dragview尺寸.保证位于视图中间
	private void resetDragSize() {

		// Fits the page image into the content view keeping its aspect ratio and sizes the button
		// layers to the fitted area.
		if (mMaxDragSize == null) {
			mMaxDragSize = new Size();
		}
		float horinzontalScale = (float) mContentView.getWidth()
				/ mMarkerSize.getWidth();
		float verticalScale = (float) mContentView.getHeight()
				/ mMarkerSize.getHeight();
		// Width limits: view 1080x1500 with a 400x400 image gives scales 2.7 and 3.75, so the area
		// is 1080 x 1080 and the layers are centered vertically.
		if (horinzontalScale < verticalScale) {
			mContext.setScaleFactor(horinzontalScale);
			double height = mMarkerSize.getHeight()
					* horinzontalScale;
			mMaxDragSize.setWidth(mContentView.getWidth());
			mMaxDragSize.setHeight((int) (height + 0.5));
			setDefaultCustomView(mMaxDragSize);
			setRubbishLayout(-1);
		} else {
			// Height limits: view 2000x1000 with an 800x600 image gives 2.5 and 1.667, so the area
			// is 1333 wide and the side margin is (2000 - 1333) / 2 = 333.
			mContext.setScaleFactor(verticalScale);
			double width = mMarkerSize.getWidth() * verticalScale;
			int leftMargin = (int) (width + 0.5);
			mMaxDragSize.setWidth(leftMargin);
			mMaxDragSize.setHeight(mContentView.getHeight());
			setDefaultCustomView(mMaxDragSize);
			setRubbishLayout((mContentView.getWidth() - leftMargin) / 2);
		}

	}

    // from OffLineReadFragment.10.java


    public void setBookMarkerList(String bookid,List<BookMarker> bookMarkerList) {


        // A null list leaves the stored bookmarks unchanged; an empty one is written, so the
        // last bookmark removed stays removed.
        if ( bookMarkerList == null) {
            return;
        }
        // Stored under user ID + key so different users keep separate bookmarks; commit writes
        // synchronously.
        String tmp = new Gson().toJson(bookMarkerList);
        editor.putString(mContext.getUserID()+bookid,tmp);
        editor.commit();
    }

    // from OffLineReadFragment.10.java


    public void setTitleBookMarkerIcon(String index) {

    }

    // from OffLineReadFragment.2.java


	private void startTimer() {
		// Stops any earlier timer first so only one is pending.
		stopTimer();
		mBalloonTimer = new Timer();
		mBalloonTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's thread, so the view change is posted to the UI
				// thread.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setBalloonViewVisible();
					}
				});
			}
		}, 5000);// 5s
	}

    // from OffLineReadFragment.2.java


	public void setBalloonViewVisible() {
		// Hides each of the three balloons that is currently visible.
		if (mShareBalloonView != null
		&& mShareBalloonView.getVisibility() == View.VISIBLE) {
			mShareBalloonView.setVisibility(View.GONE);
		}
		if (mAddOpenCloseBalloonView != null
		&& mAddOpenCloseBalloonView.getVisibility() == View.VISIBLE) {
            mAddOpenCloseBalloonView.setVisibility(View.GONE);
		}
		if (mFeedbackBalloonView != null
		&& mFeedbackBalloonView.getVisibility() == View.VISIBLE) {
            mFeedbackBalloonView.setVisibility(View.GONE);
		}
	}

    // from OffLineReadFragment.2.java


	private void setDefaultCustomView(Size size) {
		// Sizes and centers both button layers and the face-record layer to the fitted page area,
		// all with one shared LayoutParams object.
		if (size == null) {
			return;
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.getWidth(),
				size.getHeight());
		params.gravity = Gravity.CENTER;
		mDefaultParentView.setLayoutParams(params);
		mCustomParentView.setLayoutParams(params);
		setFaceRecordParentView(params);
	}

    // from OffLineReadFragment.2.java


	protected void setRubbishLayout(int leftMargin) {
		// A margin of 0 or more (page narrower than the view) shifts the rubbish bin, close
		// tooltip and balloon inward by it; -1 re-applies the rubbish parent's params after
		// layout. Either way the footer becomes visible; other negative values do nothing.
		if (leftMargin >= 0) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRubbishView
			.getLayoutParams();
			layoutParams.leftMargin = leftMargin;
			mRubbishView.setLayoutParams(layoutParams);

			layoutParams = (FrameLayout.LayoutParams) mCloseTooltipParentView.getLayoutParams();
			layoutParams.rightMargin = leftMargin;
			mCloseTooltipParentView.setLayoutParams(layoutParams);

            int i = (int) getResources().getDimension(R.dimen.tv_add_open_close_balloon_margin_right);

            layoutParams = (FrameLayout.LayoutParams) mAddOpenCloseBalloonView.getLayoutParams();
            layoutParams.rightMargin = leftMargin + i;
            mAddOpenCloseBalloonView.setLayoutParams(layoutParams);

      		mOfflineFooterParentView.setVisibility(View.VISIBLE);

		} else if (leftMargin == -1) {
			mRootView.post( new Runnable(){
				@Override
				public void run() {
					if (mUGCRubbishParentView != null) {
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mUGCRubbishParentView.getLayoutParams();
                        mUGCRubbishParentView.setLayoutParams(params);
                        mOfflineFooterParentView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

    // from OffLineReadFragment.6.java


    private CustomMarker getCustomMarkerByPageIndex(String pageIndex) {
        // Matches the string index against each marker's numeric page index as text and returns
        // the first match, or null.
        if (!TextUtils.isEmpty(pageIndex)) {
            if (mCustomMarkers != null) {
                List<CustomMarker> customMarkerList = mCustomMarkers.getCustomMarkers();
                for (CustomMarker customMarker : customMarkerList) {
                    if (customMarker != null && pageIndex
                                    .equals(String.valueOf(customMarker.getPageIndex()))) {
                        return customMarker;
                    }
                }
            }
        }
        return null;
    }

    // from OffLineReadFragment.9.java


    /**
     * 设置序号
     */
    protected void setPageIndex() {
        // Renumbers labels along the strip: the first base page is hidden, later base pages count
        // 1, 2, ..., and added pages become "n-k". Cover, page, added, added, page gives hidden,
        // "1", "1-1", "1-2", "2".
        TextView tv_photo_selected = null;
        ViewGroup photoView = null;
        int index = -1;
        CustomBitmap customBitmap = null;
        int count = 0;
        for (int i = 0; i < mPhotosLL.getChildCount(); i ++) {
            photoView = (ViewGroup) mPhotosLL.getChildAt(i);
            tv_photo_selected = (TextView) photoView.findViewById(R.id.tv_photo_selected);
            customBitmap = (CustomBitmap) tv_photo_selected.getTag();
            // Only thumbnails whose label carries a CustomBitmap tag are numbered.
            if (customBitmap != null) {
                if (TextUtils.isDigitsOnly(customBitmap.getPageIndex())) {
                    if (++index == 0) {
                        tv_photo_selected.setVisibility(View.GONE);
                    } else {
                        tv_photo_selected.setText(String.valueOf(index));
                    }
                    count = 0;
                } else {
                    tv_photo_selected.setText(index + "-" + (++count));
                }
            }
        }
    }

    // from OffLineReadFragment.4.java


    private void addComment() {
        // The confirmed comment text is stored as the new button's url with action type code 11.
        commentInputDialog = new CommentInputDialog(mContext);
        commentInputDialog.show();
        commentInputDialog.setClicklistener(new CommentInputDialog.ClickListenerInterface() {
            @Override
            public void doConfirm(String comment) {
                addCustomButton(comment, 11);
                commentInputDialog.dismiss();
            }

            @Override
            public void doClose() {
                commentInputDialog.dismiss();
            }
        });
    }

    // from OffLineReadFragment.5.java


	private void goSuggestionActivity() {
		// 进入意见反馈界面,需要判断是否是卡片活动,或者是出版物,具体传值参照SuggestionActivity;
		Intent intent = new Intent(mContext, SuggestionActivity.class);
		// The feedback screen receives the book name, card type for flash cards, DIY marker and
		// current page index.
		intent.putExtra("showFeedBackView", true);
		intent.putExtra("bookName", mContext.getBookName());
		if (this instanceof CardOffLineReadFragment
				&& mContext instanceof FlashCardsActivity) {
			MXRConstant.CARD_TYPE cardType = ((FlashCardsActivity) mContext).getCardType();
			switch (cardType) {
			case LOOK:
				intent.putExtra("cardType", getResources().getString(R.string.kantu_shitu));
				break;
			case COGNITION:
				intent.putExtra("cardType", getResources().getString(R.string.zhiguan_renzhi));
				break;
			case LISTEN:
				intent.putExtra("cardType", getResources().getString(R.string.tingsheng_shitu));
				break;
			case BAIKE:
				intent.putExtra("cardType", getResources().getString(R.string.baike));
				break;
			default:
				break;
			}
		}
		if (mContext.isDiyBook()) {
			intent.putExtra("bookType", "diybook");
		}
		intent.putExtra("currentIndex",
				getMarkerPageIndexByMarkerIndex(mCurrentImageIndex));
		intent.putExtra("bookGUID", mContext.getGUID());
		mContext.startActivity(intent);
	}

    // from OffLineReadFragment.4.java


    public void showWebsiteCaptureDialog() {
        // An empty URL shows a toast and adds nothing; cancel also clears the button being edited,
        // while closing keeps it.
        urlInputDialog = new URLInputDialog(mContext);
        urlInputDialog.show();
        urlInputDialog.setClicklistener(new URLInputDialog.ClickListenerInterface() {
            @Override
            public void doConfirm(String url) {
                if (TextUtils.isEmpty(url)) {
                    MethodUtil.getInstance().showToast(mContext, getResources().getString(R.string.error_link));
                } else {
                    addCustomButton(url, 4);
                }
                urlInputDialog.dismiss();
            }

            @Override
            public void doCancel() {
                mUgcManager.setBeingEditedButton3D(null);
                urlInputDialog.dismiss();
            }

            @Override
            public void doClose() {
                urlInputDialog.dismiss();
            }
        });
    }

    // from OffLineReadFragment.5.java


	public void addCustomButton(String url, int addButtonType) {
		// Creates a UGC button for the current page, shows it with the wobble running and stores
		// it in UgcManager.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String markerId = getAddedPageIndex();
		// 如果有去重
		if (mUgcManager.editButtonSuccessful(markerId, url)) {
			return;
		}
		final Button3D button3d = new Button3D();
		// The ID is the current time in milliseconds.
		button3d.setID(String.valueOf(System.currentTimeMillis()));
		button3d.setActionType(addButtonType);
		// Placed at a preset spot from getProperVector3D.
		button3d.setPosition(getProperVector3D());
		button3d.setUrl(url);
		button3d.setIsNewUGC(true);
		button3d.setIsCustom(true);
		if (this instanceof DIYBookOffLineReadFragment) {
			button3d.setSource("diy_default");
		}
		mCustomCapture = button3d.getActionType();
		mUgcManager.addUgc(markerId, button3d);
		View addView = LayoutInflater.from(getActivity()).inflate(
				R.layout.ugc_layout, null);
		final View ugcImg = addView.findViewById(R.id.ugc_image);
		TextView readTimeText = (TextView) addView.findViewById(R.id.read_time);
		// The image view carries its read-time label and parent view as tags, which addView and
		// onTouch read back.
		ugcImg.setTag(R.id.tag_readtime, readTimeText);
		ugcImg.setTag(R.id.tag_parent, addView);
		// New buttons get the "_new" drawable for their type and log a UGC statistic; addView
		// switches the icon back later.
		switch (mCustomCapture) {
		case DE_ACTION_2D_IMAGE:// 照片
			ugcImg.setBackgroundResource(R.drawable.select_btn_custom_image_new);
			DataStatistics.getInstance(mContext).statisticsUGCClick(
					mContext.getGUID(),
					String.valueOf(getMarkerPageIndexByMarkerIndex()), "image", mContext.getUserID());
			break;
		case DE_ACTION_AUDIO:// 语音
			ugcImg.setBackgroundResource(R.drawable.select_btn_custom_audio_new);
			DataStatistics.getInstance(mContext).statisticsUGCClick(
					mContext.getGUID(),
					String.valueOf(getMarkerPageIndexByMarkerIndex()), "audio", mContext.getUserID());
			break;
		case DE_ACTION_WEBSITE:
			ugcImg.setBackgroundResource(R.drawable.select_btn_custom_link_new);
			DataStatistics.getInstance(mContext).statisticsUGCClick(
					mContext.getGUID(),
					String.valueOf(getMarkerPageIndexByMarkerIndex()), "website", mContext.getUserID());
			break;
		case DE_ACTION_2D_VIDEO:
			ugcImg.setBackgroundResource(R.drawable.select_btn_custom_video_new);
			DataStatistics.getInstance(mContext).statisticsUGCClick(
					mContext.getGUID(),
					String.valueOf(getMarkerPageIndexByMarkerIndex()), "video", mContext.getUserID());
			break;
		case DE_ACTION_FACE_RECORD:
			ugcImg
					.setBackgroundResource(R.drawable.select_btn_custom_face_record_new);
			DataStatistics.getInstance(mContext).statisticsUGCClick(
					mContext.getGUID(),
					String.valueOf(getMarkerPageIndexByMarkerIndex()), "faceRecord",
					mContext.getUserID());
			break;
		case DE_ACTION_COMMENT://评论
			ugcImg.setBackgroundResource(R.drawable.select_btn_custom_new_comment);
			DataStatistics.getInstance(mContext).statisticsUGCClick(
					mContext.getGUID(), String.valueOf(getMarkerPageIndexByMarkerIndex()), "comment",
					mContext.getUserID());
			break;
		default:
			break;
		}
		ugcImg.setTag(button3d);
		ugcImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same 300 ms debounce and timestamp as onClick.
				if(System.currentTimeMillis() - mClickTime < 300){return;}
				mClickTime = System.currentTimeMillis();
				mContext.stopContinueReadIfNeeded();
				mContext.clickCustomButton3D(button3d,v);
			}
		});
		// Added at the default button size; recorded in mNewUgcButtons so the next addition resets
		// its icon.
		addView(button3d, ugcImg,new Size(mDefaultButtonSize,mDefaultButtonSize));
		mGucButtonAnimator.start(ugcImg);
		setRubbishVisible();
		mNewUgcButtons.add(button3d);
	}

    // from OffLineReadFragment.7.java

	public void addView(Button3D button, View cbv, Size size) {
		// Places a button's parent view in the right layer. UGC buttons become draggable; built-in
		// buttons may get a hint animation and enable continuous reading.
		if (button == null || cbv == null || size == null)
			return;

		// The parent view is 30 px larger than the button on each axis.
		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
				size.getWidth() + 30, size.getHeight() + 30);

		Vector3D ugcPosition = button.getPosition();
		
		// The screen spot is taken from x and z of the stored position.
		Vector2D position = new Vector2D(ugcPosition.getX(), ugcPosition.getZ());
		
		if (mMaxDragSize != null) {

			Vector2D ugcDesVector = ARUtil.getInstance().getDesPosition(mMaxDragSize,
																		mMarkerSize, position);

			// Centers the button on the mapped spot and clamps it inside the page area, then
			// shifts it 10 px left and 15 px up. Area 1080x1080, spot (540, 540), size 100: 490,
			// 490, then margins 480, 475; a spot at (10, 10) clamps to 0 and ends at -10, -15.
			int newX = (int) (ugcDesVector.getX() + 0.5) - size.getWidth() / 2;
			int newY = (int) (ugcDesVector.getY() + 0.5) - size.getHeight() / 2;

			if (newX < 0)
				newX = 0;
			else if (newX > mMaxDragSize.getWidth() - size.getWidth())
				newX = mMaxDragSize.getWidth() - size.getWidth();

			if (newY < 0)
				newY = 0;
			else if (newY > mMaxDragSize.getHeight() - size.getHeight())
				newY = mMaxDragSize.getHeight() - size.getHeight();

			newX -= 10;
			newY -= 15;

			linearParams.setMargins(newX, newY, 0, 0);
		}

		View v = (View) cbv.getTag(R.id.tag_parent);
		TextView textView = (TextView) cbv.getTag(R.id.tag_readtime);

		// 自定义
		if (button.isCustom() && (!button.isDiyDefault() || DIYUtils.isMyDiyBook(mContext, mContext.getBook()))) {
			cbv.setOnLongClickListener(this);
			cbv.setOnTouchListener(this);

			if (mCustomParentView != null) {
				// Returns the previous newest UGC button's icon to its normal drawable before this
				// one is added.
				if (mNewUgcButtons.size() > 0) {
					int listSize = mCustomParentView.getChildCount();
					if (listSize > 0) {
						View mCust = mCustomParentView.getChildAt(listSize - 1);
						ImageView mTypeIcon = (ImageView) mCust.findViewById(R.id.ugc_image);
						Object tag = mTypeIcon.getTag();
						if (tag != null) {
							Button3D mBtn = (Button3D) tag;
							switch (mBtn.getActionType()) {
								case DE_ACTION_AUDIO:
									mTypeIcon.setBackgroundResource(R.drawable.select_btn_custom_audio);
									break;
								case DE_ACTION_2D_IMAGE:
									mTypeIcon.setBackgroundResource(R.drawable.select_btn_custom_image);
									break;
								case DE_ACTION_2D_VIDEO:
									mTypeIcon.setBackgroundResource(R.drawable.select_btn_custom_video);
									break;
								case DE_ACTION_WEBSITE:
									mTypeIcon.setBackgroundResource(R.drawable.select_btn_custom_link);
									break;
								case DE_ACTION_FACE_RECORD:
									mTypeIcon.setBackgroundResource(R.drawable.select_btn_custom_face_record);
									break;
								case DE_ACTION_COMMENT:// 评论
									mTypeIcon.setBackgroundResource(R.drawable.select_btn_custom_comment);
									break;
							}
						}
					}
					mNewUgcButtons.clear();
				}
				mCustomParentView.addView(v, linearParams);
				mGucButtonAnimator.addView(cbv);
			}

		} else {// 内置
			if (mDefaultParentView != null) {
				mDefaultParentView.addView(v, linearParams);
				// Read time is set on the label but the label stays GONE.
				int readtime = mReadTimeUtils.getReadTimeById(button.getID());
				if (mContext.isNormalBook() && !mContext.isFlashCard() && readtime > 0) {
					textView.setText(String.valueOf(readtime));
					textView.setVisibility(View.GONE);
				}
			}

			// Only the first built-in button of a pass can get the hint animation, and only until
			// the "has_click_first_btn" preference is set.
			if (animButton == 0 && mContext != null) {
				SharedPreferences mRegPref = mContext.getSharedPreferences("first_btn_anim",
						Context.MODE_MULTI_PROCESS);
				boolean hasFirst = mRegPref.getBoolean("has_click_first_btn", false);
				if (!hasFirst) {
					mGucButtonAnimator.addView(cbv);
					mGucButtonAnimator.start(cbv);
				}
				animButton++;
			}
			// Any built-in button with an audio action turns continuous reading on for the page.
			if (ARUtil.getInstance().hasAudioAction(mEvents, button) != null) {
				mContinueReadEnabled = true;
				mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_read);
				mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_read);
			}
		}
		// New buttons take the current rotation except in flash-card activities.
		if (!(mContext instanceof FlashCardsActivity) && mAngle != mPortrait) {
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(cbv, "rotation", mAngle);
			animator1.start();
		}
		
		// BAIKE cards in a flash-card activity only add audio order and skip the normal-book steps
		// below.
		if (this instanceof CardOffLineReadFragment && mContext instanceof FlashCardsActivity) {
			FlashCardsActivity context = ((FlashCardsActivity) mContext);
			if (context.getCardType() == MXRConstant.CARD_TYPE.BAIKE && cbv instanceof ImageView) {
				addOrderView(button, (ImageView) cbv);
				}
			return;
		}

		if (this instanceof NormalBookOffLineReadFragment) {
			// 添加排序图标
			if (cbv instanceof ImageView) {
				addOrderView(button, (ImageView) cbv);
			}

			// Until a 360-scene button is found on the page, each button sets the explore view:
			// disabled and flagged when it has a 360 action, enabled otherwise. Once flagged,
			// later buttons skip this.
			if (mContext != null && !mContext.has360SceneAction) {
				if (ARUtil.getInstance().has360SceneAction(mContext.getEvents(), button.getID()))
				{
					((NormalBookOffLineReadFragment) this).setExploreViewEnabled(false);
					mContext.has360SceneAction = true;
				} else {
					((NormalBookOffLineReadFragment) this).setExploreViewEnabled(true);
					mContext.has360SceneAction = false;
				}

			}

		}
	}

    // from OffLineReadFragment.10.java


    private Vector3D getProperVector3D() {
        // Returns one of seven spots: the center, then six points 0.25 from it at 60-degree steps
        // (0.2165 is 0.25 * sin 60). y is kept equal to z.
        Vector3D vec3D = new Vector3D(0.0f, 0.0f, 0.0f);
        if (mCurrentUGCIndex >= MAX_UGC_COUNT) {
            return vec3D;
        }
        switch (mCurrentUGCIndex) {
            case 0:
                vec3D.setX(0.0f);
                vec3D.setY(0.0f);
                vec3D.setZ(0.0f);
                break;
            case 1:
                vec3D.setX(-0.250f);
                vec3D.setY(0.00f);
                vec3D.setZ(0.00f);
                break;
            case 2:
                vec3D.setX(-0.125f);
                vec3D.setY(-0.2165f);
                vec3D.setZ(-0.2165f);
                break;
            case 3:
                vec3D.setX(0.125f);
                vec3D.setY(-0.2165f);
                vec3D.setZ(-0.2165f);
                break;
            case 4:
                vec3D.setX(0.250f);
                vec3D.setY(0.0f);
                vec3D.setZ(0.0f);
                break;
            case 5:
                vec3D.setX(0.125f);
                vec3D.setY(0.2165f);
                vec3D.setZ(0.2165f);
                break;
            case 6:
                vec3D.setX(-0.125f);
                vec3D.setY(0.2165f);
                vec3D.setZ(0.2165f);
                break;
        }
        return vec3D;
    }

    // from OffLineReadFragment.9.java


    private void setRubbishVisible() {
        if (mRubbishView.getVisibility() == View.GONE)
            mRubbishView.setVisibility(View.GONE);
    }

    // from OffLineReadFragment.10.java



    /**
     * 添加按钮及其对应的imageview
     */
    private void addOrderView(Button3D button3D, ImageView image) {
        // Audio buttons always join the order; 3D buttons join only when the activity reports a
        // single audio action.
        if (button3D == null || image == null) {
            return;
        }
        if (mOrderViews == null) {
            mOrderViews = new ArrayList<>();
        }
        OrderView orderView = null;
        switch (button3D.getActionType()) {
            case DE_ACTION_AUDIO:
                orderView = new OrderView(button3D, image);
                break;
            case DE_ACTION_3D_BUTTON:
                if (mContext != null && mContext.isSingleAudioAction(button3D)) {
                    orderView = new OrderView(button3D, image);
                }
                break;
        }
        if (orderView != null) {
            addOrderViewByPosition(orderView);
        }
    }

    // from OffLineReadFragment.10.java


    /**
     * 将该项按位置排序放入mOrderViews
     *
     * @param orderView
     */
    private void addOrderViewByPosition(OrderView orderView) {
        // Inserts before the first entry that comparePosition places after it, keeping the list
        // sorted; entries with z 0.1 and 0.5 put a new z 0.3 at index 1. Null entries are skipped,
        // and a null list is left alone.
        if (orderView == null) {
            return;
        }
        if (mOrderViews == null) {
            return;
        }
        if (mOrderViews.size() <= 0) {
            mOrderViews.add(orderView);
        } else {
            int i = 0;
            for (; i < mOrderViews.size(); i++) {
                OrderView oV = mOrderViews.get(i);
                if (oV == null || oV.mButton3D == null) {
                    continue;
                }

                if (comparePosition(oV.mButton3D.getPosition(), orderView.mButton3D.getPosition())) {
                    break;
                }
            }
            mOrderViews.add(i, orderView);
        }
    }

    // from OffLineReadFragment.10.java


    /**
     * 比较位置，先比较z如果一样再根据x进行判断
     *
     * @param p1 已经添加的音频位置信息
     * @param p2 将要添加的音频位置信息
     */
    private boolean comparePosition(Vector3D p1, Vector3D p2) {
        // True when p1 should come after p2: larger z first, then larger x when z is equal.
        if (p1.getZ() > p2.getZ()) return true;
        if (p1.getZ() < p2.getZ()) return false;
        return p1.getX() > p2.getX();
    }

    // from OffLineReadFragment.10.java

    protected class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * With the touch on the page: a running wobble is stopped first, else an open speed popup
         * closes, else header and footer toggle. Elsewhere the wobble stops. Returns false so the
         * tap is not consumed.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mIsMarkerClick) {
                if (mGucButtonAnimator.isStart()) {
                    mGucButtonAnimator.stopAll();
                    setRubbishGone();
                    return false;
                } else {
                    if (mContext.isShowingSpeedPop()) {
                        mContext.dismissSpeedPopupWindow();
                    } else {
                        responseContentViewClick();
                    }
                }
            } else {
                mGucButtonAnimator.stopAll();
                setRubbishGone();
            }
            mIsMarkerClick = false;
            return false;
        }

        /***
         * 左右滑翻页
         * @param e1
         * @param e2
         * @param velocityX
         * @param velocityY
         * @return
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flips on a single-finger swipe only at minimum zoom and outside a page flip: right
            // by more than 120 px goes back, left by more than 120 px goes forward (600 to 400 is
            // -200, forward).
            try {
                if (e1 == null || e2 == null || e1.getPointerCount() != 1 || e2.getPointerCount() != 1) {
                    return false;
                }
                if (!mZoomableViewGroup.isMinScale()) return false;
                if (mIsContentMoving) return false;
                if (e1 == null || e2 == null) {
                    if (velocityX > 100) {
                        mContext.has360SceneAction = false;
                        mContext.stopContinueReadIfNeeded();
                        toLeftScroll();
                    } else if (velocityX < -100) {
                        mContext.has360SceneAction = false;
                        mContext.stopContinueReadIfNeeded();
                        toRightScroll();
                    }
                    return true;
                }
                if ((e2.getX() - e1.getX()) > 120) {
                    mContext.has360SceneAction = false;
                    mContext.stopContinueReadIfNeeded();
                    toLeftScroll();
                } else if ((e2.getX() - e1.getX()) < -120) {
                    mContext.has360SceneAction = false;
                    mContext.stopContinueReadIfNeeded();
                    toRightScroll();
                }
                // The bookmark icon follows the page after the flip.
                setTitleBookMarkerIcon(getAddedPageIndex());
                return false;
            } catch (Exception e) {
                return false;
            }
        }
    }

    // from OffLineReadFragment.3.java


    private void showFeedbackBollon() {
        // Posted so the feedback view has a position; the balloon is placed below it and
        // right-aligned to it.
        if (mFeedbackView != null) {// 反馈气泡提示
            mFeedbackView.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    mFeedbackView.getLocationInWindow(location);
                    int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
                    // The balloon's right margin is the screen width minus the view's x minus
                    // login_register_55; its top is 5/6 of the view's height below the view's top,
                    // e.g. 50 px for a 60 px view.
                    int popX = w - location[0] - (int) getResources().getDimension(R.dimen.login_register_55);
                    int popY = location[1] + mFeedbackView.getHeight() * 5 / 6;
                    // 显示气泡
                    mFeedbackBalloonView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.feedback_balloon, (ViewGroup) mHeadView, false);
                    if (mBalloonData.size() > 2) {
                        mFeedbackBalloonView.setText(mBalloonData.get(2));
                    }
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFeedbackBalloonView.getLayoutParams();
                    int left = 0;
                    int top = popY;
                    int right = popX;
                    int bottom = 0;
                    params.setMargins(left, top, right, bottom);
                    ((ViewGroup) mHeadView).addView(mFeedbackBalloonView);
                    ((ViewGroup) mHeadView).updateViewLayout(mFeedbackBalloonView, params);

                }
            });
        }
    }

    // from OffLineReadFragment.10.java


    private void refreshTV(final TextView textView, final String s) {
        // Posts to the main looper so player callbacks on other threads can update text.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                textView.setText(s);
            }
        });
    }

    // from OffLineReadFragment.10.java


    protected void clickAddPageImage(Pair pair) {

    }

    // from OffLineReadFragment.7.java
    

	protected Pair getPair(String name) {

		// "3-2" gives page 3, added page 2; empty text, three parts like "3-2-1", non-digit parts,
		// or numbers too large for an int give null.
		if (TextUtils.isEmpty(name))
			return null;

		Pair pair = null;
		String[] strs = null;

		strs = name.split("-");

		if (strs != null && strs.length == 2 && TextUtils.isDigitsOnly(strs[0])
				&& TextUtils.isDigitsOnly(strs[1])) {

			pair = new Pair();
			try {
				pair.mPageIndex = Integer.parseInt(strs[0]);
				pair.mAddedPageIndex = Integer.parseInt(strs[1]);
			} catch (NumberFormatException ignore) {
				pair = null;
			}

		}
		return pair;
	}

    // from OffLineReadFragment.3.java


    private void setViewState() {
        // Animates the toggle button scaling from 0 to 1 in 200 ms and applies the new menu state
        // as that animation starts.
        ScaleAnimation scaleaAnim = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleaAnim.setDuration(200);
        scaleaAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                switch (mEditType) {
                    case EDIT:
                        mOpenCloseView.setBackgroundResource(R.drawable.select_btn_ugc_close);
                        // Opening with UGC buttons hidden makes them visible and calls
                        // clickCustomView.
                        if (!mCustomFlag) {
                            mCustomParentView.setVisibility(View.VISIBLE);
                            clickCustomView();
                        }
                        setCustomOperationViewEnable(false);
                        mUgcBgView.setVisibility(View.VISIBLE);
                        int[] location = new int[2];
                        mOpenCloseView.getLocationInWindow(location);
                        // The background reveals as a circle from the toggle's center, growing
                        // from the toggle's width to the background's diagonal in 300 ms.
                        Animator animator = ViewAnimationUtils.createCircularReveal(mUgcBgView, location[0] + mOpenCloseView.getWidth() / 2, location[1] + mOpenCloseView.getHeight() / 2, mOpenCloseView.getWidth(), (float) Math.sqrt(mUgcBgView.getWidth() * mUgcBgView.getWidth() + mUgcBgView.getHeight() * mUgcBgView.getHeight()));
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.setDuration(300);
                        animator.start();
                        mTooltipParent.clearAnimation();
                        mTooltipParent2.clearAnimation();
                        mTooltipParent.setVisibility(View.VISIBLE);
                        mTooltipParent2.setVisibility(View.VISIBLE);
                        // 可见的按钮从后往前依次弹出
                        int startOffset = 50;
                        // Visible tool buttons pop from the last one, 50 ms apart, continuing
                        // across both rows: 3 in the first row and 4 in the second start at 50-150
                        // ms and 200-350 ms.
                        for (int i = mTooltipParent.getChildCount() - 1; i >= 0; i--) {
                            View child = mTooltipParent.getChildAt(i);
                            if (child.getVisibility() == View.VISIBLE) {
                                ScaleAnimation childAnim = new ScaleAnimation(0, 1, 0, 1,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                childAnim.setDuration(200);
                                childAnim.setStartOffset(startOffset);
                                child.startAnimation(childAnim);
                                startOffset += 50;
                            }
                        }
                        for (int i = mTooltipParent2.getChildCount() - 1; i >= 0; i--) {
                            View child = mTooltipParent2.getChildAt(i);
                            if (child.getVisibility() == View.VISIBLE) {
                                ScaleAnimation childAnim = new ScaleAnimation(0, 1, 0, 1,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                childAnim.setDuration(200);
                                childAnim.setStartOffset(startOffset);
                                child.startAnimation(childAnim);
                                startOffset += 50;
                            }
                        }
                        break;
                    case UN_EDIT:
                        mOpenCloseView.setBackgroundResource(R.drawable.select_btn_ugc_open);
                        // Closing shrinks the circle from the bottom-right corner to nothing in
                        // 100 ms, then makes the background INVISIBLE.
                        Animator animator1 = ViewAnimationUtils.createCircularReveal(mUgcBgView, mUgcBgView.getWidth(), mUgcBgView.getHeight(), (float) Math.sqrt(mUgcBgView.getWidth() * mUgcBgView.getWidth() + mUgcBgView.getHeight() * mUgcBgView.getHeight()), 0);
                        animator1.setInterpolator(new AccelerateInterpolator());
                        animator1.setDuration(100);
                        animator1.start();
                        animator1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mUgcBgView.setVisibility(View.INVISIBLE);
                            }
                        });
                        mTooltipParent.setVisibility(View.INVISIBLE);
                        mTooltipParent2.setVisibility(View.INVISIBLE);
                        mTooltipParent.clearAnimation();
                        mTooltipParent2.clearAnimation();
                        // Moving buttons is re-enabled only if this page has at least one UGC
                        // button.
                        HashMap<String, Button3D> button3D = mUgcManager.getAllUgcByPageIndex(getAddedPageIndex());
                        if (button3D != null && button3D.size() > 0) {//只有当一个按钮曾经添加过，才让其移动
                            setCustomOperationViewEnable(true);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

            }
        });
        mOpenCloseView.startAnimation(scaleaAnim);
    }

    // from OffLineReadFragment.10.java


    protected void clickCustomView() {

    }

    // from OffLineReadFragment.10.java


    protected void setCustomOperationViewEnable(boolean isEnable) {

    }

    // from OffLineReadFragment.10.java


    protected void removeCurrentCustomMarker() {

    }

    // from OffLineReadFragment.9.java


    //开启计时正常情况
    protected void startCountNormal(){
        // Same reporting as in setPageNav but without opening a read record; used when the current
        // page is tapped again.
        if (!isDiyBook && mPhotos != null && mPhotos.size() > 0){
            if (!MethodUtil.getInstance().getFirstInBookSession(mContext)) {
                if(mLastPageIndex != mCurrentImageIndex && mLastPageIndex != -1) {
                    if (mCurrentCardIndex==-1) {
                        MXRDataCollect.getInstance().readBookStop(mContext.getBook().getGUID());
                        MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(),Integer
                                .parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                    } else {
                        MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(),Integer
                                .parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                        mCurrentCardIndex = -1;
                    }
                } else if (mLastPageIndex == -1) {
                    MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(), Integer.parseInt
                            (mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                }
                mLastPageIndex = mCurrentImageIndex;
            } else {
                MethodUtil.getInstance().setFirstInBookSession(mContext, false);
            }
        }
    }

    // from OffLineReadFragment.10.java


    /**
     * 将当前页的所有UGC按钮加入界面
     */
    protected void addCustomViews() {
        // Resets the hint counter, then asks the activity to add each of the page's UGC buttons;
        // exceptions are swallowed.
        animButton = 0;
        try {
            HashMap<String, Button3D> allUgcByPageIndex = mUgcManager.getAllUgcByPageIndex(getAddedPageIndex());
            if (allUgcByPageIndex != null && allUgcByPageIndex.size() > 0) {
                Iterator<Map.Entry<String, Button3D>> iterator = allUgcByPageIndex.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Button3D> entry = iterator.next();
                    if (entry != null && entry.getValue() instanceof Button3D) {
                        mContext.addView(entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // from OffLineReadFragment.9.java


    /**
     * 统计阅读时间使用的方法。
     */
    public void calReadTimeCallback(Long invalidTime) {
        // While audio plays the log is deferred by a flag on the activity; otherwise the open
        // record is closed minus invalidTime and the start time is zeroed.
        try {
            if (mContext != null) {
                if (mContext.isPlayingAudio()) {
                    mContext.isCalReadTimeWhenStopPlayAudio = true;
                } else {
                    if (mCurrentImageIndex == -1) {
                        return;
                    }
                    Marker marker = mContext.getMarkerByIndex(mCurrentImageIndex);
                    if (marker != null) {
                        calReadTime(marker, false, invalidTime);
                        mContext.startReadTime = 0L;
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    // from OffLineReadFragment.10.java
//金币个数的图片

    protected void clearOrderView() {
        // Called for each page change so audio order never mixes pages.
        if (mOrderViews != null) {
            mOrderViews.clear();
        }
    }

    // from OffLineReadFragment.6.java


    @Override
    public void closeRecommendFragment() {
        // Sets the position to the last entry and flips back one page, so with 12 entries the
        // reader returns to position 10, then leaves recommend mode.
        mCurrentImageIndex = mPhotos.size() - 1;
        toLeftScroll();
        Log.e("mLastPageIndex", "mLastPageIndex = " + mLastPageIndex);
        frameLayout.setVisibility(View.GONE);
        mOpenCloseView.setVisibility(View.VISIBLE);
        mOperationView.setVisibility(View.VISIBLE);
        mBookNameView.setText(mContext.getBookName());
        mContinueReadEnabled = true;
        mIsReadThroughEnabled = true;
    }

    // from OffLineReadFragment.6.java


    public int getPageIndex(int index) {
        // Returns the position of the photo whose page index equals the number, or mPhotos.size()
        // when none does; page "7" at position 8 gives 8.
        int PageIndex = 0;
        for (CustomBitmap customBitmap : mPhotos) {
            if (customBitmap.getPageIndex().equals(String.valueOf(index))) {
                return PageIndex;
            }
            PageIndex++;
        }
        return PageIndex;
    }

    // from OffLineReadFragment.10.java

    /***
     * 是否有声音
     */
    protected boolean haveAudio() {
        // True when the page has at least one ordered audio button.
        if (mOrderViews != null && mOrderViews.size() > 0) {
            return true;
        }
        return false;
    }

    // from OffLineReadFragment.10.java


    public boolean isContinueReading() {
        // This class never reports continuous reading; subclasses can override.
        return false;
    }

    // from OffLineReadFragment.4.java


    /**
     * Two independent passes run on every result. The first handles RESULT_OK (-1) by request
     * code: REQUEST_CODE_OPEN_RECOMMEND restores the recommend list, KNOWLEDGE_REQUEST jumps to the
     * next card course, LOGIN opens the test
     * tip, and any other code reads selector results. The second pass handles resultCode 1 with a
     * "name" extra. Because 1 is not RESULT_OK, that second pass only runs after the first pass
     * has cleared the edited button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_OPEN_RECOMMEND) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Restores the recommend list's position and books, then redraws the
                        // current page.
                        recommendCurrentPos = bundle.getInt(".recommend_list_position");
                        recommendBookList = (List<StoreBook>) bundle.getSerializable(".recommend_book_list");
                    }
                }
                smoothScrollToCenter(mCurrentImageIndex);
                setPageNav();
                resetButtonViews();
                return;
            }else if (requestCode == KNOWLEDGE_REQUEST){
                if (data != null) {
                    boolean isUnlock = data.getBooleanExtra("firstUnlock",false);
                    // After the first unlock, jumps to the next course's smallest page: pages [14,
                    // 12, 13] give 12. The last course does nothing.
                    if (isUnlock && mCardCourse != null) {
                        int currentIndex = mCardCourses.indexOf(mCardCourse);
                        if (currentIndex == mCardCourses.size() - 1) {
                            // is last one
                            return;
                        }
                        List<Integer> pages = mCardCourses.get(currentIndex + 1).getPageIndexs();

                        if (pages != null && pages.size() > 0) {
                            int realIndex = pages.get(0);
                            for (Integer i : pages) {
                                if (i < realIndex) {
                                    realIndex = i;
                                }
                            }
                            changePage(getPageIndex(realIndex));
                            mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);
                        }
                    }
                }
                return;
            } else if (requestCode == LOGIN) {
                if (mCardCourse != null) {
                    goTestTipActivity(mCardCourse);
                }
                return;
            } else if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    ArrayList<String> resultList = bundle.getStringArrayList("select_result");
                    // The current page's marker folder receives copied media and is created if
                    // missing.
                    String editPath = mContext.getMarkerPathByIndex(getCurrentImageIndex());
                    if (!TextUtils.isEmpty(editPath)) {
                        File file = new File(editPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                    if (resultList == null || resultList.size() == 0) {
                        return;
                    }
                    switch (requestCode) {
                        case 1:
                            String path = resultList.get(0);

                            // isImagePathInvalid returns true for paths ending in jpg, png or
                            // jpeg, so this branch handles an accepted image.
                            if (isImagePathInvalid(path)) {
                                // Names end in .jpg only for sources ending in "jpg"; any other
                                // accepted image, "jpeg" included, gets .png.
                                String startPath = editPath
                                        + System.currentTimeMillis() + (path.endsWith("jpg") ? ".jpg" : ".png");
                                // The button is registered before the file is copied.
                                addCustomButton(startPath, 5);
                                try {
                                    FileOperator.copyFile(path, startPath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToastDialog(getResources().getString(R.string.choose_picture));
                            }
                            break;

                        case 2:
                            String str = resultList.get(0);
                            if (isVedioPathInvalid(str)) {
                                try {
                                    long duration = getVedioDuration(str);
                                    // Videos over 30,000 ms are refused with a 3000 ms toast; a 45
                                    // s clip stops here.
                                    if (duration > 30 * 1000) {
                                        showToastDialog(getString(R.string.local_video_too_long), 3000);
                                        break;
                                    }
                                    String startPath = editPath
                                            + System.currentTimeMillis() + ".mp4";
                                    FileOperator.copyFile(str, startPath);
                                    addCustomButton(startPath, 1);
                                } catch (Exception e) {
                                    Log.e("DreamBook", "onActivityResult Exception2 error.");
                                }
                            } else {
                                showToastDialog(getResources().getString(R.string.mp4_format));
                            }

                            break;
                        // Each selected image becomes a new page: invalid ones are toasted and
                        // skipped, the rest are copied to the custom marker folder, clipped and
                        // passed to addPage.
                        case 3:
                            for (String s : resultList) {
                                if (!isImagePathInvalid(s)) {
                                    showToastDialog(getResources().getString(R.string.choose_picture));
                                    continue;
                                }
                                String nameStr = System.currentTimeMillis()
                                        + (s.endsWith("jpg") ? ".jpg" : ".png");
                                String to = ARUtil.getInstance().getCustomMarkerJsonPath(mContext.getBookPath()) + nameStr;
                                try {
                                    FileOperator.copyFile(s, to);
                                    mContext.clipImageBySize(to);
                                    addPage(to);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            } else {
                // RESULT_OK without data clears the button being edited.
                mUgcManager.setBeingEditedButton3D(null);
            }
        } else {
            mUgcManager.setBeingEditedButton3D(null);
        }

        if (resultCode == 1 && data != null) {
            String runScreenPath = data.getStringExtra("name");
            if (TextUtils.isEmpty(runScreenPath)) {
                mContext.showToastDialog(getString(R.string.resource_path_not_found));
                return;
            }

            // Only picture request 1 is handled in this pass; the activity's image mode decides
            // between replacing the page image and adding or replacing a DIY page.
            switch (requestCode) {
                case 1:
                    switch (mContext.getImageAnimType()) {
                        case CHANGE_MARKER:
                            mChangeMarkerURL = runScreenPath;
                            // When the crop screen cannot start, the activity clips the image
                            // instead.
                            if (!ARUtil.getInstance().startPhotoZoom(mContext, Uri.fromFile(new File(runScreenPath)))) {
                                mContext.clipImage(runScreenPath);
                            }
                            break;
                        case ADD_DIY:
                            String jsonPath = mContext.getBookPath() + MXRConstant.MARKER_CONFIG_PATH;
                            if (this instanceof DIYBookOffLineReadFragment) {
                                DIYBookOffLineReadFragment fragment = (DIYBookOffLineReadFragment) this;
                                if (fragment.isAddPage()) {
                                    // The new page is recorded after the current one, appended to
                                    // mPhotos with the book's maximum page index as its label.
                                    JSONBuild.getInstance().addDIYMarkers(jsonPath, runScreenPath, mCurrentImageIndex + 1);
                                    int maxIndex = JSONBuild.getInstance().getDIYBookMaxIndex(jsonPath);
                                    mContext.clipImageBySize(runScreenPath);
                                    CustomBitmap customBitmap = new CustomBitmap(mCurrentImageIndex + 1, String.valueOf(maxIndex),
                                            ARUtil.getInstance().createMarkerImage(runScreenPath));
                                    mPhotos.add(customBitmap);
                                    mContext.setPageMarkers();
                                    fragment.addMarker(customBitmap);
                                } else {
                                    fragment.replacePage(jsonPath, runScreenPath, false);
                                }
                            }
                            break;
                    }
                    break;
            }
        } else {
            // Any result that is not resultCode 1 with data clears mCustomCapture.
            mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // from OffLineReadFragment.10.java


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Nothing extra; permission outcomes reach this fragment through mPermissionListener.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // from OffLineReadFragment.10.java


    public void playContinueReadAudio() {

    }

    // from OffLineReadFragment.10.java


    public void playNextContinueReadAudio() {

    }

    // from OffLineReadFragment.10.java


    /**
     * 连续阅读翻页
     */
    public void playNextPageContinueRead() {

    }

    // from OffLineReadFragment.6.java


    public void reSetPhotos() {
        // Rebuilds the strip the same way as loadImages, without touching mAddPhotos or the
        // switcher factory, then highlights the current thumbnail again.
        if (mPhotos != null && mPhotos.size() > 0) {
            mPhotosLL.removeAllViews();
            firstPhotoWidth
                            = ARUtil.getInstance().calcTheFirstPhotoWidth(mPhotos.get(0), 140);

            firstPhotoHeight
                            = ARUtil.getInstance().calcTheFirstPhotoHeight(mPhotos.get(0), 160);

            boolean isNonCardBook = this instanceof NormalBookOffLineReadFragment;
            int i = 0;
            for (CustomBitmap customBitmap : mPhotos) {
                if (this instanceof CardOffLineReadFragment) {
                    i++;
                    customBitmap.setCardPageIndex(String.valueOf(i));
                    if (mDeltaMarkerIndex == 0
                                    && TextUtils.isDigitsOnly(customBitmap.getPageIndex())) {
                        try {
                            mDeltaMarkerIndex = Integer.parseInt(customBitmap.getPageIndex());
                        }
                        catch (NumberFormatException nfe) {
                            Log.e("DreamBook", "loadImages error.");
                        }
                    }
                }

                mPhotosLL.addView(createImageView(customBitmap));
                if (isNonCardBook && mCustomMarkers != null) {
                    CustomMarker customMarker
                                    = getCustomMarkerByPageIndex(customBitmap.getPageIndex());
                    if (customMarker != null && customMarker.getPageMarkersSize() > 0) {
                        for (int index = 0; index < customMarker.getPageMarkersSize(); index++) {
                            PageMarker pageMarker = customMarker.getPageMarkerByIndex(index);
                            if (pageMarker == null) {
                                continue;
                            }
                            Bitmap markerImageBitmap
                                            = ARUtil.getInstance().createMarkerImage(pageMarker.getURL(mContext.getGUID()));
                            if (markerImageBitmap != null) {
                                CustomBitmap markerBitmap
                                                = new CustomBitmap(customBitmap.getMarkerIndex(),
                                    customMarker.getPageIndex() + "-" + pageMarker.getNum(),
                                                markerImageBitmap);
                                if (this instanceof CardOffLineReadFragment) {
                                    markerBitmap.setCardPageIndex(i + "-" + pageMarker.getNum());
                                }

                                View imageView = createImageView(markerBitmap);
                                if (imageView != null) {
                                    mPhotosLL.addView(imageView);
                                }
                            }
                        }
                    }
                }
            }
            if (isNonCardBook && mContext.isDiyBook()) {
                setPageIndex();
            }
        }

        // Without a thumbnail at the current position the highlight is left unchanged.
        ViewGroup layout = getPhotoView();
        if (layout == null) {
            return;
        }

        if (mCurrentPhotoView != null) {
            mCurrentPhotoView.setTextColor(getResources().getColor(R.color.gray_color_666666));
        }

        if (mCurrentThumbnailView != null) {
            mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
            LayoutParams linearLayoutParams = (LayoutParams) mCurrentThumbnailView.getLayoutParams();
            int padding = DensityUtil.dip2px(mContext, 2);
            linearLayoutParams.width = linearLayoutParams.width - padding * 2;
            mCurrentThumbnailView.setLayoutParams(linearLayoutParams);
            mCurrentThumbnailView.setPadding(0, padding, 0, padding);
        }

        if (layout != null && layout.getChildCount() > 0) {
            mCurrentPhotoView = (TextView) layout.findViewById(R.id.tv_photo_selected);
            mCurrentPhotoView.setTextColor(getResources().getColor(R.color.white));

            mCurrentThumbnailView = (FrameLayout) layout.findViewById(R.id.fl_photo);
            LayoutParams linearLayoutParams = (LayoutParams) mCurrentThumbnailView.getLayoutParams();
            int padding = DensityUtil.dip2px(mContext, 2);
            linearLayoutParams.width = linearLayoutParams.width + padding * 2;
            mCurrentThumbnailView.setLayoutParams(linearLayoutParams);
            mCurrentThumbnailView.setPadding(padding, padding, padding, padding);
            mCurrentThumbnailView
                            .setBackground(getResources().getDrawable(R.drawable.book_thumb_bg));

        }
    }

    // from OffLineReadFragment.10.java


    public void resetContinueRead() {

    }

    // from OffLineReadFragment.4.java


    public void setImageIndex4Active() {
        // Replaces the position with the marker index of the photo at that position (position 2
        // holding marker 5 becomes 5), then redraws.
        if(mPhotos != null && mPhotos.size() > mCurrentImageIndex) {
            mCurrentImageIndex = mPhotos.get(mCurrentImageIndex).getMarkerIndex();
            smoothScrollToCenter(getRealImageIndex());
            setPageNav();
            resetButtonViews();
        }
    }

    // from OffLineReadFragment.10.java


    protected void setLoadViewState(int reload) {

    }

    // from OffLineReadFragment.10.java


    public void setStarState(int state) {

    }

    // from OffLineReadFragment.10.java


    /***
     * 生成显示单个数字的图片
     */
    protected ImageView showNumber(int num) {

        // Builds a digit image sized from the coin number dimensions; numbers outside 0-9 get no
        // background.
        ImageView imageView = new ImageView(mContext);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(mCoinNumWidth, mCoinNumHeight);

        imageView.setLayoutParams(imageParams);
        switch (num) {
            case 0:
                imageView.setBackgroundResource(R.drawable.no_0);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.no_1);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.no_2);
                break;
            case 3:
                imageView.setBackgroundResource(R.drawable.no_3);
                break;
            case 4:
                imageView.setBackgroundResource(R.drawable.no_4);
                break;
            case 5:
                imageView.setBackgroundResource(R.drawable.no_5);
                break;
            case 6:
                imageView.setBackgroundResource(R.drawable.no_6);
                break;
            case 7:
                imageView.setBackgroundResource(R.drawable.no_7);
                break;
            case 8:
                imageView.setBackgroundResource(R.drawable.no_8);
                break;
            case 9:
                imageView.setBackgroundResource(R.drawable.no_9);
                break;
        }
        return imageView;
    }

    // from OffLineReadFragment.10.java


    public int getCurrentImageIndex() {
        return mCurrentImageIndex;
    }

    // from OffLineReadFragment.4.java


    private long getVedioDuration(String path) {
        // Reads the clip length in ms from its metadata; missing or non-numeric metadata and read
        // errors give 0.
        try {
            long duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (path != null) {
                    HashMap<String, String> headers = null;
                    headers = new HashMap();
                    headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                    retriever.setDataSource(path, headers);
                }
                // A duration of 0 passes the 30-second check in onActivityResult.
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
                    duration = Long.parseLong(time);
                }
            } catch (Exception ex) {
                Log.e("TAG", "MediaMetadataRetriever exception " + ex);
            } finally {
                retriever.release();
            }

            return duration;
        } catch (Throwable thrown) {
            // release() may throw a checked exception; pass it on unchanged
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // from OffLineReadFragment.4.java


    private boolean isImagePathInvalid(String path) {
        // An empty path shows a toast and returns false; the suffix check is case-sensitive, so
        // "JPG" returns false.
        if (TextUtils.isEmpty(path)) {
            showToastDialog(getString(R.string.resource_path_not_found));
            return false;
        }
       return path.endsWith("jpg") || path.endsWith("png") || path.endsWith("jpeg");
    }

    // from OffLineReadFragment.4.java


    private boolean isVedioPathInvalid(String path) {
        // Accepts only paths ending in "mp4" or "MP4"; an empty path shows a toast.
        if (TextUtils.isEmpty(path)) {
            showToastDialog(getString(R.string.resource_path_not_found));
            return false;
        }
        return path.endsWith("mp4") || path.endsWith("MP4");
    }

    // from OffLineReadFragment.4.java


    private void showToastDialog(String s) {
        mContext.showToastDialog(s);
    }

    // from OffLineReadFragment.4.java


    private void showToastDialog(String s, long duration) {
        mContext.showToastDialog(s, duration);
    }

    // from OffLineReadFragment.10.java


    public void setSeekinfo(ExoMediaPlayer currentMediaPlay, int duration) {
        // Keeps the first player it is given; later calls only update the range and total time.
        seekBar.setMax(duration);
        tvTimeTotal.setText(DateUtil.calculate(duration));
        if (this.currentMediaPlay == null) {
            this.currentMediaPlay = currentMediaPlay;
        }
    }

    // from OffLineReadFragment.8.java


	public void setShowContent(int mCurrentImageIndex) {
		// Jumps to a position without animation; the parameter shadows the field and out-of-range
		// values are ignored.
		if (mPhotos != null && mPhotos.size() > 0 && mCurrentImageIndex < mPhotos.size()) {
			mContentView.setInAnimation(null);
			mContentView.setOutAnimation(null);
			this.mCurrentImageIndex = mCurrentImageIndex;
			setCurrentCustomMarker(mCurrentImageIndex);
			smoothScrollToCenter(getRealImageIndex());
			if (setPageNav()) {
				resetButtonViews();
			}
		}
	}

    // from OffLineReadFragment.10.java


    public void setSpeed(float speed) {
        // Shows the default label until setClick(true), then the speed, e.g. 1.5 shows "1.5X".
        if (!isClick) {

            tvSpeed.setText("倍速");
        } else {
            String s2 = speed + "X";
            tvSpeed.setText(s2);
        }
    }

    // from OffLineReadFragment.4.java


    public void addUgcFaceRecord() {
        // Opens the face recorder for the current page's marker folder and closes the UGC menu 100
        // ms later.
        mContext.resetState();
        String markerPath = mContext.getMarkerPathByIndex(mCurrentImageIndex);
        if(!TextUtils.isEmpty(markerPath)) {
            FileOperator.newFolder(markerPath);
            mContext.showFaceRecordDialog(markerPath);
        }
        mOpenCloseView.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeUGCButton();
            }
        }, 100);
    }

    // from OffLineReadFragment.10.java


    /**
     * hide方法的回调
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    // from OffLineReadFragment.8.java


	@Override
	public boolean onLongClick(View v) {
		// A long press during a drag is not consumed; otherwise it starts the wobble on UGC
		// buttons and returns true so no click follows.
		leftScrollEnd();
		if (mIsCustomViewMoving) {
			return false;
		}
		mIsLongClickPerformed = true;
		if (mCustomParentView.getChildCount() > 0) {
			mGucButtonAnimator.startAll();
			mCanCustomViewMove = mGucButtonAnimator.canMove(v);
			setRubbishVisible();
		}
		return true;
	}

    // from OffLineReadFragment.10.java


    @Override
    public void onMediaPause() {
        // Playback callbacks show the seek layout while playing and hide it on pause or stop.
        seekLayoutGone(true);
    }

    // from OffLineReadFragment.10.java


    @Override
    public void onMediaProgress(final int progress) {
        // Ignored while the user drags; for a clip the start offset is removed, so 12,000 ms with
        // a 10 s start shows 2000.
        if (progressIsFling) {
            return;
        }
        int time = progress;
        Log.d("OffLineReadFragment", "onMediaProgress: " + isSingleMediaSource);
        if (isSingleMediaSource) {
            time -= (lastStartTimeSeconds * 1000.0f);
        }
        seekBar.setProgress(time);
        refreshTV(tvTimeStart, DateUtil.calculate(time));
    }

    // from OffLineReadFragment.10.java

    @Override
    public void onMediaStart() {
        seekLayoutGone(false);
    }

    // from OffLineReadFragment.10.java


    @Override
    public void onMediaStop() {
        seekLayoutGone(true);
        mContext.dismissSpeedPopupWindow();
    }

    // from OffLineReadFragment.10.java


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Updates the elapsed time while the thumb moves, whether the user or playback moved it.
        refreshTV(tvTimeStart, DateUtil.calculate(i));
    }

    // from OffLineReadFragment.10.java


    @Override
    public void onScreenOrientationListener(int angle) {
        // Codes 1-4 select portrait, reverse portrait, landscape left and landscape right; reverse
        // portrait becomes -180 coming from the right side and 180 from the left.
        switch (angle) {
            case 1:
                mAngle = mPortrait;
                rotateView();
                break;
            case 2:
                if (mAngle == mLandScapeRight)
                    mReversePortrait = -180;
                else if (mAngle == mLandScapeLeft)
                    mReversePortrait = 180;
                mAngle = mReversePortrait;
                rotateView();
                break;
            case 3:
                mAngle = mLandScapeLeft;
                rotateView();
                break;
            case 4:
                mAngle = mLandScapeRight;
                rotateView();
                break;
        }
    }

    // from OffLineReadFragment.10.java
//拖动进度条时不随播放更新进度
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops player progress from moving the thumb while the user drags it.
        progressIsFling = true;
    }

    // from OffLineReadFragment.10.java


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the thumb back to a player position, e.g. 2000 + 10 s start = 12,000 ms, then
        // seeks.
        progressIsFling = false;
        if (currentMediaPlay == null) return;
        int progress = seekBar.getProgress();
        try {
            if (isSingleMediaSource) {
                progress += (lastStartTimeSeconds * 1000.0f);
            }
            currentMediaPlay.seekTo(progress);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // from OffLineReadFragment.8.java



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Drives UGC button dragging; touches on the page image only mark a page click and pass
		// through.
		View rootView = (View) v.getTag(R.id.tag_parent);
		// During a page flip every touch is consumed and ignored.
		if (mIsContentMoving) return true;

		if (v.getId() == R.id.iv_content) {
			mIsMarkerClick = true;
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A fresh gesture recomputes whether this button may move and resets the drag
				// state.
				mCanCustomViewMove = mGucButtonAnimator.canMove(v);
				if (!mGucButtonAnimator.isStart()) {
					setRubbishGone();
				}
				mIsCustomViewMoving = false;
				mLastX = (int) event.getRawX();
				mLastY = (int) event.getRawY();
				mTempLastX = mLastX;
				mTempLastY = mLastY;
				break;
			case MotionEvent.ACTION_MOVE:
				// Buttons move while the wobble allows it or while the UGC menu is open.
				if (mCanCustomViewMove || mEditType != MXRConstant.EDIT_TYPE.UN_EDIT) {
					final int deltaX = (int) event.getRawX() - mLastX;
					final int deltaY = (int) event.getRawY() - mLastY;
					if (Math.abs(deltaX) > 0 || Math.abs(deltaY) > 0) {
						mIsCustomViewMoving = true;
						mGucButtonAnimator.pauseAll();
						int left = rootView.getLeft() + deltaX;
						int top = rootView.getTop() + deltaY;
						int right = rootView.getRight() + deltaX;
						int bottom = rootView.getBottom() + deltaY;
						// Clamps the parent view inside the page area; with an area 1080 wide and
						// a 100 px button, a left of 1050 becomes 980.
						if (left < 0) {
							left = 0;
							right = left + mDefaultButtonSize;
						}
						if (right > mMaxDragSize.getWidth()) {
							right = mMaxDragSize.getWidth();
							left = right - mDefaultButtonSize;
						}
						// The top limit comes from getMinTop, 0 in this class.
						int minTop = getMinTop();
						if (top < minTop) {
							top = minTop;
							bottom = top + mDefaultButtonSize;
						}
						if (bottom > mMaxDragSize.getHeight()) {
							bottom = mMaxDragSize.getHeight();
							top = bottom - mDefaultButtonSize;
						}
						final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
						layoutParams.setMargins(left, top, 0, 0);
						rootView.setLayoutParams(layoutParams);
						mLastX = (int) event.getRawX();
						mLastY = (int) event.getRawY();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mGucButtonAnimator.restartAll();
				setRubbishVisible();
				break;
			case MotionEvent.ACTION_UP:
				FrameLayout.LayoutParams upParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
				if (v.getTag() instanceof Button3D) {
					Button3D mb = (Button3D) v.getTag();
					// Converts the button center to -1..1 across the page area: left 490, size
					// 100, width 1080 gives 0. Y and z both take the vertical value.
					float positionX = 2.0f * (upParams.leftMargin + mDefaultButtonSize / 2) / mMaxDragSize.getWidth() - 1.0f;
					float positionY = 2.0f * (upParams.topMargin + mDefaultButtonSize / 2) / mMaxDragSize.getHeight() - 1.0f;
					mb.getPosition().setX(positionX);
					mb.getPosition().setY(positionY);
					mb.getPosition().setZ(positionY);
					editButton3D(mb, v);
				}
				final int deltaUpX = (int) event.getRawX() - mTempLastX;
				final int deltaUpY = (int) event.getRawY() - mTempLastY;
				// Travel beyond mDeltaOffset on either axis is a drag; otherwise a preceding long
				// press opens the edit dialog.
				if (Math.abs(deltaUpX) > mDeltaOffset || Math.abs(deltaUpY) > mDeltaOffset) {
					v.setPressed(false);
					mIsLongClickPerformed = false;
				} else {
					mIsCustomViewMoving = false;
					if (mIsLongClickPerformed) {
						showEditUgcDialog(v, rootView);
						mIsLongClickPerformed = false;
					}
				}
				// 判断是否需要显示垃圾桶
				if (mCustomParentView.getChildCount() == 0 || !mGucButtonAnimator.isStart()) {
					setRubbishGone();
				} else {
					if (mIsCustomViewMoving && mCanCustomViewMove) {
						mGucButtonAnimator.restartAll();
						setRubbishVisible();
					}
				}
				break;
		}
		// Consumes the event while a drag is in progress so the view's click does not fire.
		if (mIsCustomViewMoving) {
			return true;
		}
		return false;
	}

    // from OffLineReadFragment.6.java


    @Override
    public void reOpenBaseARActivity(StoreBook storeBook) {
        // Stops face video, closes the read record with no invalid time, leaves this book and
        // opens the loading screen for the chosen one.
        stopFaceRecrodVideoIfNeeded(false);
        calReadTimeCallback((long) 0);
        if (mContext != null) {
            mContext.responseBackClick();
            mContext.startActivity(
                            new Intent(mContext, LoadingActivity.class).putExtra("bookGuid", storeBook.getGUID()));
        }
    }

    // from OffLineReadFragment.9.java


    private void removeButton3D(final Button3D button3D) {
        // Removes the button from storage and its audio order entry; a non-website button with a
        // url also has that file deleted on a background thread.
        mUgcManager.removeUgc(getAddedPageIndex(), button3D);

        if (button3D.getActionType() == ACTION_TYPE.DE_ACTION_AUDIO) { // 如果语音UGC被删除
            this.removeOrderViewIfNeeded(button3D);
        }

        // 如果是图片或者视频则进行删除
        if (button3D.getActionType() != ACTION_TYPE.DE_ACTION_WEBSITE && !TextUtils.isEmpty(button3D.getUrl())) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    FileOperator.delFile(button3D.getUrl());
                }
            }).start();
        }
    }

    // from OffLineReadFragment.7.java

	
	@Override
	public void resetRecommendList(int currentPos,List<StoreBook> recommendBookList) {
		// Stores the recommend list state for the next RecommendFragment.
		recommendCurrentPos = currentPos;
		this.recommendBookList = recommendBookList;
	}

    // from OffLineReadFragment.10.java


    private void seekLayoutGone(final boolean isG) {
        // Posted to the main looper because media callbacks may come from other threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mSeekLayout.setVisibility(isG ? View.GONE : View.VISIBLE);
            }
        });

    }

    // from OffLineReadFragment.8.java

	private void showEditUgcDialog(final View v, final View rootView) {
		// Item 0 re-edits by marking the button and simulating a click on the matching tool; item
		// 1 stops its audio if playing and deletes it from storage, layer and animator.
		String[] items = {getResources().getString(R.string.re_edit), getResources().getString(R.string.delete)};
		MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder().cancelable(true).canceledOnTouchOutside(true).items(items).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View arg1, int which, CharSequence arg3) {
				final Button3D item = (Button3D) v.getTag();
				if (which == 0) {
					mUgcManager.setBeingEditedButton3D(item);
					switch (item.getActionType()) {
						case DE_ACTION_AUDIO:
							mAddRecordView.performClick();
							break;
						case DE_ACTION_COMMENT:
							mContext.resetState();
							addComment();
							break;
						case DE_ACTION_FACE_RECORD:
							mAddFaceRecordView.performClick();
							break;
						case DE_ACTION_2D_IMAGE:
							mAddPictureView.performClick();
							break;
						case DE_ACTION_2D_VIDEO:
							mAddVideoView.performClick();
							break;
						case DE_ACTION_WEBSITE:
							mAddLinkView.performClick();
							break;
						default:
							break;
					}
				} else if (which == 1) {
					if (v == mContext.getCurrentAudioView()) {
						mContext.stopAudio(true);
					}
					removeButton3D(item);
					// Deleting the newest button also clears mCustomCapture.
					if (v == mCustomParentView.getChildAt(mCustomParentView.getChildCount() - 1)) {
						mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;
					}
					mCustomParentView.removeView(rootView);
					if (v != null) mGucButtonAnimator.remove(v);
				}
			}
		}).show();
	}

    // from OffLineReadFragment.9.java


    private void editButton3D(Button3D button3D, View buttonView) {
        // Saves the dragged position; audio buttons on BAIKE cards are re-sorted for playback.
        mUgcManager.updateUgcPosition(getAddedPageIndex(), button3D.getID(), button3D.getPosition());

        if (button3D.getActionType() == ACTION_TYPE.DE_ACTION_AUDIO && (buttonView instanceof ImageView)) {
            this.reorderOrderViewIfNeeded(button3D, (ImageView)buttonView);
        }
    }

    // from OffLineReadFragment.10.java


    /***
     * 获取最小top值
     */
    protected int getMinTop() {
        // Drags clamp a button's top to this value.
        return 0;
    }

    // from OffLineReadFragment.4.java


    public void addUgcRecord() {
        // Opens the audio recorder for the current page's marker folder, then closes the UGC menu.
        mContext.resetState();
        String markerPath = mContext.getMarkerPathByIndex(mCurrentImageIndex);
        if (!TextUtils.isEmpty(markerPath)) {
            FileOperator.newFolder(markerPath);
            mContext.showAudioCaptureDialog(markerPath);
        }

        closeUGCButton();
    }

    // from OffLineReadFragment.10.java


    public List<BookMarker> getBookMarkerList(String bookId) {
      // Returns null when nothing is stored; the TypeToken keeps the list's element type as
      // BookMarker.
      String tmp = sharedPreferences.getString(mContext.getUserID()+bookId, null);
        if (tmp == null) {
            return null;
        }

        return  new Gson().fromJson(tmp, new TypeToken<List<BookMarker>>() {}.getType());
    }

    // from OffLineReadFragment.5.java

	public int addReadTime(String markerId) {
		// Adds read time for a marker through ReadTimeUtils and returns its result.
		return mReadTimeUtils.addReadTime(markerId);
	}

    // from OffLineReadFragment.7.java


	public GestureDetector getGestureDetector() {

		// Creates the detector on first use if initView has not built one yet.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(mContext, new CustomGestureListener());
		}

		return mGestureDetector;
	}

    // from OffLineReadFragment.2.java


	public void releaseForRecommend() {
		// Like release, then detaches the root view from its parent so it can be attached
		// elsewhere.
		mPhotosHSVPerWidth = 0;
		mMaxDragSize = null;
		if (mReadTimeUtils != null) {
			mReadTimeUtils.save();
		}
		stopTimer();
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
	}

    // from OffLineReadFragment.10.java


    /***
     * 是否点击过倍速
     * @param isClick
     */
    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }

    // from OffLineReadFragment.4.java


    public void setImageIndex4Inactive() {
        // Returns to the first position and redraws it.
        mCurrentImageIndex = 0;
        smoothScrollToCenter(0);
        setPageNav();
        resetButtonViews();
    }

    // from OffLineReadFragment.7.java


	public void showCommentContentView(View view, String content) {
		// One comment view is created and reused for every comment.
		if (mCommentContentView == null) {
			mCommentContentView = new CommentContentView(mContext);
		}
		mCommentContentView.setContent(content);
		mCommentContentView.show(view);
	}

    // from OffLineReadFragment.3.java


    /**
     * 亲子绘本功能引导
     */
    public void showHelpDialog(BaseARActivity context) {
        // For DIY books, the HELP_08 guide is shown once, only while the replace button is
        // visible, and marked as shown before it opens.
        if (this instanceof DIYBookOffLineReadFragment) {
            if (ARUtil.getInstance().canShowHelp(context, MXRConstant.HELP_TYPE.HELP_08)) {
                if (mReplaceView.getVisibility() == View.VISIBLE) {
                    ARUtil.getInstance().saveSharedPreferences(context, MXRConstant.HELP_TYPE.HELP_08);
                    context.showHelpDialog(MXRConstant.HELP_TYPE.HELP_08);
                }
            }
        }

    }

    // from OffLineReadFragment.9.java / .10.java

    protected void setContinueView1IsEnabled() {
        // Shows the pressed look only when built-in buttons are hidden and no audio is ordered;
        // otherwise continuous reading is enabled.
        if (mContinueRead1View != null && mContinueRead1View.getVisibility() != View.GONE) {
            if (!mDefaultFlag && !haveAudio()) {
                mContinueRead1View.setBackgroundResource(R.drawable.continue_read_press);
            } else {
                mContinueReadEnabled = true;
                mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_read);
            }
        }
    }

    /**
     * Same rule as above for the second continuous-reading button.
     */
    protected void setContinueViewIsEnabled() {
        if (mContinueReadView != null && mContinueReadView.getVisibility() != View.GONE) {
            if (!mDefaultFlag && !haveAudio()) {
                mContinueReadView.setBackgroundResource(R.drawable.continue_read_press);
            } else {
                mContinueReadEnabled = true;
                mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_read);
            }
        }
    }


    /**
     * 移除同一按钮已有的音频项
     *
     * @param button3D
     */
    private void removeOrderViewIfNeeded(Button3D button3D) {
        // Only normal and ECNU books keep audio order entries here; every entry with this button's
        // ID is removed, iterating backwards so removals do not skip entries.
        if (button3D == null) {
            return;
        }
        String id = button3D.getID();
        if (TextUtils.isEmpty(id)) {
            return;
        }

        if (mContext.getBookType() != MXRConstant.BOOK_TYPE.NORMAL_BOOK
                && mContext.getBookType() != MXRConstant.BOOK_TYPE.ECNU_BOOK) {
            return;
        }

        if (mOrderViews == null || mOrderViews.size() <= 0) {
            return;
        }

        for (int index = mOrderViews.size() - 1; index >= 0; index--) {
            OrderView orderView = mOrderViews.get(index);
            if (orderView == null || orderView.mButton3D == null) {
                continue;
            }

            String orderViewId = orderView.mButton3D.getID();
            if (id.equals(orderViewId)) {
                mOrderViews.remove(index);
            }
        }
    }


    /**
     * 对于百科卡片，重建该按钮的音频数据
     */
    private void reorderOrderViewIfNeeded(Button3D button3D, ImageView image) {
        // For BAIKE cards, a moved audio button is removed and re-added so its playback order
        // matches its new position.
        if (!(this instanceof CardOffLineReadFragment)) {
            return;
        }
        if (!(mContext instanceof FlashCardsActivity)) {
            return;
        }
        if (((FlashCardsActivity) mContext).getCardType() != MXRConstant.CARD_TYPE.BAIKE) {
            return;
        }
        removeOrderViewIfNeeded(button3D);
        addOrderView(button3D, image);
    }
}
