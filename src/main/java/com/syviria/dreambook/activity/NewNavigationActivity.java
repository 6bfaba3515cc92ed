/*
 * Shows a three-page image carousel with indicator dots that advances every 2000 ms, and offers
 * browse-only entry, account registration, password login and QQ, WeChat or Weibo login. One
 * MxrSafeHandler queue drives both the carousel ticks and the final login steps, so every message
 * it handles also cancels a pending carousel tick. The third-party callbacks share the fields
 * user, userId, lastUserId, deviceId, loginType and iconPath across several asynchronous network
 * replies. onUserLoaded must set user before bindDevice, message 13, goToMainPage or
 * onGetCompleted run, because all of them dereference it. Password login and registration run in
 * other activities and return through onActivityResult.
 */
package com.syviria.dreambook.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.adapter.NewNavigationAdapter;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.image.PurchaseManager;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BusLogin;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.DBUserCoinManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.server.BaseServer;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;
import com.syviria.oldapp.dreambook.view.dialog.ToastDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three-page intro carousel plus login entry points. Third-party login runs: platform auth,
 * onComplete, checkUserExists, then either AvatarNickNameActivity or loginThirdParty,
 * handleLoginResponse, onUserLoaded, device id, bindDevice (then sendFirstLogin for a new
 * account), message 13, and finally goToMainPage, optionally after an avatar upload.
 */
public class NewNavigationActivity extends AppCompatActivity implements View.OnClickListener, PlatformActionListener, MxrSafeHandler.HandlerUser, BaseServer.IServerGetDeviceListener, ImageUpload.ImageUploadListener {

    private ImageView wechatButton;
    private ImageView qqButton;
    private ImageView weiboButton;
    private ViewPager viewPager;
    private ImageView loginImage;
    private ImageView registImage;
    private TextView justSeeView;
    private ImageView firstIndicator, secondIndicator, thirdIndicator;
    private final int requestCodeFirst = 101;
    private final int requestCodeSecond = 102;
    /**
     * Used both as the request code for AvatarNickNameActivity and as the result code that
     * activity must return; onActivityResult requires both to equal 14 before it resumes the
     * login.
     */
    public final int requestCodeAvatarNick = 14;
    private Dialog loginDialog;
    /**
     * Assigned in onCreate, so it refers to the most recently created instance of this activity.
     */
    public static NewNavigationActivity instance;
    /**
     * Filled only from the AvatarNickNameActivity result. When it is non-empty at message 13, the
     * avatar is uploaded before goToMainPage runs.
     */
    String iconPath;
    /**
     * Holds the logging-in dialog built by showToastDialog. dismissLoadingDialog closes it when
     * the login ends in failure, cancel or error.
     */
    private Dialog loadingDialog; // 加载对话窗口
    /**
     * Shared by the carousel timer (what 1, 2, 4) and the login steps (33 and 13).
     */
    private MxrSafeHandler handler;
    /**
     * Starts as the stored login id. onUserLoaded replaces it with the id of the account that just
     * logged in, and later requests use that value.
     */
    private int userId = 0;
    /**
     * Page images for the carousel; its size is the wrap point for auto-advance.
     */
    private List<Integer> avatarResIds = new ArrayList<>();
    private int currentPage = 0;
    /**
     * bindPrefs stores each user's phone-binding flag; firstOpenPrefs stores the first-open flag,
     * which is -1 when unset and 1 once saved.
     */
    private SharedPreferences bindPrefs, firstOpenPrefs;
    private User user;
    private ImageUpload imageUploader;
    /**
     * loginPending is set when platform auth starts; loginFinished is set only by onComplete.
     * onResume reads both.
     */
    private boolean loginPending = false; // 是否正在登录
    private boolean loginFinished = false; // 是否已经登录完成
    private int loginType = 0; // 登录类型：1QQ、2微博、5微信
    /**
     * Storage key of the last avatar upload, in the form "userIcon/<userId>_<millis>".
     */
    private String iconKey;
    /**
     * Suffix of the phone-binding preference key, so user 42 is stored under "42phone".
     */
    private final String phoneKey = "phone";
    private String deviceId = "0";
    /**
     * Posted once a device id is known; handling it syncs purchases for the current deviceId and
     * userId fields.
     */
    private final int msgSetAlias = 33;
    private MaterialProgressBar loadingBar;
    private boolean bindStarted = false;
    /**
     * Posted by bindDevice on success. Handling it persists the logged-in user and then either
     * uploads the avatar or opens the next screen.
     */
    private final int msgLoginDone = 13;
    /**
     * Same value as the carousel drag message. handleMessage has no case for 2, so sending it only
     * cancels a pending auto-advance.
     */
    private final int msgLoginFailed = 2;
    /**
     * Id of the account stored before this login, as a string. goToMainPage removes it from the
     * push tag set.
     */
    private String lastUserId = "0";

    private List<ImageView> indicatorViews = new ArrayList<>();
    /**
     * Ignores the outcome of the asynchronous alias and tag update, so goToMainPage continues
     * without waiting for it.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int statusCode, String alias, Set<String> tags) {}
    };


    /**
     * Shows the logging-in message in a ToastDialog and keeps it in loadingDialog so later
     * failures can close it. A tap on the card background or outside the dialog also closes it.
     */
    private void showToastDialog(Context context, String message) {

        LayoutInflater inflaterCard = LayoutInflater.from(context);
        View card = inflaterCard.inflate(R.layout.dialog_toast_layout, null);
        TextView ptv = (TextView) card.findViewById(R.id.txt_toastcontent);
        RelativeLayout cardbgLayout = (RelativeLayout) card.findViewById(R.id.dialog_background);
        ptv.setText(message);
        loadingDialog = new ToastDialog(context);
        loadingDialog.setContentView(card);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
        cardbgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }
    /**
     * Used for QQ. It differs from loginWithPlatformSso only in the argument to SSOSetting.
     */
    private void loginWithPlatform(Platform QzoneSSO) {
        loadingBar.setVisibility(View.VISIBLE);
        loginPending = true;

        // Drops a still-valid cached authorization, so the platform authorizes again and
        // onComplete gets a fresh profile instead of stale data.
        if (QzoneSSO.isAuthValid()) {
            QzoneSSO.removeAccount(true);
        }
        QzoneSSO.setPlatformActionListener(this);
        QzoneSSO.SSOSetting(false);
        // Starts an asynchronous profile fetch. Its result arrives through onComplete, onError or
        // onCancel on this listener.
        QzoneSSO.showUser(null); // 获取用户资料
        // Replaces the platform prompt dialog shown by onClick with the logging-in dialog.
        dismissLoginDialog();
        showToastDialog(this,getString(R.string.logining_message));
    }

    /**
     * Second step for an account that already exists: it posts the platform profile to /login/tpos
     * and passes the decoded body to handleLoginResponse. It stops with a message when
     * checkNetwork reports no connection.
     */
    private void loginThirdParty(final int type, final Platform QzoneSSO) {
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            showLoginDialog(getString(R.string.network_error));
            return;
        }
        JsonRequest loginRequest = new JsonRequest(Request.Method.POST, URLS.USER_URL + "/login/tpos", null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On a server-side error both dialogs close and the server's ErrMsg is
                        // shown as a toast; handleLoginResponse is not reached.
                        if (ResponseChecker.hasError(response)) {
                            try {
                                ResponseHeader resHeader = ResponseChecker.getHeader(response);
                                dismissLoginDialog();
                                dismissLoadingDialog();                                //取消请求登录
                                MethodUtil.getInstance().showToast(NewNavigationActivity.this, resHeader.getErrMsg());
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            // The Body field arrives encoded, and ResponseDecoder.decode turns it
                            // into the JSON text that handleLoginResponse parses.
                            String body = response.optString("Body");
                            body = ResponseDecoder.decode(body);
                            handleLoginResponse(type, body);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            MXRDebug.print("error");
                            dismissLoadingDialog();
                            // handleError returning false falls back to the generic network error
                            // toast.
                            if (!JsonRequest.handleError(NewNavigationActivity.this, error))
                                MethodUtil.getInstance().showToast(NewNavigationActivity.this, getString(R.string.network_errors));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                // 构造POST参数
                HashMap<String, Object> jsonParams = new HashMap<String, Object>();
                // Maps the login type to a source: 2 gives "WB", 5 gives "WX", and any other
                // value, including 1, gives "QQ".
                String source = "QQ";
                String unionid = "";
                if (type == 2) {
                    source = "WB";
                } else if (type == 5) {
                    source = "WX";
                    // Only WeChat sends a unionId. A failed lookup is swallowed and leaves it
                    // empty, and an empty value leaves the key out of the body.
                    try {
                        unionid = QzoneSSO.getDb().get("unionid");
                    } catch (Exception e) {
                    }
                }
                if (StringKit.isNotEmpty(unionid))
                    jsonParams.put("unionId", unionid);
                jsonParams.put("userToken", QzoneSSO.getDb().getUserId());
                jsonParams.put("source", source);
                jsonParams.put("nickName", QzoneSSO.getDb().getUserName());
                jsonParams.put("sex", convertGender(QzoneSSO.getDb().getUserGender()));
                jsonParams.put("icon", QzoneSSO.getDb().getUserIcon());
                return buildBody(jsonParams);
            }
        };
        RequestQueueManager.getInstance().add(loginRequest);
    }

    /**
     * Returns "1" only for exactly "m". Null, empty, "f" or any other value gives "0".
     */
    private String convertGender(String gender) {
        if (!TextUtils.isEmpty(gender) && gender.equals("m")) {
            return "1";
        }
        return "0";
    }

    // 保存int类型偏好数据
    private void savePreferenceInt(String key, int value) {
        // commit writes to disk synchronously, so the value is stored before the login continues.
        SharedPreferences.Editor editor = bindPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Reports a new account's first login. It is called only from bindDevice and is not awaited:
     * message 13 is posted whatever this returns, and a server error only shows a failure toast.
     */
    private void sendFirstLogin(final int userId, final String deviceId) {
        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.FIRST_LOGIN,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseChecker.hasError(response)) {
                            Toast.makeText(NewNavigationActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                JsonRequest.handleError(NewNavigationActivity.this, error);
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userId);
                params.put("deviceId", deviceId);
                return buildBody(params);
            }
        };
        RequestQueueManager.getInstance().add(request);
    }


    /**
     * Used for WeChat and Weibo; otherwise identical to loginWithPlatform.
     */
    private void loginWithPlatformSso(Platform QzoneSSO) {
        loadingBar.setVisibility(View.VISIBLE);
        loginPending = true;
        if (QzoneSSO.isAuthValid()) {
            QzoneSSO.removeAccount(true);
        }
        QzoneSSO.setPlatformActionListener(this);
        QzoneSSO.SSOSetting(true);
        QzoneSSO.showUser(null); // 获取用户资料
        dismissLoginDialog();
        showToastDialog(this,getString(R.string.logining_message));
    }

    /**
     * For user 42 at 1234 ms this builds "userIcon/42_1234". The upload result comes back through
     * complete.
     */
    private void uploadUserIcon(String path, int userId) {
        iconKey = "userIcon/" + userId + "_" + System.currentTimeMillis();
        imageUploader.add(path, iconKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls stay ahead
        // of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.new_navigation_layout);
        instance = this;
        // Created before setupViewPager, which posts the first carousel tick to it.
        this.handler = new MxrSafeHandler(this);
        userId = MXRDBManager.getInstance(this).getLoginUserID();
        bindPrefs = getSharedPreferences("database_isBind", MODE_PRIVATE);
        firstOpenPrefs = getSharedPreferences("first_open", MODE_PRIVATE);
        deviceId = DBUserManager.getInstance().getDeviceId(this, "0");
        // bindViews must run before setupViewPager, which uses the views it looks up.
        bindViews();
        setupViewPager();
    }

    private void bindViews() {
        firstIndicator = (ImageView) findViewById(R.id.indicator1);
        secondIndicator = (ImageView) findViewById(R.id.indicator2);
        thirdIndicator = (ImageView) findViewById(R.id.indicator3);
        indicatorViews.add(firstIndicator);
        indicatorViews.add(secondIndicator);
        indicatorViews.add(thirdIndicator);
        loadingBar = (MaterialProgressBar) findViewById(R.id.login_progressBar);
        wechatButton = (ImageView) findViewById(R.id.login_wechat);
        qqButton = (ImageView) findViewById(R.id.login_qq);
        weiboButton = (ImageView) findViewById(R.id.login_weibo);
        registImage = (ImageView) findViewById(R.id.regist_image);
        loginImage = (ImageView) findViewById(R.id.login_image);
        justSeeView = (TextView) findViewById(R.id.just_see);
        viewPager = (ViewPager) findViewById(R.id.viewpager_image);
    }

    /**
     * Returns 0 for anything that is not a plain non-negative int. For example, "-5" fails
     * isDigitsOnly, "" passes it but parseInt throws, and "99999999999" overflows and throws; each
     * gives 0.
     */
    private int parseIntSafe(String str) {
        int i = 0;
        if (TextUtils.isDigitsOnly(str)) {
            try {
                i = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Loads the three page images, sets the indicator for the starting page, wires swipe handling
     * and click listeners, and starts the avatar uploader.
     */
    private void setupViewPager() {
        avatarResIds.add(R.drawable.navigation_page1);
        avatarResIds.add(R.drawable.navigation_page2);
        avatarResIds.add(R.drawable.navigation_page3);

        NewNavigationAdapter adapter = new NewNavigationAdapter(this, avatarResIds);

        viewPager.setAdapter(adapter);
        updateIndicator(viewPager.getCurrentItem());
        viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

                // Idle restarts auto-advance after 2000 ms. Dragging sends what 2, whose only effect is
                // the removal of pending auto-advance at the top of onHandleMessage.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        handler.sendEmptyMessageDelayed(1, 2000);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        handler.sendEmptyMessage(2);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Sends the new position as arg1 of message 4, so the auto-advance counter follows
            // manual swipes. Handling it also cancels the pending tick until the pager goes idle.
            @Override
            public void onPageSelected(int position) {
                updateIndicator(viewPager.getCurrentItem());
                handler.sendMessage(Message.obtain(handler, 4, position, 0));
            }
        });
        // First auto-advance tick. Later ticks are rescheduled by handleMessage case 1 or by the
        // idle state.
        handler.sendEmptyMessageDelayed(1, 2000);
        justSeeView.setOnClickListener(this);
        loginImage.setOnClickListener(this);
        registImage.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        // The uploader is started here so it is already running when a login reaches the avatar
        // upload.
        initImageUploader();
    }

    /**
     * Null-checked because no dialog exists until showToastDialog has run once.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private int getFirstOpenFlag() {
        return firstOpenPrefs.getInt("first_open", -1);
    }

    /**
     * Sends the uploaded avatar URL to the server as the new logo. A network error still goes on
     * to goToMainPage, but when checkError reports a server error nothing navigates from here.
     */
    private void uploadAvatarIcon(final String iconName) {
        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.CHANGE_AVATAR_ICON, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!ResponseChecker.checkError(response, NewNavigationActivity.this)) {
                            goToMainPage();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                        goToMainPage();
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("logo", iconName);
                return buildBody(params);
            }
        };
        RequestQueueManager.getInstance().add(request);
    }

    /**
     * Writes 1, so getFirstOpenFlag no longer returns -1 and handleLoginResponse does not save it
     * again.
     */
    private void saveFirstOpen() {
        SharedPreferences.Editor editor = firstOpenPrefs.edit();
        editor.putInt("first_open", 1);
        editor.commit();
    }

    private void initImageUploader() {
        // Registers this activity for complete and progress callbacks before start, so no upload
        // result is missed.
        imageUploader = new ImageUpload("userIcon");
        imageUploader.registerListener(this);
        imageUploader.start();
    }

    public void dismissLoginDialog() {
        if (loginDialog != null) {
            if (loginDialog.isShowing())
                loginDialog.dismiss();
        }

    }

    /**
     * Highlights one dot per page: yellow for 0, green for 1 and blue for 2. Any other position
     * leaves the dots unchanged.
     */
    public void updateIndicator(int position) {
        if (position == 0) {
            firstIndicator.setImageResource(R.drawable.indicator_new_yellow);
            secondIndicator.setImageResource(R.drawable.indicator_new_gray);
            thirdIndicator.setImageResource(R.drawable.indicator_new_gray);
        } else if (position == 1) {
            firstIndicator.setImageResource(R.drawable.indicator_new_gray);
            secondIndicator.setImageResource(R.drawable.indicator_new_green);
            thirdIndicator.setImageResource(R.drawable.indicator_new_gray);
        } else if (position == 2) {
            firstIndicator.setImageResource(R.drawable.indicator_new_gray);
            secondIndicator.setImageResource(R.drawable.indicator_new_gray);
            thirdIndicator.setImageResource(R.drawable.indicator_new_blue);
        }
    }

    /**
     * 判断用户是否存在
     *
     * @param type
     * @param QzoneSSO
     */
    public void checkUserExists(final int type, final Platform QzoneSSO) {
        // First server step after platform auth: it posts the same profile body as loginThirdParty
        // to /login/exist to learn whether an account exists.
        JsonRequest loginRequest = new JsonRequest(Request.Method.POST, URLS.USER_URL + "/login/exist", null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseChecker.hasError(response)) {
                            try {
                                ResponseHeader resHeader = ResponseChecker.getHeader(response);
                                dismissLoginDialog();
                                dismissLoadingDialog();//取消请求登录
                                MethodUtil.getInstance().showToast(NewNavigationActivity.this, resHeader.getErrMsg());
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            try {
                                String body = response.optString("Body");
                                body = ResponseDecoder.decode(body);
                                Log.d("isloginExit", body);
                                JSONObject bodyJson = new JSONObject(body);
                                int result = bodyJson.getInt("isExists");
                                // An isExists of 0 hands the platform profile to
                                // AvatarNickNameActivity, and the login resumes in
                                // onActivityResult. A value of 1 logs in directly, and any other
                                // value does neither, so the loading dialog stays open.
                                if (result == 0) {// 账号不存在，需要去完善昵称、头像
                                    Intent intent = new Intent(NewNavigationActivity.this, AvatarNickNameActivity.class);
                                    intent.putExtra("nickname", QzoneSSO.getDb().getUserName());
                                    try {
                                        intent.putExtra("unionid", QzoneSSO.getDb().get("unionid"));
                                    } catch (Exception e) {
                                    }
                                    intent.putExtra("userToken", QzoneSSO.getDb().getUserId());
                                    intent.putExtra("sex", QzoneSSO.getDb().getUserGender());
                                    intent.putExtra("loginType", type);
                                    startActivityForResult(intent, requestCodeAvatarNick);
                                    dismissLoadingDialog();
                                } else if (result == 1) {
                                    loginThirdParty(type, QzoneSSO);// 账号已存在，直接登录
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dismissLoadingDialog();
                                MethodUtil.getInstance().showToast(NewNavigationActivity.this, getString(R.string.network_errors));
                                return;
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            MXRDebug.print("error");
                            dismissLoadingDialog();
                            if (!JsonRequest.handleError(NewNavigationActivity.this, error))
                                MethodUtil.getInstance().showToast(NewNavigationActivity.this, getString(R.string.network_errors));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                // 构造POST参数
                HashMap<String, Object> jsonParams = new HashMap<String, Object>();
                String source = "QQ";
                String unionid = "";
                if (type == 2) {
                    source = "WB";
                } else if (type == 5) {
                    source = "WX";
                    try {
                        unionid = QzoneSSO.getDb().get("unionid");
                    } catch (Exception e) {
                    }
                }
                if (StringKit.isNotEmpty(unionid))
                    jsonParams.put("unionId", unionid);
                jsonParams.put("userToken", QzoneSSO.getDb().getUserId());
                jsonParams.put("source", source);
                jsonParams.put("nickName", QzoneSSO.getDb().getUserName());
                jsonParams.put("sex", convertGender(QzoneSSO.getDb().getUserGender()));
                jsonParams.put("icon", QzoneSSO.getDb().getUserIcon());
                return buildBody(jsonParams);
            }
        };
        RequestQueueManager.getInstance().add(loginRequest);
    }

    /**
     * Turns a decoded login body into a User and hands it to onUserLoaded. It is reached from
     * loginThirdParty, and from onActivityResult with the body returned by AvatarNickNameActivity.
     */
    public void handleLoginResponse(int type, String resultBody) {
        // Saves the first-open flag the first time a login response arrives while it is still
        // unset.
        if (getFirstOpenFlag() == -1) {
            if (getFirstOpenFlag() == 2)
                ;
            else
                saveFirstOpen();
        }
        User user = new User();
        try {
            JSONObject json = new JSONObject(resultBody);
            user.setUserBackCode(0);
            // optInt yields 0 for a missing or non-numeric field, so a body without userId gives
            // user id 0.
            user.setUserID(json.optInt("userId"));
            if (json.optInt("isExists") == 1) {
                user.setExists(true);
            } else {
                user.setExists(false);
            }
            int userGrade = json.optInt("userGrade");
            int userId = user.getUserID();
            ARUtil.getInstance().saveGradeID(this, userGrade, userId);
            user.setName(json.optString("userNickName"));
            user.setImagePath(json.optString("userIcon"));
            user.setGender(parseIntSafe(json.optString("userSex")));
            String age = json.optString("age");
            // Ages above 15 are capped to a label. For example, "18" becomes "15+", "7" stays "7",
            // and "abc" parses to 0 and is kept unchanged.
            if (StringKit.isNotEmpty(age)) {
                if (parseIntSafe(age) > 15) {
                    age = "15+";
                }
                user.setAge(age);
            }
            user.setBindPhone(json.optString("userMobile"));
            user.setIsBindPhone(json.optInt("isBindPhone"));
            user.setIsperExists(json.optInt("isExists"));
            // Stored for goToMainPage, which sets the account source from it.
            loginType = type;
            // Stores isBindPhone under the user's id plus "phone", for example "42phone".
            savePreferenceInt(userId + phoneKey, user.getIsBindPhone());
            onUserLoaded(user);
        } catch (JSONException e) {
            e.printStackTrace();
            dismissLoadingDialog();
            MethodUtil.getInstance().showToast(this, getString(R.string.network_errors));
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Every message cancels a pending auto-advance. Case 1 and the idle state reschedule it,
        // so any other message pauses the carousel until one of those runs.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        switch (message.what) {
            case msgSetAlias:
                // Uses the deviceId and userId fields as they are when the message runs.
                PurchaseManager.getInstance().syncPurchases(deviceId, String.valueOf(userId), true, null);
                break;
            // Advances with wrap-around: with three pages, page 2 moves to 3, which resets to 0.
            // The next tick is then scheduled for 2000 ms later.
            case 1:
                currentPage++;
                if (currentPage == avatarResIds.size()) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage);
                handler.sendEmptyMessageDelayed(1, 2000);
                break;
            case 3:
                handler.sendEmptyMessageDelayed(1, 2000);
                break;
            case 4:
                currentPage = message.arg1;
                break;
            case msgLoginDone:
                // logout runs before updateUser, so the stored login is replaced by the new user
                // with its login flags and hot point delta set.
                MXRDBManager.getInstance(NewNavigationActivity.this).logout();
                NewNavigationActivity.this.user.setLogin(true);
                NewNavigationActivity.this.user.setDeltaHotPointCount(DBUserCoinManager.getInstance().getDeltaHotPointCount(NewNavigationActivity.this, String.valueOf(userId)));
                NewNavigationActivity.this.user.setIsRealLogin(1);
                MXRDBManager.getInstance(NewNavigationActivity.this).updateUser(NewNavigationActivity.this.user);
                // Without an avatar from AvatarNickNameActivity the login finishes at once.
                // Otherwise goToMainPage is reached only through complete and uploadAvatarIcon.
                if (TextUtils.isEmpty(iconPath)) {
                    goToMainPage();
                } else {
                    uploadUserIcon(iconPath, user.getUserID());
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null user ends the attempt with a message. Otherwise the previous stored id moves into
     * lastUserId before userId switches to the new account; for example, stored 7 and new 42 give
     * lastUserId "7" and userId 42.
     */
    public void onUserLoaded(User user) {
        if (user != null) {
            this.user = user;
            userId = MXRDBManager.getInstance(this).getLoginUserID();
            String tmpDeviceId = deviceId;
            lastUserId = String.valueOf(userId);
            userId = user.getUserID();
            NewNavigationActivity.this.user.setDeviceId(tmpDeviceId);
            // An unbound device with a cached id binds at once. A cached "0" is not empty, so it
            // counts as present. Otherwise a new id is requested, and the reply arrives in
            // onGetCompleted or onGetFailed.
            if (!MethodUtil.getInstance().isDeviceBound(this) && !TextUtils.isEmpty(tmpDeviceId)) { // 已有deviceId时直接使用
                NewNavigationActivity.this.user.setDeviceId(tmpDeviceId);
                handler.sendEmptyMessage(msgSetAlias);
                if (!NewNavigationActivity.this.user.isExists()) {
                    bindDevice(String.valueOf(userId), tmpDeviceId);
                } else {
                    bindDevice(String.valueOf(userId), tmpDeviceId);
                }
                // Only set here; no other shown code reads it.
                bindStarted = true;
            } else {// 否则重新获取deviceId
                ConnectServerFacade.getInstance().getDeviceID(this, "2", MethodUtil.getInstance().getDeviceMsg());
            }
        } else {
            dismissLoadingDialog();
            showLoginDialog(getResources().getString(R.string.network_ill));
        }
    }

    @Override
    public void onGetFailed(String error) {
        // The dialog and toast go through runOnUiThread, which runs them on the main thread
        // whichever thread delivers this callback.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                Toast.makeText(NewNavigationActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        MXRDebug.print(error);
    }

    /**
     * Ends a failed bind by closing the logging-in dialog, hiding the spinner and showing the
     * failure toast.
     */
    private void onBindFailed() {
        dismissLoadingDialog();
        loadingBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a response without error whose Header ErrCode parses to 0 sends message 13 and
     * completes the login. Any other code sends msgLoginFailed. An error response, any other code,
     * an unparsable header or a network error ends the login with a failure toast.
     */
    public void bindDevice(final String userId, final String deviceId) {
        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.BIND_DEVICE,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!ResponseChecker.hasError(response)) {
                            // The Header is parsed separately from hasError. ErrCode "0" succeeds,
                            // "3" fails, and a non-numeric value throws NumberFormatException,
                            // which is caught as a failure.
                            String header = response.optString("Header");
                            try {
                                JSONObject headerObj = new JSONObject(header);
                                String errCode = headerObj.getString("ErrCode");
                                int err = Integer.parseInt(errCode);
                                if (err == 0) {//绑定成功
                                    // Only a new account reports its first login. The report is
                                    // not awaited before message 13 is posted.
                                    if (!NewNavigationActivity.this.user.isExists()) {
                                        sendFirstLogin(NewNavigationActivity.this.user.getUserID(), deviceId);
                                    }
                                    NewNavigationActivity.this.handler.sendEmptyMessage(msgLoginDone);
                                } else {
                                    handler.sendEmptyMessage(msgLoginFailed);
                                    onBindFailed();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onBindFailed();
                            }
                        } else {
                            onBindFailed();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                onBindFailed();
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userId);
                params.put("deviceId", deviceId);
                return buildBody(params);
            }
        };
        RequestQueueManager.getInstance().add(request);
    }

    /**
     * Final step for a third-party login: it sets the account source, updates push tags and the
     * account type, posts the login event, saves the user, and opens the main screen or the age
     * screen.
     */
    public void goToMainPage() {
        Intent intent = new Intent(NewNavigationActivity.this, MainManageActivity.class);
        // Types 1, 2 and 5 each set the account source to the same number, and a new account also
        // gets getCoinType 2. Any other type leaves both unset.
        switch (loginType) {
            case 1:
                if (!NewNavigationActivity.this.user.isExists()) {
                    intent.putExtra("getCoinType", 2);
                }
                user.setAccountSource(1);
                break;
            case 2:
                if (!NewNavigationActivity.this.user.isExists()) {
                    intent.putExtra("getCoinType", 2);
                }
                user.setAccountSource(2);
                break;
            case 5:
                if (!NewNavigationActivity.this.user.isExists()) {
                    intent.putExtra("getCoinType", 2);
                }
                user.setAccountSource(5);
                break;
            default:
                break;
        }
        // Swaps the previous user's tag for the new one in the application's tag set, so a set
        // {"7"} becomes {"42"}. The alias and tags are then sent to JPush.
        Set<String> previousTags = ((MainApplication) getApplication()).getStringSet();
        previousTags.remove(lastUserId);
        previousTags.add(String.valueOf(userId));
        // 异步设置Alias
        JPushInterface.setAliasAndTags(getApplicationContext(), "dds", previousTags, aliasCallback);
        // The user type ECNU_ACCOUNT marks the app logged in as that type. Otherwise a local
        // authorization record checked with argument 1 gives ECNU_RELATE_ACCOUNT, and without one
        // the type is UN_KNOW and the logged-in flag is left untouched.
        if (user != null && (user.getType() == MXRConstant.ACCOUNT_TYPE.ECNU_ACCOUNT)) {
            // 华东师范账号
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
            ((MainApplication) getApplication()).setLoggedIn(true);
        } else {
            if (MXRDBManager.getInstance(NewNavigationActivity.this).isUserAuthorized(user.getUserID(),
                    1)) {
                // 已绑定华东师范账号
                ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
                ((MainApplication) getApplication()).setLoggedIn(true);
            } else {
                ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
            }
        }
        // The parseInt of String.valueOf round trip gives back userId unchanged.
        BusLogin loginEvent = new BusLogin(Integer.parseInt(String.valueOf(userId)), user.getDeviceId());
        EventBus2.getInstance().post(loginEvent);
        // 保存用户数据
        MethodUtil.getInstance().initUserInfo(NewNavigationActivity.this, user);
        loadingBar.setVisibility(View.GONE);
        ToastUtil.makeText(getResources().getString(R.string.login_success)).show();
        // The main screen needs a stored age that is non-null and not "", "0", "-1" or anything
        // containing "-". For example, "8" opens the main screen, while "-1" or null opens the age
        // screen.
        String localIdString = MXRDBManager.getInstance(this).getLoginAge();
        //包含“-”等其他字符肯定不正确，反之正确
        if (localIdString != null && !localIdString.contains("-")
                && !localIdString.equals("") && !localIdString.equals("0")
                && !localIdString.equals("-1")) { // 本地id已存在，进入主界面
            startActivity(intent);
            // Both branches finish this activity, so back does not return to the carousel.
            finish();
        } else {// 本地id不存在，进入填写年龄界面
            Intent intent2 = new Intent(this, SelecteAgeActivity.class);
            startActivity(intent2);
            finish();
        }
    }

    @Override
    public void onGetCompleted(String deviceId) {
        // Stores the fetched id on the user and in the database under the new user's id, then
        // syncs purchases and binds it for userId as set by onUserLoaded.
        user.setDeviceId(deviceId);
        DBUserManager.getInstance().setDeviceId(this, "" + user.getUserID(), deviceId);
        handler.sendEmptyMessage(msgSetAlias);
        // 根据该用户是否存在处理deviceId
        if (!user.isExists()) {
            bindDevice(String.valueOf(userId), deviceId);
        } else {
            bindDevice(String.valueOf(userId), deviceId);
        }
    }

    public void showLoginDialog(String message) {
        // An empty message shows nothing and leaves loginDialog unchanged.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The returned dialog is kept so dismissLoginDialog can close it later.
        loginDialog = MethodUtil.getInstance().showToast(this, message);
    }

    @Override
    public void complete(String key, boolean success) {
        // On success the key is prefixed with AVATAR_IMAGE_URL; for example, key k becomes
        // AVATAR_IMAGE_URL + "k". The result goes to the server and the local database. A failed
        // upload does nothing here.
        if (success) {
            uploadAvatarIcon(MXRConstant.AVATAR_IMAGE_URL + key);
            MXRDBManager.getInstance(this).updateUserImagePath(MXRConstant.AVATAR_IMAGE_URL + key);
        }
    }

    @Override
    protected void
    onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK finishes this activity. Request 11 (register) goes straight to age entry,
        // and request 12 (password login) goes to the main screen only when a valid age is stored,
        // as in goToMainPage.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {// 普通注册登录
                Intent intent = new Intent(this, SelecteAgeActivity.class);
                startActivity(intent);
            } else if (requestCode == 12) {// 普通登录
                String localIdString = MXRDBManager.getInstance(this).getLoginAge();
                if (localIdString != null && !localIdString.contains("-")
                        && !localIdString.equals("") && !localIdString.equals("0")
                        && !localIdString.equals("-1")) { // 本地id已存在，进入主界面
                    Intent intent = new Intent(this, MainManageActivity.class);
                    startActivity(intent);
                } else {// 本地id不存在，进入填写年龄界面
                    Intent intent2 = new Intent(this, SelecteAgeActivity.class);
                    startActivity(intent2);
                }
            }
            finish();
        } else if (requestCode == requestCodeAvatarNick && resultCode == requestCodeAvatarNick) {// 完善头像昵称页面登录回调
            if (data != null) {
                int type = data.getIntExtra("loginType", 0);
                // The body is treated as a decoded login response, and the chosen avatar path
                // becomes iconPath for upload at message 13.
                String body = data.getStringExtra("body");
                // 头像
                iconPath = data.getStringExtra("mIconPath");
                handleLoginResponse(type, body);
            } else {
                // Without data the login stops by hiding the spinner; the logging-in dialog is not
                // closed here.
                loadingBar.setVisibility(View.GONE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Resets the login flags, so the delayed check in onResume has nothing pending.
        loadingBar.setVisibility(View.GONE);
        loginFinished = false;
        loginPending = false;
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Browse-only entry goes to age selection without logging in.
            case R.id.just_see:
                Intent intent = new Intent(NewNavigationActivity.this, SelecteAgeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.regist_image: {// 注册
                Intent intent2 = new Intent(this, RegistActivity.class);
                startActivityForResult(intent2, 11);
            }
            break;
            case R.id.login_image: {// 登录
                Intent intent3 = new Intent(this, LoginActivity.class);
                startActivityForResult(intent3, 12);
            }
            break;
            case R.id.login_wechat: // 微信
                // checkNetwork returning null means no connection, so no login starts.
                if (ConnectServerFacade.getInstance().checkNetwork(NewNavigationActivity.this) == null) {
                    showLoginDialog(getString(R.string.network_error));
                    return;
                }
                // WeChat and QQ need their app installed first; Weibo has no such check.
                if (!MethodUtil.getInstance().checkApkExist(this, "com.tencent.mm")) {
                    MethodUtil.getInstance().showToast(this, getString(R.string.weixin_uninstall), 1000L);
                    return;
                }
                showLoginDialog(getResources().getString(R.string.wechat_login));
                loginWithPlatformSso(new Wechat());
                break;
            case R.id.login_qq: // QQ
                if (ConnectServerFacade.getInstance().checkNetwork(NewNavigationActivity.this) == null) {
                    showLoginDialog(getString(R.string.network_error));
                    return;
                }
                if (!MethodUtil.getInstance().checkApkExist(this, "com.tencent.mobileqq")) {
                    MethodUtil.getInstance().showToast(this, getString(R.string.qq_uninstall), 1000L);
                    return;
                }
                showLoginDialog(getResources().getString(R.string.qq_login));
                loginWithPlatform(new QQ());
                break;
            case R.id.login_weibo: // weibo
                if (ConnectServerFacade.getInstance().checkNetwork(NewNavigationActivity.this) == null) {
                    showLoginDialog(getString(R.string.network_error));
                    return;
                }
                showLoginDialog(getResources().getString(R.string.weibo_login));
                loginWithPlatformSso(new SinaWeibo());
                // Runs after the Weibo login has already started.
                ShareSDK.removeCookieOnAuthorize(true);
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

        // Setting loginFinished stops the delayed check in onResume from closing the logging-in
        // dialog.
        loginFinished = true;
        loginPending = false;

        final Platform QzoneSSO = platform;
        // Maps the platform name to login type 1 for QQ, 2 for Weibo or 5 for WeChat. Any other
        // platform starts no server step.
        if (QQ.NAME.equals(QzoneSSO.getName())) {
            checkUserExists(1, QzoneSSO);
        } else if (SinaWeibo.NAME.equals(QzoneSSO.getName())) {
            checkUserExists(2, QzoneSSO);
        } else if (Wechat.NAME.equals(QzoneSSO.getName())) {
            checkUserExists(5, QzoneSSO);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Same reset as onCancel: the spinner is hidden, both flags are cleared and the logging-in
        // dialog closes.
        loadingBar.setVisibility(View.GONE);
        loginFinished = false;
        loginPending = false;
        dismissLoadingDialog();
    }

    @Override
    public void progress(String key, double percent) {

    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // After returning to this screen during platform auth, the logging-in dialog closes 500 ms
        // later unless onComplete has arrived by then.
        if (loginPending) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!loginFinished) {
                        dismissLoadingDialog();
                    }
                }
            }, 500);
        }
        super.onResume();
    }
}
