/*
 * Drives the "me" tab of the main screen: it inflates the profile layout, wires its tiles to one
 * click handler, and fills the header from the local user database and from several Volley GET
 * requests for balances, profile, growth coins and check-in state. Each request callback writes
 * into fields such as mxbCount, mxzCount, signCoinNum and rankLevel and then updates the matching
 * views; the coin balance goes through a Handler message. userId and deviceId must be set, by
 * loadLoginIds or a BusLogin event, before the requests that send them, which is why refreshData
 * runs loadLoginIds ahead of reloadAll. Check-in runs from a tap through an optional device-id
 * fetch to a POST, then refreshes balance and sign state. Results from launched screens, Otto bus
 * events, a "novice_root" broadcast and the SignStateManager listener all lead back into the same
 * reload methods.
 */
package com.syviria.dreambook.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.activity.DreamMoneyActivity;
import com.syviria.oldapp.dreambook.activity.EditBooksActivity;
import com.syviria.dreambook.activity.ExchangeCouponsActivity;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.activity.CommentActivity;
import com.syviria.oldapp.dreambook.activity.DreamTreeActivity;
import com.syviria.dreambook.activity.MessagePushActivity;
import com.syviria.dreambook.activity.SystemNotificationActivity;
import com.syviria.dreambook.activity.PersonalInfoActivity;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;
import com.syviria.oldapp.dreambook.activity.SetReminderActivity;
import com.syviria.dreambook.activity.SettingActivity;
import com.syviria.dreambook.activity.SpecialZonePurchaseRecordActivity;
import com.syviria.dreambook.activity.X5WebPopularityActivity;
import com.syviria.dreambook.bus.EventBus;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BusLogin;
import com.syviria.dreambook.model.MyOttoEvent;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.IntentUtils;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.SignStateManager;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.AppContext;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.BaseServer;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.view.dialog.MyReadingGrade;
import com.syviria.dreambook.view.dialog.RankDialog;
import com.syviria.dreambook.view.dialog.SignInDialog;
import com.syviria.dreammoments.activity.MyDynamicActivity;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心——我Fragment
 *
 */

public class BookMyFragment extends Fragment implements View.OnClickListener, SignStateManager.OnSignStateListener {

    public FrameLayout myBookButton;
    private FrameLayout myCommentButton;
    public FrameLayout myTaskButton;
    private FrameLayout myRankButton;
    private FrameLayout settingButton;
    public FrameLayout myDynamicButton;
    private FrameLayout inviteFriendsButton;
    private FrameLayout msgRemindButton;
    private FrameLayout newsIconLayout;
    public FrameLayout knowledgeTreeButton;
    public FrameLayout couponButton;
    public FrameLayout specialZoneRecordButton;
    public TextView userNameText;

    private TextView coinText;
    private TextView coinUnitText;
    private TextView diamondText;

    public ImageView avatarImage;
    private ImageView newsIcon;
    private ImageView smallIcon;
    private ProgressBar signLoading;
    protected ImageView rankImage;

    /**
     * Balance from the last /mxb/all response. The response callback writes it, and messageHandler
     * reads it when it handles SHOW_TABBAR.
     */
    private int mxbCount = 0;

    private RelativeLayout myDreamDiamondLayout;
    private RelativeLayout myDreamMoneyLayout;
    private Button rechargeButton;
    /**
     * Moves the coin balance onto the views. loadMxbCount stores the number first and then only
     * sends an empty message.
     */
    private Handler messageHandler;
    private static int DEFAULT_VALUE = 9999;
    /**
     * The only message code that messageHandler reacts to. Any other what value is ignored.
     */
    private static final int SHOW_TABBAR = 0;
    /**
     * Growth-coin total from the last MYCOIN_READ response. updateRankLevel turns it into
     * rankLevel.
     */
    private int coinCount = 0;
    private int coinRatio = 0;
    private int userId = 0;
    private int userGrade = 0;
    /**
     * Level from 0 to 5. It picks the rank icon and title and is passed to PersonalInfoActivity as
     * the "currentLevel" extra.
     */
    private int rankLevel = 0;
    /**
     * Null until the first coin response sets a level. The rank-login tap only opens RankDialog
     * while this is non-empty.
     */
    private String rankTitle;
    public TextView inviteFriendText;
    /**
     * Handed to SystemNotificationActivity as the "jsonObject" extra.
     */
    private String notificationJson = "";
    public MainManageActivity mainActivity;
    /**
     * Sent by loadSignStatus, signIn and the grade dialog. loadLoginIds, the check-in tap and
     * BusLogin events set it.
     */
    private String deviceId = null; // 设备ID
    private String cachedDeviceId;
    /**
     * Coin reward reported by the sign-state response. It is sent as coinNum in the check-in POST
     * and shown by SignInDialog, and it keeps its previous value when CoinNum is not numeric.
     */
    private int signCoinNum = 0;
    /**
     * Set from userMXZ in loadUserInfo and handed to RechargeActivity as the "MXB" extra.
     */
    private int mxzCount = 0; // 钻石余额

    public LinearLayout topLinearLayout, signImageLayout, signLayout, mxrMeLayout;
    public RelativeLayout topRelativeLayout;
    /**
     * Refreshed from checkNetwork in updateSignButton, onHiddenChanged and onViewCreated. While it
     * is true, showSignLoading and the pending branch of updateSignButton leave the sign label and
     * color untouched.
     */
    private boolean noNetwork = false; // 网络异常
    /**
     * Read only by refreshSignBtn: a failed network event greys out the sign text only while this
     * is false.
     */
    private boolean signedToday = false; // 是否今天已签到
    /**
     * Created and registered in onAttach and unregistered in onDestroyView. It reloads the coin
     * balance on each "novice_root" broadcast.
     */
    private NoviceRootReceiver noviceReceiver;

    private RelativeLayout rankLoginLayout;
    private TextView signDaysText;
    private TextView signNowText;
    private TextView diamondUnitText;
    private TextView newsCountText;

    private final int defaultType = 1;
    /**
     * The Handler is built without a Looper argument, so it binds to the Looper of the thread that
     * constructs the fragment and runs handleMessage there.
     */
    public BookMyFragment() {
        this.messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only SHOW_TABBAR is acted on. A null message or any other code changes nothing.
                if (msg != null) {
                    switch (msg.what){
                        case SHOW_TABBAR:
                            // Reads mxbCount when the message is handled, not when it was sent, so
                            // the latest stored balance is shown. The unit label appears only once
                            // a number is in place.
                            coinText.setText(mxbCount + "");
                            coinUnitText.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        };
    }

    /**
     * SignStateManager calls this after requestSignState, and b tells whether today's check-in is
     * done. Both branches write signDay and mark the state as loaded; they differ only in the
     * button state and in signedToday.
     */
    @Override
    public void onSignStateChanged(boolean b, String signDay) {
        if (b){
            updateSignButton(false);
            signedToday = true;
            signDaysText.setText(signDay);
            SignStateManager.getInstance().signStateLoaded = true;
        }else {
            updateSignButton(true);
            signedToday = false;
            signDaysText.setText(signDay);
            SignStateManager.getInstance().signStateLoaded = true;
        }
    }

    /**
     * 刷新头像
     */
    public void loadAvatar() {

        // Reads the path from the database on every call, so it shows whatever loadUserInfo last
        // saved.
        String userImage = MXRDBManager.getInstance(mainActivity).getLoginUserImgPath();
        // An empty path, or the literal text "null", falls back to the bundled default head.
        if (TextUtils.isEmpty(userImage) || "null".equals(userImage)) {
            avatarImage.setImageResource(R.drawable.head_default_new);
        } else {
            // These two markers are treated like a missing image instead of being passed to
            // Picasso as URLs.
            if (userImage.equals("register")||userImage.equals("login")){ // 默认图片 注册、登录
                avatarImage.setImageResource(R.drawable.head_default_new);
            }else {
                // Picasso loads in the background. head_default shows while loading and stays if
                // the load fails, which is a different drawable from head_default_new used above.
                Picasso.with(mainActivity)
                        .load(userImage)
                        .placeholder(R.drawable.head_default)
                        .error(R.drawable.head_default)
                        .into(avatarImage);
            }
        }
    }

    /**
     * 更新用户名显示
     */
    public void showUserName() {

        // The user record is read before the view check, but nothing is written when userNameText
        // is not inflated yet.
        User user = MXRDBManager.getInstance(mainActivity).getUserIfExist();
        if (userNameText != null) {
            // A stored user alone is not enough. The login check must also pass, or the login
            // prompt text is shown.
            if (user == null || !MethodUtil.getInstance().isUserLogin(mainActivity)) {
                userNameText.setText(getResources().getString(R.string.need_login_message));
            } else {
                String userName = user.getName();
                String fullName = user.getFullName();
                String account = user.getAccount();
                // Name wins, then full name, then account. The literal text "null" counts as
                // missing for the first two.
                if (!TextUtils.isEmpty(userName) && !"null".equals(userName)) {
                    userNameText.setText(userName);
                } else if (!TextUtils.isEmpty(fullName) && !"null".equals(fullName)) {
                    userNameText.setText(fullName);
                } else if (null != account) {
                    // The account shows the part before its last @, so "a@b@c" gives "a@b". An
                    // account without @ clears the label, and a null account leaves the previous
                    // text in place.
                    int end = account.lastIndexOf("@");
                    if (end != -1) {
                        String userNameNotTeacherTemp = account.substring(0, end);
                        userNameText.setText(userNameNotTeacherTemp);
                    } else {
                        userNameText.setText("");
                    }
                }
            }
        }
    }

    /**
     * 显示等级弹窗
     */
    public void showRankDialog() {
        // Uses userId and deviceId as they stand in the fields, so loadLoginIds or a login event
        // must have set them. getActivity() must be non-null, so the fragment has to be attached.
        MyReadingGrade myReadingGrade = MyReadingGrade.newInstance(userId, deviceId);
        myReadingGrade.setActivity(mainActivity);
        myReadingGrade.show(getActivity().getSupportFragmentManager(), "myGrade");
    }

    /**
     * 刷新未读消息数
     */
    public void updateUnreadBadge() {
        // Skipped when the view is missing or no user is logged in (id 0). In that case the badge
        // keeps its previous state.
        if (newsIconLayout != null && MXRDBManager.getInstance(mainActivity).getLoginUserID() != 0) {
            // The count is stored per user under ".unread_count_all" plus userId, so a different
            // account reads a different key. A missing key counts as 0.
            int unreadCount = PreferenceUtil.getInt(getActivity(), ".unread_count_all" + userId, 0);
            if (unreadCount > 0) {
                newsIconLayout.setVisibility(View.VISIBLE);
            } else {
                newsIconLayout.setVisibility(View.GONE);
            }
            // Counts above 99 show the capped label: 150 shows that label, while 42 shows "42".
            // Zero still writes "0", although the badge is hidden.
            if (unreadCount > 99) {
                newsCountText.setText(R.string.string_99_plus);
            } else {
                newsCountText.setText(String.valueOf(unreadCount));
            }
        }
    }

    // 收到 novice_root 广播时刷新梦币余额
    private class NoviceRootReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in registerNoviceReceiver adds only this action. The check repeats
            // that limit before the balance is reloaded.
            if (intent.getAction().equals("novice_root")) {
                loadMxbCount();
            }
        }
    }

    /**
     * 刷新绘本梦币余额
     */
    public void loadMxbCount() {

        // A non-null result from checkNetwork means a connection is available. Otherwise no
        // request is made, and the user sees a network-error toast.
        if (ConnectServerFacade.getInstance().checkNetwork(mainActivity) != null) {
            String requestUrl = URLS.USER_URL + "/mxb/all";

            JsonRequest jsonArrayRequest = new JsonRequest(Request.Method.GET, requestUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The Body field is an encoded string that ResponseDecoder turns back
                            // into JSON text before parsing.
                            if (!ResponseChecker.hasError(response)) {

                                String bodyString = ResponseDecoder.decode(response.optString("Body"));
                                try {
                                    JSONObject tempObject = new JSONObject(bodyString);

                                    // getInt throws if userMxb is missing or not numeric. The
                                    // catch then leaves the displayed balance unchanged and sends
                                    // no message.
                                    mxbCount = tempObject.getInt("userMxb");
                                    messageHandler.sendEmptyMessage(SHOW_TABBAR);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                // Failures are dropped without a message, and the coin label keeps its last value.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            RequestQueueManager.getInstance().addRequest(jsonArrayRequest);
        } else {
            MethodUtil.getInstance().showToast(mainActivity, mainActivity.getString(R.string.network_error),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * 获取用户信息
     */
    public void loadUserInfo() {
        // Logged-out users see a zero diamond balance, and no request is sent.
        if (!MethodUtil.getInstance().isUserLogin(mainActivity)) { // 未登录
            diamondText.setText("0");
            diamondUnitText.setVisibility(View.VISIBLE);
        } else {
            String requestUrl = URLS.GET_USER_INFO_NEW;
            JsonRequest jsonArrayRequest = new JsonRequest(Request.Method.GET, requestUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!ResponseChecker.hasError(response)) {
                                String bodyString = ResponseDecoder.decode(response.optString("Body"));
                                Log.d("GET_USER_INFO_NEW", bodyString);
                                try {
                                    JSONObject tempObject = new JSONObject(bodyString);

                                    // optInt yields 0 for a missing or non-numeric value, so a
                                    // missing balance shows as "0" below.
                                    mxzCount = tempObject.optInt("userMXZ"); // 当前钻石余额
                                    // The stored user is reloaded from the database, updated with
                                    // the fields from this response and then saved back.
                                    User user = MXRDBManager.getInstance(mainActivity).getUserIfExist();
                                    int userAuthority = tempObject.optInt("userAuthority"); // 用户权限表数据

                                    String userPressIds = tempObject.optString("userPressIds"); // 用户出版社数据
                                    String age = tempObject.optString("age"); // 年龄

                                    // auditStatus 更新头像信息
                                    if (tempObject.has("auditStatus")) {
                                        // auditStatus 0 takes the icon under audit, and 1 takes
                                        // the approved userIcon or an empty path. Other values
                                        // leave the stored path unchanged. A response without
                                        // auditStatus clears the path, which loadAvatar then shows
                                        // as the default head.
                                        int auditStatus = tempObject.getInt("auditStatus");
                                        if (auditStatus == 0) {
                                            String userIconUrl = tempObject.getString("auditUserIcon");
                                            user.setImagePath(userIconUrl);
                                        } else if (auditStatus == 1) {
                                            String userIconUrl = tempObject.has("userIcon") ? tempObject.getString("userIcon") : "";
                                            user.setImagePath(userIconUrl);
                                        }
                                    } else{
                                        user.setImagePath("");
                                    }

                                    // Numeric ages above 15 are stored as "15+": "17" becomes
                                    // "15+" while "9" is kept. A non-numeric age is not written to
                                    // the user.
                                    if (StringKit.isNumeric(age)) {
                                        int ageInt = Integer.parseInt(age);
                                        age = ageInt > 15 ? "15+" : age;
                                        user.setAge(age);
                                    }

                                    user.setUserAuthority(userAuthority);
                                    user.setUserPressIds(userPressIds);
                                    // Saved before loadAvatar below, which reads the image path
                                    // back from MXRDBManager. Swapping the two would show the old
                                    // avatar.
                                    MXRDBManager.getInstance(mainActivity).saveUser(user);

                                    // A zero and a negative balance both display as "0". The unit
                                    // label is shown in both cases.
                                    if ( mxzCount > 0) {
                                        diamondText.setText(String.valueOf(mxzCount + "") );
                                        diamondUnitText.setVisibility(View.VISIBLE);
                                    } else {
                                        diamondText.setText("0");
                                        diamondUnitText.setVisibility(View.VISIBLE);
                                    }
                                    loadAvatar();
                                } catch (JSONException e) {
                                    // A malformed body, or a getInt or getString on a missing or
                                    // mistyped key, lands here. The save, the diamond text and the
                                    // avatar repaint are then all skipped.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Only the error message is logged. The diamond text keeps its previous value.
                    MXRDebug.print(volleyError.getMessage());
                }
            });
            RequestQueueManager.getInstance().addRequest(jsonArrayRequest);
        }
    }

    /**
     * 获取连续签到信息
     */
    public void loadSignStatus() {

        // Each id is turned into text, passed through ResponseDecoder.encode and then Base64. The
        // userId part is also URI-encoded. A null deviceId is sent as the encoded form of the text
        // "null".
        String params = "?userId=" + android.net.Uri.encode(org.kobjects.base64.Base64.encode(ResponseDecoder.encode(userId + "", true)))
                + "&deviceId=" + org.kobjects.base64.Base64.encode(ResponseDecoder.encode(deviceId + "", true));
        String requesUrl = URLS.GET_SING_DAYS + params;
        JsonRequest jsonArrayRequest = new JsonRequest(Request.Method.GET, requesUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An error response, a network failure and a parse error all re-enable the
                        // sign button so the user can retry.
                        if (ResponseChecker.hasError(response)) {
                            // 错误处理
                            updateSignButton(true);
                            return;
                        }
                        String bodyString = ResponseDecoder.decode(response.optString("Body"));
                        try {
                            JSONObject  tempObject = new JSONObject(bodyString);
                            // signState true means today's check-in is done, which locks the
                            // button and sets signedToday.
                            boolean believeNews = tempObject.optBoolean("signState");
                            String continueDays = tempObject.optString("signDays");
                            String coinNum = tempObject.optString("CoinNum");
                            // signCoinNum is replaced only by a numeric CoinNum. Otherwise the
                            // previous reward stays for the next POST and dialog.
                            if (StringKit.isNumeric(coinNum)) {
                                signCoinNum = Integer.parseInt(coinNum);
                            }
                            if (believeNews) {
                                updateSignButton(false);
                                signedToday = true;
                            } else {
                                signedToday = false;
                                updateSignButton(true);
                            }

                            signDaysText.setText(continueDays);

                        } catch (JSONException e) {
                            updateSignButton(true);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                updateSignButton(true);
                MXRDebug.print("error");
            }
        });
        RequestQueueManager.getInstance().addRequest(jsonArrayRequest);
    }

    /**
     * Both branches call hideSignLoading first, which makes the text clickable; the signed branch
     * then turns clicks off again. In the pending branch without a network, the text stays
     * clickable but keeps its earlier label and color. Any exception thrown inside is caught and
     * ignored.
     */
    private void updateSignButton(boolean isEnable) {
        try {
            // A null result from checkNetwork means offline. The flag is stored for
            // showSignLoading and later calls.
            if (ConnectServerFacade.getInstance().checkNetwork(mainActivity) == null) {
                noNetwork = true;
            } else {
                noNetwork = false;
            }
            if (isEnable) { // 待签
                hideSignLoading();
                if (!noNetwork) {
                    signNowText.setClickable(true);
                    signNowText.setTextColor(getResources().getColor(R.color.new_green_00c5cf));
                    signNowText.setText(R.string.text_sign);
                }
            } else { // 已签
                hideSignLoading();
                signNowText.setClickable(false);
                signNowText.setTextColor(getResources().getColor(R.color.gray_color_999999));
                signNowText.setText(R.string.text_have_sign);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 重新加载用户
     */
    public void reloadUserData() {
        // Refreshes only the two balances. onStart and the result codes 2, 3, 4 and 50 use it.
        loadMxbCount();
        loadUserInfo();
    }

    /**
     * 重载所有内容
     */
    private void reloadAll() {

        // Starts the sign-state request through SignStateManager, then the server requests and the
        // local reads. The requests are asynchronous, so loadAvatar here shows the stored path at
        // once, and loadUserInfo's response repaints it later. Uses userId and deviceId as they
        // already are, so callers must set them first.
        initNoticeListener();

        loadUserInfo();
        loadMxbCount();

        showUserName();
        loadCoinInfo();
        loadAvatar();
        loadSignStatus();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // The ids are reloaded from the database before reloadAll, so every request below sends
        // the current account.
        loadLoginIds();
        reloadAll();
    }

    /**
     * 加载newNotice数据
     */
    public void initNoticeListener () {
        // Makes this fragment SignStateManager's listener. signStateLoaded is cleared before the
        // request so that onSignStateChanged marks the fresh result as loaded.
        SignStateManager.getInstance().setListener(this);
        SignStateManager.getInstance().signStateLoaded = false;
        SignStateManager.getInstance().requestSignState();
    }

    /**
     * 加载登录Id
     */
    private void loadLoginIds() {
        // A userId of 0 is what updateUnreadBadge treats as logged out. The device id is looked up
        // per user id, so it follows the account.
        MXRDBManager userManager = MXRDBManager.getInstance(mainActivity);
        userId = userManager.getLoginUserID();
        deviceId = DBUserManager.getInstance().getDeviceId(mainActivity, String.valueOf(userId));
    }

    /**
     * 获取成长币信息
     */
    public void loadCoinInfo() {
        // When offline, no request is made and no message is shown.
        if (ConnectServerFacade.getInstance().checkNetwork(mainActivity) != null) {
            final String requestUrl = URLS.MYCOIN_READ;
            JsonRequest jsonArrayRequest = new JsonRequest(Request.Method.GET, requestUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!ResponseChecker.hasError(response)) {
                                String bodyString = ResponseDecoder.decode(response.optString("Body"));
                                try {
                                    JSONObject tempObject = new JSONObject(bodyString);

                                    // A missing or non-integer coinNum or ratio throws. coinCount,
                                    // coinRatio and the rank icon then stay as they were.
                                    coinCount = tempObject.getInt("coinNum");
                                    coinRatio = tempObject.getInt("ratio");
                                    updateRankLevel(coinCount);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            RequestQueueManager.getInstance().addRequest(jsonArrayRequest);
        }
    }

    /**
     * The level comes out as coinCount / 500 with integer division, capped at 5. For example, 1800
     * coins give 3, 2499 give 4, and 3200 give 6, which is capped to 5. A negative count gives a
     * level that no case in showRankIcon matches, so the icon and title stay unchanged.
     */
    private void updateRankLevel(int coinCount) {
        int level = 0;
        if (coinCount < 2500) {
            level = coinCount % 500;
        }
        level = coinCount / 500;
        if (level >= 6){
            level = 5;
        }
        rankLevel = level;
        showRankIcon(rankLevel);
    }

    /**
     * Maps levels 0 to 5 to a title string and an icon, and RankDialog later shows the title.
     * Values outside 0 to 5 change nothing.
     */
    private void showRankIcon(int rankLevel) {
        switch (rankLevel){
            case 0:
                rankTitle = mainActivity.getString(R.string.mxr_commoner);
                rankImage.setImageResource(R.drawable.icon_rank_1);
                break;
            case 1:
                rankTitle = mainActivity.getString(R.string.mxr_child);
                rankImage.setImageResource(R.drawable.icon_rank_2);
                break;
            case 2:
                rankTitle = mainActivity.getString(R.string.mxr_scholar);
                rankImage.setImageResource(R.drawable.icon_rank_3);
                break;
            case 3:
                rankTitle = mainActivity.getString(R.string.mxr_candidate);
                rankImage.setImageResource(R.drawable.icon_rank_4);
                break;
            case 4:
                rankTitle = mainActivity.getString(R.string.mxr_jinshi);
                rankImage.setImageResource(R.drawable.icon_rank_5);
                break;
            case 5:
                rankTitle = mainActivity.getString(R.string.mxr_master);
                rankImage.setImageResource(R.drawable.icon_rank_5);
                break;
        }
    }

    /**
     * Must run before any method that touches the views, and onCreateView calls it right after
     * inflating. It also seeds userId, userGrade and cachedDeviceId from the databases.
     */
    public void initView(View view) {


        topRelativeLayout = (RelativeLayout) view.findViewById(R.id.top_relative);
        topLinearLayout = (LinearLayout) view.findViewById(R.id.top_linear);
        signImageLayout = (LinearLayout) view.findViewById(R.id.sign_image_lin);
        signLayout = (LinearLayout) view.findViewById(R.id.sign_lin);
        mxrMeLayout = (LinearLayout) view.findViewById(R.id.mxr_me_lin);
        inviteFriendText = (TextView) view.findViewById(R.id.invite_friend_text);
        knowledgeTreeButton = (FrameLayout) view.findViewById(R.id.my_knowledge_tree);

        signLoading = (ProgressBar) view.findViewById(R.id.loading_progress);
        avatarImage = (ImageView) view.findViewById(R.id.iv_avatar);
        myCommentButton = (FrameLayout) view.findViewById(R.id.fl_my_comment);
        couponButton = (FrameLayout) view.findViewById(R.id.fl_coupon);
        myTaskButton = (FrameLayout) view.findViewById(R.id.fl_my_task);
        specialZoneRecordButton = (FrameLayout) view.findViewById(R.id.fl_special_zone_record);
        myRankButton = (FrameLayout) view.findViewById(R.id.fl_my_rank);
        settingButton = (FrameLayout) view.findViewById(R.id.fl_setting);
        myDynamicButton = (FrameLayout) view.findViewById(R.id.fl_my_dynamic);
        inviteFriendsButton = (FrameLayout) view.findViewById(R.id.fl_invite_friends);
        userNameText = (TextView) view.findViewById(R.id.tv_user_name);
        myDreamDiamondLayout = (RelativeLayout) view.findViewById(R.id.fl_my_dream_diamond);
        rechargeButton = (Button)view.findViewById(R.id.button_recharge);
        myDreamMoneyLayout = (RelativeLayout) view.findViewById(R.id.fl_my_dream_money);
        msgRemindButton = (FrameLayout) view.findViewById(R.id.fl_msg_remind);
        myBookButton = (FrameLayout) view.findViewById(R.id.fl_my_book);
        coinText = (TextView)view.findViewById(R.id.tv_user_coin);
        coinUnitText = (TextView)view.findViewById(R.id.tv_user_coin_unit);
        diamondText = (TextView) view.findViewById(R.id.tv_user_diamond);
        diamondUnitText = (TextView)view.findViewById(R.id.tv_user_diamond_unit);
        signDaysText = (TextView)view.findViewById(R.id.tv_continue_days);
        signNowText = (TextView)view.findViewById(R.id.tv_continue_sign_now);
        rankLoginLayout = (RelativeLayout) view.findViewById(R.id.ll_rank_login);
        rankImage = (ImageView) view.findViewById(R.id.iv_my_rank);

        // This tile is looked up and wired in one step, without a field.
        view.findViewById(R.id.fl_notification).setOnClickListener(this);

        settingButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);

        myCommentButton.setOnClickListener(this);

        myTaskButton.setOnClickListener(this);
        specialZoneRecordButton.setOnClickListener(this);
        myRankButton.setOnClickListener(this);
        myDreamDiamondLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        diamondUnitText.setOnClickListener(this);
        myDreamMoneyLayout.setOnClickListener(this);
        msgRemindButton.setOnClickListener(this);
        couponButton.setOnClickListener(this);
        myBookButton.setOnClickListener(this);
        myDynamicButton.setOnClickListener(this);
        inviteFriendsButton.setOnClickListener(this);
        rankLoginLayout.setOnClickListener(this);
        knowledgeTreeButton.setOnClickListener(this);
        rankImage.setOnClickListener(this);

        newsIcon = (ImageView) view.findViewById(R.id.iv_icon_news);
        newsIconLayout = (FrameLayout) view.findViewById(R.id.fl_icon_news);
        newsCountText = (TextView) view.findViewById(R.id.tv_icon_news);
        smallIcon = (ImageView) view.findViewById(R.id.fl_icon_small);

        userNameText.setOnClickListener(this);
        signNowText.setOnClickListener(this);

        MXRDBManager userManager = MXRDBManager.getInstance(mainActivity);
        userId = userManager.getLoginUserID();
        userGrade = userManager.getLoginAccountType();
        cachedDeviceId = DBUserManager.getInstance().getDeviceId(mainActivity, String.valueOf(userId));

        // The sign text stays unclickable until a sign-state result reaches updateSignButton or
        // onSignStateChanged.
        signNowText.setClickable(false);
    }

    /**
     * Shows the progress bar and locks the text while a check-in is in progress. When online, it
     * already shows the "signed" label in grey. hideSignLoading, called through updateSignButton,
     * removes the lock.
     */
    private void showSignLoading() {
        if (!noNetwork) {
            signNowText.setTextColor(getResources().getColor(R.color.gray_color_999999));
            signNowText.setText(R.string.text_have_sign);
        }
        signLoading.setVisibility(View.VISIBLE);
        signNowText.setClickable(false);
    }

    private void hideSignLoading() {
        signLoading.setVisibility(View.GONE);
        signNowText.setClickable(true);
    }

    private void signIn() {

        // When offline, a toast is shown and the button is re-enabled, which lifts the lock set by
        // showSignLoading.
        if (ConnectServerFacade.getInstance().checkNetwork(mainActivity) == null) {
            MethodUtil.getInstance().showToast(mainActivity, mainActivity.getString(R.string.network_error), Toast.LENGTH_SHORT);
            updateSignButton(true);
        } else {
            final String requestUrl = URLS.SIGN;
            JsonRequest jsonArrayRequest = new JsonRequest(Request.Method.POST, requestUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (ResponseChecker.hasError(response)) {
                                updateSignButton(true);
                                Toast.makeText(mainActivity,
                                        R.string.str_signed_failed, Toast.LENGTH_SHORT).show();
                            } else {
                                String bodyString = ResponseDecoder.decode(response.optString("Body"));
                                if (!TextUtils.isEmpty(bodyString)) {
                                    // The decoded body is a JSON string literal, so the quotes are
                                    // part of the text compared here. "True" shows the reward
                                    // dialog and reloads the balance and sign state. "False" shows
                                    // a toast and reloads the sign state, which resets the button.
                                    // An empty body does nothing.
                                    if ("\"True\"".equals(bodyString)) {
                                        // 签到成功
                                        showSignInDialog();
                                        loadMxbCount();
                                        loadSignStatus();
                                    } else if ("\"False\"".equals(bodyString)) {
                                        // 签到失败
                                        Toast.makeText(mainActivity,
                                                R.string.str_signed_failed, Toast.LENGTH_SHORT).show();
                                        loadSignStatus();
                                    } else {
                                        // Any other body text only shows the network-error toast.
                                        MethodUtil.getInstance().showToast(mainActivity, mainActivity.getString(R.string.network_error), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    updateSignButton(true);
                    Toast.makeText(mainActivity,
                            R.string.str_signed_failed, Toast.LENGTH_SHORT).show();

                    MXRDebug.print("error");
                }
            }) {
                // The body is built from the fields when the request body is requested, not at tap
                // time, so it sends the userId, deviceId and signCoinNum current at that moment.
                // wayNo is always 10.
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("userId", userId);
                    paramsMap.put("deviceId", deviceId);
                    paramsMap.put("wayNo", 10);
                    paramsMap.put("coinNum", signCoinNum);
                    return encodeParams(paramsMap);
                }
            };

            RequestQueueManager.getInstance().addRequest(jsonArrayRequest);
        }
    }

    /**
     * 显示签到小弹窗
     */
    private void showSignInDialog() {
        // The dialog fragment is added through the activity's fragment manager without a
        // container. commitAllowingStateLoss lets the add go through even after the activity state
        // was saved.
        SignInDialog dialog = SignInDialog.newInstance();
        dialog.setSignCount(signCoinNum);
        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();

        transaction.add(dialog, "AdSignDialog");
        transaction.commitAllowingStateLoss();
        transaction.show(dialog);
    }


    /**
     * Started through the host activity, so the request-code-1 result goes to the activity's
     * onActivityResult, not this fragment's. The login screen gets a "type" extra of 1 and slides
     * in with anim_login_up.
     */
    private void gotoLogin() {
        Intent intent = new Intent(mainActivity, LoginActivity.class);
        intent.putExtra("type", 1);
        mainActivity.startActivityForResult(intent, 1);
        mainActivity.overridePendingTransition(R.anim.anim_login_up, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled. Code 1 repaints name and avatar; codes 2 and 3
        // reload balances and sign state. Code 4 does the same plus an optional repaint, code 7
        // refreshes the unread count, and code 50 reloads the balances.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    showUserName();
                    loadAvatar();
                    break;
                case 2:
                case 3:
                    reloadUserData();
                    loadSignStatus();
                    break;
                case 4:
                    // A BackLogin extra of 1 also repaints the name and avatar. A missing extra
                    // defaults to 0.
                    int backLoginFlag = data.getIntExtra("BackLogin", 0);
                    if (backLoginFlag == 1) {
                        showUserName();
                        loadAvatar();
                    }
                    reloadUserData();
                    loadSignStatus();
                    break;
                case 7:
                    // The unread count is refreshed by the host activity, not by updateUnreadBadge
                    // here.
                    mainActivity.refreshUnreadCount();
                    break;
                case 50:

                    reloadUserData();

                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainManageActivity, or the cast throws. The novice receiver is
        // registered here, before super.onAttach runs.
        mainActivity = (MainManageActivity) activity;
        registerNoviceReceiver();
        super.onAttach(activity);
    }

    public void unregisterNoviceReceiver() {
        // Exceptions while unregistering, such as for a receiver that is not registered, are
        // printed and swallowed.
        try {
            if (null != noviceReceiver) {
                getActivity().unregisterReceiver(noviceReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerNoviceReceiver() {
        noviceReceiver = new NoviceRootReceiver();
        IntentFilter noviceFilter = new IntentFilter();
        noviceFilter.addAction("novice_root");
        getActivity().registerReceiver(noviceReceiver, noviceFilter);
    }

    /**
     * Time of the last accepted tap in milliseconds. Taps that are ignored do not update it.
     */
    private long lastClickTime = 0; //记录上一次点击的时间

    @Override
    public void onClick(View v) {
        // Taps within 800 ms of the last accepted tap are dropped, and the absolute value also
        // covers a clock set backwards. With taps at 0, 500 and 900 ms, the 500 ms tap is ignored
        // and the 900 ms tap is accepted, because the ignored tap did not move lastClickTime.
        if (Math.abs(System.currentTimeMillis()-lastClickTime) < 800) { //小于800ms则认为是误操作
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (v != null) {
            switch (v.getId()) {
                case R.id.my_knowledge_tree:
                    Intent i = new Intent(mainActivity, DreamTreeActivity.class);
                    startActivity(i);
                    break;
                case R.id.iv_my_rank:
                    DataStatistics.getInstance(mainActivity).addUmengAction("clickMyRankIcon");
                    showRankDialog();
                    break;
                case R.id.fl_duration_reminder:
                    Intent i1 = new Intent(mainActivity, SetReminderActivity.class);
                    startActivity(i1);
                    break;
                case R.id.iv_avatar:
                case R.id.tv_user_name:
                    // Logged-in users open their profile. Others are sent to login.
                    if (MethodUtil.getInstance().isUserLogin(mainActivity)) {
                        DataStatistics.getInstance(mainActivity).addUmengAction("clickAvatar");
                        Intent resultIntent = new Intent(mainActivity, PersonalInfoActivity.class);
                        // The profile screen is started from this fragment with code 1, so its
                        // result reaches case 1 in onActivityResult.
                        resultIntent.putExtra("currentLevel", rankLevel);
                        startActivityForResult(resultIntent, 1);
                    } else {
                        gotoLogin();
                    }
                    break;
                case R.id.tv_continue_sign_now:
                    if (MethodUtil.getInstance().isUserLogin(mainActivity)) {
                        DataStatistics.getInstance(mainActivity).addUmengAction("clickSignIn");
                        // The button is locked before any network work, so later taps cannot start
                        // a second check-in while this one runs.
                        showSignLoading();
                        // The device id is read again from the database, since it may have been
                        // stored after the last load. If it is empty, one is requested from the
                        // server, stored under this user, and only then is signIn called.
                        deviceId = DBUserManager.getInstance().getDeviceId(mainActivity, String.valueOf(userId));
                        if (TextUtils.isEmpty(deviceId)) {
                            ConnectServerFacade.getInstance().getDeviceID(new BaseServer.IServerGetDeviceListener() {
                                @Override
                                public void onGetFailed(String error) {
                                    // The failure callback shows its toast through
                                    // AppContext.runOnUiThread.
                                    AppContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mainActivity,
                                                    R.string.str_signed_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onGetCompleted(String responseString) {
                                    deviceId = responseString;
                                    DBUserManager.getInstance().setDeviceId(mainActivity,
                                            String.valueOf(userId), deviceId);
                                    signIn();
                                }
                            }, "2", MethodUtil.getInstance().getDeviceMsg());
                        } else {
                            signIn();
                        }
                    } else {
                        gotoLogin();
                    }
                    break;
                case R.id.tv_user_diamond_unit:
                case R.id.button_recharge:
                    DataStatistics.getInstance(mainActivity).addUmengAction("clickRecharge");
                    Intent intent = new Intent(mainActivity,RechargeActivity.class);
                    intent.putExtra("TYPE", 1);
                    // The "MXB" extra carries the diamond balance mxzCount. The result returns as
                    // code 4.
                    intent.putExtra("MXB", mxzCount);
                    startActivityForResult(intent, 4);
                    break;
                case R.id.fl_my_dream_money:
                    DataStatistics.getInstance(mainActivity).addUmengAction("clickMyDreamMoney");
                    Intent intent2 = new Intent(mainActivity, BooksActivity.class);
                    intent2.putExtra("tagId", 31);
                    intent2.putExtra("tagName", getString(R.string.my_mxb_balance));
                    intent2.putExtra("moneyPage", true);
                    intent2.putExtra("download_source_type", 6);
                    // The money page returns code 50, which reloads both balances.
                    startActivityForResult(intent2, 50);
                    break;
                case R.id.ll_rank_login:
                    DataStatistics.getInstance(mainActivity).addUmengAction("clickRankLogin");
                    if (MethodUtil.getInstance().isUserLogin(mainActivity)){
                        // rankTitle stays empty until a coin response has set a level, so taps
                        // before that do nothing.
                        if (!TextUtils.isEmpty(rankTitle)){
                            RankDialog.newInstance(mainActivity,mainActivity.getString(R.string.my_rank),userId,rankTitle).show(mainActivity.getSupportFragmentManager(),"rank");
                        }
                    }else {
                        // Logged-out users get a confirm dialog that cannot be cancelled.
                        // Confirming goes to login, and both buttons dismiss it.
                        final MaterialDialog dialog = MaterialDialogUtil.getDialogCtrlView(mainActivity);
                        dialog.setCancelable(false);
                        dialog.setContent(R.string.go_login);
                        dialog.setActionButton(DialogAction.POSITIVE, getResources().getText(R.string.confirm_message));
                        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoLogin();
                                dialog.dismiss();
                            }
                        });

                        dialog.setActionButton(DialogAction.NEGATIVE, getResources().getText(R.string.cancel_message));
                        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    break;
                case R.id.fl_notification:
                    if (MethodUtil.getInstance().isUserLogin(mainActivity)) {
                        Intent intent1 = new Intent(mainActivity, SystemNotificationActivity.class);
                        intent1.putExtra("jsonObject", notificationJson);
                        startActivityForResult(intent1, 7);
                    } else {
                        gotoLogin();
                    }
                    break;
                case R.id.fl_invite_friends:
                    Intent i2 = new Intent(mainActivity, X5WebPopularityActivity.class);
                    startActivity(i2);
                    break;
                case R.id.fl_my_task:
                    DataStatistics.getInstance(mainActivity).addUmengAction("clickMyTask");
                    // The task screen shares code 4 with recharge, so its result also reloads
                    // balances and sign state.
                    startActivityForResult(new Intent(mainActivity, DreamMoneyActivity.class), 4);
                    break;
                case R.id.fl_special_zone_record:
                    if (MethodUtil.getInstance().isUserLogin(mainActivity)) {
                        startActivity(new Intent(mainActivity, SpecialZonePurchaseRecordActivity.class));
                    } else {
                        gotoLogin();
                    }
                    break;
                case R.id.fl_my_book:
                    DataStatistics.getInstance(mainActivity).addUmengAction("clickMyBook");
                    Intent intent3 = new Intent(getActivity(), EditBooksActivity.class);
                    intent3.putExtra("title_type", EditBooksActivity.TITLE_TYPE_MAKE);
                    IntentUtils.getInstance().putBitmapToIntent(intent3, mainActivity.findViewById(android.R.id.content));
                    startActivity(intent3);
                    break;
                case R.id.fl_coupon:
                    DataStatistics.getInstance(mainActivity).addUmengAction("clickCoupon");
                    Intent intent4 = new Intent(mainActivity, ExchangeCouponsActivity.class);
                    intent4.putExtra("type", 0);
                    startActivityForResult(intent4, 2);
                    break;
                case R.id.fl_my_rank:
                    DataStatistics.getInstance(mainActivity).addUmengAction("clickMyRank");
                    showRankDialog();
                    break;
                case R.id.fl_my_comment:
                    DataStatistics.getInstance(mainActivity).addUmengAction("clickMyComment");
                    startActivity(new Intent(mainActivity, CommentActivity.class));
                    break;
                case R.id.fl_my_dynamic:
                    startActivity(new Intent(mainActivity, MyDynamicActivity.class));
                    break;
                case R.id.fl_msg_remind:
                    DataStatistics.getInstance(mainActivity).addUmengAction("clickMessageCenter");
                    Intent typeIntent = new Intent();
                    typeIntent.setClass(mainActivity, MessagePushActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mMessageType", "private-message");
                    typeIntent.putExtras(bundle);
                    // Started through the activity, so code 7 reaches the activity's
                    // onActivityResult. The notification screen above uses the same code through
                    // this fragment.
                    mainActivity.startActivityForResult(typeIntent, 7);
                    break;
                case R.id.fl_setting:
                    DataStatistics.getInstance(mainActivity).addUmengAction("clickSetting");
                    // Started through the activity with code 2, so this fragment's case 2 sees it
                    // only if the activity passes the result on.
                    mainActivity.startActivityForResult(new Intent(mainActivity, SettingActivity.class), 2);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // With no container, there is no view and initView does not run, so the view fields stay
        // null.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_bookmine, container, false);
        // Clicks on the root view also go through onClick, so they count toward the 800 ms
        // debounce.
        rootView.setOnClickListener(this);

        initView(rootView);

        // Needs userId, which initView has just loaded.
        updateUnreadBadge();


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both buses registered in onViewCreated, ending delivery to the @Subscribe
        // methods.
        EventBus.getInstance().unregister(this);
        EventBus2.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onAttach. avatarBitmap is recycled and cleared only when
        // it is set and not yet recycled.
        unregisterNoviceReceiver();
        if (null != avatarBitmap && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the tab becomes visible again, the header is reloaded, and the sign text stays
        // locked until the new sign state arrives.
        if (!hidden) {
            if (mainActivity != null) {
                // The tab bar is hidden only on API 21 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mainActivity.setTabBarVisible(false);
                }
            }
            if (ConnectServerFacade.getInstance().checkNetwork(mainActivity) == null) {
                noNetwork = true;
            } else {
                noNetwork = false;
            }
            signNowText.setClickable(false);
            refreshData();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before reloading, so one request for a refresh triggers one reload.
        final boolean refreshData = ARUtil.getInstance().needRefreshUserData(mainActivity);
        if (refreshData) {
            ARUtil.getInstance().setNeedRefreshUserData(mainActivity, false);
            reloadUserData();
            loadSignStatus();
        }
    }

    /**
     * Recycled and cleared in onDestroyView when set.
     */
    private Bitmap avatarBitmap;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers on both buses so that refreshSignBtn and refreshUserLogin receive events until
        // onDestroy.
        EventBus.getInstance().register(this);
        EventBus2.getInstance().register(this);

        // 测试网络异常的情况
        if (ConnectServerFacade.getInstance().checkNetwork(mainActivity) == null) {
            // Both branches lock the sign text. Only noNetwork differs between them.
            noNetwork = true;
            signNowText.setClickable(false);
        } else {
            noNetwork = false;
            signNowText.setClickable(false);
        }
        // The ids are loaded before the login check and the tile visibility; refreshData loads
        // them again.
        loadLoginIds();
        // The dynamic tile shows only for logged-in users. The knowledge-tree tile is hidden in
        // both cases.
        if ( !MethodUtil.getInstance().isUserLogin(mainActivity)) {
            myDynamicButton.setVisibility(View.GONE);
            knowledgeTreeButton.setVisibility(View.GONE);
        } else{
            myDynamicButton.setVisibility(View.VISIBLE);
            knowledgeTreeButton.setVisibility(View.GONE);
        }

        refreshData();

        if (mainActivity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mainActivity.setTabBarVisible(false);
            }
        }
        // Same steps as initNoticeListener, which refreshData has just run. Another sign-state
        // request is sent.
        SignStateManager.getInstance().setListener(this);
        SignStateManager.getInstance().signStateLoaded = false;
        SignStateManager.getInstance().requestSignState();
    }

    @Subscribe
    public void refreshSignBtn(MyOttoEvent myOttoEvent) {
        // Success reloads everything. On failure, the sign text is greyed and locked only while
        // today's check-in is not done, so a "signed" state stays as it is.
        if (myOttoEvent.isSuccess()) {
            noNetwork = false;
            refreshData();
        } else if (!myOttoEvent.isSuccess() && signedToday == false) {
            noNetwork = true;
            signNowText.setText(R.string.text_sign);
            signNowText.setTextColor(getResources().getColor(R.color.gray_color_999999));
            signNowText.setClickable(false);
        }
    }

    @Subscribe
    public void refreshUserLogin(BusLogin busLogin) {

        // A login event always shows the dynamic tile. The ids come from the event, and reloadAll
        // is used instead of refreshData, so they are not overwritten from the database.
        myDynamicButton.setVisibility(View.VISIBLE);
        userId = busLogin.getUserId();
        deviceId = busLogin.getDeviceId();
        reloadAll();
    }
}
