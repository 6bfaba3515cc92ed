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
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.BookMarker;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.CardCourse;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.CustomMarkers;
import com.syviria.oldapp.dreambook.model.Marker;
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

/**
 * 阅读页fragment
 *
 */
public abstract class OffLineReadFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener,
        MXRScreenOrientationCtrller.IScreenOrientationListener, ZoomableViewGroup.ZoomCallable, IAudioListener, SeekBar.OnSeekBarChangeListener,
        RecommendFragment.IRecommendFragment {

    protected BaseARActivity mContext = null;
    private GestureDetector mGestureDetector = null;
    /**
     * index of default photos
     */
    protected List<CustomBitmap> mPhotos = null;
    /**
     * index of add photos
     */
    protected List<CustomBitmap> mAddPhotos = null;
    protected List<BookMarker> bookMarkerList = null;
    protected List<BookMarker> addBookMarkerList = null;
    private Size mMarkerSize = null;
    protected MXRConstant.EDIT_TYPE mEditType = MXRConstant.EDIT_TYPE.UN_EDIT;
    private int mLastX = 0;
    private int mLastY = 0;
    private int mTempLastX = 0;
    private int mTempLastY = 0;
    protected Size mMaxDragSize = null;

    protected HorizontalScrollView mPhotosHSV = null;
    protected LinearLayout mPhotosLL = null;
    protected FrameLayout mDefaultParentView = null;
    protected FrameLayout mCustomParentView = null;

    protected CustomViewSwitcher mContentView = null;
    protected TextView mCurrentPhotoView = null;
    protected FrameLayout mCurrentThumbnailView = null;

    protected View mRubbishView = null;
    protected View mRootView = null;

    protected MXRConstant.ACTION_TYPE mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;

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
    protected View mReadThroughView = null;
    private int mPhotoHeight = 0;
    protected int mPhotosHSVPerWidth = 0;
    protected int mCurrentImageIndex = 0;

    private boolean mIsMarkerClick = false;
    private boolean mIsCustomViewMoving = false;
    private boolean mCanCustomViewMove = false;
    protected boolean mIsContentMoving = false;
    private boolean mIsLongClickPerformed = false;

    private ZoomableViewGroup mZoomableViewGroup;

    private int mCurrentUGCIndex = 0;
    private int MAX_UGC_COUNT = 7;
    private int mRubbishViewWidth = 0;

    private View mHeadView = null;
    private View mOperationView = null;

    protected List<OrderView> mOrderViews = null;

    protected TextView mShareBalloonView = null;
    protected TextView mAddOpenCloseBalloonView = null;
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
     * Screen rotation angles in degrees, with negative values for turning right.
     */
    private int mReversePortrait = 180;
    private int mLandScapeRight = -90;
    private int mLandScapeLeft = 90;
    protected int mAngle = 0;

    // share view button
    protected View mShareView = null;

    protected View mIvSourceList = null;

    protected View mExploreView = null;

    protected TextView mBookNameView = null;
    protected ImageView mArrawView = null;

    protected View mFeedbackView = null;
    protected TextView mFeedbackBalloonView = null;

    private int mCoinNumWidth = 0;
    private int mCoinNumHeight = 0;
    protected String mChangeMarkerURL = null;
    protected Marker mCurrentMarker = null;
    protected CustomMarkers mCustomMarkers = null;

    protected String mCustomMarkerPath = null;

    protected String mConfigJson = null;

    protected final String STRIP_STR = "-";

    protected int mDeltaMarkerIndex = 0;

    protected int mLockMarkerIndex = -1;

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
    private int mDeltaOffset = 3;
    public GucButtonAnimator mGucButtonAnimator;
    public int mLastPageIndex = -1;
    protected View mDeleteAddedPage = null;
    private List<Button3D> mNewUgcButtons = new ArrayList<>();
    private CardCourse mCardCourse;
    ArrayList<CardCourse> mCardCourses;

    protected boolean mContinueReadEnabled = false;
    protected boolean mIsReadThroughEnabled;
    protected HashMap<String, BaseEvent> mEvents = null;
    private ImageView mContinueReadView;
    private ImageView mContinueRead1View;
    private ImageView mReplaceView;
    private ImageView mMarkerChangeView;
    BookSourceMenuDialog sourceMenuDialog = null;
    private boolean mTestFlag = false;
    /**
     * Audio recording needs storage access plus the microphone.
     */
    public String[] RECORD_PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Face recording needs storage access, the camera and the microphone.
     */
    public String[] FACE_PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };
    private View mUgcBgView;
    private boolean isDiyBook;
    private static final int LOADING_DURATION = 100;

    public static final int REQUEST_CODE_OPEN_RECOMMEND = 101;
    private int recommendCurrentPos = 0;
    private TextView tvSpeed;
    private TextView tvTimeStart;
    private TextView tvTimeTotal;
    private ExoMediaPlayer currentMediaPlay;
    private View mSeekLayout;
    private SeekBar seekBar;
    private List<StoreBook> recommendBookList = null;
    protected FrameLayout frameLayout;
    protected LinearLayout ll_explore;
    protected LinearLayout ll_read_through;
    private CommentContentView mCommentContentView;
    private ReadTimeUtils mReadTimeUtils;
    private CommentInputDialog commentInputDialog;
    private URLInputDialog urlInputDialog;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Handles taps in the resource menu dialog. The dialog is closed and the source-list icon
     * reset before any navigation, so an early return never leaves the dialog open.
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
            // The page index becomes a string so it can be compared with the string page indices
            // of mPhotos and checked for STRIP_STR.
            String s = action.getPageIndex() + "";

            if (TextUtils.isEmpty(s)) {
                return;
            }
            // A digits-only value is a default page. Every entry of mPhotos with the same page
            // index is sent to changePage with its marker index, because the loop does not stop at
            // the first match.
            if (TextUtils.isDigitsOnly(s)) {
                if (mPhotos != null && mPhotos.size() > 0) {
                    for (int i = 0; i < mPhotos.size(); i++) {
                        if (s.equals(mPhotos.get(i).getPageIndex())) {
                            changePage(mPhotos.get(i).getMarkerIndex());
                        }
                    }
                }
            } else if (s.contains(STRIP_STR)) {
                Pair pair = getPair(s);
                clickAddPageImage(pair);
            }
            // If the activity stops a running continue-read, this tap only ends that mode and goes
            // no further.
            if (mContext.stopContinueReadIfNeeded()) {
                return;
            }
            // When a page is locked, targets at or past the page before it are ignored. For
            // example, with locked index 5, values 4 and above return here.
            if (mContext.getLockedPageIndex() != -1) {
                if (Integer.parseInt(s) >= mContext.getLockedPageIndex() - 1) {
                    return;
                }
            }
            // Everything below runs only when mTestFlag is true.
            if (!mTestFlag) {
                return;
            }
            // The thumbnail strip scrolls by whole thumbnail widths. With 120 px per thumbnail and
            // page index 3 it scrolls to x = 360.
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
            // The chosen action is stored as the source-list view's tag before it is passed to the
            // activity together with that view.
            mIvSourceList.setTag(action);
            mContext.dialogclickDefaultButton3D(action, mIvSourceList);
        }

        // Closing the dialog without choosing an item still resets the source-list icon.
        @Override
        public void dialogClick() {
            if (sourceMenuDialog != null) {
                sourceMenuDialog.dialogDismiss();
                mIvSourceList.setBackgroundResource(R.drawable.icon_markerpage_sourcelist);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseARActivity; any other activity makes this cast throw
        // ClassCastException.
        mContext = (BaseARActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are read once here. getDimensionPixelSize rounds to whole pixels, while the casts
        // of getDimension below truncate toward zero.
        mCoinNumWidth = getResources().getDimensionPixelSize(R.dimen.login_register_8);
        mCoinNumHeight = getResources().getDimensionPixelSize(R.dimen.login_register_14);
        mPhotoHeight = (int) mContext.getResources().getDimension(R.dimen.login_register_48);
        mRubbishViewWidth = (int) mContext.getResources().getDimension(R.dimen.btn_rubbish_width);
        mDeltaOffset = (int) mContext.getResources().getDimension(R.dimen.login_register_3);
        // A single private preferences file holds the bookmark lists. The keys below carry the
        // book GUID, so each book keeps separate lists for default pages and added pages.
        sharedPreferences = mContext.getSharedPreferences("bookMarker", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        bookMarkerList = getBookMarkerList(mContext.getGUID() + "bookMarker");
        addBookMarkerList = getBookMarkerList(mContext.getGUID() + "addBookMarker");
        mEvents = XMLParse.getInstance().getEvents();
        // The dialog is built on the UI thread. When onCreate already runs there,
        // Activity.runOnUiThread executes it at once.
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


    private static final int DEFAULT_FIRST_WIDTH = 140;
    private static final int DEFAULT_FIRST_HEIGHT = 160;
    private static final int KNOWLEDGE_REQUEST = 102;
    private static final int LOGIN = 4;
    private Fragment currentFragment;
    private boolean progressIsFling;
    private static boolean isSingleMediaSource;
    float lastStartTimeSeconds;
    private int animButton;
    long mClickTime;
    boolean isClick;

    /**
     * Locates a page. An added page needs both indices, and a default page uses only mPageIndex.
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
     * Links a 3D button to the image view that shows it.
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
     * These are static, so the size is shared by all instances of this fragment and outlives any
     * single fragment.
     */
    private static int firstPhotoWidth = DEFAULT_FIRST_WIDTH;
    private static int firstPhotoHeight = DEFAULT_FIRST_HEIGHT;
    private final static String TAG = "OffLineReadFragment";


    /**
     * The request codes tell the permission callback which recording flow to start once access is
     * granted.
     */
    private static final int REQUEST_CODE_PERMISSION_FACE = 1100;
    private static final int REQUEST_CODE_PERMISSION_RECORD = 1200;

    //从offlineReadFragment开始录制
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Any other request code does nothing.
            if (requestCode == REQUEST_CODE_PERMISSION_RECORD) {
                addUgcRecord();
            } else if (requestCode == REQUEST_CODE_PERMISSION_FACE) {
                addUgcFaceRecord();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {

        }
    };
}
