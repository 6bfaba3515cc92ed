/*
 * Runs the offline page-reading screen for a book. It inflates one of two layouts, restores the
 * last-read page for normal books and routes taps on the side menu to local handlers or to the
 * host activity held in mContext. The side menu covers show/hide of default and user-added
 * content, bookmark, brightness, explore, auto-read, practice and page delete. Book pages are
 * moved through by the superclass, while user-added pages are grouped per book page in
 * CustomMarker objects. mCurrentImageIndex plus the current marker's add-page index and all
 * earlier markers' counts give the real thumbnail position. Auto-read steps through mOrderViews
 * button by button and then turns the page. setPageNav decides whether a page is locked, opening
 * the pay flow or a chapter-test prompt before handing normal navigation to the superclass.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.collection.MXRDataCollect;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.FlashCardsActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.activity.TestTipActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.model.BookMarker;
import com.syviria.dreambook.model.CardCourse;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.CustomMarker;
import com.syviria.dreambook.model.CustomMarkers;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.Page;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookReadingLogUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.MxrLoadPageManager;
import com.syviria.oldapp.dreambook.util.knowledgetree.UnlockTestUtil;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.LightControlDialog;
import com.syviria.oldapp.dreambook.view.widget.CatalogPopupWindow;
import com.syviria.dreambook.view.FaceRecordView;
import com.syviria.oldapp.dreambook.view.widget.MattingView;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several methods check whether the running instance is a CardOffLineReadFragment and then take a
 * different branch: hiding fragments on back, card page indexes, study-area handling and
 * reactivation after purchase.
 */
public class NormalBookOffLineReadFragment extends OffLineReadFragment
        implements View.OnClickListener, CatalogPopupWindow.ItemClick, MxrLoadPageManager.LoadPageListener {

    /**
     * Suffix appended to the book path to locate the JSON file holding the last-read page index.
     * It is protected and non-final, unlike READING_LOG_NAME, so it can be replaced after
     * construction.
     */
    protected String reading_log_name;
    private final String READING_LOG_NAME;//阅读记录
    protected View mMxbLayout;
    protected View mHideDeleteLayout;
    protected RelativeLayout mHideDeleteArrow;
    private ImageView mHideDeleteArrowImg;//标记层隐藏箭头
    protected View mDefaultOperationView;//复显
    private View mDefaultView;
    private TextView mDefaultTextView;
    protected View mCustomOperationView;//自定义
    private View mCustomView;
    private TextView mCustomTextView;
    protected View mllCollect;//收藏
    private View mIvCollect;
    private TextView mTvCollect;
    protected View mLlBrightness;//亮度调节
    protected View mLookView;//查看
    private LinearLayout mGoldNumView;//金币星星
    protected ImageView mContinueReadView;//连续阅读
    protected ImageView mContinueRead1View;//连续阅读
    private TextView tv_continue_read_1_txt;
    private View mPracticeView;
    private ImageView mReadThrough; // 通读
    /**
     * True from the moment auto-read starts until setContinueReadState(false);
     * playContinueReadAudio does nothing while it is false.
     */
    private boolean mIsContinueReading = false; // 连续阅读
    /**
     * Set when the user taps an auto-read button while audio is playing, so the next tap starts
     * reading again instead of stopping it.
     */
    private boolean mIsReadingPause = false; // 连续阅读是否是暂停状态
    /**
     * Position in mOrderViews of the next button auto-read will play. After each played button it
     * points one past it, and it is reset to 0 on start, on stop and after the last button of a
     * page.
     */
    private int mAudioIndex = 0;
    private FrameLayout mFaceRecordParentView;
    private FaceRecordView mFaceRecordView;
    protected View mCardAnswerParentView;

    /**
     * Marker holding the user-added pages of the current book page, or null when that page has
     * none. Its current add-page index is 0 for the book page itself; values from 1 select an
     * added page, as getAddedPageIndex shows.
     */
    private CustomMarker mCurrentCustomMarker = null;
    private View mLockPageView;
    private CatalogPopupWindow mCatalogPopupWindow;
    /**
     * Chapters parsed from XML. Their list order is treated as chapter order when setPageNav
     * compares the unlocked chapter with the page's chapter.
     */
    ArrayList<CardCourse> mCardCourses;
    /**
     * Chapter of the page on screen. It drives the practice button's visibility, the test screen
     * it opens and the jump to the next chapter after a first unlock.
     */
    private CardCourse mCardCourse;
    private View mDeletePageView;
    private ScanUnlockBroadcastReceiver receiver;
    private LinearLayout ll_continue_read_1;
    /**
     * Records whether auto-read is currently playing a default or a user-added (UGC) button.
     * Hiding one layer then stops auto-read only when that layer is the one playing.
     */
    private PLAY_TYPE mPlayType = PLAY_TYPE.STOP;

    /**
     * Highest download percentage seen per file path. pageLoad uses it so a late, lower report
     * never moves the progress bar backwards.
     */
    private ArrayMap<String, Float> mPageLoadProgress = new ArrayMap<>();
    private MaterialProgressBar mLoadProgress; // 翻页进度条
    /**
     * Time and event holders for one visible period of the fragment. They are recreated in
     * onResume and handed to the behaviour manager in onPause.
     */
    private long startTime = 0;
    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;
    /**
     * Set when setPageNav opens the pay flow. On the next resume the pay view is reopened once for
     * non-VIP readers and the flag is cleared.
     */
    private boolean isLocked = false;
    /**
     * Book VIP flag from the book-detail response. A value of 1, together with a user VIP flag of
     * 1, lifts page locks in setPageNav, onResume and the practice button.
     */
    int vipFlag;
    /**
     * Copied to the host from the book-detail response; when it is 1 the host also receives the
     * user's star count.
     */
    int isComment;

    public NormalBookOffLineReadFragment() {
        this.READING_LOG_NAME = "/reading_log.json";
        this.reading_log_name = this.READING_LOG_NAME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scan-unlock receiver is registered before anything else, for one action at the
        // highest priority. onDestroyView unregisters it and ignores any exception from doing so.
        receiver = new ScanUnlockBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(".scan_unlock_book");
        filter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(receiver, filter);
        // 先将当前卡片索引设置为-1
        mCurrentCardIndex = -1;
        // Without a container no view is built and the rest of the setup is skipped.
        if (container == null) {
            return null;
        }

        mIsContinueReading = false;
        mIsReadingPause = false;
        // ECNU books use their own layout. Both layouts must contain every id initView looks up,
        // since most lookups are used without a null check.
        if (mContext.getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
            mRootView = inflater.inflate(R.layout.fragment_ecnu_book_offline_layout, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_normal_book_offline_layout, container, false);
        }
        // mRootView is assigned before the superclass call, and initView runs after it; initView
        // relies on fields such as mArrawView, mBookNameView and mContentView that this file never
        // assigns.
        super.onCreateView(inflater, container, savedInstanceState);
        initView(mRootView);
        mContext.setStarState();
        showSuperAccountDelete();
        // Only normal books restore their last position. The index written by onPause is read from
        // the same file after a 100 ms delay and passed to changePage.
        if (mContext.getBookType() == MXRConstant.BOOK_TYPE.NORMAL_BOOK) {
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("run: ", "xxxxxxxgetReadIndexxxxxx");
                    int readIndex = BookReadingLogUtil.getReadIndex(mContext.getBookPath() + reading_log_name);
                    changePage(readIndex);
                }
            }, 100);
        }
        // Read-through availability is decided first, then the book-detail request runs
        // asynchronously; its answer may re-run setPageNav later.
        loadReadThrough();
        getBookDetail();

        return mRootView;
    }

    /**
     * Fetches book details with a Volley GET (method 0) for this book's GUID. The response's
     * "Body" field is decrypted and parsed as JSON; empty bodies and error responses are dropped,
     * and network errors are only logged.
     */
    private void getBookDetail() {
        MxrRequest request = new MxrRequest(0, URLS.GET_BOOK_DETAIL + mContext.getGUID(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, mContext)) {
                            return;
                        }
                        String optString = response.optString("Body");
                        if (TextUtils.isEmpty(optString))
                            return;
                        String decryption = Cryption.decryption(optString);
                        try {
                            JSONObject object = new JSONObject(decryption);
                            vipFlag = object.optInt("vipFlag");
                            isComment = object.optInt("isComment");
                            mContext.setBookComment(isComment);
                            // The user's star count is only pushed to the host when comments are
                            // on for this book.
                            if (isComment == 1) {
                                mContext.setUserStarNum(object.optInt("userStarNum"));
                            }
                            // When both the book and the user are VIP, setPageNav is run again so
                            // a lock shown before the answer arrived is lifted, and the page's
                            // buttons are redrawn only if navigation succeeded.
                            if (vipFlag == 1 && DBUserManager.getInstance().getVipFlag(mContext) == 1) {
                                if (setPageNav())
                                    resetButtonViews();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        MXRDebug.print("error");
                    }
                });
        VolleyManager.getInstance().addRequest(request);

    }

    @Override
    public void onResume() {
        super.onResume();
        initStartTimeData();
        // The matting view, when that is the default parent, follows the fragment's resume and
        // pause.
        if (mDefaultParentView instanceof MattingView) {
            ((MattingView) mDefaultParentView).onResume();
        }
        // VIP readers of a VIP book never see the pay view again on resume, and isLocked is left
        // as it is for them.
        if (vipFlag == 1 && DBUserManager.getInstance().getVipFlag(mContext) == 1){
            return;
        }
        // The pay view is reopened once, then isLocked flips back to false so later resumes do not
        // show it again until setPageNav locks a page anew.
        if (isLocked) {
            showPayCoinView();
            isLocked=!isLocked;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Behaviour data is flushed first; saveOneMinuteUserData relies on pageEventModel created
        // in onResume.
        saveOneMinuteUserData();
        // Stores the current book-page index, which onCreateView reads back for normal books.
        BookReadingLogUtil.saveReadIndex(mContext.getBookPath() + reading_log_name, mCurrentImageIndex);
        if (mDefaultParentView instanceof MattingView) {
            ((MattingView) mDefaultParentView).onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // Auto-read state is cleared, and the download listener set in initView is removed so
        // page-load callbacks no longer reach this fragment.
        mIsContinueReading = false;
        mIsReadingPause = false;
        MxrLoadPageManager.getInstance().setLoadPageListener(null);
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts a new measurement period: the start time plus an empty page model and click list for
     * this visit.
     */
    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<ClickEventModel>();
    }

    /**
     * Hands the period's start time, page model and click list to the behaviour manager under this
     * fragment's class name.
     */
    private void saveOneMinuteUserData() {
        pageEventModel.setName("NormalBookOffLineReadFragment");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    /**
     * 加载通读内容
     */
    private void loadReadThrough() {
        // When readThrough.zip is not in the book folder, its download starts and read-through
        // stays disabled. pageLoad turns it on when the download reports that file as finished.
        if (!FileOperator.isFileExist(mContext.getBookPath() + File.separator + "readThrough.zip") && mContext != null) {
            MxrLoadPageManager.getInstance().startLoadReadThrough(mContext.getGUID());
            mIsReadThroughEnabled = false;
        } else {
            mIsReadThroughEnabled = true;
        }
    }

    @Override
    public void pageLoad(String filePath, float percent, boolean isFinished) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if ("readThrough.zip".equals(filePath) && isFinished) {
            mIsReadThroughEnabled = true;
            return;
        }

        String fileName = FileOperator.getFileNameByPath(filePath);
        if (fileName.endsWith(".zip")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        }
        if (mCurrentMarker != null && mCurrentMarker.getFolderName().equals(fileName)) {
            Float value = mPageLoadProgress.get(filePath);
            // A report lower than the stored value shows the stored value instead. For example a
            // stored 60 with a new 40 keeps the bar at 60 and does not update the map.
            if (value != null && value > percent) {
                mLoadProgress.setProgress(value.intValue());
                return;
            }

            // On completion the bar is hidden and the buttons are rebuilt, so content from the
            // newly downloaded page appears.
            if (isFinished) {
                stopLoad();
                resetButtonViews();
            } else {
                mPageLoadProgress.put(filePath, percent);
                mLoadProgress.setProgress((int) percent);
            }
        }
    }

    /**
     * Resets the bar to zero and sets it to GONE. pageLoad updates progress on it afterwards; both
     * methods return when the bar was not found.
     */
    private void startLoad() {
        if (mLoadProgress == null) {
            return;
        }

        mLoadProgress.setProgress(0);
        mLoadProgress.setVisibility(View.GONE);
    }

    /**
     * Hides the progress bar; it does nothing when the layout has no such bar.
     */
    private void stopLoad() {
        if (mLoadProgress == null) {
            return;
        }

        mLoadProgress.setVisibility(View.GONE);
    }

    @Override
    public void addCustomButton(String markerID, int guid) {
        super.addCustomButton(markerID, guid);
        mCustomFlag = true;
        if (mCustomOperationView.getAlpha() == 0.3f) {
            setCustomOperationViewEnable(true);
        }
    }

    /**
     * Binds the side-menu and toolbar views, wires their clicks to onClick, and sets up the
     * chapter catalog, the face-record player and the download listener.
     */
    protected void initView(View rootView) {
        mMxbLayout = rootView.findViewById(R.id.ll_offline_mxb);
        mHideDeleteLayout = rootView.findViewById(R.id.ll_delete_hide);
        mHideDeleteArrow = (RelativeLayout) rootView.findViewById(R.id.arrow_delete_hide);
        if (mHideDeleteArrow != null) {
            mHideDeleteArrow.setOnClickListener(this);
        }

        mHideDeleteArrowImg = (ImageView) rootView.findViewById(R.id.arrow_delete_hide_img);
        mDefaultView = rootView.findViewById(R.id.iv_default);
        mCustomView = rootView.findViewById(R.id.iv_custom);
        mDefaultTextView = (TextView) rootView.findViewById(R.id.tv_default);
        mCustomTextView = (TextView) rootView.findViewById(R.id.tv_custom);
        mDefaultOperationView = rootView.findViewById(R.id.ll_default);
        mCustomOperationView = rootView.findViewById(R.id.ll_custom);
        mllCollect = rootView.findViewById(R.id.ll_collect);
        mIvCollect = rootView.findViewById(R.id.iv_collect);
        mTvCollect = (TextView) rootView.findViewById(R.id.tv_collect);
        mLlBrightness = rootView.findViewById(R.id.ll_brightness);

        View iv_back = rootView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ll_explore = (LinearLayout) rootView.findViewById(R.id.ll_explore);
        mExploreView = rootView.findViewById(R.id.iv_explore);
        mExploreView.setOnClickListener(this);

        mGoldNumView = (LinearLayout) rootView.findViewById(R.id.ll_number_container);

        mDefaultOperationView.setOnClickListener(this);
        mCustomOperationView.setOnClickListener(this);
        mllCollect.setOnClickListener(this);
        mLlBrightness.setOnClickListener(this);

        mFaceRecordParentView = (FrameLayout) rootView.findViewById(R.id.fl_face_record_parent);
        mFaceRecordView = new FaceRecordView(mContext, mFaceRecordParentView, mMaxDragSize);
        mCardAnswerParentView = rootView.findViewById(R.id.fl_card_answer_parent);

        mDeletePageView = rootView.findViewById(R.id.iv_emergency_delete);
        mDeletePageView.setOnClickListener(this);
        // 锁页面
        mLockPageView = rootView.findViewById(R.id.iv_lock_page);
        // 章节显示
        mCardCourses = XMLParse.getInstance().getCardCourses();
        if (mCardCourses.size() > 1 && mContext.isNormalBook()) {
            mCatalogPopupWindow = new CatalogPopupWindow(mContext);
            mCatalogPopupWindow.setOnItemClickListener(this);

            // Dismissing the popup any way, not just through the title, turns the arrow back down.
            mCatalogPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mArrawView.setImageResource(R.drawable.arrow_down_new);
                }
            });
            mArrawView.setVisibility(View.VISIBLE);
            mBookNameView.setOnClickListener(this);
            mArrawView.setOnClickListener(this);
            mBookNameView.setText(R.string.mulu);
        }

        mContinueReadView = (ImageView) rootView.findViewById(R.id.iv_continue_read);
        mContinueRead1View = (ImageView) rootView.findViewById(R.id.iv_continue_read_1);
        ll_continue_read_1 = (LinearLayout) rootView.findViewById(R.id.ll_continue_read_1);
        tv_continue_read_1_txt = (TextView) rootView.findViewById(R.id.tv_continue_read_1_txt);
        mContinueReadView.setOnClickListener(this);
        mContinueRead1View.setOnClickListener(this);

        mReadThrough = (ImageView) rootView.findViewById(R.id.iv_read_through);
        mReadThrough.setOnClickListener(this);
        ll_read_through = (LinearLayout) rootView.findViewById(R.id.ll_read_through);

        mLoadProgress = (MaterialProgressBar) rootView.findViewById(R.id.load_progress);

        // DIY books lose read-through, explore and the second auto-read button. Other books show
        // explore, and the read-through and second auto-read views keep their layout visibility.
        if (!mContext.isDiyBook()) {
            mExploreView.setVisibility(View.VISIBLE);
            ll_explore.setVisibility(View.VISIBLE);
        } else {
            mReadThrough.setVisibility(View.GONE);
            ll_read_through.setVisibility(View.GONE);
            mExploreView.setVisibility(View.GONE);
            ll_explore.setVisibility(View.GONE);
            mContinueRead1View.setVisibility(View.GONE);
            ll_continue_read_1.setVisibility(View.GONE);
        }
        // 组卷入口
        mPracticeView = rootView.findViewById(R.id.btn_practice);
        mPracticeView.setOnClickListener(this);
        // From here on, download progress arrives in pageLoad; the listener is removed in
        // onDestroyView.
        MxrLoadPageManager.getInstance().setLoadPageListener(this);
        // The delete panel starts collapsed.
        hideDeleteArrow();
        // initExplore runs 200 ms later, and may switch straight into explore mode for read type
        // 4.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initExplore();
            }
        }, 200);

    }

    /**
     * Read type 3 disables explore and shows its pressed image. Read type 4 opens explore at once
     * unless the book is a jiaocai book; if the "is_camera_open" preference (default true) is
     * false, the camera dialog is shown instead. Other read types do nothing.
     */
    public void initExplore() {

        int type = mContext.getBook().getBookReadType();
        if (type == 3) {
            mExploreView.setEnabled(false);
            mExploreView.setBackgroundResource(R.drawable.btn_explore_press);
        } else if (type == 4) {
            // 教材不支持AR
            if (mContext.isJiaocai()) {
                return;
            }
            if (mContext != null) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("ecnu",
                        Activity.MODE_MULTI_PROCESS);
                boolean isCameraOpen = sharedPreferences.getBoolean("is_camera_open", true);
                if (!isCameraOpen) {
                    mContext.showCameraDialog();
                } else {
                    DataStatistics.getInstance(mContext).BookStore_ReadScan_Click();
                    stopFaceRecrodVideoIfNeeded(false);
                    mContext.resetModelType();
                    mContext.responseExploreClick();
                }
            }
        }

    }

    /**
     * Privilege test also used by setPageNav. It returns true when there is no stored user or no
     * stored book, and otherwise when the user has authority 1 and covers the book's press ID, or
     * the user's press IDs are "all".
     */
    public boolean showSuper() {
        User user = MXRDBManager.getInstance(mContext).getUserIfExist();
        Book bookFromGUID = null;
        if (mContext != null) {
            bookFromGUID = MXRDBManager.getInstance(mContext).getBook(mContext.getGUID());
        }
        if (user != null && bookFromGUID != null) {
            String userPressIds = user.getUserPressIds();
            String bookPressID = bookFromGUID.getPressID();
            return (1 == user.getUserAuthority() && mContext.isContainPressID(userPressIds, bookPressID))
                    || "all".equals(userPressIds);
        } else {
            return true;
        }
    }

    /**
     * Runs the same privilege test, also refreshes the host's deleted-page list from the stored
     * book, and sets the emergency-delete button. The return value tells whether the current page
     * is absent from the deleted list. It is true whenever the user or book record is missing, or
     * the list is empty.
     */
    public boolean showSuperAccountDelete() {
        User user = MXRDBManager.getInstance(mContext).getUserIfExist();
        Book bookFromGUID = null;
        if (mContext != null) {
            bookFromGUID = MXRDBManager.getInstance(mContext).getBook(mContext.getGUID());
        }

        if (user != null && bookFromGUID != null) {
            String userPressIds = user.getUserPressIds();
            String bookPressID = bookFromGUID.getPressID();
            // Marker ID of the current book page, checked against the deleted list with the same
            // containment helper used for press IDs.
            String markerIdByCustomIndex = mContext.getMarkerIDByIndex(mCurrentImageIndex);
            mContext.mDeleteMarkerIds = bookFromGUID.getDeletedPageNos();

            if ((1 == user.getUserAuthority() && mContext.isContainPressID(userPressIds, bookPressID))
                    || "all".equals(userPressIds)) {
                // For privileged users a page already in the deleted list hides the delete button
                // and returns false; otherwise hasBaseEvent decides the button's visibility.
                if (!TextUtils.isEmpty(mContext.mDeleteMarkerIds)) {
                    if (!mContext.isContainPressID(mContext.mDeleteMarkerIds, markerIdByCustomIndex)) {
                        hasBaseEvent(mContext.getEvents(), markerIdByCustomIndex);
                        return true;
                    } else {
                        if (mDeletePageView != null) {
                            mDeletePageView.setVisibility(View.GONE);
                        }
                        return false;
                    }
                } else {
                    hasBaseEvent(mContext.getEvents(), markerIdByCustomIndex);
                    return true;
                }
            } else {
                // Non-privileged users never see the delete button; the result only reports
                // whether the page is still present.
                if (mDeletePageView != null) {
                    mDeletePageView.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(mContext.mDeleteMarkerIds)) {
                    return true;
                } else {
                    return !mContext.isContainPressID(mContext.mDeleteMarkerIds, markerIdByCustomIndex);
                }
            }
        } else {
            return true;
        }

    }

    /**
     * Hides the delete button when the page's "DE_EVENT_TRACKED+" event exists with an empty
     * action list. It shows the button in every other case, including when no such event is
     * registered.
     */
    private void hasBaseEvent(HashMap<String, BaseEvent> events, String markerID) {
        BaseEvent baseEvent = events.get("DE_EVENT_TRACKED+" + markerID);
        if (baseEvent != null && baseEvent.getInstanceGroup().getActions().size() == 0) {
            mDeletePageView.setVisibility(View.GONE);
        } else {
            mDeletePageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置 “探索”，“连续阅读” 可用状态
     */
    public void setExploreViewEnabled(boolean enabled) {
        mExploreView.setClickable(enabled);
        mContinueRead1View.setClickable(enabled);
        if (enabled) {
            mExploreView.setAlpha(1.0f);
            mContinueRead1View.setAlpha(1.0f);
        } else {
            mExploreView.setAlpha(0.3f);
            mContinueRead1View.setAlpha(0.3f);
        }
    }

    @Override
    protected void setCustomOperationViewEnable(boolean enabled) {
        if (enabled) {
            mCustomOperationView.setEnabled(true);
            mCustomView.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_eyes1);
            mCustomOperationView.setAlpha(1.0f);
        } else {
            mCustomOperationView.setEnabled(false);
            mCustomView.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_eyes2);
            mCustomOperationView.setAlpha(0.3f);
        }
    }

    /**
     * Shows the current added page. First, when the photo's card page index has no "-" and differs
     * from mCurrentCardIndex, it reports a reading stop and stores the new index. When the marker
     * is at its left margin, the book page is shown through setPageNav instead. A false result
     * tells callers to drop the slide animation.
     */
    private boolean setAddPageNav() {
        String cardPageIndex = mPhotos.get(mCurrentImageIndex).getCardPageIndex();
        // Indexes with "-" belong to added pages, such as "6-2"; only plain book-page indexes are
        // parsed.
        if (!cardPageIndex.contains("-")) {
            if (mCurrentCardIndex != Integer.parseInt(cardPageIndex) && mContext != null) {
                MXRDataCollect.getInstance().readBookStop(mContext.getGUID());
                mCurrentCardIndex = Integer.parseInt(cardPageIndex);
            }
        }

        if (mCurrentCustomMarker != null) {
            if (mCurrentCustomMarker.isScrollLeftMargin()) {
                return setPageNav();
            }
            // The chapter, and with it the practice button, is refreshed before the page is drawn.
            setCardCourseOnScrollAddPage();
            // 设置位于哪一页
            PageMarker pageMarker = mCurrentCustomMarker.getPageMarkerByIndex();
            if (pageMarker == null) {
                return false;
            }
            clearOrderView();
            // On an added page the delete-added-page button replaces the default toggle.
            resetDeleteAddedPage(true);
            // 切换删除，复显，自定义按钮
            setCustomOperationViewVisible();
            // 设置选中状态
            ViewGroup photoView = getPhotoView();
            if (photoView == null) {
                return false;
            }
            // The previous selection is un-highlighted: grey text, transparent background, and the
            // width shrinks by the border added when it was selected.
            if (mCurrentPhotoView != null) {
                mCurrentPhotoView.setTextColor(getResources().getColor(R.color.gray_color_666666));
            }

            if (mCurrentThumbnailView != null) {
                mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
                LinearLayout.LayoutParams thumbnailParams = (LinearLayout.LayoutParams) mCurrentThumbnailView
                        .getLayoutParams();
                int defaultBorderWidth = DensityUtil.dip2px(mContext, 2);
                // With 2 dp equal to 4 px, a highlighted thumbnail of width 108 returns to 100
                // with vertical padding only. The grow step below does the reverse: 100 becomes
                // 108 with 4 px padding on all sides.
                thumbnailParams.width = thumbnailParams.width - 2 * defaultBorderWidth;
                mCurrentThumbnailView.setLayoutParams(thumbnailParams);
                mCurrentThumbnailView.setPadding(0, defaultBorderWidth, 0, defaultBorderWidth);
            }

            if (photoView != null && photoView.getChildCount() > 0) {
                mCurrentPhotoView = (TextView) photoView.findViewById(R.id.tv_photo_selected);
                mCurrentPhotoView.setTextColor(getResources().getColor(R.color.white));

                mCurrentThumbnailView = (FrameLayout) photoView.findViewById(R.id.fl_photo);
                LinearLayout.LayoutParams thumbnailParams = (LinearLayout.LayoutParams) mCurrentThumbnailView
                        .getLayoutParams();

                int borderWidth = DensityUtil.dip2px(mContext, 2);
                thumbnailParams.width = thumbnailParams.width + 2 * borderWidth;
                mCurrentThumbnailView.setLayoutParams(thumbnailParams);
                mCurrentThumbnailView.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
                mCurrentThumbnailView.setBackground(getResources().getDrawable(R.drawable.book_thumb_bg));
            }
            resetLookView();
            if (mContext != null) {
                // Loads the added page's image for this book's GUID into the content view.
                setImageSwitch(pageMarker.getURL(mContext.getGUID()), false);
            }
            setCurrentPageButtonVisible();

            // Card fragments get an extra hook to update their own views on an added page.
            if (this instanceof CardOffLineReadFragment) {
                ((CardOffLineReadFragment) this).setMarkerChangeViewInAddedPage();
            }
        }
        return true;
    }

    /**
     * Picks the first chapter whose page list contains the marker's book page. When no chapter
     * matches, mCardCourse keeps its previous value. The practice button is shown only when the
     * chosen chapter has test papers.
     */
    private void setCardCourseOnScrollAddPage() {
        if (mCurrentCustomMarker != null) {
            int pageIndex = mCurrentCustomMarker.getPageIndex();
            for (int i = 0; i < mCardCourses.size(); i++) {
                CardCourse cardCourse = mCardCourses.get(i);
                if (cardCourse.getPageIndexs().contains(pageIndex)) {
                    this.mCardCourse = cardCourse;
                    break;
                }
            }
            if (mCardCourse != null && mCardCourse.getTestPaperCount() > 0) {
                mPracticeView.setVisibility(View.VISIBLE);
            } else {
                mPracticeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moving left inside a marker that is not at its left margin only lowers its add-page index.
     * Otherwise the previous book page is examined. If it has added pages, the view lands on its
     * last added page; if not, the superclass's toLeftScroll handles the move.
     */
    @Override
    public void toLeftScroll() {
        if (mCurrentCustomMarker != null) {// 在自定义加页中滑动
            if (mCurrentCustomMarker.isScrollLeftMargin()) {
                if (!setCurrentLeftCustomMarker()) {
                    return;
                }
                setCardCourseOnScrollAddPage();

            } else {
                mCurrentCustomMarker.decCurrentAddPageIndex();
            }
        } else {
            if (!setCurrentLeftCustomMarker()) {
                return;
            }
            setCardCourseOnScrollAddPage();
        }
        // The marker chosen above decides between the superclass's book-page scroll and the
        // added-page animation.
        if (mCurrentCustomMarker == null) {
            // 正常图片
            super.toLeftScroll();
        } else {
            // 加页图片
            toAddPageLeftScroll();
        }
    }

    /**
     * Returns false only on the first book page. Otherwise it selects the previous page's marker;
     * when one exists, the index steps back and the add-page index is set to getCurTotalNum().
     * addPage uses that same value to land on a freshly appended page, so this shows the last
     * added page.
     */
    private boolean setCurrentLeftCustomMarker() {
        if (mCurrentImageIndex == 0) {
            return false;
        } else {
            setCurrentCustomMarker(mCurrentImageIndex - 1);
            if (mCurrentCustomMarker != null) {
                --mCurrentImageIndex;
                mCurrentCustomMarker.setCurrentAddPageIndex(mCurrentCustomMarker.getCurTotalNum());
            }
            return true;
        }
    }

    /**
     * Slides the previous added page in from the left. During the animation all buttons are
     * removed and mIsContentMoving blocks other moves; at the end either the added-page buttons or
     * the book-page buttons are restored and the thumbnail strip follows.
     */
    private void toAddPageLeftScroll() {
        // 重置视频，音频，动画等状态
        mContext.resetState();
        Animation localAnimation1 = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
        Animation localAnimation2 = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
        mContentView.setInAnimation(localAnimation1);
        mContentView.setOutAnimation(localAnimation2);
        localAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mContext.playAudio(R.raw.pageflip);
                mIsContentMoving = true;
                // 将所有按钮移除掉
                removeButtonViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mCurrentCustomMarker != null && !mCurrentCustomMarker.isScrollLeftMargin()) {
                    resetAddPageButtonViews();
                } else {
                    resetButtonViews();
                }
                // The strip scrolls to slot width times the real index. For example a width of 120
                // px and real index 7 gives 840 px.
                mPhotosHSV.scrollTo(mPhotosHSVPerWidth * getRealImageIndex(), 0);
                mIsContentMoving = false;
            }
        });
        // When the page could not be shown, the animations are cleared so the content view does
        // not slide.
        if (!setAddPageNav()) {
            mContentView.setInAnimation(null);
            mContentView.setOutAnimation(null);
            mContentView.clearAnimation();
        }
        // Auto-read keeps the content view's tap overlay shown; otherwise its visibility is left
        // to isHideContentViewClick.
        if (mContext.isContinueReading()) {
            showContentViewClick();
        } else {
            isHideContentViewClick();
        }
    }

    /**
     * Mirrors toLeftScroll. On the last book page, scrollToLastPage may prompt for the last
     * chapter's test, and card fragments also show a short toast; the view stays where it is.
     */
    @Override
    public void toRightScroll() {
        if (mCurrentCustomMarker != null) {// 在自定义加页中滑动
            if (mCurrentCustomMarker.isScrollRightMargin()) {
                if (!setCurrentRightCustomMarker()) {
                    scrollToLastPage();
                    if (this instanceof CardOffLineReadFragment) {
                        MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.is_scroll_right),
                                100);
                    }
                    return;
                }
            } else {
                mCurrentCustomMarker.incCurrentAddPageIndex();
            }
        } else {
            if (!setCurrentRightCustomMarker()) {
                scrollToLastPage();
                if (this instanceof CardOffLineReadFragment) {
                    MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.is_scroll_right),
                            100);
                }
                return;
            }
        }
        if (mCurrentCustomMarker == null) {
            // 正常图片
            super.toRightScroll();
        } else {
            // 加页图片
            toAddPageRightScroll();
        }
    }

    /**
     * On the last book page, auto-read is stopped and false is returned. Otherwise the next page's
     * marker is selected; the index only advances here when that page has added pages, and
     * setCurrentCustomMarker has set the add-page index to 0, so the book page itself shows first.
     */
    private boolean setCurrentRightCustomMarker() {
        if (mCurrentImageIndex == mPhotos.size() - 1) {
            mContext.stopContinueReadIfNeeded();
            return false;
        }
        setCurrentCustomMarker(mCurrentImageIndex + 1);
        if (mCurrentCustomMarker != null) {
            ++mCurrentImageIndex;
        }
        return true;
    }

    /**
     * Slides the next added page in from the right. Unlike the left scroll, the animation end only
     * clears mIsContentMoving, because playNextAudio redraws buttons and the strip straight away.
     */
    private void toAddPageRightScroll() {
        // 重置视频，音频，动画等状态
        mContext.resetState();
        final Animation localAnimation1 = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
        final Animation localAnimation2 = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
        mContentView.setInAnimation(localAnimation1);
        mContentView.setOutAnimation(localAnimation2);
        localAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mContext.playAudio(R.raw.pageflip);
                mIsContentMoving = true;
                // 将所有按钮移除掉
                removeButtonViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsContentMoving = false;
            }
        });
        if (!setAddPageNav()) {
            mContentView.setInAnimation(null);
            mContentView.setOutAnimation(null);
            mContentView.clearAnimation();
        }
        playNextAudio();
        if (mContext.isContinueReading()) {
            showContentViewClick();
        } else {
            isHideContentViewClick();
        }

    }

    /**
     * Redraws the buttons for the page now shown and moves the strip to it. During auto-read the
     * host is asked to continue on the new page after 150 ms, and only then is mIsContentMoving
     * cleared.
     */
    private void playNextAudio() {
        if (mCurrentCustomMarker != null && !mCurrentCustomMarker.isScrollLeftMargin()) {
            resetAddPageButtonViews();
        } else {
            resetButtonViews();
        }
        mPhotosHSV.scrollTo(mPhotosHSVPerWidth * getRealImageIndex(), 0);

        if (mContext.isContinueReading()) {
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
    }

    /**
     * Clears every button before adding the user-added ones, so buttons from the page left behind
     * do not stay on screen.
     */
    private void resetAddPageButtonViews() {
        // 将所有按钮移除掉
        removeButtonViews();
        addCustomViews();
    }

    @Override
    protected int getRealImageIndex() {
        int realImageIndex = mCurrentImageIndex;
        if (mCurrentCustomMarker != null) {
            realImageIndex += mCurrentCustomMarker.getCurrentAddPageIndex();
        }
        realImageIndex += getFrontAddTotalIndex();
        return realImageIndex;
    }

    /**
     * True for views whose tap should stop auto-read. The auto-read buttons, the layer toggles,
     * the catalog title and arrow, bookmark and brightness are excluded, so tapping them keeps it
     * running.
     */
    private boolean isStopViewID(int viewID) {
        return viewID != R.id.iv_continue_read && viewID != R.id.iv_continue_read_1
                && viewID != R.id.ll_default && viewID != R.id.ll_custom && viewID != R.id.title_arrow
                && viewID != R.id.tv_book_name && viewID != R.id.ll_collect && viewID != R.id.ll_brightness;
    }

    @Override
    protected void rotateView() {
        // The face-record player follows the angle the superclass applied.
        super.rotateView();
        if (mFaceRecordView != null) {
            mFaceRecordView.rotateView(mAngle);
        }
    }

    /**
     * Any tap outside the excluded views stops auto-read before the superclass and the local
     * branches see it.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int viewID = view.getId();
        if (isStopViewID(viewID)) {
            if (isContinueReading()) {
                resetContinueRead();
            }
        }
        super.onClick(view);
        // Back first closes a visible recommend panel. Otherwise card fragments hide their
        // fragments; read type 4 returns to explore; other books report a zero read time and
        // leave.
        if (viewID == R.id.iv_back) {
            if (frameLayout != null && frameLayout.getVisibility() == View.VISIBLE) {
                closeRecommendFragment();
            } else {
                if (this instanceof CardOffLineReadFragment) {
                    mContext.hideFragments(null);
                } else {
                    stopFaceRecrodVideoIfNeeded(false);
                    if (mContext.getBook().getBookReadType() == 4) {
                        mContext.resetModelType();
                        mContext.responseExploreClick();
                    } else {
                        calReadTimeCallback(0L);
                        mContext.responseBackClick();
                    }
                }
            }
        } else if (viewID == R.id.tv_book_name || viewID == R.id.title_arrow) {
            if (mCatalogPopupWindow != null) {
                if (mCatalogPopupWindow.isShowing()) {
                    mCatalogPopupWindow.dismiss();
                    mArrawView.setImageResource(R.drawable.arrow_down_new);
                } else {
                    mCatalogPopupWindow.notifyDataSetChanged();
                    // The catalog opens at the top, centred, offset by the 15-unit dimension
                    // horizontally and two thirds of the 60-unit dimension vertically.
                    mCatalogPopupWindow.showAtLocation(mBookNameView, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                            (int) getResources().getDimension(R.dimen.login_register_15),
                            ((int) getResources().getDimension(R.dimen.login_register_60)) * 2 / 3);
                    mArrawView.setImageResource(R.drawable.arrow_up_new);
                }
            }
        } else if (viewID == R.id.iv_explore) {
            // Explore needs the camera; the result arrives in mPermissionListener with request
            // code CAMERA.
            AndPermission.with(this).permission(Manifest.permission.CAMERA).requestCode(CAMERA).callback(mPermissionListener).send();
        } else if (viewID == R.id.ll_default) {
            clickDefaultView();
        } else if (viewID == R.id.ll_custom) {
            clickCustomView();
        } else if (viewID == R.id.ll_collect) {
            clickCollectView();
        } else if (viewID == R.id.ll_brightness) {
            showLightControlDialog();
        } else if (viewID == R.id.iv_look) {
            stopFaceRecrodVideoIfNeeded(false);
            mContext.dismissCurrentDialog();
            mContext.resetModelType();
            mContext.responseExploreClick();
        } else if (viewID == R.id.iv_continue_read || viewID == R.id.iv_continue_read_1) {
            if (mContinueReadEnabled) {
                if (!mContext.isPlayingAudio()) {
                    DataStatistics.getInstance(mContext).pressContinueRead();
					if (mIsContinueReading && !mIsReadingPause) {
						setContinueReadState(false);
					} else {
						setContinueReadState(true);
					}
                } else {
                    mIsReadingPause = true;
                    mContext.pauseAudio();
                    if (mContinueReadView != null) {
                        mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_stop);
                        if (mContinueRead1View != null) {
                            mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_stop);
                            tv_continue_read_1_txt.setText(getString(R.string.pause));
                        }
                    }
                }
            }
        } else if (viewID == R.id.btn_practice) {
            // 组卷.判断用户是否登录
            if (!mContext.getIsLocked() && mLockMarkerIndex >= 0 && mLockMarkerIndex <= mCurrentImageIndex) {
                // A locked page that is not yet bought sends non-VIP readers to the pay flow
                // instead of the test.
                if (vipFlag != 1 || DBUserManager.getInstance().getVipFlag(mContext) != 1) {
                    showPayCoinView();
                    return;
                }
            }
            MXRDBManager.getInstance(mContext).getLoginUserID();
            // Logged-in users go straight to the chapter's test. Others get the login prompt, and
            // the chapter is kept in mTempCardCourse so the LOGIN result can open it.
            if (MethodUtil.getInstance().isUserLogin(mContext)) {
                if (mCardCourse != null) {
                    goTestTipActivity(mCardCourse);
                }
            } else {
                mTempCardCourse = mCardCourse;
                showLoginDialog();
            }
        } else if (viewID == R.id.iv_emergency_delete) {
            showPageDeleteDialog();
        } else if (viewID == R.id.arrow_delete_hide) {
            // The arrow toggles the delete panel between collapsed and expanded.
            if (mHideDeleteLayout.getVisibility() == View.VISIBLE) {
                hideDeleteArrow();
            } else {
                showDeleteArrow();
            }
        }
    }

    /**
     * Collapsed state: left-pointing arrow image and hidden delete panel.
     */
    public void hideDeleteArrow() {
        mHideDeleteArrowImg.setImageResource(R.drawable.hide_arrow_left);
        mHideDeleteLayout.setVisibility(View.GONE);
    }
    /**
     * Chapter waiting for a successful login; onActivityResult opens its test for request code
     * LOGIN.
     */
    private CardCourse mTempCardCourse;

    /**
     * Expanded state: right-pointing arrow image and visible delete panel.
     */
    public void showDeleteArrow() {
        mHideDeleteArrowImg.setImageResource(R.drawable.hide_arrow_right);
        mHideDeleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Asks before deleting the current book page. The positive button sends the delete request
     * only when the host is a BaseARActivity; cancel just closes the dialog.
     */
    public void showPageDeleteDialog() {
        new MaterialDialog.Builder(mContext).cancelable(true).canceledOnTouchOutside(true)
                .content(R.string.delete_add_page).contentColor(mContext.getResources().getColor(R.color.text_normal_color))
                .positiveText(mContext.getResources().getString(R.string.delete))
                .positiveColor(mContext.getResources().getColorStateList(R.color.dialog_button_color_selector))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (mContext instanceof BaseARActivity) {
                            String markerIdByCustomIndex = mContext.getMarkerIDByIndex(mCurrentImageIndex);
                            // 删除
                            deletePage(markerIdByCustomIndex);
                        }
                    }
                }).negativeText(mContext.getResources().getString(R.string.cancel_message))
                .negativeColor(mContext.getResources().getColor(R.color.text_assistant_color))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * The login screen is opened for a result with request code LOGIN and a slide-up animation;
     * cancelling the dialog does nothing.
     */
    private void showLoginDialog() {
        MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder().cancelable(true)
                .content(getResources().getString(R.string.go_login_before_dotest))
                .positiveText(getResources().getString(R.string.go_to_login))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(mContext, MobileQuickLoginActivity.class);
                        startActivityForResult(intent, LOGIN);
                        mContext.overridePendingTransition(R.anim.anim_login_up, 0);
                    }
                }).negativeText(getResources().getString(R.string.cancel)).show();

    }

    @Override
    public void onItemClick(CardCourse cardCourse) {
        List<Integer> pageIndexs = cardCourse.getPageIndexs();
        if (pageIndexs != null && pageIndexs.size() > 0) {
            changePage(getPageIndex(pageIndexs.get(0)));
            mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);
        }
        mCatalogPopupWindow.dismiss();
    }

    /**
     * 设置连续阅读是否可用
     */
    private void setContinueReadEnable(boolean enabled) {
        if (mContinueReadView == null) {
            return;
        }
        if (enabled) {
            if (mDefaultFlag) {
                mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_read);
                mContinueReadView.setEnabled(true);
                if (mContinueRead1View != null) {
                    mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_read);
                    mContinueRead1View.setEnabled(true);
                    tv_continue_read_1_txt.setText(getString(R.string.auto_read));
                }
            }
        } else {
            if (!mDefaultFlag) {
                mContinueReadView.setBackgroundResource(R.drawable.continue_read_disabled);
                mContinueReadView.setEnabled(false);

                if (mContinueRead1View != null) {
                    mContinueRead1View.setBackgroundResource(R.drawable.continue_read_disabled);
                    mContinueRead1View.setEnabled(false);
                    tv_continue_read_1_txt.setText(getString(R.string.auto_read));
                }
            }
        }
    }

    @Override
    public void resetContinueRead() {
        setContinueReadState(false);
    }

    /**
     * 设置连续阅读状态
     *
     * @param enabled true开始连续阅读，false停止
     */
    public void setContinueReadState(boolean enabled) {
        if (mContinueReadView == null) {
            return;
        }
        mIsContinueReading = enabled;
        if (enabled) {
            if (mEditType == MXRConstant.EDIT_TYPE.EDIT) {
                clickOpenCloseUGCButton();
            }
            mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_reading);
            if (mContinueRead1View != null) {
                mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_reading);
                tv_continue_read_1_txt.setText(getString(R.string.continue_read_playing));
            }
            playContinueRead();
        } else {
            stopContinueRead();
        }
    }

    /**
     * Every start begins at the first button of the page.
     */
    private void playContinueRead() {
        // 循环遍历
        mAudioIndex = 0;
        playContinueReadAudio();
    }

    @Override
    public boolean isContinueReading() {
        return mIsContinueReading;
    }

    @Override
    public void playContinueReadAudio() {
        if (mAudioIndex >= 0 && mIsContinueReading) {
            if (mOrderViews != null) {
                if (mOrderViews.size() > mAudioIndex) {
                    final OffLineReadFragment.OrderView orderView = mOrderViews.get(mAudioIndex);
                    if (orderView != null && orderView.mButton3D != null) {
                        // Each auto-played button is counted as an offline button click.
                        ARUtil.getInstance().saveButtonClickCount(mContext, MXRConstant.READ_TYPE.OFFLINE);
                        if (orderView.mButton3D.isCustom()) {
                            if (!mCustomFlag) {
                                // 关闭了UGC显示
                                mPlayType = PLAY_TYPE.STOP;
                                ++mAudioIndex;
                                playContinueReadAudio();
                                return;
                            }
                            mPlayType = PLAY_TYPE.UGC;
                            mContext.clickCustomButton3D(orderView.mButton3D, orderView.mImageView);
                        } else {
                            if (!mDefaultFlag) {
                                // 关闭了复显显示
                                mPlayType = PLAY_TYPE.STOP;
                                ++mAudioIndex;
                                playContinueReadAudio();
                                return;
                            }
                            mPlayType = PLAY_TYPE.DEFAULT;
                            mContext.clickDefaultButton3D(orderView.mButton3D, orderView.mImageView);
                        }
                    }
                    // A null entry, or one without a 3D button, still consumes its index without
                    // playing anything.
                    ++mAudioIndex;
                } else {
                    // 已经超过了最大值
                    // 播放下一个图片
                    mPlayType = PLAY_TYPE.STOP;
                    mAudioIndex = 0;
                    toRightScroll();
                }
            } else {
                // 播放下一个图片
                mPlayType = PLAY_TYPE.STOP;
                mAudioIndex = 0;
                toRightScroll();
            }
        }
    }

    @Override
    public void playNextContinueReadAudio() {
        ++mAudioIndex;
        playContinueReadAudio();
    }

    @Override
    public void playNextPageContinueRead() {
        playContinueRead();
    }

    @Override
    public void playFaceRecordVideo(float x, float y, String path) {
        if (mFaceRecordView != null) {
            mFaceRecordParentView.setVisibility(View.VISIBLE);
            mFaceRecordView.setPosition(x, y);
            mFaceRecordView.playVideo(path);
        }
    }

    @Override
    public void stopFaceRecrodVideoIfNeeded(boolean force) {
        if (mFaceRecordView != null) {
            mFaceRecordView.stopVideo(force);
        }
    }

    @Override
    protected void resetDeleteAddedPage(boolean show) {
        boolean studYAreaFlag = true;
        if (this instanceof CardOffLineReadFragment) {
            switch (((FlashCardsActivity) mContext).getCardType()) {
                case LISTEN:
                case LOOK:
                case COGNITION:
                    studYAreaFlag = false;
                    break;
                default:
                    break;
            }
        }
        if (mDeleteAddedPage != null) {
            if (show) {
                mDeleteAddedPage.setVisibility(View.VISIBLE);
                if (studYAreaFlag) {
                    if (mDefaultOperationView != null) {
                        mDefaultOperationView.setVisibility(View.GONE);
                    }
                }
            } else {
                mDeleteAddedPage.setVisibility(View.GONE);
                if (studYAreaFlag) {
                    if (mDefaultOperationView != null) {
                        mDefaultOperationView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Shows the idle auto-read icon when the default layer is shown or the page has audio, and the
     * pressed-look icon otherwise. It then pauses audio and resets the button index.
     */
    private void stopContinueRead() {
        if (mContinueReadView == null) {
            return;
        }
        mPlayType = PLAY_TYPE.STOP;
        if (mDefaultFlag || haveAudio()) {
            mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_read);
        } else {
            mContinueReadView.setBackgroundResource(R.drawable.continue_read_press);
        }
        if (mContinueRead1View != null) {
            if (mDefaultFlag || haveAudio()) {
                mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_read);
            } else {
                mContinueRead1View.setBackgroundResource(R.drawable.continue_read_press);
            }
            tv_continue_read_1_txt.setText(getString(R.string.auto_read));
        }
        mContext.pauseAudio();
        mAudioIndex = 0;
    }

    @Override
    public void setStarState(int starNum) {
        String s = String.valueOf(starNum);
        if (TextUtils.isDigitsOnly(s)) {
            if (mGoldNumView != null) {
                mGoldNumView.removeAllViews();
                for (int i = 0; i < s.length(); i++) {
                    ImageView imageView = showNumber(Integer.parseInt("" + s.charAt(i)));
                    mGoldNumView.addView(imageView);
                }
            }
        }
    }

    /**
     * Hiding the default layer stops auto-read only when a default button is the one playing.
     * Continue-read enabling then follows the new mDefaultFlag through setContinueReadEnable.
     */
    private void clickDefaultView() {
        if (mDefaultFlag) {
            if (isContinueReading()) {
                if (mPlayType == PLAY_TYPE.DEFAULT) {
                    resetContinueRead();
                }
            }
            mDefaultFlag = false;
            mDefaultParentView.setVisibility(View.INVISIBLE);
            mDefaultView.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_eyes4);
            mDefaultTextView.setText(getString(R.string.display_message));
            setContinueReadEnable(false);
        } else {
            mDefaultFlag = true;
            mDefaultParentView.setVisibility(View.VISIBLE);
            mDefaultView.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_eyes1);
            mDefaultTextView.setText(getString(R.string.hide_message));
            setContinueReadEnable(true);
        }
    }

    @Override
    protected void clickCustomView() {
        if (mCustomFlag) {
            if (isContinueReading()) {
                if (mPlayType == PLAY_TYPE.UGC) {
                    resetContinueRead();
                }
            }
            mCustomFlag = false;
            mCustomParentView.setVisibility(View.INVISIBLE);
            mCustomView.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_eyes3);
            mCustomTextView.setText(getString(R.string.display_message));
            mContext.responseClick(true);
            setContinueReadEnable(false);
        } else {
            mCustomFlag = true;
            mCustomParentView.setVisibility(View.VISIBLE);
            if (mCustomOperationView.isEnabled()) {
                mCustomView.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_eyes1);
            } else {
                mCustomView.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_eyes2);
            }
            mCustomTextView.setText(getString(R.string.hide_message));
            setContinueReadEnable(true);
        }
    }

    /**
     * A digits-only index means a book page: its entry in bookMarkerList, at mCurrentImageIndex,
     * flips extInt1 between 0 and 1 and is saved under the GUID plus "bookMarker". Any other
     * index, such as "4-2", is looked up by extStr1 in addBookMarkerList and saved under the GUID
     * plus "addBookMarker". Thumbnails are redrawn after either change.
     */
    protected void clickCollectView() {
        String addedPageIndex = getAddedPageIndex();
        if (TextUtils.isDigitsOnly(addedPageIndex)) {
            if (bookMarkerList == null || bookMarkerList.size() <= mCurrentImageIndex) {
                return;
            }
            if (bookMarkerList.get(mCurrentImageIndex).getExtInt1() == 0) {
                bookMarkerList.get(mCurrentImageIndex).setExtInt1(1);
                mIvCollect.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_fav_select);
                mTvCollect.setText(getString(R.string.book_collect_false));
                Toast.makeText(mContext, R.string.add_book_marker_success, Toast.LENGTH_SHORT).show();
            } else {
                bookMarkerList.get(mCurrentImageIndex).setExtInt1(0);
                mIvCollect.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_fav);
                mTvCollect.setText(getString(R.string.book_collect));
                Toast.makeText(mContext, R.string.book_marker_has_been_removed, Toast.LENGTH_SHORT).show();
            }
            setBookMarkerList(mContext.getGUID() + "bookMarker", bookMarkerList);
            reSetPhotos();
        } else {
            if (addBookMarkerList == null) {
                return;
            }
            for (BookMarker bookMarker : addBookMarkerList) {
                if (bookMarker.getExtStr1().equals(addedPageIndex)) {
                    if (bookMarker.getExtInt1() == 0) {
                        bookMarker.setExtInt1(1);
                        mIvCollect.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_fav_select);
                        mTvCollect.setText(getString(R.string.book_collect_false));
                        Toast.makeText(mContext, R.string.add_book_marker_success, Toast.LENGTH_SHORT).show();
                    } else {
                        bookMarker.setExtInt1(0);
                        mIvCollect.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_fav);
                        mTvCollect.setText(getString(R.string.book_collect));
                        Toast.makeText(mContext, R.string.book_marker_has_been_removed, Toast.LENGTH_SHORT).show();
                    }
                    setBookMarkerList(mContext.getGUID() + "addBookMarker", addBookMarkerList);
                    reSetPhotos();
                    return;
                }
            }
        }
    }

    @Override
    public void setTitleBookMarkerIcon(String addedPageIndex) {
        if (TextUtils.isDigitsOnly(addedPageIndex)) {
            if (bookMarkerList == null || bookMarkerList.size() <= mCurrentImageIndex) {
                return;
            }
            if (bookMarkerList.get(mCurrentImageIndex).getExtInt1() == 0) {
                mIvCollect.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_fav);
                mTvCollect.setText(getString(R.string.book_collect));
            } else {
                mIvCollect.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_fav_select);
                mTvCollect.setText(getString(R.string.book_collect_false));
            }
        } else {
            if (addBookMarkerList == null) {
                return;
            }
            for (BookMarker bookMarker : addBookMarkerList) {
                if (bookMarker.getExtStr1().equals(addedPageIndex)) {
                    if (bookMarker.getExtInt1() == 0) {
                        mIvCollect.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_fav);
                        mTvCollect.setText(getString(R.string.book_collect));
                    } else {
                        mIvCollect.setBackgroundResource(R.drawable.icon_markerpage_sidemenu_fav_select);
                        mTvCollect.setText(getString(R.string.book_collect_false));
                    }
                    break;
                }
            }
        }
    }

    /**
     * From Android 6.0 on, brightness changes need WRITE_SETTINGS permission. Without it the
     * system settings screen for this package opens with request code 100, and the dialog is not
     * shown.
     */
    public void showLightControlDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean b = Settings.System.canWrite(mContext.getApplicationContext());
            if (b) {
                new LightControlDialog(mContext).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                startActivityForResult(intent, 100);
            }
        } else {
            new LightControlDialog(mContext).show();
        }
    }

    @Override
    public void setCustomOperationViewVisible(boolean hasCustomButton) {
        if (hasCustomButton) {
            mCustomOperationView.setEnabled(true);
            mCustomOperationView.setAlpha(1.0f);
        } else {
            mCustomOperationView.setEnabled(false);
            mCustomOperationView.setAlpha(0.3f);
        }
    }

    @Override
    public void setFaceRecordParentView(FrameLayout.LayoutParams lp) {
        if (mFaceRecordParentView != null) {
            mFaceRecordParentView.setLayoutParams(lp);
        }
        if (mCardAnswerParentView != null) {
            mCardAnswerParentView.setLayoutParams(lp);
        }
    }

    @Override
    public void addPage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int markerPageIndex = getMarkerPageIndexByMarkerIndex();
        if (mCurrentCustomMarker == null) {
            // 首次添加
            mCurrentCustomMarker = new CustomMarker();
            mCurrentCustomMarker.setPageIndex(markerPageIndex);
            if (mCustomMarkers == null) {
                mCustomMarkers = new CustomMarkers();
            }
            mCurrentCustomMarker.setUGCJsonFolder(mUgcManager.getCustomPath());
            mCustomMarkers.addCustomMarkerByOrder(mCurrentCustomMarker);
        }
        JSONBuild.getInstance().createCustomMarkerJSONFile(mConfigJson);
        PageMarker pageMarker = new PageMarker();
        pageMarker.setURL(path);
        pageMarker.setNum(mCurrentCustomMarker.getTotalAddedNum() + 1);
        mCurrentCustomMarker.addPageMarker(pageMarker, true);
        JSONBuild.getInstance().addPageMarker(mConfigJson, mCurrentCustomMarker);

        mCurrentCustomMarker.setCurrentAddPageIndex(mCurrentCustomMarker.getCurTotalNum());
        // 生成Bitmap
        Bitmap markerImage = ARUtil.getInstance().createMarkerImage(path);
        if (markerImage != null) {
            // Added-page indexes join the book page and the page number; the second page added to
            // page 6 becomes "6-2".
            String insertAddedPageIndex = mCurrentCustomMarker.getPageIndex() + "-" + pageMarker.getNum();
            CustomBitmap customBitmap = new CustomBitmap(mCurrentImageIndex, insertAddedPageIndex, markerImage);
            if (this instanceof CardOffLineReadFragment) {
                int pageIndex = mCurrentCustomMarker.getPageIndex();
                // Card fragments renumber from mDeltaMarkerIndex. For example page 10 with delta 3
                // gives card index "8-2"; pages below the delta get no card index.
                if (pageIndex >= mDeltaMarkerIndex) {
                    String cardPageIndex = pageIndex - (mDeltaMarkerIndex - 1) + "-" + pageMarker.getNum();
                    customBitmap.setCardPageIndex(cardPageIndex);
                }
            }
            View imageView = createImageView(customBitmap);
            if (imageView != null) {
                // Computed after the marker already points at the new page, so the new thumbnail
                // lands just after its siblings.
                int insertIndex = getRealImageIndex();
                mPhotosLL.addView(imageView, insertIndex);
                // Only added pages get a new bookmark entry here; it starts unmarked and the icon
                // is refreshed at once.
                if (!TextUtils.isDigitsOnly(customBitmap.getPageIndex())) {
                    BookMarker bookMarker = new BookMarker();
                    bookMarker.setExtStr1(customBitmap.getPageIndex());
                    addBookMarkerList.add(bookMarker);
                    setTitleBookMarkerIcon(customBitmap.getPageIndex());
                    setBookMarkerList(mContext.getGUID() + "addBookMarker", addBookMarkerList);
                }
                if (mContext.isDiyBook()) {
                    setPageIndex();
                }
                // A thumbnail among the last two children makes the strip scroll fully right once
                // layout is done. For example index 8 of 10 children gives 10 >= 10.
                if (insertIndex + 2 >= mPhotosLL.getChildCount()) {
                    mPhotosLL.post(new Runnable() {
                        @Override
                        public void run() {
                            mPhotosHSV.fullScroll(View.FOCUS_RIGHT);
                        }
                    });
                } else {
                    mPhotosHSV.scrollTo(mPhotosHSVPerWidth * insertIndex, 0);
                }
            }
        }
        clearAnimation();
        // Shows the new page; its buttons are rebuilt only if navigation succeeded.
        if (setAddPageNav()) {
            resetAddPageButtonViews();
        }
    }

    @Override
    protected void setLoadViewState(int progress) {
        mCurrentMarker = mContext.getMarkerByIndex(mCurrentImageIndex);
        if (progress <= 0) {
            stopLoad();
            return;
        }
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null)
            return;
        if (mCurrentMarker != null && mContext != null) {
            String guid = mContext.getGUID();
            ArrayList<Marker> markers = mContext.getMarkers();
            String bookPath = mContext.getBookPath();
            String pagePath = bookPath + File.separator + mCurrentMarker.getFolderName();
            MXRFileListManager mxrFileListManager = new MXRFileListManager();
            if (!FileOperator.isFileExist(pagePath)
                    || !mxrFileListManager.pageIsDownloaded(mContext.getGUID(), mCurrentMarker.getFolderName())) {
                MxrLoadPageManager.getInstance().startLoadPage(guid, mCurrentMarker.getFolderName(), markers);
                startLoad();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrentMarker != null && mContext != null) {
                            String bookPath = mContext.getBookPath();
                            String pagePath = bookPath + File.separator + mCurrentMarker.getFolderName();
                            MXRFileListManager mxrFileListManager = new MXRFileListManager();
                            if (FileOperator.isFileExist(pagePath)
                                    && mxrFileListManager.pageIsDownloaded(mContext.getGUID(), mCurrentMarker.getFolderName())) {
                                stopLoad();
                                resetButtonViews();
                            }
                        }
                    }
                }, 3000);
            } else {
                stopLoad();
            }
        }
    }

    @Override
    protected void setReadThroughViewIsEnabled(Marker markerByIndex) {
        super.setReadThroughViewIsEnabled(markerByIndex);
        if (mCatalogPopupWindow != null && markerByIndex != null) {
            Page page = markerByIndex.getPage();
            if (page != null && !android.text.TextUtils.isEmpty(page.getCourseID())) {
                mCatalogPopupWindow.setSelectedPos(Integer.parseInt(page.getCourseID()));
            }
        }
    }

    @Override
    protected String getAddedPageIndex() {
        String addPageIndex = null;
        PageMarker pageMarker;
        if (mCurrentCustomMarker != null && mCurrentCustomMarker.getCurrentAddPageIndex() >= 1
                && (pageMarker = mCurrentCustomMarker.getPageMarkerByIndex()) != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(mCurrentCustomMarker.getPageIndex()).append("-").append(pageMarker.getNum());
            addPageIndex = buffer.toString();
        }
        if (!TextUtils.isEmpty(addPageIndex)) {
            return addPageIndex;
        } else {
            return super.getAddedPageIndex();
        }
    }

    @Override
    protected void clickAddPageImage(Pair pair) {
        hideDeleteArrow();
        if (pair == null) {
            return;
        }
        if (mCurrentCustomMarker == null || mCurrentCustomMarker.getPageIndex() != pair.mPageIndex) {
            int newIndex = 0;
            int index = 0;
            for (CustomBitmap bitmap : mPhotos) {
                if (bitmap.getPageIndex() != null && bitmap.getPageIndex().equals(String.valueOf(pair.mPageIndex))) {
                    newIndex = index;
                    break;
                }
                ++index;
            }
            mCurrentImageIndex = newIndex;
            setCurrentCustomMarker(mCurrentImageIndex);
            if (mCurrentCustomMarker != null) {
                // The tapped page number is converted to the marker's current position before use.
                newIndex = mCurrentCustomMarker.getRealTotalAddedNum(pair.mAddedPageIndex);
                mCurrentCustomMarker.setCurrentAddPageIndex(newIndex);
                mContext.resetState();
                mContext.stopContinueReadIfNeeded();
                mContentView.setInAnimation(null);
                mContentView.setOutAnimation(null);
                if (setAddPageNav()) {
                    resetAddPageButtonViews();
                }
            }
        } else {
            int newIndex = 0;
            newIndex = mCurrentCustomMarker.getRealTotalAddedNum(pair.mAddedPageIndex);
            if (mCurrentCustomMarker.getCurrentAddPageIndex() != newIndex) {
                mCurrentCustomMarker.setCurrentAddPageIndex(newIndex);
                mContext.resetState();
                mContext.stopContinueReadIfNeeded();
                mContentView.setInAnimation(null);
                mContentView.setOutAnimation(null);
                if (newIndex == 0) {
                    if (setPageNav()) {
                        resetButtonViews();
                    }
                } else if (setAddPageNav()) {
                    resetAddPageButtonViews();
                }
            }
        }
    }

    /**
     * 判断并且删除图片
     *
     * @param existPageIndex 存在的pageIndex
     */
    private void removePhotoByPageIndex(String existPageIndex) {
        if (TextUtils.isEmpty(existPageIndex) || mPhotosLL == null) {
            return;
        }
        int count = mPhotosLL.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = mPhotosLL.getChildAt(i);
            Object tag = childAt.getTag();
            if (existPageIndex.equals(tag.toString())) {
                mPhotosLL.removeViewAt(i);
                break;
            }
        }
        if (!TextUtils.isDigitsOnly(existPageIndex)) {
            for (BookMarker bookMarker : addBookMarkerList) {
                if (bookMarker.getExtStr1().equals(existPageIndex)) {
                    addBookMarkerList.remove(bookMarker);
                    setBookMarkerList(mContext.getGUID() + "addBookMarker", addBookMarkerList);
                    return;
                }
            }
        }
    }

    @Override
    public void responseDeleteAddPage() {
        if (mCurrentCustomMarker != null) {
            PageMarker pageMarker = mCurrentCustomMarker.getPageMarkerByIndex();
            if (pageMarker != null) {
                // 移除图片
                String pageIndex = mCurrentCustomMarker.getPageIndex() + "-" + pageMarker.getNum();
                removePhotoByPageIndex(pageIndex);
                if (mContext.isDiyBook()) {
                    setPageIndex();
                }
                mCurrentCustomMarker.removePageMarkerByIndex();
                mContext.resetState();
                mContext.stopContinueReadIfNeeded();
                mContentView.setInAnimation(null);
                mContentView.setOutAnimation(null);
                if (mCurrentCustomMarker.isScrollLeftMargin()) {
                    if (setPageNav()) {
                        resetButtonViews();
                    }
                    if (mCurrentCustomMarker.isEmpty()) {
                        JSONBuild.getInstance().removeCustomMarker(mConfigJson, mCurrentCustomMarker.getPageIndex());
                        mCustomMarkers.remove(mCurrentCustomMarker);
                        mCurrentCustomMarker = null;
                    } else {
                        JSONBuild.getInstance().addPageMarker(mConfigJson, mCurrentCustomMarker);
                    }
                } else {
                    JSONBuild.getInstance().addPageMarker(mConfigJson, mCurrentCustomMarker);
                    if (setAddPageNav()) {
                        resetAddPageButtonViews();
                    }
                }
            }
        }
    }

    /**
     * Returns false for every index. A true result would make setPageNav return before any chapter
     * or lock handling.
     */
    public boolean isNeedShowLookView(int index) {
        return false;
    }

    /**
     * Has no body; setPageNav and setAddPageNav call it before drawing a page.
     */
    public void resetLookView() {

    }

    /**
     * Opens the unlock flow unless the dialog tagged "BookUnlockDialog" is already present. Price
     * and unlock type come from the database, or else from the book's file-list info. A price of 0
     * ends here with no dialog. Success, failure and cancel each adjust the lock overlay through
     * their callbacks.
     */
    private void showPayCoinView() {

        if (getFragmentManager().findFragmentByTag("BookUnlockDialog") != null) {
            return;
        }
        // 重置连续阅读
        resetContinueRead();

        String guid = mContext.getBookGuid();
        double price = 0;
        int unlockType = 0;
        Book book = MXRDBManager.getInstance(mContext).getUnlockTypeAndPrice(guid);
        if (book != null) {
            price = book.getBookPrice();
            unlockType = book.getUnlockType();
        } else {
            ResBookInfo bookInfo = new MXRFileListManager().getBookInfo(mContext, guid, false);
            if (bookInfo != null) {
                price = bookInfo.getBookPrice();
                unlockType = bookInfo.getUnlockType();
            }
        }
        if (price == 0) {// 价格错误 ,返回
            return;
        }

        // The lock overlay covers the page only while the book is still locked.
        if (null != mLockPageView && !mContext.getIsLocked()) {
            mLockPageView.setVisibility(View.VISIBLE);
        }

        book = mContext.getBook();
        book.setUnlockType(unlockType);
        book.setBookPrice(price);
        UnlockBook unlockBook = new UnlockBook(mContext, book);
        unlockBook.setExternalUnlock(false);
        unlockBook.unlockBook(0);
        unlockBook.setIUnlocked(new BookUnlockManager.IUnlocked() {
            @Override
            public boolean unlockSuccess(BookInfo bookInfo) {
                if (TextUtils.equals(bookInfo.getGUID(), mContext.getBookGuid())) {
                    String guid = bookInfo.getGUID();
                    responsePurchaseCompleted(guid);
                }
                return true;
            }

            @Override
            public void unlockFail(BookInfo bookInfo) {
                responsePurchaseFailed();
            }

            @Override
            public void unlockCancel(BookInfo bookInfo) {
                if (mLockPageView != null) {
                    mLockPageView.setVisibility(View.GONE);
                }
            }

        });

    }

    /**
     * Treats the scan-unlock broadcast as a completed purchase for the GUID in its extras and
     * shows the activation toast.
     */
    private class ScanUnlockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (".scan_unlock_book".equals(intent.getAction())) {
                String guid = intent.getStringExtra("guid");
                responsePurchaseCompleted(guid);
                Toast.makeText(mContext, getString(R.string.activate_suc), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * If the lock starts on the first page, a failed purchase leaves the reader, since no page can
     * be read. Otherwise only the lock overlay is hidden.
     */
    private void responsePurchaseFailed() {
        // 如果锁页面是首页
        if (mLockMarkerIndex == 0) {
            if (this instanceof CardOffLineReadFragment) {
                mContext.hideFragments(null);
                mContext.dismissCurrentDialog();
            } else {
                mContext.responseBackClick();
            }
        } else {
            if (mLockPageView != null) {
                mLockPageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ignores an empty GUID; otherwise it marks the book unlocked on the host, hides the overlay
     * and refreshes the star display. Card fragments also reactivate their image index.
     */
    private void responsePurchaseCompleted(String bookGuid) {
        if (TextUtils.isEmpty(bookGuid)) {
            return;
        }
        mContext.setIsLocked();
        if (mLockPageView != null) {
            mLockPageView.setVisibility(View.GONE);
        }
        mContext.setStarState();
        if (this instanceof CardOffLineReadFragment) {
            setImageIndex4Active();
        }
    }

    /**
     * 获取当前插入页之前的加页数目
     */
    private int getFrontAddTotalIndex() {
        int frontAddTotalIndex = 0;
        if (mCustomMarkers != null && mCustomMarkers.size() > 0) {
            List<CustomMarker> customMarkers = mCustomMarkers.getCustomMarkers();
            for (CustomMarker customMarker : customMarkers) {
                if (customMarker == null) {
                    continue;
                }
                int pageIndex = customMarker.getPageIndex();
                int currentInsertIndex = getMarkerPageIndexByMarkerIndex();
                if (pageIndex >= currentInsertIndex) {
                    break;
                }
                frontAddTotalIndex = frontAddTotalIndex + customMarker.getCurTotalNum();
            }
        }
        return frontAddTotalIndex;
    }

    @Override
    protected void setCurrentCustomMarker(int currentIndex) {
        mCurrentCustomMarker = null;
        if (mCustomMarkers != null && mCustomMarkers.size() > 0) {
            List<CustomMarker> customMarkers = mCustomMarkers.getCustomMarkers();
            for (CustomMarker customMarker : customMarkers) {
                if (customMarker == null) {
                    continue;
                }
                if (customMarker.getPageIndex() == getMarkerPageIndexByMarkerIndex(currentIndex)) {
                    customMarker.setCurrentAddPageIndex(0);
                    mCurrentCustomMarker = customMarker;
                    customMarker.setUGCJsonFolder(mUgcManager.getCustomPath());
                    break;
                }
            }
        }
    }

    @Override
    protected void removeCurrentCustomMarker() {
        mCurrentCustomMarker = null;
    }

    // 去掉图片上的锁
    @Override
    protected boolean setPageNav() {
        if ((vipFlag == 1 && DBUserManager.getInstance().getVipFlag(mContext) == 1) ||
                (MethodUtil.getInstance().isUserLogin(mContext)) && showSuper()
                || mContext.getIsLocked() || mLockMarkerIndex < 0 || mLockMarkerIndex > mCurrentImageIndex) {
            if (isNeedShowLookView(mCurrentImageIndex)) {
                return true;
            }
            resetLookView();
            if (mCardCourses.size() > 0) {
                Marker markerByIndex = mContext.getMarkerByIndex(mCurrentImageIndex);
                if (markerByIndex != null) {
                    Page page = markerByIndex.getPage();
                    if (page != null) {
                        String courseID = page.getCourseID();
                        if (!TextUtils.isEmpty(courseID)) {
                            // Chapter gating. Position 0 is the chapter the reader has unlocked,
                            // and position 1 is this page's chapter. When the page is more than
                            // one chapter beyond, the first locked chapter in between is offered
                            // as a test and navigation stops. For example unlocked 1 and page 4
                            // checks chapters 2 and 3.
                            int[] positions = getCurrentAndUnlockPosition(courseID);
                            int currentPosition = positions[0];
                            int pagePosition = positions[1];
                            if (pagePosition > (currentPosition + 1)) {
                                CardCourse cardCourseNeedLock = null;
                                for (int i = currentPosition + 1; i < pagePosition; i++) {
                                    CardCourse cardCourse = mCardCourses.get(i);
                                    if (cardCourse.islocked()) {// 已锁定,跳出,显示下一级锁
                                        cardCourseNeedLock = cardCourse;
                                        break;
                                    }
                                }
                                if (cardCourseNeedLock != null) {
                                    showTestTipDialog(cardCourseNeedLock);
                                    return false;
                                }
                            }
                            // The page's chapter becomes mCardCourse and sets the practice button;
                            // when its course ID matched no name, position 1 stayed 0, so the
                            // first chapter is used.
                            CardCourse cardCourse = mCardCourses.get(pagePosition);
                            if (cardCourse != null && cardCourse.getTestPaperCount() > 0) {
                                mPracticeView.setVisibility(View.VISIBLE);
                            } else {
                                mPracticeView.setVisibility(View.GONE);
                            }
                            mCardCourse = cardCourse;
                        }
                    }
                }
            }
            if (mLockPageView != null) {
                mLockPageView.setVisibility(View.GONE);
            }
            hideDeleteArrow();
            // Unlocked pages drop the lock overlay and collapse the delete panel before the
            // superclass draws the page.
            return super.setPageNav();
        } else {
            showPayCoinView();
            isLocked=true;
            return false;
        }
    }

    /**
     * Scans chapters by name. Slot 0 receives the index of the chapter named by the stored unlock
     * course ID, staying -1 when absent; slot 1 receives the index of the page's chapter, staying
     * 0 when absent. The scan returns early once both have been set.
     */
    private int[] getCurrentAndUnlockPosition(String pageCourseID) {
        int[] positions = {-1, 0};
        String bookGuid = mContext.getBookGuid();
        String currentUnlockCourseID = UnlockTestUtil.getUnlockCourseID(mContext, bookGuid);
        for (int i = 0; i < mCardCourses.size(); i++) {
            CardCourse cardCourse = mCardCourses.get(i);
            if (cardCourse != null && cardCourse.getCardName() != null) {
                if (currentUnlockCourseID.equals(cardCourse.getCardName())) {
                    positions[0] = i;
                    if (positions[1] != 0) {
                        return positions;
                    }
                }
                if (pageCourseID.equals(cardCourse.getCardName())) {
                    positions[1] = i;
                    if (positions[0] != -1) {
                        return positions;
                    }
                }
            }
        }
        return positions;
    }

    /**
     * On the last page, when the page's course is not unlocked and the book has more than one
     * chapter, the last chapter's test is offered if it has papers.
     */
    private void scrollToLastPage() {
        Marker markerByIndex = mContext.getMarkerByIndex(mCurrentImageIndex);
        if (markerByIndex != null) {
            Page page = markerByIndex.getPage();
            if (page != null) {
                String pageCourseID = page.getCourseID();
                String bookGuid = mContext.getBookGuid();
                boolean isUnlock = UnlockTestUtil.getCurrentUnlockCourseID(mContext, bookGuid, pageCourseID);
                if (!isUnlock) {
                    if (mCardCourses.size() > 1) {
                        CardCourse cardCourse = mCardCourses.get(mCardCourses.size() - 1);
                        // 显示组卷提示
                        if (cardCourse != null && cardCourse.getTestPaperCount() > 0) {
                            showTestTipDialog(cardCourse);
                        }
                    }
                }
            }
        }
    }

    /**
     * The prompt cannot be cancelled, and its negative label is empty. Logged-out users are sent
     * to login with the chapter remembered; others go straight to the test.
     */
    private void showTestTipDialog(final CardCourse cardCourse) {
        MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder().cancelable(false)
                .content(getResources().getString(R.string.do_test_tip))
                .positiveText(getResources().getString(R.string.go_right_now))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        MXRDBManager.getInstance(mContext).getLoginUserID();
                        if (!MethodUtil.getInstance().isUserLogin(mContext)) {
                            dialog.dismiss();
                            mTempCardCourse = cardCourse;
                            showLoginDialog();
                            return;
                        }
                        goTestTipActivity(cardCourse);
                    }
                }).negativeText("").show();
    }

    /**
     * Passes the chapter's unlock score, test count, chapter IDs, course name and book GUID to the
     * test screen, whose result comes back with KNOWLEDGE_REQUEST.
     */
    private void goTestTipActivity(CardCourse cardCourse) {
        Intent intent = new Intent(mContext, TestTipActivity.class);
        intent.putExtra("unlockScore", cardCourse.getLockScore());
        intent.putExtra("testCount", cardCourse.getTestPaperCount());
        intent.putExtra("chapterID", cardCourse.getChapterID());
        intent.putExtra("pertain_chapterID", cardCourse.getParentChapterID());
        intent.putExtra("bookGuid", mContext.getBookGuid());
        intent.putExtra("courseID", cardCourse.getCardName());
        intent.putExtra("parentChapterID", cardCourse.getParentChapterID());
        startActivityForResult(intent, KNOWLEDGE_REQUEST);
    }

    /**
     * Request codes for the test screen and login. They differ from CAMERA (1000) and from the 100
     * used for the settings screen.
     */
    private static final int KNOWLEDGE_REQUEST = 3;
    private static final int LOGIN = 4;

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case KNOWLEDGE_REQUEST:
                    if (data == null) {
                        break;
                    }
                    // 首次解锁
                    if (data.getBooleanExtra("firstUnlock", false)) {
                        if (mCardCourse != null) {
                            int pos = mCardCourses.indexOf(mCardCourse);
                            if (pos == mCardCourses.size() - 1) {
                                return;
                            }
                            List<Integer> pageIndexs = mCardCourses.get(pos + 1).getPageIndexs();
                            if (pageIndexs != null && pageIndexs.size() > 0) {
                                int newImageIndex = pageIndexs.get(0);
                                int tempPageIndex = newImageIndex;
                                for (Integer i : pageIndexs) {
                                    if (i < tempPageIndex) {
                                        tempPageIndex = i;
                                    }
                                }
                                changePage(getPageIndex(tempPageIndex));
                                mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);
                            }
                        }
                    }
                    break;

                case LOGIN: {
                    if (mTempCardCourse != null) {
                        goTestTipActivity(mTempCardCourse);
                    }
                }
                break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a Volley DELETE (method 3) for this book and marker. On success the ID is appended to
     * the host's comma-joined deleted list, the default content is cleared, and the list is stored
     * on the book record and synced. The delete button is then refreshed. Failures are ignored.
     */
    private void deletePage(final String markerId) {

        String guid;
        if (mContext != null) {
            guid = mContext.getGUID();
        } else {
            guid = "";
        }
        MxrRequest updateRequest = new MxrRequest(3, URLS.BOOK_DELETE_PAGE_URL + guid + "/" + markerId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        if (TextUtils.isEmpty(mContext.mDeleteMarkerIds)) {
                            mContext.mDeleteMarkerIds = markerId;
                        } else {
                            mContext.mDeleteMarkerIds = mContext.mDeleteMarkerIds + "," + markerId;
                        }
                        mDefaultParentView.removeAllViews();
                        Book bookFromGUID = MXRDBManager.getInstance(mContext).getBook(mContext.getGUID());
                        bookFromGUID.setDeletedPageNos(mContext.mDeleteMarkerIds);
                        MXRDBManager.getInstance(mContext).syncServerBookData(bookFromGUID);
                        showSuperAccountDelete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        VolleyManager.getInstance().addRequest(updateRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * On camera permission it does what read type 4 does in initExplore, and also marks the host
     * as entered from explore. A denied permission changes nothing.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @android.support.annotation.NonNull List<String> grantPermissions) {
            if ((requestCode == CAMERA)) {
                if (mContext != null) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("ecnu",
                            Activity.MODE_MULTI_PROCESS);
                    boolean isCameraOpen = sharedPreferences.getBoolean("is_camera_open", true);
                    if (!isCameraOpen) {
                        mContext.showCameraDialog();
                    } else {
                        // AR
                        mContext.setIsFromExplore(true);
                        DataStatistics.getInstance(mContext).BookStore_ReadScan_Click();
                        stopFaceRecrodVideoIfNeeded(false);
                        mContext.resetModelType();
                        mContext.responseExploreClick();
                    }
                }

            }
        }

        @Override
        public void onFailed(int requestCode, @android.support.annotation.NonNull List<String> deniedPermissions) {

        }
    };

    /**
     * What auto-read is playing: a default button, a user-added button, or nothing.
     */
    private enum PLAY_TYPE {
        DEFAULT,
        UGC,
        STOP
    }

    /**
     * Request code for the camera permission, checked in mPermissionListener.
     */
    private static final int CAMERA = 1000;

    @Override
    public void getCurrentMediaPlayer(MediaPlayer mediaPlayer, float leftVolume, float rightVolume) {

    }
}
