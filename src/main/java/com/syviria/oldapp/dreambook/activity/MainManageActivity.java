/*
 * Hosts the home screen: a bottom tab bar that swaps the store, shelf, found and "my" fragments
 * inside one content container, plus the startup work for a signed-in or anonymous user. onCreate
 * runs a batch of setup on an RxJava io thread and registers broadcast receivers and the EventBus
 * subscriber. It then picks the first tab and may start a chain of popups, each opened from the
 * previous one's callback: version or privacy dialog, daily sign-in dialog for logged-in users,
 * advert dialog, then the home-page tip. Volley requests return JSON whose "Body" is decrypted
 * with Cryption; a handful of results reach the main thread through MyHandler, which holds the
 * activity weakly and drops messages while it is stopped. Books handed in by the application or an
 * external link go through checkDownloadBook and downloadBook to MXRDownloadManager, the database
 * or the detail screen. Fields such as mUserId, mDeviceId and mFragmentType are shared by these
 * paths and several of them overwrite them.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.ExamActivity;
import com.syviria.dreambook.activity.BrainWarActivity;
import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.collection.DataCollectService;
import com.syviria.common.constant.UrlConstant;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.mode.AccountWrittenOffMsg;
import com.syviria.common.sp.SPHelper;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.dreammoments.model.Dynamic;
import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.dreammoments.util.OperateJsonObject;
import com.syviria.network.BaseObserver;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerReceiver;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.PrivacyDialog;
import com.syviria.oldapp.dreambook.fragment.ShelfPageFragment;
import com.syviria.oldapp.dreambook.fragment.personal.BookMyFragment;
import com.syviria.oldapp.dreambook.listen.AppRunningStatusCallbacks;
import com.syviria.oldapp.dreambook.manager.CouponManager;
import com.syviria.oldapp.dreambook.manager.DialogOrderManager;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.TagListManager;
import com.syviria.oldapp.dreambook.manager.UserVipManager;
import com.syviria.dreambook.model.AdvertisementModel;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BusLogin;
import com.syviria.dreambook.model.BusShelfChange;
import com.syviria.dreambook.model.BusShelfZoneChange;
import com.syviria.dreambook.model.GiveMXB;
import com.syviria.dreambook.model.HttpCallbackInterface;
import com.syviria.dreambook.model.IBookDeleteListener;
import com.syviria.dreambook.model.IMessageListener;
import com.syviria.dreambook.model.InviteState;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.MemoryNotEnoughCallback;
import com.syviria.dreambook.model.MyOttoEvent;
import com.syviria.dreambook.model.NewVersionInfo;
import com.syviria.oldapp.dreambook.model.ReadBookLogBean;
import com.syviria.oldapp.dreambook.model.ReadLogLocalBean;
import com.syviria.oldapp.dreambook.model.ReadResLogBean;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.eventbus.CourseHomeMsg;
import com.syviria.oldapp.dreambook.model.personal.SignResultModel;
import com.syviria.oldapp.dreambook.presenter.BaseARPresenter;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.ARUtil;
import com.velrilor.utils.AppUtils;
import com.syviria.dreambook.util.AppWork;
import com.syviria.oldapp.dreambook.util.BookCoverTrainFileListUtils;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConfigInfoUtil;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.GetTemporaryId;
import com.syviria.dreambook.util.IPUtil;
import com.syviria.dreambook.util.ImageCache;
import com.syviria.oldapp.dreambook.util.IntentUtils;
import com.syviria.oldapp.dreambook.util.InviteUtil;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.JsonParser;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.dreambook.util.MXRCaiDanManager;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MagicglassUtils;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.Md5Encode;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.ReceiveNewLetter;
import com.syviria.oldapp.dreambook.util.ScanReadVideoDownLoadUtil;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.api.notice.NoticeApi;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.DBUserCoinManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.NewBookServer;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.server.ServerSearchManager;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;
import com.syviria.oldapp.dreambook.util.share.GuidSharePreference;
import com.syviria.oldapp.dreambook.util.shelf.ShelfBookStatusCheckHelper;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.syviria.dreambook.view.dialog.AdDialog;
import com.syviria.oldapp.dreambook.view.dialog.ClearCacheDialog;
import com.syviria.dreambook.view.GatherGoldDialog;
import com.syviria.oldapp.dreambook.view.dialog.GiveBooksDialog;
import com.syviria.oldapp.dreambook.view.dialog.NewVersionTipDialog;
import com.syviria.oldapp.dreambook.view.dialog.SignAnimationDialog;
import com.syviria.oldapp.dreambook.view.dialog.SignInNewDialog;
import com.syviria.oldapp.dreambook.view.dialog.VersionUpdateDialog;
import com.syviria.oldapp.dreambook.webapi.model.DeviceBindModel;
import com.syviria.oldapp.dreambook.webapi.model.TaskList;
import com.syviria.oldapp.dreambook.webapi.presenter.DeviceBindPresenter;
import com.syviria.oldapp.dreambook.webapi.presenter.EveryTaskPresenter;
import com.syviria.pagination.NetworkUtil;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.syviria.snap.ComingSoonFragment;
import com.syviria.snap.ComingSoonMeFragment;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

import rx.Subscriber;

/**
 * Serves as the listener for several managers at once (message push, keyword search, color egg,
 * HTTP state, book detail lookup, new-letter notice and invite results), so those managers call
 * straight into the methods below rather than into separate listener objects.
 */
public class MainManageActivity extends AppCompatActivity implements OnClickListener, IMessageListener,
        ServerSearchManager.IServerKeywordsListener, MXRCaiDanManager.IColorEggListener, HttpCallbackInterface,
        BookDetailUtils.BookDetail,ReceiveNewLetter.NewLetterListener, DialogOrderManager.IInvite {

    /**
     * Source codes for checkDownloadBook and downloadBook. DOWNLOAD_EXTERNAL_BOOK reads one Book
     * saved in the file ".file_external_book" and gives it handle type 1; DOWNLOAD_APP_BOOK reads
     * the list kept by MainApplication.getAppBooks(). downloadBook branches on the code to choose
     * between the detail screen and a direct download, and to clear the matching source
     * afterwards.
     */
    private final int DOWNLOAD_EXTERNAL_BOOK = 1;
    private final int DOWNLOAD_APP_BOOK = 2;

    private final int MAINMANAGE_ACTIVITY = 0;

    /**
     * Both are filled by getWebViewInfo (mIp on the executor thread) and are concatenated, in that
     * order, when handleMyMessage receives GET_UNIQUE_CODE to build the code sent by
     * getExternalActivateBook.
     */
    private String mIp;
    private String mWebViewInfo;

    /**
     * Request code given to AndPermission; mPermissionListener reacts only to results carrying
     * this code and re-sends the request with the same code while the user has not denied for
     * good.
     */
    private static final int REQUEST_CODE_PERMISSION_MULTI = 1000;
    /**
     * Values of the deep-link query parameter "type" that getExternalLink compares against; each
     * selects a different screen to open.
     */
    private static final String BOOKDETAIL = "bookdetail";
    private static final String LOGIN_FROM_MESSAGE_CENTER = "LOGIN_FROM_MESSAGE_CENTER";
    private static final String NOTIFICATION = "notification";
    /**
     * onReceiveMsg drops any pushed message whose content equals this text, so such messages never
     * raise the new-message dialog.
     */
    private static final String UNSHELVE = "unshelve";
    private static final String TOPIC = "topic";
    private static final String QA = "qa";
    /**
     * One of the two actions registerColorRewardReceiver listens for; receiving it makes sure
     * mBookCityFragment holds an instance.
     */
    private static final String REFRESH_BANNER = "refresh_banner";
    /**
     * Intent extra checked first in onNewIntent; when true the activity goes back to the store tab
     * regardless of the other extras.
     */
    public static final String CARDS_4D_DABAIKE_TYPE = "cards_4d_dabaike_type";

    private static final String TAG = "MainManageActivity";

    /**
     * Storage permissions that mPermissionListener.onFailed asks for again.
     */
    private static final String[] PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * A download percent equal to this value counts as a finished download; updateBook and
     * downloadBook test it together with load state 3.
     */
    private static final float FLOAT_100 = 100f;
    private static final int NUMBER_100 = 100;
    /**
     * Intent extra copied into mPageToBookList by onNewIntent.
     */
    public static final String SHELF_PAGE_BOOKLIST = "shelf_page_bookshelf";
    public static final String WEBVIEW_INFO = "webView_info";

    /**
     * Request codes handled in onActivityResult; each is matched only when the result code is
     * RESULT_OK.
     */
    public static final int INVITE_REFRESH_BOOKMYFRAGMENT = 9;
    private static final int REFRESH_BOOKSTORE = 6;
    private static final int REFRESH_MESSAGE_COUNT = 7;
    /**
     * What-codes for mHandler messages, handled in handleMyMessage together with
     * HANDLE_CHECK_VERSION (1) and the literal 1002 from updateBook. They live in a different
     * number space from the request codes, so LOGIN_OR_REGISTER_CODE and HANDLE_CHECK_VERSION both
     * being 1 does not clash.
     */
    private static final int GET_UNIQUE_CODE = 8;
    private static final int REGION_AND_ISP = 12;
    private static final String STRING_0 = "0";
    /**
     * Badge cap used by displayNewMsg: a count of 150 shows the string_99_plus text, a count of 7
     * shows "7".
     */
    private static final int NUMBER_99 = 99;
    /**
     * Copied into every book-type advert model that initADData builds.
     */
    private int region = MXRConstant.REGION;
    /**
     * Static flag raised for the whole run of SaveCollectBook and lowered afterwards, whether the
     * JSON parsed or not; it is public so it can be read outside this class.
     */
    public static boolean IS_SKIP_LOAD_BOOKS_SHELF = false;


    /**
     * Makes onResume start the online-time counter only once per activity instance; without it
     * each resume would schedule another per-second task on the same pool.
     */
    boolean isStart = false;

    /**
     * Tab currently selected. Callers set it and then call setTabSelection, which reads it to
     * decide which fragment to show; it starts on the store tab.
     */
    private MXRConstant.FRAGMENT_TYPE mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
    /**
     * Set from the SHELF_PAGE_BOOKLIST extra in onNewIntent; setTabSelection acts on it only when
     * the shelf fragment already exists, by calling pageTo(2).
     */
    private boolean mPageToBookList = false;
    /**
     * Icon and label views of the four tabs; the set*FragmentView methods swap their drawables and
     * text colors to mark the selected tab.
     */
    private ImageView mBookMyView;
    private ImageView mBookStoreView;
    private ImageView mFoundView;
    private ImageView mBookShelfView;
    private TextView mBookMyText;
    private TextView mBookStoreText;
    private TextView mFoundText;
    private TextView mBookShelfText;
    /**
     * Cached tab fragments. After a configuration change onCreate looks them up again by the same
     * tags setTabSelection uses, so existing fragments are shown and hidden instead of being added
     * twice.
     */
    private FragmentManager mFragmentManager;
    private ShelfPageFragment mBookShelfFragment;
    private ComingSoonFragment mComingSoonFragment;
    private ComingSoonMeFragment mComingSoonMeFragment;
    private BookMyFragment mBookMyFragment;
    private Fragment mClassRoomFragment;
    /**
     * At most one general dialog is tracked here; every show* method calls dismissDialog first so
     * a new dialog replaces the old one. mToastDialog is tracked apart so toasts and dialogs can
     * be closed independently in onDestroy.
     */
    private Dialog mCurrentDialog;
    private Dialog mToastDialog;
    /**
     * Time of the last ACTION_DOWN that dispatchTouchEvent let through, in uptime milliseconds.
     */
    private long lastClickTime;
    private static final int NUMBER_2 = 2;
    public static final int SWITCH_ACCOUNT = NUMBER_2;
    /**
     * Online-time threshold in seconds: 20 * 60 = 1200, so the counter reports once per 20 minutes
     * of foreground time.
     */
    private static final int TIME = 20 * 60;
    /**
     * Tab icon highlighted now; each set*FragmentView resets this one to its normal look before
     * highlighting its own.
     */
    private ImageView mCurrentFocusView;
    private Fragment mBookCityFragment;
    /**
     * Spacer view whose height initView sets to the system status bar height.
     */
    private View mStatusBar;
    private final int HANDLE_CHECK_VERSION = 1;
    private String mUserName;

    /**
     * True between onStop and the next onResume. handleMyMessage, the version check and both
     * color-egg callbacks return early while it is set, so no dialog is raised on a hidden
     * activity.
     */
    private boolean mIsStop = false;
    private boolean isJustNowUpdate = false;

    /**
     * getCoinByRead returns at once while this is GETTING; its request callbacks set it to SUCCESS
     * on every outcome.
     */
    private MXRConstant.HTTP_STATE_TYPE mHttpStateType = MXRConstant.HTTP_STATE_TYPE.UN_KNOW;

    /**
     * New-message badge on the tab bar, filled by displayNewMsg and hidden by getNoticeNumber when
     * no user is logged in.
     */
    private TextView mNewMsgTv;
    private FrameLayout mNewMsgLayout;
    /**
     * Color-egg banner shown by the reward receiver on the shelf tab and hidden again when tapped.
     */
    private FrameLayout mParentColorEggView;
    private TextView mGetColorEggMsgView;
    private BroadcastReceiver mColorRewardReceiver;
    /**
     * Opened in the background setup and cleared in onDestroy, so its data lasts only as long as
     * this activity.
     */
    private SharedPreferences mMagicLampPref;
    private SharedPreferences mShares;
    /**
     * Created in initView and refilled by GetCacheDataTask.onPostExecute from the cached dynamic
     * list of the current user.
     */
    private ArrayList<Dynamic> mLocalDynamicData;

    private InviteUtil mInviteUtil;
    /**
     * Coupon tip view refreshed by CouponManager in every onResume; tapping it opens
     * MyCouponActivity.
     */
    private TextView mTipCoupon;
    /**
     * Device id of the current user, read from the database; getCollectList, statisticLoginLog and
     * getExternalActivateBook send it.
     */
    private String mDeviceId;
    /**
     * Single-thread executor created lazily by runExecutor, so queued tasks run one at a time in
     * submit order; onDestroy shuts it down.
     */
    private ExecutorService mExecutor;
    /**
     * Current user id, written by the background setup, setMessagCount, getExternalLink and the
     * BusLogin subscribers; readers see whichever wrote last.
     */
    private int mUserId;
    /**
     * Separate user id filled only by showNewMsgDialog for the message page link.
     */
    private int mUserID;
    private int mUserType;

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * looper.
     */
    private final Handler mHandler = new MyHandler(this);

    public static final int LOGIN_OR_REGISTER_CODE = 1;

    private static final int SEND_ONLINE_TIME = 11;

    /**
     * Collects the "BookGUID" extras returned with request code 10.
     */
    private final ArrayList<String> mBookGrade = new ArrayList<String>();

    /**
     * Observable for the startup work; onCreate subscribes to it once.
     */
    Observable<String> createObs;


    /**
     * Invite callback: unregisters itself from DialogOrderManager first so later invite results
     * skip this activity, then offers the give-books dialog once per install.
     */
    @Deprecated
    @Override
    public void inviteSuccess(InviteState type) {
        DialogOrderManager.getInstance().removeInvite(this);
        // The ".has_get_give_book" flag is read here and set right after the dialog opens, so the
        // dialog appears at most once even if it is cancelled.
        if (!PreferenceKit.getBoolean(this, ".has_get_give_book", false)) {
            // The list is read back from a file object; without it, or with an empty list, nothing
            // is shown and no flag is written.
            List giveBooksList = (List) FileKit.getObject(this, ".give_book_list");
            if (giveBooksList != null && giveBooksList.size() > 0) {
                new GiveBooksDialog(this, giveBooksList, new GiveBooksDialog.ResultCallback() {
                    @Override
                    public void onResult() {
                        // Accepting the gift jumps to the shelf tab where the given books appear.
                        mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
                        setTabSelection();
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling continues with the home-page tip, the last step of the popup
                        // chain.
                        initHomePagetGuid();
                    }
                }).show();
                PreferenceKit.putBoolean(this, ".has_get_give_book", true);
            }
        }
    }

    /**
     * Runs the same steps as inviteSuccess, so the user sees the same dialog whatever the invite
     * outcome was.
     */
    @Deprecated
    @Override
    public void inviteNotSuccess(InviteState type) {
        DialogOrderManager.getInstance().removeInvite(this);
        if (!PreferenceKit.getBoolean(this, ".has_get_give_book", false)) {
            List giveBooksList = (List) FileKit.getObject(this, ".give_book_list");
            if (giveBooksList != null && giveBooksList.size() > 0) {
                new GiveBooksDialog(this, giveBooksList, new GiveBooksDialog.ResultCallback() {
                    @Override
                    public void onResult() {
                        mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
                        setTabSelection();
                    }

                    @Override
                    public void onCancel() {
                        initHomePagetGuid();
                    }
                }).show();
                PreferenceKit.putBoolean(this, ".has_get_give_book", true);
            }
        }
    }


    //开屏广告
    private void initADData() {
        // Fetches and shows the advert dialog, the step after the sign-in dialog. Without a
        // network it returns before initHomePagetGuid is reached, so the chain ends here.
        if (com.syviria.dreambook.util.server.ConnectServerFacade.getInstance().checkNetwork(MainManageActivity.this) == null) {
            return;
        }
        // GET request whose JSON reply carries the advert list encrypted in "Body".
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.ADVERT_URL, null, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // An error reply also ends the chain silently, with no home tip.
                if (ResponseHelper.isErrorResponse(jsonObject)) {
                    return;
                }
                // After decryption the body is expected to be a JSON array, one object per advert.
                String body = JSONObjectHelper.optString(jsonObject, "Body");
                String result = Cryption.decryption(body);
                List<AdvertisementModel> adList = new ArrayList<AdvertisementModel>();
                try {
                    List<Integer> requestIdList = new ArrayList<Integer>();
                    JSONArray array = new JSONArray(result);
                    // getInt throws JSONException when "id" or "typeKey" is missing or not a
                    // number; the catch then drops the whole list and moves on to the home tip.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        AdvertisementModel model = new AdvertisementModel();
                        model.setAdId(obj.getInt("id"));
                        model.setName(JSONObjectHelper.optString(obj, "name"));
                        model.setBannerUrl(JSONObjectHelper.optString(obj, "bannerUrl"));
                        model.setTypeKey(obj.getInt("typeKey"));
                        model.setTypeValue(JSONObjectHelper.optString(obj, "typeValue"));
                        requestIdList.add(model.getAdId());
                        // Adverts with an empty typeValue keep only the common fields set above.
                        if (!TextUtils.isEmpty(model.getTypeValue())) {
                            JSONObject typeObj = null;
                            // typeValue is parsed as JSON only for type keys below 12. For 12 and
                            // above typeObj stays null, and those branches read the raw string
                            // instead.
                            if (model.getTypeKey() < 12) {
                                typeObj = new JSONObject(model.getTypeValue());
                            }
                            // Type 1 (book): the region comes from this activity's field, not from
                            // the reply.
                            if (model.getTypeKey() == 1) {//书本
                                model.setBookGuid(JSONObjectHelper.optString(typeObj, "id"));
                                model.setBookName(JSONObjectHelper.optString(typeObj, "name"));
                                model.setBookAuthor(JSONObjectHelper.optString(typeObj, "author"));
                                model.setBookType(typeObj.getInt("type"));
                                model.setRegion(region);
                            } else if (model.getTypeKey() == 2) {//频道
                                model.setTempId(typeObj.getInt("tempId"));
                                model.setTempName(JSONObjectHelper.optString(typeObj, "tempName"));
                                model.setModuleId(typeObj.getInt("moduleId"));
                                model.setModuleName(JSONObjectHelper.optString(typeObj, "moduleName"));
                                model.setChannelType(typeObj.getInt("type"));
                                model.setChannelSearch(JSONObjectHelper.optString(typeObj, "search"));
                                model.setChannelParam(typeObj.getInt("param"));
                            } else if (model.getTypeKey() == 3) {//分类
                                model.setClass1Id(typeObj.getInt("class1Id"));
                                model.setClass1Name(JSONObjectHelper.optString(typeObj, "class1Name"));
                                // class2 and class3 are optional; a missing or null level is
                                // stored as id -1 with an empty name.
                                if (!typeObj.isNull("class2Id")) {
                                    model.setClass2Id(typeObj.getInt("class2Id"));
                                    model.setClass2Name(JSONObjectHelper.optString(typeObj, "class2Name"));
                                } else {
                                    model.setClass2Id(-1);
                                    model.setClass2Name("");
                                }
                                if (!typeObj.isNull("class3Id")) {
                                    model.setClass3Id(typeObj.getInt("class3Id"));
                                    model.setClass3Name(JSONObjectHelper.optString(typeObj, "class3Name"));
                                } else {
                                    model.setClass3Id(-1);
                                    model.setClass3Name("");
                                }
                            } else if (model.getTypeKey() == 4) {//网页
                                model.setUrl(JSONObjectHelper.optString(typeObj, "url"));
                            } else if (model.getTypeKey() == 5) {//话题
                                model.setTopicId(typeObj.getInt("topicId"));
                                model.setTopicName(JSONObjectHelper.optString(typeObj, "topicName"));
                            } else if (model.getTypeKey() == 6) {//主题
                                model.setSearch(typeObj.optString("search"));
                                model.setId(typeObj.getInt("id"));
                                model.setHomePageTempId(typeObj.getInt("tempId"));
                                // A null publishId is stored as 0 instead of making getInt throw.
                                model.setPublishId(typeObj.isNull("publishId") ? 0 : typeObj.getInt("publishId"));
                                model.setHomePageName(JSONObjectHelper.optString(typeObj, "name"));//主题名称
                            } else if (model.getTypeKey() == 8) {//兴趣专区
                                int zoneId = typeObj.getInt("zoneId");
                                String zoneName = typeObj.optString("zoneName");
                                model.setZoneId(zoneId);
                                model.setZoneName(zoneName);
                            } else if (model.getTypeKey() == 9) {//QA试卷
                                model.setQaId(typeObj.optInt("qaId"));
                                model.setQaName(JSONObjectHelper.optString(typeObj, "qaName"));
                            } else if (model.getTypeKey() == 12) {
                                model.setSearch(model.getTypeValue());
                            } else if (model.getTypeKey() == 13) {
                            } else if (model.getTypeKey() == 14) {
                                // Type 14 writes into the shared UrlConstant.EGG_URL, which
                                // outlives this request, falling back to URLS.GET_SWING_EGG for an
                                // empty value, and copies it to the model's url.
                                UrlConstant.EGG_URL = model.getTypeValue();
                                if (TextUtils.isEmpty(UrlConstant.EGG_URL)) {
                                    UrlConstant.EGG_URL = URLS.GET_SWING_EGG;
                                }
                                model.setUrl(UrlConstant.EGG_URL);
                            } else if (model.getTypeKey() == 15) {
                            } else if (model.getTypeKey() == 16) {
                            } else if (model.getTypeKey() == 17) {
                            }
                        } else {
                            switch (model.getTypeKey()) {
                                case 0:
                                    break;
                            }
                        }
                        // Every parsed advert is kept, whatever its type key.
                        adList.add(model);
                    }
                    //和本地广告合并处理
                    List<AdvertisementModel> localAdList = (List<AdvertisementModel>) FileKit.getObject(MainManageActivity.this, ".file_advert");
                    // getAdvData also writes the "has_new_data" flag, so it must run before that
                    // flag is read on the next line.
                    List<AdvertisementModel> result1 = getAdvData(adList, localAdList);
                    boolean hasNewData = PreferenceKit.getBoolean(MainManageActivity.this, "has_new_data", false);
                    boolean isAdvCloseClicked = PreferenceKit.getBoolean(MainManageActivity.this, MXRConstant.ADV_CLOSE_CLICK, false);
                    // Example: cache holds ids 3 and 5, the server returns 3 and 5, and the user
                    // once closed the dialog, so has_new_data is false and the dialog is skipped
                    // in favour of the home tip.
                    if (!hasNewData && isAdvCloseClicked) {
                        initHomePagetGuid();
                    } else if (result1 != null && result1.size() > 0) {
                        FileKit.save(MainManageActivity.this, result1, ".file_advert");
                        // Clicked adverts are removed only from this in-memory list, after the
                        // save above.
                        Iterator<AdvertisementModel> iters = result1.iterator();
                        while (iters.hasNext()) {
                            AdvertisementModel adv = iters.next();
                            if (adv.isClick()) {
                                iters.remove();
                            }
                        }
                        // When every advert was clicked, neither the dialog nor the home tip is
                        // shown.
                        if (result1.size() != 0) {
                            // The dialog is built without the list; its dismiss listener carries
                            // the chain on to the home tip.
                            AdDialog dialog = AdDialog.newInstance();
                            dialog.setDismissListener(new AdDialog.OnAdDialogDismissListener() {
                                @Override
                                public void onDismiss() {
                                    initHomePagetGuid();
                                }
                            });
                            // Added through a transaction committed with commitAllowingStateLoss,
                            // so it does not throw when this callback arrives after the state was
                            // saved.
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.add(dialog, "AdDialog");
                            ft.commitAllowingStateLoss();
                            ft.show(dialog);
                        }
                    }

                } catch (JSONException e) {
                    // A parse failure skips the dialog and goes straight to the home tip.
                    e.printStackTrace();
                    initHomePagetGuid();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error still lets the chain finish with the home tip, then shows a busy
                // toast.
                initHomePagetGuid();
                ToastUtil.showSuggestionErrorToast("服务器繁忙，请重试");
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Merges server adverts with the cached ones and records whether the server sent anything new.
     * The server list passed in is changed in place: entries whose id already exists locally are
     * removed from it.
     */
    private List<AdvertisementModel> getAdvData(List<AdvertisementModel> advertisementModels,
                                                List<AdvertisementModel> localAdList) {
        List<AdvertisementModel> result = new ArrayList<>();
        // When either list is null the other is used as is; when both are null the result is empty
        // and the flags stay untouched.
        if (localAdList == null || advertisementModels == null) {
            if (localAdList != null && advertisementModels == null) { //有本地，没网络
                //说明不用展示
                PreferenceKit.putBoolean(this, "has_new_data", false);
                result.addAll(localAdList);
            } else if (localAdList == null && advertisementModels != null) { //没有本地，有网络
                //说明都是新的数据，需要展示
                PreferenceKit.putBoolean(this, "has_new_data", true);
                result.addAll(advertisementModels);
            }
            return result;
        } else {
            // Example: local ids [1, 2], server ids [2, 3]: the server list shrinks to [3], the
            // result is [1, 2, 3], and has_new_data becomes true.
            for (AdvertisementModel localModel : localAdList) {
                for (AdvertisementModel newModel : advertisementModels) {
                    if (newModel.getAdId() == localModel.getAdId()) {
                        // The break right after remove keeps the for-each loop from moving on over
                        // a list it has just changed, which would throw
                        // ConcurrentModificationException; only the first match per local advert
                        // is removed.
                        advertisementModels.remove(newModel);
                        break;
                    }
                }
            }
            // Local adverts come first and are all kept, even those the server no longer returns.
            result.addAll(localAdList);
            result.addAll(advertisementModels);

            // An empty remainder means the server sent only adverts already cached.
            if(advertisementModels.size() == 0) {
                //说明不用展示
                PreferenceKit.putBoolean(this, "has_new_data", false);
            } else {
                //说明有新的数据，需要展示
                PreferenceKit.putBoolean(this, "has_new_data", true);
                // New adverts clear the remembered close click, so the dialog shows again even if
                // it was closed before.
                PreferenceKit.putBoolean(MainManageActivity.this, MXRConstant.ADV_CLOSE_CLICK, false);
            }
        }

        return result;
    }

    /**
     * Fetches today's sign-in state and shows the sign-in dialog when needed. Every path that
     * shows no dialog calls initADData, so the popup chain always goes on; when the dialog shows,
     * its callbacks carry the chain.
     */
    public void getSignDaysFromServer() {
        MxrRequest request_getSignDays = new MxrRequest(Request.Method.GET, URLS.NEW_SING_IN, null, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An error reply skips the sign-in step and goes on to the adverts.
                if (ResponseHelper.isErrorResponse(response)) {
                    initADData();
                    return;
                }
                // Log prints the raw reply, before decryption.
                String body = response.optString("Body");
                Log.d("addCoin/SignIn", response.toString());

                String result = Cryption.decryption(body);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Missing fields read as false or 0, so a reply without "hasSigned" counts as
                    // not signed.
                    boolean hasSign = jsonObject.optBoolean("hasSigned");
                    int coinNum = jsonObject.optInt("coinNum");
                    int signDayNum = jsonObject.optInt("signDayNum");
                    String signRules = jsonObject.optString("signRules");
                    // All values travel to SignInNewDialog in its arguments Bundle.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hasSign", hasSign);
                    bundle.putInt("coinNum", coinNum);
                    bundle.putInt("signDayNum", signDayNum);
                    bundle.putString("signRules", signRules);
                    bundle.putString("noticeImage", jsonObject.optString("noticeImage"));
                    // The VIP flag comes from the local user database, not from this reply.
                    int vipFlag = DBUserManager.getInstance().getVipFlag(MainManageActivity.this);
                    bundle.putInt("vipFlag", vipFlag);
                    if (!hasSign) {
                        // Stored per user as the date, in yyyy-MM-dd form, on which the dialog was
                        // last shown; a different stored value means the dialog has not been shown
                        // today.
                        String mIsShowSignDay = PreferenceKit.getString(MainManageActivity.this, "isShowSignDay" + mUserId, "");
                        //当天第一次进入显示
                        String today = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
                        if (!mIsShowSignDay.equals(today)) {
                            SignInNewDialog signInNewDialog = SignInNewDialog.newInstance();
                            signInNewDialog.setArguments(bundle);
                            // Closing the dialog continues to the adverts; signing instead opens
                            // the animation dialog, whose own dismiss continues the chain.
                            signInNewDialog.setDismissListener(new SignInNewDialog.SignDialogDismissListener() {
                                @Override
                                public void onDismiss() {
                                    initADData();
                                }

                                @Override
                                public void onSign(SignResultModel resultModel) {
                                    MobclickAgent.onEvent(MainManageActivity.this, "x_arkw_qdtcqd");
                                    showSignAnimationDialog(resultModel);
                                }
                            });
                            // Added through a transaction with commitAllowingStateLoss, so it does
                            // not throw when the reply arrives after the state was saved.
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.add(signInNewDialog, "AdSignDialog");
                            ft.commitAllowingStateLoss();
                            ft.show(signInNewDialog);
                            // Written right after showing, so later calls on the same day go
                            // straight to the adverts even if the user did not sign.
                            PreferenceKit.putString(MainManageActivity.this, "isShowSignDay" + mUserId, today);
                        } else {
                            initADData();
                        }
                    } else { //已经签到
                        initADData();
                    }
                } catch (Exception e) {
                    // Any parse error still moves the chain on to the adverts.
                    initADData();
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                // A network error skips straight to the adverts.
                initADData();
            }
        });
        VolleyManager.getInstance().addRequest(request_getSignDays);
    }

    /**
     * Shows the sign-in reward animation; its dismiss listener starts the advert step.
     */
    public void showSignAnimationDialog(SignResultModel resultModel) {
        final SignAnimationDialog dialog = new SignAnimationDialog(this, resultModel);
        // Not shown once the activity is finishing, but the listener is still attached below.
        if (!isFinishing()) {
            dialog.show();
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.dismiss();
                // Dismissing the animation is what carries the chain to the adverts after a
                // successful sign-in.
                initADData();
            }
        });
    }

    /**
     * Handles every mHandler message on the main thread. While mIsStop is set each message is
     * dropped, so a version result that arrives after onStop raises no dialog, and the popup chain
     * does not go on from it.
     */
    private void handleMyMessage(Message msg) {
        if (mIsStop) {
            return;
        }
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            // Raises the update dialog only when the reply carried a download path; with an empty
            // path nothing further runs from this message.
            case HANDLE_CHECK_VERSION:
                if (msg.obj != null) {
                    NewVersionInfo newVersionInfo = (NewVersionInfo) msg.obj;
                    if (!TextUtils.isEmpty(newVersionInfo.getAppDownloadPath())) {
                        final VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(MainManageActivity.this, newVersionInfo);
                        versionUpdateDialog.show();
                        // After the update dialog closes, logged-in users go on to the sign-in
                        // step and others to the adverts.
                        versionUpdateDialog.setDismissListener(new VersionUpdateDialog.VerisonDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (MethodUtil.getInstance().isUserLogin(MainManageActivity.this)) {
                                    getSignDaysFromServer();
                                } else {
                                    initADData();
                                }
                            }
                        });
                    }
                }
                break;
            // Posted by updateBook 300 ms after removing the book; puts the book back into the
            // download flow.
            case 1002:
                if (msg.obj instanceof Book) {
                    Book book = (Book) msg.obj;
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false, 1);
                }
                break;
            // Example: when the web view info contains "U;", "zh-cn;" and ";wv", those pieces are
            // cut from mIp + mWebViewInfo before hashing, so they do not change the resulting MD5
            // code.
            case GET_UNIQUE_CODE:
                String imei = (mIp + mWebViewInfo).replace("U;", "").replace("en-us;", "").replace("zh-cn;", "").replace("zh-CN;", "").replace(";wv", "");
                String uniqueCode = Md5Encode.getsInstance().stringToMD5(imei);
                getExternalActivateBook(uniqueCode);
                break;
            // Fired by the online-time counter each time it reaches TIME seconds.
            case SEND_ONLINE_TIME:
                subTask();
                break;
        }
    }

    /**
     * Reports condition type 1 for the logged-in user to the task presenter. presenter is assigned
     * at the end of onCreate, before the first onResume starts the counter that leads here; the
     * result is only logged and errors are ignored.
     */
    private void subTask() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("conditionType", 1);
            jo.put("userId", MXRDBManager.getInstance(this).getLoginUserID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.subTasks(jo.toString(), new BaseObserver<TaskList>(this) {
            @Override
            public void onNext(TaskList subTaskList) {
                Log.i("subTask", "----subTask");
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Order matters here: the io-thread setup starts first and runs alongside the rest; views are
     * bound before setTabSelection needs them, and the popup chain is chosen only after
     * isUpdateJustNow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_layout);
        // The body runs on an io thread (subscribeOn), in parallel with the remainder of onCreate,
        // so the fields it sets (mUserId, mDeviceId, mShares, mMagicLampPref) may still be unset
        // while initView and setTabSelection run.
        createObs = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // User and device ids are read first because getCollectList, statisticLoginLog and
                // setMessagCount later in this block use them.
                mUserId = MXRDBManager.getInstance(MainManageActivity.this).getLoginUserID();
                mDeviceId = DBUserManager.getInstance().getDeviceId(MainManageActivity.this, String.valueOf(mUserId));
                //初始化SharedPreferances实例
                mShares = getSharedPreferences("first_open", MODE_PRIVATE);
                mMagicLampPref = getSharedPreferences("magic_lamp_data", MODE_MULTI_PROCESS);
                //判断程序是否是第一次打开
                if (getFirstOpen() == -1 && getFirstOpen() != NUMBER_2) {
                    saveFirstOpen();
                }
                ShelfBookStatusCheckHelper.getInstance(MainManageActivity.this).refreshDataFromServer(
                        MainManageActivity.this);

                ((MainApplication) getApplicationContext()).setUUID(MainManageActivity.this);
                ((MainApplication) getApplicationContext()).getConfigServer();
                // Registers for onGetColorEgg and onOpenColorEgg; MXRCaiDanManager is closed again
                // in onDestroy.
                MXRCaiDanManager.getInstance().registerColorEggListener(MainManageActivity.this);
                TagListManager.getInstance(MainManageActivity.this).getTagList();
                // Both sources are checked, the external-link book and then the books handed over
                // by the application.
                checkDownloadBook(DOWNLOAD_EXTERNAL_BOOK);
                checkDownloadBook(DOWNLOAD_APP_BOOK);
                MethodUtil.getInstance().setFirstIn(MainManageActivity.this, false);
                // Refreshes the message badge count for a logged-in user.
                setMessagCount();
                ServerSearchManager.getInstance().getKeywords(MainManageActivity.this);

                // Handles a deep link carried by the launch intent.
                getExternalLink();
                ConfigInfoUtil.getConfigInfo(MainManageActivity.this);
                getDynamicDataFromSD();
                loadDownloadInfo();
                // Both the collect list and the login log send the device id, so they are skipped
                // when none is stored.
                if (!TextUtils.isEmpty(mDeviceId)) {
                    getCollectList(true);
                    statisticLoginLog();
                }
                // May queue an IP lookup that later posts GET_UNIQUE_CODE.
                getWebViewInfo();
                getRegionBySohu();
                getGiveMXB();
                //对于本地存在的未上传的readlogs数据进行重传
                readLogUpload();
            }

        });
        // subscribe() without callbacks only triggers the work; the body emits nothing.
        createObs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
        // Needed by setTabSelection, which runs later in this method.
        mFragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager still holds the old fragments; finding them by the
        // tags setTabSelection uses avoids adding a second copy.
        if (savedInstanceState != null) {
            mBookShelfFragment = (ShelfPageFragment) mFragmentManager.findFragmentByTag("ShelfPageFragment");
            mBookCityFragment = mFragmentManager.findFragmentByTag("BookCityFragment");
            mClassRoomFragment = mFragmentManager.findFragmentByTag("ClassRoomFragment");
            mBookMyFragment = (BookMyFragment) mFragmentManager.findFragmentByTag("BookMyFragment");
            mComingSoonFragment = (ComingSoonFragment) mFragmentManager.findFragmentByTag("ComingSoonFragment");
            mComingSoonMeFragment = (ComingSoonMeFragment) mFragmentManager.findFragmentByTag("ComingSoonMeFragment");
        }


        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Registers the home-key receiver; it is unregistered in onDestroy.
        regirestHomeKeyEventReceiver();
        initData();
        // initData runs before initView, and both run before setTabSelection, which needs the tab
        // views and mInviteUtil.
        initView();
        registerColorRewardReceiver();

        // isUpdateJustNow also stores the current version code, so it is true only on the first
        // launch after an upgrade.
        isJustNowUpdate = isUpdateJustNow(this);
        // Coming from a book gift, the shelf tab is chosen and no popup chain starts.
        if (getIntent().getBooleanExtra("giveBook", false)) {
            mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
        } else if (isJustNowUpdate) { //如果是刚刚更新app，隐私协议
            showPrivacyDialog();
        } else if (GuidSharePreference.getHomepageGuidStatus()) { //否则判断首页引导，若不进行首页引导？直接检查更新
            checkNewVersion();
        }
        // Shows the tab chosen above.
        setTabSelection();
        // Registers for invite results; the invite callbacks remove the registration once they
        // fire.
        DialogOrderManager.getInstance().setIInvite(this);
        // Uses mInviteUtil, which initData created.
        initInviteCheck();
        // Asks to clear cache when storage is out of space.
        showClearDialog();
        // When smooth mode was never set and memory is short, writes is_smooth_mode = true to the
        // "ecnu" preferences; commit() writes synchronously.
        if (!PreferenceKit.getBoolean(this, "is_smooth_mode_set", false)) {
            if (!((MainApplication) getApplication()).hasEnoughMemory()) {
                SharedPreferences sharepreferences = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
                sharepreferences.edit().putBoolean("is_smooth_mode", true).commit();
            }
        }
        // Seeds the shared user cache with the logged-in id and header key.
        UserCacheManage.get().setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
        UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
        // Finishes every other tracked activity except instances of this class.
        cleanTaskActivity();

        // May start the cover training file download for a bound device.
        checkBookCover();
        // The presenter is kept in a field because subTask reuses it; the fetched task list is
        // stored in taskList and errors are ignored.
        presenter = new EveryTaskPresenter(this);
        presenter.getTasks(new BaseObserver<TaskList>(this) {

            @Override
            public void onNext(TaskList taskList) {
                MainManageActivity.this.taskList = taskList;
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * Re-uploads reading logs saved locally while uploads could not be sent. For each stored JSON
     * entry it sends the out-page log, the book logs and the resource logs, then removes the whole
     * set as soon as the requests have been issued, without waiting for their results.
     */
    private void readLogUpload() {
        // Without a network nothing is sent and the stored set is kept for the next launch.
        if (com.syviria.dreambook.util.server.ConnectServerFacade.getInstance().checkNetwork(this) != null) {
            BaseARPresenter presenter = new BaseARPresenter(this);
            // Each string in the set is one ReadLogLocalBean serialized as JSON.
            Set<String> log_logs = SPHelper.getStringSet("cal_read_logs_local", null);
            if (log_logs != null && log_logs.size() > 0) {
                for (String log : log_logs) {
                    if (!TextUtils.isEmpty(log)) {
                        Log.i("outPageNo", "old-->log = " + log);
                        Gson hehe = new Gson();
                        ReadLogLocalBean localCache = hehe.fromJson(log, new TypeToken<ReadLogLocalBean>() {
                        }.getType());
                        if (localCache != null) {
                            final String outPageNo = localCache.getOutPageNo();
                            final String bookGuid = localCache.getBookGuid();
                            // "0" marks an entry with no out page, so no out-page log is sent for
                            // it.
                            if (!TextUtils.equals("0", outPageNo)) {
                                presenter.readOutLogs(bookGuid, outPageNo, new BaseObserver<String>(this) {
                                    @Override
                                    public void onNext(String s) {
                                    }
                                });
                            }

                            List<ReadBookLogBean> readBookLogs = localCache.getReadBookLogs();
                            if (readBookLogs != null && readBookLogs.size() > 0) {
                                Iterator<ReadBookLogBean> it = readBookLogs.iterator();
                                while (it.hasNext()) {
                                    ReadBookLogBean bean = it.next();
                                    // Entries with zero reading time are dropped before the book
                                    // logs are sent.
                                    if (bean.getReadDuration() == 0) {
                                        it.remove();
                                    }
                                }
                            }
                            presenter.readBookLogs(readBookLogs,
                                    new BaseObserver<String>(this) {
                                        @Override
                                        public void onNext(String s) {
                                        }
                                    }
                            );

                            // Resource logs are sent only when there is at least one.
                            List<ReadResLogBean> readResLogs = localCache.getReadResLogs();
                            if (readResLogs != null && readResLogs.size() > 0) {
                                presenter.readResLogs(readResLogs,
                                        new BaseObserver<String>(this) {
                                            @Override
                                            public void onNext(String s) {
                                            }
                                        }
                                );
                            }
                        }
                    }
                }
                // Removed only when the set existed and had entries.
                SPHelper.remove("cal_read_logs_local");
            }
        }
    }

    /**
     * Downloads the cover training files when this device is bound. The bind state is cached as a
     * string under "device_bind", so the server is asked only until a value is stored; any stored
     * value other than "1" means no download.
     */
    public void checkBookCover() {
        String device_bind = PreferenceKit.getString(MainManageActivity.this, "device_bind", null);
        if (device_bind != null) {
            switch (device_bind) {
                case "1":
                    getTrainFile();
                    break;
            }
        } else {
            // First run: the device's unique id is sent to ask for its bind state.
            String deviceUnique = new AppUtils(MainManageActivity.this).getUniqueID();
            deviceBindPresenter = new DeviceBindPresenter(MainManageActivity.this);
            deviceBindPresenter.getDeviceStatus(deviceUnique, new BaseObserver<DeviceBindModel>(
                    MainManageActivity.this
            ) {
                @Override
                public void onNext(DeviceBindModel deviceBindModel) {
                    // Example: the server answers isBind = 1, so "1" is stored and the next call
                    // goes straight to getTrainFile without a request.
                    PreferenceKit.putString(MainManageActivity.this, "device_bind", "" + deviceBindModel.getIsBind());
                    if (deviceBindModel != null && deviceBindModel.getIsBind() == 1) {
                        getTrainFile();
                    }
                }
            });
        }

    }

    /**
     * Kept in fields so the helper and the presenter are held by the activity while their requests
     * run.
     */
    private BookCoverTrainFileListUtils bookCoverTrainFileListUtils;
    private DeviceBindPresenter deviceBindPresenter;

    /**
     * Starts the cover training file list download; the listener methods are empty, so progress
     * and failures are not shown to the user.
     */
    private void getTrainFile() {
        bookCoverTrainFileListUtils = new BookCoverTrainFileListUtils();
        BookCoverTrainFileListUtils.BookCoverDownListener listener = new BookCoverTrainFileListUtils.BookCoverDownListener() {
            @Override
            public void onDownLoadSuccess() {
            }

            @Override
            public void onGetListFailed(com.android.volley.VolleyError error) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void noUpdate() {
            }
        };
        bookCoverTrainFileListUtils.bookcovertrainfilelist(MainManageActivity.this, listener, false);
    }


    /**
     * Created at the end of onCreate and reused by subTask.
     */
    EveryTaskPresenter presenter;

    private String mDeviceID;
    TaskList taskList;
    /**
     * Seconds of foreground time counted today; the counter thread writes it to preferences every
     * second as "<today>,<count>".
     */
    int count = 0;
    /**
     * Five-thread scheduled pool for the online-time counter; onDestroy stops it with shutdownNow.
     */
    ScheduledExecutorService service = new ScheduledThreadPoolExecutor(5);

    /**
     * Resumes today's online-time count from preferences before starting the counter.
     */
    private void startOnlineTime() {
        String storeTime = PreferenceKit.getString(this, "online_time", null);
        if (storeTime != null) {
            Log.e(TAG, "startOnlineTime: " + storeTime);
            // The stored value is "<day string>,<seconds>"; the first part decides whether the
            // count belongs to today.
            String[] s = storeTime.split(",");
            if (MethodUtil.getInstance().isSameDate(s[0])) {
                // Example: "<today>,300" resumes at 300, so the next report comes after 900 more
                // seconds.
                if (Integer.parseInt(s[1]) < TIME) {
                    count = Integer.parseInt(s[1]);
                    startLineTime();
                } else {
                    // Today's threshold was already reached, so no counter is started for this
                    // instance.
                    count = 0;
                }
            } else {
                // A count from an earlier day is discarded and counting starts from 0.
                count = 0;
                startLineTime();
            }
        } else {
            count = 0;
            startLineTime();
        }
    }

    /**
     * Runs a task every second on the pool, starting at once.
     */
    private void startLineTime() {
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // count is changed only on this pool thread; the task runs at fixed rate, so ticks
                // never overlap.
                ++count;
                // At 1200 the count wraps to 0 and one report is posted to the main thread, so
                // reports repeat every 20 minutes.
                if (count >= TIME) {
                    count = 0;
                    Log.i(TAG, "run: ---------------------" + TIME);
                    mHandler.sendEmptyMessage(SEND_ONLINE_TIME);
                }
                // Saved every second so that a restart on the same day resumes from here.
                PreferenceKit.putString(MainManageActivity.this, "online_time", ARUtil.getInstance().getTodayString() + "," + count);
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    //隐私协议弹窗
    PrivacyDialog privacyDialog;

    /**
     * Privacy step used after an app upgrade; with a logged-in user it leads on to the sign-in
     * dialog.
     */
    private void showPrivacyDialog() {
        // Closes an instance still open from an earlier call before a new one is created.
        if (privacyDialog != null) {
            privacyDialog.dismiss();
        }
        int count = PreferenceKit.getInt(MainManageActivity.this, "privacy", 0);
        // A stored count of 0 shows the dialog; when no user is logged in nothing further runs
        // from this method.
        if (count == 0) {
            if (MethodUtil.getInstance().isUserLogin(MainManageActivity.this)) {
                privacyDialog = new PrivacyDialog();
                privacyDialog.show(getSupportFragmentManager(), "PrivacyDialog");
                privacyDialog.setDismissListener(new PrivacyDialog.onPrivacyDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (MethodUtil.getInstance().isUserLogin(MainManageActivity.this)) {
                            getSignDaysFromServer();
                        }
                    }
                });
            }
        } else {
            // Otherwise logged-in users skip the dialog and go straight to the sign-in step.
            if (MethodUtil.getInstance().isUserLogin(MainManageActivity.this)) {
                getSignDaysFromServer();
            }
        }
    }


    /**
     * Depends on initData having created mInviteUtil.
     */
    private void initInviteCheck() {
        getInviteUtil().inviteCheckMoney();
    }

    /**
     * Offers the clear-cache dialog when the "is_clear_cache" preference, true by default, is set
     * and storage is out of space.
     */
    private void showClearDialog() {
        boolean isClearCache = PreferenceKit.getBoolean(this, "is_clear_cache", true);
        if (isClearCache && FileOperator.isOutOfSpace()) {
            ClearCacheDialog.newInstance(true).show(getSupportFragmentManager(), "ClearCacheDialog");
        }
    }

    /**
     * 通过搜狐接口获取当前所在地区
     */
    private void getRegionBySohu() {
        // Asks a region endpoint under BASIC_URL and stores the parsed place name. The reply is
        // plain text, cut by fixed offsets below.
        StringRequest request_getResionBySohu = new StringRequest(Request.Method.GET, URLS.BASIC_URL + "/cityjson?ie=utf-8", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Stays empty when parsing fails, and the empty value is still stored as the
                // region.
                String location = "";
                if (s != null) {
                    try {
                        // 9 skips the characters of `cname": "`. Example: for a reply ending in
                        // `"cname": "XY"};`, i points at X and y drops the last three characters
                        // `"};`, leaving XY.
                        int i = s.indexOf("cname") + 9;
                        int y = s.length() - 3;
                        String sohu1 = s.substring(i, y);
                        // When the sheng_text resource is not found, indexOf returns -1 and the
                        // whole name is kept; otherwise the text starting one character after its
                        // first match is kept.
                        int sheng = sohu1.indexOf(getString(R.string.sheng_text));
                        location = sohu1.substring(sheng + 1, sohu1.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The region is saved whether or not parsing succeeded.
                MethodUtil.getInstance().setCurrentRegion(MainManageActivity.this, location);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        VolleyManager.getInstance().addRequest(request_getResionBySohu);
    }

    /**
     * 获取启动时传入的网页信息
     */
    private void getWebViewInfo() {
        // Reads the "webView_info" extra of the launch intent; without it no device code is built.
        Intent intent = getIntent();
        mWebViewInfo = intent.getStringExtra("webView_info");
        if (!TextUtils.isEmpty(mWebViewInfo)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The IP lookup runs on the single-thread executor, not on the caller's
                    // thread.
                    mIp = IPUtil.getInstance().getIP();
                    // Only a non-empty IP triggers the device code step on the main thread.
                    if (!TextUtils.isEmpty(mIp)) {
                        mHandler.sendEmptyMessage(GET_UNIQUE_CODE);
                    }
                }
            };
            runExecutor(runnable);
        }
    }

    /**
     * Loads the cached dynamic list in an AsyncTask; the result lands in mLocalDynamicData.
     */
    private void getDynamicDataFromSD() {
        new GetCacheDataTask().execute();
    }

    /**
     * Fetches the user's collected books and hands them to SaveCollectBook. indexIncrease is
     * passed through to the download manager for each new book.
     */
    private void getCollectList(final boolean indexIncrease) {
        // User id and device id are each encrypted and Base64 encoded; a failed encryption leaves
        // null, which String.format writes as "null" in the URL.
        byte[] encry = Cryption.encryption(String.valueOf(mUserId), true);
        String eUUID = encry != null ? Base64.encode(encry) : null;
        byte[] encry1 = Cryption.encryption(mDeviceId, true);
        String eToken = encry1 != null ? Base64.encode(encry1) : null;
        String url = String.format(URLS.COLLECT_LIST, eUUID, eToken);
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (ResponseHelper.isErrorResponse(jsonObject)) {
                    return;
                }
                // An empty body means there is nothing to save.
                String body = Cryption.decryption(jsonObject.optString("Body"));
                if (!TextUtils.isEmpty(body)) {
                    // Saving runs on the single-thread executor because it reads and writes the
                    // database for every book.
                    final SaveCollectBook saveCollectBook = new SaveCollectBook(body, indexIncrease);
                    runExecutor(saveCollectBook);
                }

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Shows one coin dialog per gift entry in the reply.
     */
    private void getGiveMXB() {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GIVE_MXB, null, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (ResponseHelper.isErrorResponse(jsonObject)) {
                    return;
                }
                String body = Cryption.decryption(jsonObject.optString("Body"));
                JSONArray array;
                try {
                    array = new JSONArray(body);
                    // mxbNum is parsed as an int for the dialog text.
                    List<GiveMXB> list = GiveMXB.parseList(array);
                    for (GiveMXB give : list) {
                        GatherGoldDialog dialog = new GatherGoldDialog(MainManageActivity.this, MainManageActivity.this.getString(R.string.give_mxb, Integer.parseInt(give.mxbNum)));
                        // Dialogs are not shown on a finishing activity.
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Rebuilds the download queue from the database: reading happens on an io thread, queueing on
     * the main thread.
     */
    private void loadDownloadInfo() {
        rx.Observable.create(new rx.Observable.OnSubscribe<List<LoadInfor>>() {
            @Override
            public void call(Subscriber<? super List<LoadInfor>> subscriber) {
                final List<LoadInfor> loadInfors = MXRDBManager.getInstance(MainManageActivity.this).getDownloadInfo();
                final List<LoadInfor> loadInfors2 = MXRDBManager.getInstance(MainManageActivity.this).getAllPartTwoInfo();
                // Marks partNum 1 on each download that has a matching part-two entry; example:
                // when part two's GUID equals DownloadHelper.getPart2Guid of book A's GUID, A gets
                // partNum 1.
                for (LoadInfor l : loadInfors) {
                    for (LoadInfor t : loadInfors2) {
                        if (t.getBookGUID().equals(DownloadHelper.getPart2Guid(l.getBookGUID()))) {
                            l.setPartNum(1);
                            break;
                        }
                    }
                }
                // Only a failure to post the Runnable is caught here; exceptions inside it happen
                // later on the main thread.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flow is closed and recreated before the items are added, so the
                            // queue starts from the database contents alone.
                            MXRDownloadManager.getInstance(MainManageActivity.this).closeAndCreateNewDownloadFlow();
                            MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddItemsToFlow(loadInfors);
                            // 仅在 WiFi 网络下添加第二部分的下载
                            NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(MainManageActivity.this);
                            // Type 1 is ConnectivityManager.TYPE_WIFI, so part-two downloads are
                            // queued only on Wi-Fi.
                            if (networkInfo != null && networkInfo.getType() == 1) {
                                MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddPart2ItemsToFlow(loadInfors2);
                            }
                        }
                    });
                } catch (Exception exception) {
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe();

        // Also uploads collected statistics on the executor when a network is present.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Map<String, String> paramMap = JSONBuild.getInstance().parseDataStatistics();
                    if (paramMap != null && paramMap.size() > 0) {
                        // The local statistics file is deleted only when the upload reports
                        // success, so a failed upload is retried on the next launch.
                        if (com.syviria.dreambook.util.server.ConnectServerFacade.getInstance().sendDataCollection(paramMap.get("Para1"), paramMap.get("Para2"), paramMap.get("Para3"), paramMap.get("Para4"))) {
                            FileOperator.delFile(MXRConstant.APP_ROOT_PATH + "dataCollection.json");
                        }
                    }
                }
            };
            runExecutor(runnable);
        }
    }

    /**
     * Posts a login record with the user and device id; only logged-in users are recorded and the
     * reply is ignored.
     */
    private void statisticLoginLog() {
        boolean isLogin = MethodUtil.getInstance().isUserLogin(this);
        if (!isLogin) {
            return;
        }
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.LOGIN_LOG, null, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("error");
            }
        }) {
            // Volley calls getBody when it sends the request, so the body uses the field values at
            // send time.
            @Override
            public byte[] getBody() {
                HashMap<String, Object> json = new HashMap<String, Object>(16);
                json.put("userId", String.valueOf(mUserId));
                json.put("deviceId", mDeviceId);
                return encryptionBody(json);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Opens the screen named by a VIEW deep link's "type" parameter; other actions and missing
     * data are ignored.
     */
    private void getExternalLink() {
        String action = getIntent().getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri myUri = getIntent().getData();
            if (myUri != null) {
                String type = myUri.getQueryParameter("type");
                Intent intent = new Intent();
                if (NOTIFICATION.equals(type)) {
                    intent.setClass(MainManageActivity.this, MessagePushContentActivity.class);
                    String path = myUri.getQueryParameter("notificationUrl");
                    // The notification page must be present and on the same host as BASIC_URL; any
                    // other host makes the method return without opening anything.
                    if (path == null || !TextUtils.equals(Uri.parse(path).getHost(), Uri.parse(URLS.BASIC_URL).getHost())) {
                        return;
                    }
                    // Example: query "a=1&para=XYZ&b=2" gives "XYZ"; the raw, undecoded value is
                    // kept because it is decrypted below and also appended to the page link
                    // unchanged.
                    String allQuery = myUri.getQuery();
                    String idStr = allQuery.substring(allQuery.indexOf("para=") + 5);
                    int end = idStr.indexOf("&");
                    idStr = idStr.substring(0, end == -1 ? idStr.length() : end);
                    // The decrypted value is sent as the message id extra.
                    String msgID = Cryption.decryption(idStr);

                    // User fields are reread from the database because this runs both from the
                    // startup block and from onNewIntent.
                    MXRDBManager dbManager = MXRDBManager.getInstance(this);
                    mUserId = dbManager.getLoginUserID();
                    mUserName = dbManager.getLoginUserName();
                    mUserType = dbManager.getLoginAccountType();
                    mDeviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(mUserId));
                    // The link is the page path plus the raw para value, extended by getFinalUrl
                    // with the user data and then with user_id.
                    String tmp = path + "&para=" + idStr;
                    String url = ConnectServerFacade.getInstance().getFinalUrl(tmp, mUserId, mDeviceId, mUserType, mUserName);
                    url += "&user_id=" + mUserId;
                    intent.putExtra("MessageUrl", UrlHelper.addVersionAndType(this, url));
                    // A missing or non-numeric value makes parseInt throw NumberFormatException,
                    // which is caught, so the extra is just left out.
                    String can = myUri.getQueryParameter("cancomment");
                    try {
                        intent.putExtra("cancomment", Integer.parseInt(can));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("mMsgId", msgID);

                    intent.putExtra("mCurrentPage", 4);
                    startActivity(intent);
                } else if (TOPIC.equals(type)) {
                    intent.setClass(MainManageActivity.this, TopicPageActivity.class);
                    intent.putExtra("topicName", myUri.getQueryParameter("topicName"));
                    startActivity(intent);
                } else if (BOOKDETAIL.equals(type)) {
                    // The detail reply comes back through onDetailSuccess, which opens the book
                    // detail screen.
                    String guid = myUri.getQueryParameter("guid");
                    BookDetailUtils.getBookDetail(guid, MainManageActivity.this, false);

                } else if (QA.equals(type)) {
                    // qaId "0" opens BrainWarActivity; any other non-null id opens that exam; a
                    // missing id opens nothing.
                    String qaId = myUri.getQueryParameter("qaId");
                    if ("0".equals(qaId)) {
                        intent.setClass(this, BrainWarActivity.class);
                        startActivity(intent);
                    } else if (qaId != null) {
                        intent.setClass(this, ExamActivity.class);
                        intent.putExtra("qaId", Integer.parseInt(qaId));
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * On the shelf tab the shelf fragment sees every touch first and can swallow it by returning
     * false. After that, a second ACTION_DOWN within 500 ms is dropped.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF) {
            if (!this.mBookShelfFragment.onTouch(ev))
                return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (checkDoubleClick())
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reports a tap that came within 500 ms of the last accepted one. Example: downs at 1000, 1400
     * and 1600 ms: 1000 is accepted, 1400 is rejected and does not move lastClickTime, 1600 is
     * accepted because 1000 < 1100.
     */
    public boolean checkDoubleClick() {
        long nowClickTime = SystemClock.uptimeMillis();
        if (lastClickTime >= nowClickTime - 500L) {
            return true;
        } else {
            lastClickTime = nowClickTime;
            return false;
        }
    }

    /**
     * Checks for a newer version. On error, with no network or on a parse failure handled below it
     * moves the chain on; when the version matches, or the activity is stopped, it returns with no
     * further popup.
     */
    private void checkNewVersion() { //检查版本信息
        if (MethodUtil.getInstance().checkNetwork(this)) {
            // The channel type decides which version record the server returns.
            String url = URLS.BASIC_URL + "/core/app/version/check" + "?channelType=" + NewBookServer.getChannel(this);
            MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // An error reply skips the update dialog and goes on to sign-in or adverts.
                    if (ResponseHelper.isErrorResponse(jsonObject)) {
                        if (MethodUtil.getInstance().isUserLogin(MainManageActivity.this)) {
                            getSignDaysFromServer();
                        } else {
                            initADData();
                        }
                        return;
                    }
                    String body = Cryption.decryption(jsonObject.optString("Body"));
                    NewVersionInfo newVersionInfo = new NewVersionInfo();
                    try {
                        JSONObject jsonObject2 = new JSONObject(body);
                        newVersionInfo.setNewVersionDesc(JsonParser.parseString(jsonObject2, "desc"));
                        newVersionInfo.setAppDownloadPath(JsonParser.parseString(jsonObject2, "path"));
                        newVersionInfo.setForce(JsonParser.parseBoolean(jsonObject2, "isForce"));
                        String newVersionName = JsonParser.parseString(jsonObject2, "version");
                        String versionName = MethodUtil.getInstance().getVersionName(MainManageActivity.this);
                        // The same version means no update; nothing further runs from here.
                        if (newVersionName.equals(versionName)) {
                            return;
                        }
                        if (mIsStop) {
                            return;
                        }
                        Message msg = new Message();
                        msg.what = HANDLE_CHECK_VERSION;
                        msg.obj = newVersionInfo;
                        // The result is handed to mHandler, whose handleMyMessage shows the update
                        // dialog.
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (MethodUtil.getInstance().isUserLogin(MainManageActivity.this)) {
                        getSignDaysFromServer();
                    } else {
                        initADData();
                    }
                }
            });
            VolleyManager.getInstance().addRequest(request);
        } else {
            if (MethodUtil.getInstance().isUserLogin(MainManageActivity.this)) {
                getSignDaysFromServer();
            } else {
                initADData();
            }
        }
    }

    /**
     * Runs when a new intent is delivered to this existing instance; it reuses the deep-link and
     * download checks from startup and may switch tabs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The teacher-open flag promotes the account type, the same rule initData applies at
        // startup.
        boolean hasOpened = ARUtil.getInstance().getEcunTecherOpen(this);
        if (hasOpened) {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
            ((MainApplication) getApplication()).setIsBindEcunAccount(true);
        }
        Uri uri = intent.getData();
        // An intent with the "multimediabook" scheme rechecks both book sources.
        if (uri != null && TextUtils.equals("multimediabook", uri.getScheme())) {
            checkDownloadBook(DOWNLOAD_EXTERNAL_BOOK);
            checkDownloadBook(DOWNLOAD_APP_BOOK);
        }
        // setIntent comes before getExternalLink, which reads getIntent().
        setIntent(intent);
        getExternalLink();
        boolean is4D = intent.getBooleanExtra(CARDS_4D_DABAIKE_TYPE, false);//4D返回到首页
        // "Message" defaults to true, so only an explicit false switches to the shelf branch
        // below.
        boolean fromNewMsg = intent.getBooleanExtra("Message", true);
        String mFragmentTypeDetail = intent.getStringExtra("mFragmentType");
        // The 4D return check comes first, so it wins over the other extras.
        if (is4D) {
            mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
            setTabSelection();
        } else if (!fromNewMsg) {
            mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
            if (mFragmentTypeDetail != null && "FOUND".equals(mFragmentTypeDetail)) {
                mFragmentType = MXRConstant.FRAGMENT_TYPE.FOUND;
            } else if (mFragmentTypeDetail != null && "BOOKSTORE".equals(mFragmentTypeDetail)) {
                mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
            }
            // Only used by setTabSelection when the shelf fragment already exists.
            mPageToBookList = intent.getBooleanExtra(SHELF_PAGE_BOOKLIST, false);
            setTabSelection();
        } else if (mFragmentTypeDetail != null) {
            if ("BOOKSTORE".equals(mFragmentTypeDetail)) {
                mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
                setTabSelection();
            }
        }

    }


    /**
     * Binds the tab bar views and click handlers; must run before the first setTabSelection.
     */
    private void initView() {
        mLocalDynamicData = new ArrayList<Dynamic>();
        mBookStoreView = (ImageView) findViewById(R.id.iv_bookstore);
        mFoundView = (ImageView) findViewById(R.id.iv_found);
        mBookShelfView = (ImageView) findViewById(R.id.iv_bookshelf);
        mBookMyView = (ImageView) findViewById(R.id.iv_bookmy);
        mBookStoreText = (TextView) findViewById(R.id.tv_bookstore);
        mFoundText = (TextView) findViewById(R.id.tv_found);
        mBookShelfText = (TextView) findViewById(R.id.tv_bookshelf);
        mBookMyText = (TextView) findViewById(R.id.tv_bookmy);
        mTipCoupon = (TextView) findViewById(R.id.tv_coupon_tips);
        LinearLayout bookStoreLayout = (LinearLayout) findViewById(R.id.linear_bookstore);
        LinearLayout mFoundLayout = (LinearLayout) findViewById(R.id.linear_found);
        LinearLayout bookShelfLayout = (LinearLayout) findViewById(R.id.linear_bookshelf);
        LinearLayout bookMyLayout = (LinearLayout) findViewById(R.id.linear_bookmy);
        ImageView mScanImageView = (ImageView) findViewById(R.id.iv_scan);
        mScanImageView.setOnClickListener(this);
        bookShelfLayout.setOnClickListener(this);
        bookStoreLayout.setOnClickListener(this);
        bookMyLayout.setOnClickListener(this);
        mTipCoupon.setOnClickListener(this);
        mNewMsgLayout = (FrameLayout) findViewById(R.id.fl_tab_news);
        mNewMsgTv = (TextView) findViewById(R.id.tv_tab_news);
        mParentColorEggView = (FrameLayout) findViewById(R.id.color_egg_container);
        ImageView mColorEggImage = (ImageView) findViewById(R.id.iv_color_egg);
        mGetColorEggMsgView = (TextView) findViewById(R.id.tv_get_color_egg_msg);
        mStatusBar = findViewById(R.id.status_bar);
        // Sizes the spacer to the status bar height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ARUtil.getInstance().getStatusBarHeight(this));
        mStatusBar.setLayoutParams(params);
        mColorEggImage.setOnClickListener(this);
        mParentColorEggView.setOnClickListener(this);
        // The found tab has its own listener with the same double-click guard as onClick.
        mFoundLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                if (mFragmentType != MXRConstant.FRAGMENT_TYPE.FOUND) {
                    mFragmentType = MXRConstant.FRAGMENT_TYPE.FOUND;
                    setTabSelection();
                    MobclickAgent.onEvent(MainManageActivity.this, "x_arkt");
                }
            }
        });
    }

    /**
     * Reads the local user and account state and may show two startup notices: low heap and a DIY
     * book review result.
     */
    private void initData() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes; a heap class under 60 shows an 8-second warning.
        if (am != null && am.getMemoryClass() < 60) {
            mCurrentDialog = MethodUtil.getInstance().showToast(this, getString(R.string.heap_size_error), 8000);
        }

        final MXRDBManager dbManager = MXRDBManager.getInstance(this);
        int userId = dbManager.getLoginUserID();
        int mAccountType = dbManager.getLoginAccountType();
        boolean isECNUBind = MXRDBManager.getInstance(this).isUserAuthorized(userId, 1);

        // Account type 1 or the teacher-open flag means a full account with binding; an authorized
        // user without it gets the related type; everyone else is UN_KNOW.
        if (mAccountType == 1 || ARUtil.getInstance().getEcunTecherOpen(this)) {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
            ((MainApplication) getApplication()).setIsBindEcunAccount(true);
        } else if (isECNUBind) {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
        } else {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
        }

        // The saved review message is an array of four: state, content, book name and message id.
        String[] diyBookMsg = ARUtil.getInstance().getDIYBookCheckMsg(this, String.valueOf(userId));
        final String checkState = diyBookMsg[0];
        String checkContent = diyBookMsg[1];
        String bookName = diyBookMsg[2];
        final String messageID = diyBookMsg[3];
        if (!TextUtils.isEmpty(checkContent)) {
            List<com.syviria.dreambook.model.Message> allList = dbManager.selectMessages(MXRDBManager.Tables.TABLE_INBOX, userId);
            if (allList != null && allList.size() != 0) {
                for (final com.syviria.dreambook.model.Message message : allList) {
                    // Only the first unread inbox message whose id matches is handled; break stops
                    // the loop.
                    if (messageID.equals(message.getMessageID()) && 1 != message.getHasRead()) {
                        MXRDBManager dbManager1 = MXRDBManager.getInstance(this);
                        final int userId1 = dbManager1.getLoginUserID();
                        final int userType = dbManager1.getLoginAccountType();
                        final String username = dbManager1.getLoginUserName();
                        String content = checkContent;
                        // States 0 to 3 replace the saved text with fixed strings; any other state
                        // shows the saved text itself.
                        if (!(TextUtils.isEmpty(checkState) || TextUtils.isEmpty(checkContent))) {
                            if ("0".equals(checkState)) {
                                content = getString(R.string.check_pass_message);
                            } else if ("1".equals(checkState)) {
                                content = getString(R.string.check_not_pass_message);
                            } else if ("2".equals(checkState)) {
                                content = getString(R.string.book_up_shelf);
                            } else if ("3".equals(checkState)) {
                                content = getString(R.string.book_down_shelf);
                            }
                        } else {
                            content = "";
                        }
                        // Viewing the detail marks the message read in the database before opening
                        // its page.
                        MaterialDialogUtil.getDialogCtrlView(this).getBuilder().
                                title(getResources().getString(R.string.check_message)).
                                titleGravity(GravityEnum.CENTER).
                                content(content).
                                positiveText(R.string.look_detail).
                                onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        message.setHasread(1);
                                        dbManager.updateHasRead(message);
                                        Intent intent = new Intent(MainManageActivity.this, MessagePushContentActivity.class);
                                        intent.putExtra("MessageUrl", com.syviria.dreambook.util.server.ConnectServerFacade.getInstance().getFinalUrl(message.getMessageUrl(), userId1, MethodUtil.getInstance().getUUID(MainManageActivity.this), userType, username));
                                        MainManageActivity.this.startActivity(intent);
                                    }
                                }).
                                negativeText(R.string.look_after).
                                onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        // The content is saved back as empty, so the same notice does not show
                        // again.
                        ARUtil.getInstance().saveDIYBookCheckMsg(this, String.valueOf(userId), checkState, "", bookName, messageID);
                        break;
                    }
                }
            }
        }

        // Created last; onDestroy clears its context again.
        mInviteUtil = new InviteUtil(this);
    }

    /**
     * Hides the tab bar and removes the content's bottom margin so the content fills the screen.
     */
    public void fullScreen() {
        findViewById(R.id.tab_view).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                findViewById(R.id.content).getLayoutParams();
        params.setMargins(0, 0, 0, 0);
    }

    /**
     * Shows the tab bar and restores a bottom margin of login_register_55 so content sits above
     * it.
     */
    public void exitFullScreen() {
        findViewById(R.id.tab_view).setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.content).getLayoutParams();
        int margin = (int) getResources().getDimension(R.dimen.login_register_55);
        params.setMargins(0, 0, 0, margin);
    }

    /**
     * Shows the tab bar but keeps a zero margin; setTabSelection uses it for the store tab after
     * exitFullScreen.
     */
    public void exitFull() {
        findViewById(R.id.tab_view).setVisibility(View.VISIBLE);
        final View contentView = findViewById(R.id.content);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
    }

    public void setFragmentType(MXRConstant.FRAGMENT_TYPE mFragmentType) {
        this.mFragmentType = mFragmentType;
    }

    /**
     * Last step of the popup chain: shows the home-page tip only with a network, before the home
     * guide is done, on the store tab, and when both tip coordinates are non-zero.
     */
    private void initHomePagetGuid() {
        boolean isHomepageFirstLaunchStateTrue = GuidSharePreference.getHomepageGuidStatus();
        if (NetworkUtil.isNetworkAvailable(MainManageActivity.this) && !isHomepageFirstLaunchStateTrue
                && mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSTORE && !(UrlConstant.X == 0 || UrlConstant.Y == 0)){
            // The "tip" string is posted on EventBus before the dialog opens.
            EventBus.getDefault().post("tip");
            NewVersionTipDialog mHomepageTipDialog = NewVersionTipDialog.newInstance(MainManageActivity.this, UrlConstant.X, UrlConstant.Y);
            if (!mHomepageTipDialog.isShowing()) {
                mHomepageTipDialog.show();
            }
        }
    }

    /**
     * Click handler for the tab bar, the scan button, the color-egg banner and the coupon tip; a
     * global double-click guard drops repeated taps first.
     */
    @Override
    public void onClick(View view) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.linear_bookshelf) {
            // Selecting the tab already shown does nothing, so its fragment is not reloaded.
            if (mFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKSHELF) {
                mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
                setTabSelection();
                MobclickAgent.onEvent(this, "x_arsj");
            }
        } else if (id == R.id.linear_bookstore) {
            if (mFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKSTORE) {
                mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
                setTabSelection();
                MobclickAgent.onEvent(this, "x_arkw");
            }
        } else if (id == R.id.iv_scan) {
            //每次扫码前检查设备绑定状态并获取封面训练文件
            checkBookCover();

            // Records the scan press, then opens the scan screen.
            DataStatistics.getInstance(this).pressQRcodeScanButton();
            DataStatistics.getInstance(this).goToScan();
            Intent intent = new Intent(MainManageActivity.this, ScanActivity.class);
            intent.putExtra("fromwhere", "bookStore");
            // A capture of the whole content view travels with the intent.
            IntentUtils.getInstance().putBitmapToIntent(intent, findViewById(android.R.id.content));
            startActivity(intent);
            MobclickAgent.onEvent(this, "x_arsys");

            // Book icons are loaded on a plain thread so the tap handler returns at once.
            Thread getBookwithIconThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    FileOperator.GETALLBOOKICON();
                }
            });
            getBookwithIconThread.start();
        } else if (id == R.id.linear_bookmy) {
            if (mFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKMY) {
                mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKMY;
                setTabSelection();

                MobclickAgent.onEvent(this, "x_arw");
            }


        } else if (id == R.id.color_egg_container || id == R.id.iv_color_egg) {
            // Tapping the banner or its image hides it.
            showColorEggDisappearAni();
        } else if (id == R.id.tv_coupon_tips) {
            startActivity(new Intent(this, MyCouponActivity.class));
        }
    }

    /**
     * 切换为书城按钮
     */
    public void showBookStoreTab() {
        // Public so fragments can switch tabs; does nothing when already on the store.
        if (mFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKSTORE) {
            mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
            setTabSelection();
        }
    }

    /**
     * 切换为发现按钮
     */
    public void showARCourseTab() {
        // Same rule for the found tab.
        if (mFragmentType != MXRConstant.FRAGMENT_TYPE.FOUND) {
            mFragmentType = MXRConstant.FRAGMENT_TYPE.FOUND;
            setTabSelection();
        }
    }

    /**
     * Shows the fragment for mFragmentType. One transaction hides every cached fragment, then
     * shows or adds the chosen one, and is committed with commitAllowingStateLoss so callers from
     * network callbacks do not throw after the state was saved.
     */
    public void setTabSelection() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        // The magic-glass download listener is dropped on every switch and registered again only
        // for the shelf tab.
        MagicglassUtils.getInstance().unregisterDownloadListener();
        // Restores the tab bar and its margin on every switch; the store branch then drops the
        // margin again.
        exitFullScreen();
        switch (mFragmentType) {
            case BOOKSTORE:
                DataStatistics.getInstance(this).goToBookStore();
                setStoreFragmentView();
                exitFull();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showOrHideStatusBar(false);
                }
                // A new fragment is both added and shown in this same transaction.
                if (mBookCityFragment == null) {
                    mBookCityFragment = (Fragment) ARouter.getInstance().build("/bookCity/BookCityFragment").navigation();
                    transaction.add(R.id.content, mBookCityFragment, "BookCityFragment");
                    transaction.show(mBookCityFragment);
                } else {
                    transaction.show(mBookCityFragment);
                }
                break;
            case BOOKSHELF:
                DataStatistics.getInstance(this).Bookshelf_Click();
                setShelfFragmentView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showOrHideStatusBar(false);
                }
                // A freshly added shelf fragment skips pageTo, showMain and the refresh below;
                // those run only for an existing one.
                if (mBookShelfFragment == null) {
                    mBookShelfFragment = ShelfPageFragment.newInstance();
                    transaction.add(R.id.content, mBookShelfFragment, "ShelfPageFragment");
                } else {
                    if (mPageToBookList) {
                        mBookShelfFragment.pageTo(2);
                    }
                    transaction.show(mBookShelfFragment);
                    try {
                        // Failures in showMain are caught and logged, so the tab switch still
                        // commits.
                        mBookShelfFragment.showMain();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Tells shelf listeners the zone may have changed and refreshes update status
                    // from the server.
                    OttoBus.getInstance().post(new BusShelfZoneChange());
                    ShelfBookStatusCheckHelper.getInstance(this).refreshDataFromServer(this);
                }
                MagicglassUtils.getInstance().registerDownloadListener();
                break;
            case BOOKMY:
                DataStatistics.getInstance(this).goToBookMy();
                setMyFragmentView();
                if (mBookMyFragment == null) {
                    mBookMyFragment = new BookMyFragment();
                    transaction.add(R.id.content, mBookMyFragment, "BookMyFragment");
                } else {
                    transaction.show(mBookMyFragment);
                }
                // The bind-phone check runs every time this tab is entered.
                MaterialDialogUtil.showBindPhoneDialog(this);
                // Refreshes the message badge whenever the tab is entered.
                setMessagCount();
                break;

            case FOUND:
                DataStatistics.getInstance(this).goToFound();
                setFoundFragmentView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showOrHideStatusBar(false);
                }
                if (mClassRoomFragment == null) {
                    mClassRoomFragment = (Fragment) ARouter.getInstance().build("/classroom/CourseHomeFragment").navigation();
                    transaction.add(R.id.content, mClassRoomFragment, "ClassRoomFragment");
                } else {
                    transaction.show(mClassRoomFragment);
                }
                break;
            default:
                break;

        }
        // Nothing is visible until this commit runs.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides every cached fragment that exists, so the caller only has to show one.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mBookShelfFragment != null)
            transaction.hide(mBookShelfFragment);

        if (mBookCityFragment != null)
            transaction.hide(mBookCityFragment);

        if (mBookMyFragment != null)
            transaction.hide(mBookMyFragment);

        if (mClassRoomFragment != null)
            transaction.hide(mClassRoomFragment);

        if (mComingSoonFragment != null) {
            transaction.hide(mComingSoonFragment);
        }
    }

    /**
     * Shows a non-cancelable update prompt; accepting starts UpdateService with the download URL.
     */
    public void showDownloadAppDialog(final String url, String onwebview, boolean flag) {
        dismissDialog();
        // An empty URL shows nothing.
        if (!TextUtils.isEmpty(url)) {
            mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
            String contnet = getResources().getString(R.string.download_app_content);
            // When flag is set, the text from the web page replaces the default content.
            if (flag) {
                contnet = onwebview;
            }
            ((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false).
                    title(getResources().getString(R.string.update_message)).
                    titleGravity(GravityEnum.CENTER).
                    content(contnet).
                    positiveText(getResources().getString(R.string.update_now)).
                    onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            Intent intent = new Intent(MainManageActivity.this, UpdateService.class);
                            intent.putExtra("url", url);
                            intent.putExtra("startActivity", 0);
                            // From Android O on, a service started this way must be started with
                            // startForegroundService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }
                        }
                    }).
                    negativeText(getResources().getString(R.string.update_later)).
                    onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Offers to update one book or every book that needs updating.
     */
    public void showNeedUpdateBookDialog(final Book book) {
        dismissDialog();
        if (book != null) {
            // When the checked list is empty the local update state is loaded first, so the count
            // in the text is current.
            List<Book> list = ShelfBookStatusCheckHelper.getInstance(this).getCheckedStatusBooks();
            if (list.isEmpty()) {
                ShelfBookStatusCheckHelper.getInstance(this).loadLocalUpdate(this);
                list = ShelfBookStatusCheckHelper.getInstance(this).getCheckedStatusBooks();
            }
            mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
            ((MaterialDialog) mCurrentDialog).setContent(getResources().getString(R.string.shelf_book_update,list.size()));
            ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.NEGATIVE, getResources().getString(R.string.only_this_book));
            ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    // Updates only the book passed in.
                    updateBook(book);
                    mCurrentDialog.dismiss();
                }
            });
            ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.POSITIVE, getResources().getString(R.string.all));
            ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    // Updates every book in the checked list.
                    updateAllBook();
                    mCurrentDialog.dismiss();
                }
            });
            mCurrentDialog.show();
        }
    }

    /**
     * Works on a copy because updateBook removes each book from the checked list while the loop
     * runs.
     */
    private void updateAllBook() {
        List<Book> list = new ArrayList<Book>();
        list.addAll(ShelfBookStatusCheckHelper.getInstance(this).getCheckedStatusBooks());
        for (Book book : list) {
            updateBook(book);
        }
    }

    /**
     * Same dialog for all books; with nothing to update it returns without a dialog.
     */
    public void showUpdateAllBookDialog() {
        dismissDialog();
        List<Book> list = ShelfBookStatusCheckHelper.getInstance(this).getCheckedStatusBooks();
        if (list.isEmpty()) {
            return;
        }
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).setContent(getResources().getString(R.string.shelf_book_update,list.size()));
        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.NEGATIVE, getResources().getString(R.string.cancel));
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                mCurrentDialog.dismiss();
            }
        });
        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.POSITIVE, getResources().getString(R.string.all_update));
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                updateAllBook();
                mCurrentDialog.dismiss();
            }
        });
        mCurrentDialog.show();
    }

    /**
     * Shows a pushed message; its positive button opens the message page with the current user's
     * data in the link.
     */
    private void showNewMsgDialog(String content, String title, final String messageUrl) {
        dismissDialog();
        MXRDBManager dbManager = MXRDBManager.getInstance(this);
        // User fields are refreshed here because the positive callback reads them later.
        mUserID = dbManager.getLoginUserID();
        mUserType = dbManager.getLoginAccountType();
        mUserName = dbManager.getLoginUserName();
        mCurrentDialog = MaterialDialogUtil.getNewMessageDialog(this);
        View detailView = ((MaterialDialog) mCurrentDialog).getCustomView();
        if (detailView != null) {
            TextView tv = (TextView) detailView.findViewById(R.id.tv_msg_title);
            tv.setText(content);
            tv = (TextView) detailView.findViewById(R.id.tv_content);
            tv.setText(title);
        }
        ((MaterialDialog) mCurrentDialog).getBuilder().
                onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent();
                        intent.setClass(MainManageActivity.this, MessagePushContentActivity.class);
                        intent.putExtra("MessageUrl", com.syviria.dreambook.util.server.ConnectServerFacade.getInstance().getFinalUrl(messageUrl, mUserID, MethodUtil.getInstance().getUUID(MainManageActivity.this), mUserType, mUserName));
                        startActivity(intent);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        mCurrentDialog.show();
    }

    /**
     * Restarts the download of a book that has an update. It clears the update mark, removes the
     * book from the flow and re-adds it 300 ms later through mHandler (message 1002).
     */
    private void updateBook(final Book book) {
        if (book == null) {
            return;
        }
        // The stored creation date is copied onto the new record.
        Book oldBook = MXRDBManager.getInstance(this).getBook(book.getGUID());
        if (oldBook != null) {
            book.setCreateDate(oldBook.getCreateDate());
        }
        // Removed from the checked list before anything else, so it drops out of the count even
        // when the method stops early below.
        ShelfBookStatusCheckHelper.getInstance(this).removeBookFromCheckedStatusBooks(book.getGUID());
        book.setIsNeedUpdate(false);
        // The download restart happens only on the shelf tab with its fragment present; otherwise
        // the method stops after clearing the mark.
        if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF) {
            if (mBookShelfFragment == null) {
                return;
            }
        } else {
            return;
        }
        if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF && mBookShelfFragment!= null) {
            mBookShelfFragment.resetUpdateState(book.getGUID());
        }
        if (book.getLoadState() == 3 || book.getDownloadPercent() >= FLOAT_100) {
            MXRDownloadManager.getInstance(this).ctrlRemoveItem(book.getGUID(), false);
        } else {
            MXRDownloadManager.getInstance(this).ctrlRemoveItem(book.getGUID(), false);
        }
        // The view is used only to post onto the main thread after 300 ms.
        mBookStoreView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1002;
                message.obj = book;
                mHandler.sendMessage(message);
            }
        }, 300);
    }

    /**
     * Deletes a book's local data. The magic-glass copy is always deleted; download and upload
     * removal and the delete listeners run only on the shelf tab with its fragment present.
     */
    public void deleteBookByPosition(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        MagicglassUtils.getInstance().deleteDownloadBook(guid);
        if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF && mBookShelfFragment != null) {
            MXRDownloadManager.getInstance(this).ctrlRemoveItem(guid, false);
            MxrUploadManger.getInstance().ctrlRemoveItem(guid);
            // Each registered delete listener is told the GUID once removal is done.
            HashMap<String, IBookDeleteListener> listenerMap = MXRDownloadManager.getInstance(this).getBookDeleteListeners();
            if (listenerMap != null) {
                for (IBookDeleteListener listener : listenerMap.values()) {
                    listener.onDeleteCompleted(guid);
                }
            }

        }
    }

    /**
     * Resets whichever other tab was highlighted, then marks the shelf tab as selected.
     */
    private void setShelfFragmentView() {
        if (mCurrentFocusView != null) {
            if (mCurrentFocusView == mBookStoreView) {
                mCurrentFocusView.setImageResource(R.drawable.icon_tab_bookstore_nor);
                mBookStoreText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (mCurrentFocusView == mBookMyView) {
                mCurrentFocusView.setImageResource(R.drawable.icon_tab_mine_nor);
                mBookMyText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (mCurrentFocusView == mFoundView) {
                mCurrentFocusView.setImageResource(R.drawable.icon_arclass_dark);
                mFoundText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            }
        }
        mCurrentFocusView = mBookShelfView;
        mBookShelfView.setImageResource(R.drawable.icon_tab_bookshelf_sel);
        mBookShelfText.setTextColor(ContextCompat.getColor(this, R.color.green_light));
    }

    private void setStoreFragmentView() {
        if (mCurrentFocusView != null) {
            if (mCurrentFocusView == mBookShelfView) {
                mCurrentFocusView.setImageResource(R.drawable.icon_tab_bookshelf_nor);
                mBookShelfText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (mCurrentFocusView == mBookMyView) {
                mCurrentFocusView.setImageResource(R.drawable.icon_tab_mine_nor);
                mBookMyText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (mCurrentFocusView == mFoundView) {
                mCurrentFocusView.setImageResource(R.drawable.icon_arclass_dark);
                mFoundText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            }
        }
        mCurrentFocusView = mBookStoreView;
        mBookStoreView.setImageResource(R.drawable.icon_tab_bookstore_sel);
        mBookStoreText.setTextColor(ContextCompat.getColor(this, R.color.green_light));
    }


    private void setFoundFragmentView() {
        if (mCurrentFocusView != null) {
            if (mCurrentFocusView == mBookShelfView) {
                mCurrentFocusView.setImageResource(R.drawable.icon_tab_bookshelf_nor);
                mBookShelfText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (mCurrentFocusView == mBookStoreView) {
                mCurrentFocusView.setImageResource(R.drawable.icon_tab_bookstore_nor);
                mBookStoreText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (mCurrentFocusView == mBookMyView) {
                mCurrentFocusView.setImageResource(R.drawable.icon_tab_mine_nor);
                mBookMyText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            }
        }
        mCurrentFocusView = mFoundView;
        mFoundView.setImageResource(R.drawable.icon_arclass_highligt);
        mFoundText.setTextColor(ContextCompat.getColor(this, R.color.green_light));
    }

    private void setMyFragmentView() {
        if (mCurrentFocusView != null) {
            if (mCurrentFocusView == mBookShelfView) {
                mCurrentFocusView.setImageResource(R.drawable.icon_tab_bookshelf_nor);
                mBookShelfText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (mCurrentFocusView == mBookStoreView) {
                mCurrentFocusView.setImageResource(R.drawable.icon_tab_bookstore_nor);
                mBookStoreText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            } else if (mCurrentFocusView == mFoundView) {
                mCurrentFocusView.setImageResource(R.drawable.icon_arclass_dark);
                mFoundText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
            }
        }
        mCurrentFocusView = mBookMyView;
        mBookMyView.setImageResource(R.drawable.icon_tab_mine_sel);
        mBookMyText.setTextColor(ContextCompat.getColor(this, R.color.green_light));
    }

    /**
     * Releases the download manager; called from onDestroy.
     */
    private void saveLoad() {
        MXRDownloadManager.getInstance(MainManageActivity.this).release();
    }

    /**
     * Back asks for confirmation to exit instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        showExitAppDialog();
    }

    /**
     * On each start: sends reading coins, follows a pending color-egg jump to the shelf, restarts
     * a requested re-download, and adds the guide book while it has not been given.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; the GETTING state and the network check inside decide whether a
        // request goes out.
        getCoinByRead();
        // The flag is cleared first, so the jump happens once per color-egg reward.
        if (MethodUtil.getInstance().canGo2ShelfDirectly(this)) {
            MethodUtil.getInstance().enableGo2ShelfDirectly(this, false);
            mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
            setTabSelection();
            MethodUtil.getInstance().showCustomToast(this, getString(R.string.congratulate_get_color_egg), Toast.LENGTH_LONG);
        }
        // The book is reset to state 0 and percent 0, then removed and added again so the download
        // starts from scratch.
        if (MethodUtil.getInstance().isNeedRedownloadBook(this)) {
            String redownloadBookGUID = MethodUtil.getInstance().getRedownloadBookGUID(this);
            if (!TextUtils.isEmpty(redownloadBookGUID)) {
                Book book = MXRDBManager.getInstance(this).getBook(redownloadBookGUID);
                if (book != null) {
                    book.setLoadState(0);
                    book.setDownloadPercent(0);
                    MXRDownloadManager.getInstance(this).ctrlRemoveItem(redownloadBookGUID, false);
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false, 0);
                }
            }
            // The request is cleared even when the GUID was empty or the book was not found.
            MethodUtil.getInstance().disableRedownloadBook(this);
        }
        // Until the guide book status is set, each start asks for the fixed guide book's detail.
        if (!GuidSharePreference.getGuidBookStatus()) {
            BookDetailUtils.getBookDetail("6C0624EC629D4B8491D9ECAD5DA38E02", new BookDetailUtils.BookDetail() {
                @Override
                public void onDetailSuccess(Book book) {
                    List<Book> books = new ArrayList<>();
                    books.add(book);
                    MXRDownloadManager.getInstance(getBaseContext())
                            .ctrlAddGiveItemToFlow(books, false, 10, true);
                    // DB
                    MXRDBManager.getInstance(MainManageActivity.this).updateBook(book);
                    // The book is activated and its download state set to 4 in the database.
                    DBActivationManager.getInstance().activateBook(getBaseContext(), book);
                    DownloadHelper.getInstance().updateDownloadStateToDB(book.getGUID(), 4);
                    // Example: with the lowest shelf index at 5 the guide book gets 4, so it sorts
                    // ahead of every other book.
                    book.setOrderIndex(DBBookShelfManager.getInstance().getMinOrderIndex(MainManageActivity.this) - 1);
                    DBBookShelfManager.getInstance().updateBookOrderIndex(MainManageActivity.this, book);
                }

                @Override
                public void onDetailFailed(com.android.volley.VolleyError volleyError) {

                }

            }, false);

        }
    }

    /**
     * For a logged-in user, refreshes the ids and then the unread count; logged-out users are
     * skipped.
     */
    private void setMessagCount() {
        boolean isLogin = MethodUtil.getInstance().isUserLogin(MainManageActivity.this);
        if (!isLogin) {
            return;
        } else {
            MXRDBManager dbManager = MXRDBManager.getInstance(this);
            mUserId = dbManager.getLoginUserID();
            mDeviceId = DBUserManager.getInstance().getDeviceId(MainManageActivity.this, String.valueOf(mUserId));
            getNoticeNumber();
        }
    }

    /**
     * Clears mIsStop, refreshes VIP, coupon tip and badge, and starts the online timer once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsStop = false;
        // When the exit flag is still set this instance finishes at once; onDestroy clears the
        // flag.
        if (MXRConstant.exist) {
            finish();
            return;
        }
        UserVipManager.refreshUserInfo(this);
        MobclickAgent.onResume(this);
        CouponManager.showCouPonTips(this, mTipCoupon);
        getNoticeNumber();
        // The online timer starts on the first resume only.
        if (!isStart) {
            isStart = true;
            startOnlineTime();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here until the next resume, handler messages and color-egg callbacks are dropped.
        mIsStop = true;
    }

    /**
     * Tears down everything onCreate set up: receivers, dialogs, singletons, EventBus, executors
     * and timers.
     */
    @Override
    protected void onDestroy() {
        // Clears the magic lamp data so it does not outlive the activity.
        SharedPreferences.Editor mMagicLampEditor = mMagicLampPref.edit();
        mMagicLampEditor.clear();
        mMagicLampEditor.apply();
        // Both receivers were registered in onCreate; one unregisterReceiver call removes every
        // filter of a receiver.
        unregisterReceiver(mHomeKeyEventReceiver);
        unregisterReceiver(mColorRewardReceiver);
        dismissToastDialog();
        dismissDialog();
        if (MethodUtil.getInstance().checkNetwork(this)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Map<String, String> paramMap = JSONBuild.getInstance().parseDataStatistics();
                    if (paramMap != null) {
                        paramMap.size();
                    }
                }
            };
            runExecutor(runnable);
        }
        // The back-click count is reset to 0.
        resetClickBackCount();
        ImageCache.getInstance().clearCache();
        MXRCaiDanManager.getInstance().close();
        MXRBookUpdateManager.getInstance().close();
        ShelfBookStatusCheckHelper.getInstance(this).recyleInstance(this);
        // Cleared so a later instance's onResume does not finish itself.
        MXRConstant.exist = false;
        saveLoad();
        // The guard avoids unregistering a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // A collect regulation of "0" starts the upload service.
        if ("0".equals(com.syviria.collection.util.MethodUtil.getInstance().getCollectRegulation(this))) {
            DataCollectService.startDataCollectionService(this, DataCollectService.ACTION_UPLOAD);
        }
        // Clears the invite helper's context so it no longer refers to this activity.
        mInviteUtil.setContext(null);
        if (mExecutor != null) {
            // shutdown lets already queued tasks, such as the statistics runnable above, still
            // run.
            mExecutor.shutdown();
            mExecutor = null;
        }
        // shutdownNow stops the online counter at once; without it the pool would keep ticking and
        // writing preferences after the activity is gone.
        service.shutdownNow();
        super.onDestroy();
    }

    /**
     * Stores 0 as the back-click count.
     */
    private void resetClickBackCount() {
        ARUtil.getInstance().saveBackClickTimes(this, 0);
    }


    /**
     * Reacts only to RESULT_OK, then always passes the result to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REFRESH_MESSAGE_COUNT:
                    displayNewMsg();
                    break;
                case REFRESH_BOOKSTORE:
                    TagListManager.getInstance(this).getTagList();
                    break;
                // Both login and account switch refresh the message count and may show a coin gift
                // dialog.
                case LOGIN_OR_REGISTER_CODE:
                case SWITCH_ACCOUNT:
                    if (mBookMyFragment != null) {
                        setMessagCount();
                        if (data != null) {
                            int getCoinType = data.getIntExtra("getCoinType", 0);
                            // getCoinType 1 shows a fixed 200 coins for registering; 2 shows the
                            // login gift read from the "tpos" key, 100 by default.
                            if (getCoinType == 1) {
                                GatherGoldDialog dialog = new GatherGoldDialog(this, getString(R.string.register_acquire_coins, 200));
                                dialog.show();
                            } else if (getCoinType == 2) {
                                int coin = ARUtil.getInstance().getGiftCoinNumByKey(this, "tpos", 100);
                                GatherGoldDialog dialog = new GatherGoldDialog(this, getString(R.string.login_acquire_coins, coin));
                                dialog.show();
                            }
                        }
                    }
                    // The store is reset and the invite check repeated even when the "my" fragment
                    // does not exist.
                    resetBookStoreData();
                    mInviteUtil.inviteCheckMoney();
                    break;
                case INVITE_REFRESH_BOOKMYFRAGMENT:
                    if (mBookMyFragment != null) {
                        mBookMyFragment.setUserNameAndAvatar();
                    }
                    break;
                // Request code 10 records the returned book GUID and resets the store.
                case 10:
                    String guid = data.getStringExtra("BookGUID");
                    mBookGrade.add(guid);
                    resetBookStoreData();
                    break;
            }

        }
        // Called last so fragments receive the result after this activity handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the unread count from preferences on the tab badge and asks the "my" fragment to
     * update its own icon.
     */
    public void displayNewMsg() {
        if (MethodUtil.getInstance().isUserLogin(this)) {
            // The count is stored per user under ".unread_count_all" plus the user id.
            int unReadMessageCount = PreferenceKit.getInt(MainManageActivity.this, ".unread_count_all" + mUserId, 0);
            if (unReadMessageCount > 0) {
                mNewMsgLayout.setVisibility(View.VISIBLE);
            } else {
                mNewMsgLayout.setVisibility(View.GONE);
            }
            if (unReadMessageCount > NUMBER_99) {
                mNewMsgTv.setText(R.string.string_99_plus);
            } else {
                mNewMsgTv.setText(String.valueOf(unReadMessageCount));
            }
        } else {
            mNewMsgLayout.setVisibility(View.GONE);
        }
        if (mBookMyFragment != null) {
            mBookMyFragment.displayNewMsgIcon();
        }
    }

    /**
     * Opens the account binding screen; the book is optional and the download type is always
     * passed.
     */
    public void goBindEcunAccountActivity(StoreBook book, int downloadType) {
        Intent intent = new Intent();
        intent.setClass(this, EcnuAccountBindActivity.class);
        if (book != null) {
            intent.putExtra("storeBook", book);
        }
        intent.putExtra("KEY_BIND_DOWNLOAD_TYPE", downloadType);
        startActivity(intent);
    }

    /**
     * Builds a StoreBook from the shelf book's fields and opens the same binding screen.
     */
    @Deprecated
    private void goBindEcunAccountActivity(int requestCode, Book book) {
        StoreBook storeBook = new StoreBook();
        storeBook.setGUID(book.getGUID());
        storeBook.setBookName(book.getBookName());
        storeBook.setBookType(book.getBookType());
        storeBook.setCoverImagePath(book.getCoverImagePath());
        storeBook.setCreateDate(book.getCreateDate());
        storeBook.setFileListURL(book.getFileListURL());
        Intent intent = new Intent();
        intent.setClass(this, EcnuAccountBindActivity.class);
        intent.putExtra("storeBook", storeBook);
        intent.putExtra("KEY_BIND_DOWNLOAD_TYPE", requestCode);

        startActivity(intent);
    }

    /**
     * Does nothing for a null book.
     */
    public void goBookDetailActivity(StoreBook book, int sourceType) {
        if (book != null) {
            ARUtil.getInstance().goBookDetailActivity(this, book, sourceType, false);
        }
    }

    /**
     * Collects reading time and uploads one-minute behaviour data before asking, so both happen
     * even if the user cancels.
     */
    private void showExitAppDialog() {
        dismissDialog();
        ConnectServerFacade.getInstance().collectBookDurationData(this);
        OneMinuteBehaviorManager.getInstance().saveAllDataAndUpload();
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).getBuilder().cancelable(true).
                canceledOnTouchOutside(true).
                content(getResources().getString(R.string.exit_app_message)).
                positiveText(getResources().getString(R.string.confirm_message)).
                onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming stops reminders, cancels the upload task, exits the
                        // application object and finishes this activity.
                        AppWork.stopRemind(MainManageActivity.this);
                        DataCollectService.cancelUploadDataTask();
                        ((MainApplication) getApplication()).exit();
                        MainManageActivity.this.finish();
                    }
                }).
                negativeText(getResources().getString(R.string.cancel_message)).
                onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sets the application's first-in flag only when the store fragment exists.
     */
    private void resetBookStoreData() {
        if (mBookCityFragment != null) {
            ((MainApplication) getApplication()).setFirstIn(true);
        }
    }

    /**
     * Opens the new-message dialog for every pushed message except the unshelve notice.
     */
    @Override
    public void onReceiveMsg(String content, String title, String url) {
        if (!UNSHELVE.equals(content)) {
            showNewMsgDialog(content, title, url);
        }
    }

    @Override
    public void onReceiveMsg(String content, String title, String url, String state, String messageID) {
        if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF) {

        } else if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSTORE) {

        }
    }

    @Override
    public void setTagHttpState(MXRConstant.HTTP_STATE_TYPE state) {
    }

    /**
     * Picks up books waiting from an external link or from the application and decides, per book,
     * whether to download it or ask the user to bind an account.
     */
    private void checkDownloadBook(int type) {
        ArrayList<Book> books = null;
        // The external book gets handle type 1, which the fallback branch below checks.
        if (type == DOWNLOAD_EXTERNAL_BOOK) {
            Book book = (Book) FileKit.getObject(MainManageActivity.this, ".file_external_book");
            if (book != null) {
                books = new ArrayList<>();
                book.setHandleType(1);
                books.add(book);
            }
        } else if (type == DOWNLOAD_APP_BOOK) {
            // Books from the application are marked to open once downloaded and flagged as coming
            // from a scan.
            books = ((MainApplication) getApplicationContext()).getAppBooks();
            if (books != null) {
                for (Book book : books) {
                    ARUtil.getInstance().setBookNeedOpen(this, book.getGUID());
                    book.setFromScanToDownload(true);
                }
            }
        }
        if (books != null) {
            for (Book book : books) {
                MXRFileListManager manager = new MXRFileListManager();
                // With file list info present and unlock type not -1, the unlock rules decide.
                if (manager.getBookInfo(MainManageActivity.this, book.getGUID(), false) != null && book.getUnlockType() != -1) {
                    // Unlock type 3 needs a press check; every other type downloads.
                    if (book.getUnlockType() != 3) {
                        downloadBook(book, type);
                    } else {
                        // Press 2 needs the full account type or an authorized user; otherwise
                        // only an external book opens the binding screen.
                        if (Integer.valueOf(book.getPressID()) == 2) {
                            if (((MainApplication) getApplication()).getAccountType() == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT) {
                                downloadBook(book, type);
                            } else {
                                int userId = MXRDBManager.getInstance(MainManageActivity.this).getLoginUserID();
                                boolean isECNUBind = MXRDBManager.getInstance(MainManageActivity.this).isUserAuthorized(userId, 1);
                                if (isECNUBind) {
                                    downloadBook(book, type);
                                } else if (type == DOWNLOAD_EXTERNAL_BOOK) {
                                    goBindEcunAccountActivity(null, 1);
                                }
                            }
                        } else if (Integer.valueOf(book.getPressID()) == 1) {
                            // Press 1 downloads without an account check.
                            downloadBook(book, type);
                        } else if (ARUtil.getInstance().getEcunTecherOpenGuid(this).equals(book.getGUID())) {
                            // Any other press downloads only when the GUID matches the
                            // teacher-open book.
                            downloadBook(book, type);
                        }
                    }
                } else {
                    // Without file list info only the external book is handled; application books
                    // go no further here.
                    if (book != null && book.getHandleType() == 1) {
                        // Presses other than 0, 888, 3, 4 and 2, whose press name also differs
                        // from the mxr string, need an account check before downloading.
                        if (Integer.valueOf(book.getPressID()) != 0 && Integer.valueOf(book.getPressID()) != 888  && Integer.valueOf(book.getPressID()) != 3 && Integer.valueOf(book.getPressID()) != 4 && Integer.valueOf(book.getPressID()) != 2 && !book.getPressName().equals(getString(R.string.mxr))) {
                            if (((MainApplication) getApplication()).getAccountType() == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT) {
                                downloadBook(book, type);
                            } else {
                                int userId = MXRDBManager.getInstance(MainManageActivity.this).getLoginUserID();
                                boolean isECNUBind = MXRDBManager.getInstance(MainManageActivity.this).isUserAuthorized(userId, 1);
                                if (isECNUBind) {
                                    downloadBook(book, type);
                                } else if (type == DOWNLOAD_EXTERNAL_BOOK) {
                                    goBindEcunAccountActivity(null, 1);
                                }
                            }
                        } else {
                            // The listed presses, or the mxr press name, download directly.
                            downloadBook(book, type);
                        }
                    }
                }
            }
        }

    }

    /**
     * Sends one book to the right place: opens it when already finished, queues it, saves its
     * state for the shelf to pick up, or opens its detail page.
     */
    private void downloadBook(Book book, int type) {
        String guid = book.getGUID();
        Book bookInstorage = MXRDBManager.getInstance(this).getBook(guid);
        boolean isAutoActive = true;
        // Auto opening is off when the book came neither from a scan nor with a pending book to
        // open.
        if (!book.isFromScanToDownload() && TextUtils.isEmpty(ARUtil.getInstance().getBookNeedOpen(this))) {
            isAutoActive = false;
        }
        SharedPreferences sharepreferences = getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        // A book already handed over once ("APP_BOOk_" plus GUID) is opened instead of downloaded
        // again, but only when fully downloaded.
        if (sharepreferences.getBoolean("APP_BOOk_" + guid, false) && isAutoActive) {
            ARUtil.getInstance().setBookNeedOpen(this, null);
            ARUtil.getInstance().setBookFromScanToOpen(this, false);
            if (bookInstorage != null && book != null) {
                if (bookInstorage.getLoadState() == 3 || bookInstorage.getDownloadPercent() == FLOAT_100) {
                    ARUtil.getInstance().openBook(bookInstorage, this);
                }
            }
        }
        // The copy is what gets queued or saved, so the caller's object is left unchanged.
        Book bookCopy = book.copyBook();
        // The book is not on the shelf yet.
        if (!MXRDBManager.getInstance(this).isBookExist(guid)) {      //书架中不存在该书
            ARUtil.getInstance().setBookFromScanToOpen(this, true);
            if (type == DOWNLOAD_EXTERNAL_BOOK) {
                // Only the teacher-open book downloads straight from a link; any other external
                // book opens its detail page with source 19.
                if (ARUtil.getInstance().getEcunTecherOpenGuid(this).equals(bookCopy.getGUID())) {
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlowForPriority(bookCopy, false, 19);
                } else {
                    // 跳转到详情
                    StoreBook givebook = ConversionUtils.bookToStoreBook(bookCopy);
                    goBookDetailActivity(givebook, 19);
                }
            } else if (ShelfPageFragment.sIsCreated) {  // 书架已创建
                // With the shelf created, scanned books jump the queue and others join its end.
                if (bookCopy.isFromScanToDownload()) {
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlowForPriority(bookCopy, false, 19);
                } else {
                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(bookCopy, false, 19);
                }
            } else {// 书架尚未创建,直接保存书本状态
                // Without a shelf the flow is closed and the state is written to the database for
                // the shelf to load later.
                MXRDownloadManager.getInstance(this).closeDownloadFlow();
                List<Book> loadingBooks = MXRDBManager.getInstance(this).getDownloadingBooks();
                // Example for a scanned book: with other books downloading and
                // DOWNLOAD_INTERNAL_BOOK set, those go to state 0 and this one gets 2; with that
                // constant false it gets 0; with none downloading it gets 2.
                if (bookCopy.isFromScanToDownload()) {                 //扫码下载时，覆盖正在下载的书
                    if (loadingBooks != null) {
                        if (MXRConstant.DOWNLOAD_INTERNAL_BOOK) {
                            for (Book loadingBook : loadingBooks) {
                                MXRDBManager.getInstance(this).updateDownloadStateForBook(loadingBook.getGUID(), 0);
                            }
                            bookCopy.setLoadState(2);
                        } else {
                            bookCopy.setLoadState(0);
                        }
                    } else {
                        bookCopy.setLoadState(2);
                    }
                } else {
                    // A non-scanned book gets state 0 when others are downloading and 2 when none
                    // are.
                    if (loadingBooks != null) {
                        bookCopy.setLoadState(0);
                    } else {
                        bookCopy.setLoadState(2);
                    }
                }
                // The state set above is stored with the book.
                MXRDBManager.getInstance(this).saveBook(bookCopy);
            }
        } else {            //添加的是本地已有的书籍
            // Already on the shelf: the saved external book decides whether to open it.
            Book externalBook = (Book)FileKit.getObject(this, ".file_external_book");
            // An unfinished book in state 0, 1 or 4 is resumed, either through the flow or by
            // marking it 2 in the database while the others go to 0.
            if (bookInstorage != null && bookInstorage.getDownloadPercent() != FLOAT_100) {
                int state = bookInstorage.getLoadState();
                if (state == 0 || state == 1 || state == 4) {
                    if (ShelfPageFragment.sIsCreated) {
                        MXRDownloadManager.getInstance(this).ctrlPauseOrWaitToDownload(guid, false, 19);
                    } else {
                        MXRDownloadManager.getInstance(this).closeDownloadFlow();
                        List<Book> loadingBooks = MXRDBManager.getInstance(this).getDownloadingBooks();
                        if (loadingBooks != null) {
                            for (Book loadingBook : loadingBooks) {
                                MXRDBManager.getInstance(this).updateDownloadStateForBook(loadingBook.getGUID(), 0);
                            }
                        }
                        MXRDBManager.getInstance(this).updateDownloadStateForBook(guid, 2);
                    }
                }
            } else if (externalBook != null && bookInstorage != null && bookInstorage.getGUID().equals(externalBook.getGUID())) {
                // A finished copy of the external book opens at once and returns early, so the
                // "already on shelf" notice is skipped and the saved file is kept.
                ARUtil.getInstance().openBook(bookInstorage, this);
                return;
            }
            // Every other existing book shows the notice, and an external request is cleared.
            showToastDialog(getString(R.string.existed_in_bookshelf));
            if (type == DOWNLOAD_EXTERNAL_BOOK) {
                FileKit.remove(this, ".file_external_book");
            }
        }
        // An application handover is marked done per GUID, so a second handover of the same book
        // opens it instead.
        if (type == DOWNLOAD_APP_BOOK) {
            ((MainApplication) getApplicationContext()).setAppBooks(null);
            SharedPreferences.Editor editor = sharepreferences.edit();
            editor.putBoolean("APP_BOOk_" + guid, true);
            editor.apply();
        }
    }

    /**
     * Closes the tracked dialog when it is showing; used before every new dialog.
     */
    public void dismissDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    private void dismissToastDialog() {
        if (mToastDialog != null && mToastDialog.isShowing()) {
            mToastDialog.dismiss();
        }
    }

    /**
     * Posts to the main thread, so downloadBook can call it from the background setup; the current
     * dialog is closed first and empty text is ignored.
     */
    public void showToastDialog(final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                mToastDialog = MethodUtil.getInstance().showToast(MainManageActivity.this, message);
            }
        });
    }

    /**
     * Same as the public version with a custom duration in milliseconds.
     */
    private void showToastDialog(final String message, final long time) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                mToastDialog = MethodUtil.getInstance().showToast(MainManageActivity.this, message, time);
            }
        });
    }

    /**
     * Warns about low storage before opening a book; confirming still opens it.
     */
    public void showBookNotEnoughMemDialog(final Book book) {
        dismissDialog();
        // The same AtomicBoolean goes to the dialog factory and to the positive callback, so both
        // share one flag.
        final AtomicBoolean shouldNotifyBookNotEnoughMem = new AtomicBoolean();
        mCurrentDialog = MaterialDialogUtil.getBookNotEnoughMemDialog(this, shouldNotifyBookNotEnoughMem);
        ((MaterialDialog) mCurrentDialog).getBuilder().onPositive(new MemoryNotEnoughCallback.SubMemoryNotEnoughCallback(MainManageActivity.this, shouldNotifyBookNotEnoughMem) {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        super.onClick(dialog, which);
                        // The superclass callback runs before the book opens.
                        ARUtil.getInstance().openBook(book, MainManageActivity.this);
                    }
                });
        mCurrentDialog.show();
    }


    /**
     * Keeps the search keywords on the application object.
     */
    @Override
    public void onAccessKeywordCompleted(ArrayList<String> result) {
        ((MainApplication) getApplication()).setKeywords(result);
    }

    @Override
    public void onAccessKeywordFailed(String errorMessage) {
        MXRDebug.printError(getString(R.string.get_keyword_failed));
    }

    /**
     * Sends coins earned by reading that are not yet reported and zeroes the pending count once
     * the server accepts them.
     */
    private void getCoinByRead() {
        // No second request while one is marked GETTING.
        if (mHttpStateType == MXRConstant.HTTP_STATE_TYPE.GETTING) {
            return;
        }
        if (com.syviria.dreambook.util.server.ConnectServerFacade.getInstance().checkNetwork(MainManageActivity.this) == null) {
            return;
        }
        final User user = MXRDBManager.getInstance(MainManageActivity.this).getUserIfExist();
        if (user != null) {
            boolean isLogin = MethodUtil.getInstance().isUserLogin(MainManageActivity.this);
            // For a logged-out user with flag 1, the whole hot point count becomes pending once
            // and the flag moves to 2.
            if (!isLogin && ARUtil.getInstance().getDeltaHotPointFlag(MainManageActivity.this) == 1) {
                user.setDeltaHotPointCount(user.getHotPointCount());
                ARUtil.getInstance().setDeltaHotPointFlag(MainManageActivity.this, 2);
            }
            // Example: a pending count of 30 sends {"mxb": 30}, encrypted; nothing is sent for 0.
            if (user.getDeltaHotPointCount() > 0) {
                MxrRequest request = new MxrRequest(Request.Method.POST, URLS.BASIC_URL + "/core/my/coin/read/add", null, new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            setHttpState(MXRConstant.HTTP_STATE_TYPE.SUCCESS);
                            return;
                        }
                        // Only a success reply clears the pending count, so after an error reply
                        // or a network failure it is sent again on the next start.
                        DBUserCoinManager.getInstance().setDeltaHotPointCount(MainManageActivity.this, 0, user.getUserID());
                        setHttpState(MXRConstant.HTTP_STATE_TYPE.SUCCESS);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every outcome sets SUCCESS, so a later start is not blocked.
                        setHttpState(MXRConstant.HTTP_STATE_TYPE.SUCCESS);
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        HashMap<String, Object> map = new HashMap<String, Object>(16);
                        map.put("mxb", user.getDeltaHotPointCount());
                        return encryptionBody(map);
                    }
                };
                VolleyManager.getInstance().addRequest(request);
            }
        }
    }

    /**
     * A non-empty reward list sets a flag that makes the next onStart jump to the shelf.
     */
    @Override
    public void onGetColorEgg(int areaId, List<Book> colorEggBooks) {
        if (mIsStop) {
            return;
        }
        if (colorEggBooks == null || colorEggBooks.size() <= 0) {
            return;
        }
        MethodUtil.getInstance().enableGo2ShelfDirectly(this, true);
    }

    /**
     * Shows a "got it" notice for 5 seconds after a color egg opens; posted through mHandler so
     * the dialog work runs on the main thread.
     */
    @Override
    public void onOpenColorEgg(Book newcomerGift) {
        if (mIsStop) {
            return;
        }
        if (newcomerGift == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                showToastDialog(getString(R.string.getted_egg_later), 5000L);
            }
        });

    }

    @Override
    public void setHttpState(MXRConstant.HTTP_STATE_TYPE state) {
        mHttpStateType = state;
    }

    /**
     * Shows the banner with a slide-in animation.
     */
    private void showColorEggAppearAni() {
        mParentColorEggView.setVisibility(View.VISIBLE);
        mParentColorEggView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
    }

    /**
     * The animation is cleared before hiding so it cannot show the banner again.
     */
    private void showColorEggDisappearAni() {
        mParentColorEggView.clearAnimation();
        mParentColorEggView.setVisibility(View.GONE);
    }

    /**
     * Listens for the color-egg reward and the banner refresh actions.
     */
    private void registerColorRewardReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_get_color_egg");
        filter.addAction(REFRESH_BANNER);
        mColorRewardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The banner appears only on the shelf tab and not on the first shelf visit; the
                // sticky broadcast is removed once shown.
                if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF) {
                    if (!ARUtil.getInstance().isFirstGoBookShelf(MainManageActivity.this)) {
                        showColorEggAppearAni();
                        removeStickyBroadcast(intent);
                        mGetColorEggMsgView.setText(intent.getStringExtra("msg"));
                    }
                }
                // On a banner refresh the store fragment field is filled when it is still null.
                if (REFRESH_BANNER.equals(action)) {
                    if (mBookCityFragment == null) {
                        mBookCityFragment = (Fragment) ARouter.getInstance().build("/bookCity/AllBookPageFragment").navigation();
                    }

                }

            }
        };
        registerReceiver(mColorRewardReceiver, filter);
    }

    /**
     * Refreshes name, avatar, balances and sign-in state of the "my" fragment when it exists.
     */
    public void loginAndRefreshMoney() {
        if (mBookMyFragment != null) {
            mBookMyFragment.resetUserName();
            mBookMyFragment.initAvatarImage();
            mBookMyFragment.refreshMxzAndMxb();

            mBookMyFragment.getSignDaysFromServer();

        }
    }

    /**
     * Stores 1 under "first_open"; getFirstOpen returns -1 while no value is stored.
     */
    private void saveFirstOpen() {
        SharedPreferences.Editor editor = mShares.edit();
        editor.putInt("first_open", 1);
        editor.apply();
    }

    private int getFirstOpen() {
        return mShares.getInt("first_open", -1);
    }


    /**
     * Shows or hides the status bar spacer.
     */
    public void showOrHideStatusBar(boolean isHide) {
        if (isHide) {
            mStatusBar.setVisibility(View.GONE);
        } else {
            mStatusBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One of two subscribers for BusLogin, both called for each event: this one updates the ids
     * and refetches the collect list.
     */
    @Subscribe
    public void getBookStoreParam(BusLogin busLogin) {
        mUserId = busLogin.getUserId();
        mDeviceId = busLogin.getDeviceId();
        getCollectList(busLogin.isIndexIncrease());
    }

    /**
     * Hides the badge for logged-out users; otherwise asks for the unread count.
     */
    private void getNoticeNumber() {
        boolean isLogin = MethodUtil.getInstance().isUserLogin(this);
        if (!isLogin) {
            mNewMsgLayout.setVisibility(View.GONE);
            return;
        }
        // On success the badge is redrawn from the stored count; on error notifyInfo posts an
        // event asking for user info.
        NoticeApi.getNoticeUnReadCount(this, mUserId, new NoticeApi.OnNoticeApiCallBack() {
            @Override
            public void onResponse(Object response) {
                displayNewMsg();
            }

            @Override
            public void onErrorResponse() {
                notifyInfo();
            }
        });
    }

    /**
     * Detail callback for the deep-link lookup: opens the book detail with source 19.
     */
    @Override
    public void onDetailSuccess(Book book) {
        if (book == null) {
            return;
        }
        // 跳到详情
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("bookGUID", book.getGUID());
        intent.putExtra("download_source_type", 19);
        startActivity(intent);
    }

    @Override
    public void onDetailFailed(VolleyError error) {

    }

    /**
     * Second BusLogin subscriber: reloads the cached dynamic list for the new user.
     */
    @Subscribe
    public void refreshUserLogin(BusLogin busLogin) {
        mUserId = busLogin.getUserId();
        getDynamicDataFromSD();
    }

    /**
     * Handles a successful login started from the message center: refreshes the "my" fragment and
     * shows the coin gift dialog.
     */
    @Subscribe
    public void refreshPersonInfo(MyOttoEvent ottoEvent) {
        if (ottoEvent.isSuccess() && ottoEvent.getUpdateOther() != null && LOGIN_FROM_MESSAGE_CENTER.equals(ottoEvent.getUpdateOther())) {
            if (mBookMyFragment != null) {
                setMessagCount();
                mBookMyFragment.setUserNameAndAvatar();
                int getCoinType = ottoEvent.getGetCoinType();
                if (getCoinType == 1) {
                    // The register gift is read from the "register" key, 100 by default.
                    int register_rewards = ARUtil.getInstance().getGiftCoinNumByKey(this, "register", 100);
                    GatherGoldDialog dialog = new GatherGoldDialog(this, getString(R.string.register_acquire_coins, register_rewards));
                    dialog.show();
                } else if (getCoinType == 2) {
                    int coin = ARUtil.getInstance().getGiftCoinNumByKey(this, "tpos", 100);
                    GatherGoldDialog dialog = new GatherGoldDialog(this, getString(R.string.login_acquire_coins, coin));
                    dialog.show();
                }
            }
            // The store is reset even when the "my" fragment does not exist.
            resetBookStoreData();
        }
    }

    /**
     * The event goes out on OttoBus, not on EventBus.
     */
    private void notifyInfo() {
        MyOttoEvent event = new MyOttoEvent();
        event.setStartGetInfo(true);
        OttoBus.getInstance().post(event);
    }

    /**
     * Another MyOttoEvent subscriber; it redraws the badge only when the event asks for it.
     */
    @Subscribe
    public void refreshRedDot(MyOttoEvent event) {
        if (event.isRefreshRedDot()) {
            displayNewMsg();
        }
    }

    /**
     * 外部传入激活书籍
     * 根据webview传入的info获取指定激活书籍
     */
    private void getExternalActivateBook(final String uniqueCode) {
        // Sends the device id and the device code, then collects book names and GUIDs from the
        // reply.
        final List<Book> bookList = new ArrayList<>();
        MxrRequest request_getExternalBook = new MxrRequest(Request.Method.POST, URLS.GET_EXTERNAL_ACTIVATE_BOOK, null, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (ResponseHelper.isErrorResponse(jsonObject)) {
                    return;
                }
                String body = JSONObjectHelper.optString(jsonObject, "Body");
                // An empty body means there is nothing to read.
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                String result = Cryption.decryption(body);
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // Only the last element of the returned array is read; for an empty array
                    // optJSONObject(-1) returns null and nothing happens.
                    JSONObject jsonObject1 = jsonArray.optJSONObject(jsonArray.length() - 1);
                    if (jsonObject1 != null) {
                        JSONArray bookArray = jsonObject1.optJSONArray("unlockBooksList");
                        if (bookArray != null) {
                            for (int i = 0; i < bookArray.length(); i++) {
                                Book book = new Book();
                                JSONObject bookObject = bookArray.optJSONObject(i);
                                if (bookObject != null) {
                                    book.setBookName(bookObject.optString("bookName"));
                                    book.setGUID(bookObject.optString("bookGuid"));
                                    bookList.add(book);
                                }
                            }
                            // A toast appears when at least one book was listed.
                            if (!bookList.isEmpty()) {
                                Toast.makeText(MainManageActivity.this, "书本异常,1101", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> param = new HashMap<String, Object>(16);
                param.put("deviceId", mDeviceId);
                param.put("deviceUnique", uniqueCode);
                return encryptionBody(param);
            }
        };
        VolleyManager.getInstance().addRequest(request_getExternalBook);
    }

    /**
     * Permission results go to the superclass only.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Callback for the storage permission request made with REQUEST_CODE_PERMISSION_MULTI.
     */
    private final PermissionListener mPermissionListener = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // Once granted, saves the app version and downloads the scan guide video from the
            // stored URL.
            if (requestCode == REQUEST_CODE_PERMISSION_MULTI) {
                FileKit.saveAppVersion();
                String url = PreferenceKit.getString(MainManageActivity.this, "scan_guide_video_url");
                ScanReadVideoDownLoadUtil.downLoadScanModelVideo(MainManageActivity.this, url);
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_MULTI) {
                // While the denial is not permanent the request is sent again, so the user is
                // asked until granting or checking "don't ask again".
                if (!AndPermission.hasAlwaysDeniedPermission(MainManageActivity.this, deniedPermissions)) {
                    AndPermission.with(MainManageActivity.this).requestCode(REQUEST_CODE_PERMISSION_MULTI).permission(PERMISSION).callback(mPermissionListener).send();
                }
                // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权
                if (AndPermission.hasAlwaysDeniedPermission(MainManageActivity.this, deniedPermissions)) {
                    // After a permanent denial either button finishes the activity; the positive
                    // one first opens this app's settings page.
                    MaterialDialogUtil.getDialogCtrlView(MainManageActivity.this).getBuilder().
                            cancelable(false).
                            canceledOnTouchOutside(false).
                            positiveText(getResources().getString(R.string.edit_confirm)).
                            onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 999);
                                    dialog.dismiss();
                                    MainManageActivity.this.finish();
                                }
                            }).
                            negativeText(getResources().getString(R.string.str_cancel)).
                            onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    MainManageActivity.this.finish();
                                }
                            }).show();
                }
            }
        }
    };

    /**
     * Gives fragments the invite helper created in initData.
     */
    public InviteUtil getInviteUtil() {
        return mInviteUtil;
    }

    /**
     * One receiver instance handles all four system actions below.
     */
    private final BroadcastReceiver mHomeKeyEventReceiver = new SystemListenerReceiver();

    /**
     * Registered once per action; the single unregisterReceiver in onDestroy removes all four.
     */
    private void regirestHomeKeyEventReceiver() {
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }


    /**
     * Example: stored 41 and installed 42 writes 42 and returns true; the next launch reads 42 and
     * returns false. A stored 0 counts as a first install and returns false.
     */
    public static boolean isUpdateJustNow(Context context) {
        int versionCodeBefore = PreferenceKit.getInt(context, "versionCode");
        if (getPackageVersion(context) != versionCodeBefore && versionCodeBefore != 0) {
            PreferenceKit.putInt(context, "versionCode", getPackageVersion(context));
            return true;
        } else {
            PreferenceKit.putInt(context, "versionCode", getPackageVersion(context));
            return false;
        }
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    public static int getPackageVersion(Context context) {
        int versionCode = 0;
        String pkName = context.getPackageName();
        try {
            versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Loads the current user's cached dynamic list off the main thread and copies it into
     * mLocalDynamicData on the main thread.
     */
    public class GetCacheDataTask extends AsyncTask<Object, Object, JSONArray> {

        @Override
        protected JSONArray doInBackground(Object... params) {
            // The cache file name is built from mUserId, so it follows whichever user id was set
            // last.
            String responseContent = DreamGroupCacheDataUtilOperate.getDataFromCache(String.format(MXRConstant.DYNAMIC_LOCAL_DATA_FILE, mUserId));
            try {
                if (!TextUtils.isEmpty(responseContent)) {
                    JSONObject rootJsonObject = new JSONObject(responseContent);
                    // Returns the "list" array, or null when the cache is empty or unreadable.
                    JSONArray dreams = rootJsonObject.optJSONArray("list");
                    return dreams;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            // The old data is cleared even when nothing was loaded.
            mLocalDynamicData.clear();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Dynamic dynamic = OperateJsonObject.getDynamicFromJsonObject(jsonArray.optJSONObject(i));
                    mLocalDynamicData.add(dynamic);
                }
            }
        }
    }

    /**
     * Lazily creates the single-thread executor; tasks run in submit order, one at a time.
     */
    private void runExecutor(Runnable task) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mExecutor.execute(task);
    }

    /**
     * Finishes every other tracked activity, so this screen is left alone in the task.
     */
    private void cleanTaskActivity() {
        List<Activity> actClassList = new ArrayList<Activity>();
        // Iterates a copy, so the loop is not affected if the tracked list changes while
        // activities finish.
        actClassList.addAll(AppRunningStatusCallbacks.actClassList);
        for (Activity activity : actClassList) {
            // Compared by simple class name, so other instances of this activity are kept.
            if (!MainManageActivity.this.getClass().getSimpleName().equals(activity.getClass().getSimpleName())) {
                activity.finish();
            }
        }
    }

    /**
     * Handles an account being written off: switches to a temporary user and restarts this screen
     * on the store tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(AccountWrittenOffMsg event) {
        // A fresh upper-case UUID builds the header key used to request the temporary id.
        final String uuid = UUID.randomUUID().toString().toUpperCase();
        UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey(uuid));
        GetTemporaryId.getUserID(MainManageActivity.this, new GetTemporaryId.TemporaryListener() {
            @Override
            public void onDetailSuccess(int userId) {
                UserCacheManage.clear();
                MXRDBManager dbManager = MXRDBManager.getInstance(MainManageActivity.this);
                // The age is read before logoutBy and restored afterwards, so the temporary user
                // keeps the same age.
                String age = dbManager.getLoginAge();
                dbManager.logoutBy(uuid);
                saveAge();
                PreferenceKit.putString(MainManageActivity.this, "user_third_name", null);
                UserCacheManage.get().setUserId(userId);
                // The header key is reset for the new user.
                UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey(null));
                // Cached adverts are dropped so the next advert step sees no local list.
                FileKit.remove(MainManageActivity.this, ".file_advert");
                PreferenceKit.putString(MainManageActivity.this, "user_age", age);
                MXRDBManager.getInstance(MainManageActivity.this).updateUserAge(age);
                // The found tab is told to reset before the switch to the store.
                if (mFragmentType == MXRConstant.FRAGMENT_TYPE.FOUND) {
                    EventBus.getDefault().post(new CourseHomeMsg());
                }
                showBookStoreTab();
                MaterialDialogUtil.dismiss();
                // Starts this activity again; on failure the same happens without the account
                // switch.
                startActivity(new Intent(MainManageActivity.this, MainManageActivity.class));
            }

            @Override
            public void onDetailFailed() {
                showBookStoreTab();
                MaterialDialogUtil.dismiss();
                startActivity(new Intent(MainManageActivity.this, MainManageActivity.class));
            }
        });

    }

    /**
     * Uploads the logged-in user's age; on success refreshes the cached user id and header key
     * from the database.
     */
    private void saveAge() {
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.SAVE_AGE, null, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                response.optString("Header");
                UserCacheManage.get().setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
                UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> param = new HashMap<>();
                String age = MXRDBManager.getInstance(MainManageActivity.this).getLoginAge();
                // Example: "15+" is sent as "15"; any other value is sent unchanged.
                param.put("age", age.equals("15+") ? "15" : age);
                return encryptionBody(param);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    @Override
    public void notifyLetterNotice(int userActType) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onReceiveInfo() {

    }

    @Override
    public void onReceiveInfo(String tag) {

    }

    /**
     * Runnable for the executor that adds collected books to the shelf database and, when done,
     * tells shelf listeners on the main thread.
     */
    class SaveCollectBook implements Runnable {
        private final String mBookArray;
        private boolean indexIncrease;

        public SaveCollectBook(String bookArray, boolean indexIncrease) {
            mBookArray = bookArray;
            this.indexIncrease = indexIncrease;
        }

        @Override
        public void run() {
            // Raised for the whole run and lowered after the loop, even when parsing stops early.
            IS_SKIP_LOAD_BOOKS_SHELF = true;
            try {
                JSONArray array = new JSONArray(mBookArray);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String bookGUID = object.optString("bookGUID");
                    String bookCoverURL = object.optString("bookCoverURL");
                    String bookName = object.optString("bookName");
                    // getInt throws when bookSize is missing, which stops the rest of the list.
                    int bookSize = object.getInt("bookSize");
                    String bookType = object.optString("bookType","0");
                    String bookFileList = object.optString("bookFileList");
                    String createDate = object.optString("bookCreateTime");
                    int category = object.optInt("bookCategory");

                    Book book = new Book();
                    book.setGUID(bookGUID);
                    book.setCoverImagePath(bookCoverURL);
                    book.setBookName(bookName);
                    book.setBookSize(bookSize);
                    book.setBookType(bookType);
                    book.setFileListURL(bookFileList);
                    book.setCreateDate(createDate);
                    // Collected books use shelf type 7 and load type 4.
                    book.setShelfType(7);
                    book.setBookCategory(category);
                    book.setLoadType(4);
                    // Each book is placed after the highest current order index.
                    book.setOrderIndex(DBBookShelfManager.getInstance().getMaxOrderIndex(MainManageActivity.this) + 1);
                    book.setCourseId(object.optInt("courseId"));
                    book.setCourseName(object.optString("courseName"));

                    Book oldBook = MXRDBManager.getInstance(MainManageActivity.this).getBook(book.getGUID());
                    // A new book joins the flow as a paused item; indexIncrease is passed on
                    // unchanged.
                    if (oldBook == null) {
                        Log.i("SaveCollectBook", "MainManageActivity-----");
                        MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddPauseItemToFlow(book, indexIncrease);
                    } else if (oldBook.getBookCategory() == 0 && book.getBookCategory() != 0) {
                        oldBook.setBookCategory(book.getBookCategory());
                        MXRDBManager.getInstance(MainManageActivity.this).syncServerBookData(oldBook);
                    }
                    // Every listed book is marked as added to the shelf, new or existing.
                    ARUtil.getInstance().setIsAddShelf(MainManageActivity.this, true, book.getGUID());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IS_SKIP_LOAD_BOOKS_SHELF = false;
            // BusShelfChange is posted on the main thread once all books are handled.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.syviria.mcl.Log.i("subscribeOn","OttoBus msg");
                    OttoBus.getInstance().post(new BusShelfChange());
                }
            });
        }
    }

    /**
     * Static with a weak reference, so delayed messages such as the 300 ms re-download do not keep
     * a destroyed activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MainManageActivity> weakReference;

        private MyHandler(MainManageActivity manageActivity) {
            weakReference = new WeakReference<>(manageActivity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity was collected are dropped.
            if (weakReference.get() == null || msg == null) {
                return;
            }
            weakReference.get().handleMyMessage(msg);
        }
    }
}
