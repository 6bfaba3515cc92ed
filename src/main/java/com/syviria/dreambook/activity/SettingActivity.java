/*
 * Runs the settings screen. It loads three switch states from shared preferences, shows or hides
 * the account rows according to the login state, asks the server whether a different app version
 * exists, and sends every row tap through one debounced click handler. Version results and a
 * finished password change reach the UI as Handler messages. Phone checks and password resets
 * report back to whichever dialog is open through postOperateEvent, which picks the dialog by
 * operate type 1 or 2. The dialogs call back into the public methods here and are kept in fields
 * so that one success can dismiss them all. A confirmed re-login from the switch-account dialog
 * resets the account type and closes this screen with the login result.
 */
package com.syviria.dreambook.activity;

import com.syviria.oldapp.dreambook.activity.SetReminderActivity;
import com.syviria.oldapp.dreambook.activity.SuggestionActivity;
import com.syviria.oldapp.dreambook.activity.BindPhoneActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.model.BusLogin;
import com.syviria.dreambook.model.MyOttoEvent;
import com.syviria.dreambook.model.NewVersionInfo;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.JsonHelper;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.view.dialog.ChangePwdDialog;
import com.syviria.dreambook.view.dialog.CaptchaDialog;
import com.syviria.dreambook.view.dialog.LoginTipDialog;
import com.syviria.dreambook.view.dialog.ConfirmDialog;
import com.syviria.dreambook.view.dialog.NewVersionDialog;
import com.permission.request.PermissionCallbacks;
import com.permission.request.PermissionRequester;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Handler message code for a version-check result. It is the code the version request's
     * listener sends and the first case in messageHandler's switch.
     */
    private final int typeCheck = 1;
    private final int typeNormal = 1;
    /**
     * Operate type 2 is passed to LoginTipDialog for quick-login accounts and is used by
     * updatePassword's failure events, which handleOperateEvent routes to the ConfirmDialog.
     */
    private final int typeBind = 2;
    /**
     * Sent as an empty message by both password-update calls when the server accepts the change;
     * its handler case shows a toast and closes every tracked dialog.
     */
    private final int msgPwdChanged = 5;// 修改密码成功
    /**
     * Request code for the login screen opened by the switch-account dialog; onActivityResult acts
     * on this code alone.
     */
    private final int requestLogin = 6;

    // 绑定账号
    private FrameLayout accountBindLayout;
    // 修改密码
    private View alterPwdView;
    // 清除缓存
    private FrameLayout clearCacheLayout;
    /**
     * Label beside the update row; the version check turns it into the orange "has new version"
     * text when the server reports a different version string.
     */
    private TextView latestVersionText;
    // 关于页面
    private FrameLayout aboutLayout;
    // 责任声明
    private FrameLayout responsibilityLayout;

    private FrameLayout messageFeedbackLayout;

    private FrameLayout updateVersionLayout;

    private TextView logoutText;

    private TextView feedBackText;

    /**
     * Divider lines that refreshAccountState hides and shows together with their rows, so no stray
     * separator remains when a row is gone.
     */
    private View accountBindLine;

    private View alterPwdLine;

    private FrameLayout smoothModeLayout;

    /**
     * Only ever assigned a LoginTipDialog in showOperateDialog, which is what lets
     * handleOperateEvent cast it.
     */
    private Dialog operateDialog;

    /**
     * Only ever assigned a ConfirmDialog in showResultDialog; type 2 operate events are delivered
     * to it.
     */
    private Dialog resultDialog;

    /**
     * Only ever assigned a CaptchaDialog in showCheckCodeDialog, so the permission callback can
     * cast it to report an SMS grant.
     */
    private Dialog checkCodeDialog;

    /**
     * The message dialog returned by MethodUtil.showToast; each showLoadingDialog call replaces
     * it, and onDestroy dismisses it.
     */
    private Dialog loadingDialog;

    /**
     * A DialogFragment, so its underlying Dialog can be absent; dismissChangePwdDialog checks for
     * that before dismissing.
     */
    private DialogFragment changePwdDialog;

    /**
     * Read again from the database on each tap of the bind row, so it reflects the latest stored
     * user.
     */
    private User currentUser;

    private TextView aboutText;

    private FrameLayout durationReminderLayout;

    private LinearLayout logoutLayout;

    private FrameLayout allowNetwork2g3gLayout;

    private ImageView allowNetwork2g3gImage;

    private ImageView smoothModeImage;

    private ImageView cameraOpenImage;

    /**
     * In-memory copy of the "allow_network_2g3g" preference. Each toggle writes the inverted value
     * first and then flips this copy, so the two stay equal.
     */
    private boolean allowNetwork2g3g;

    private boolean isSmoothMode;

    private boolean isCameraOpen;

    /**
     * Assigned only when the password row is tapped, where it supplies the isQuickLogin flag.
     */
    private SharedPreferences bindPrefs;

    /**
     * Sent as "userID" by updateUserPassword. It stays 0 until refreshAccountState finds a stored
     * user record.
     */
    private int userId;

    /**
     * Account source 0 is the only value for which the change-password row is shown and the bind
     * row checks the account text.
     */
    private int accountSource = 0;

    /**
     * Time of the last accepted tap, in milliseconds; onClick ignores taps that come less than 800
     * ms after it.
     */
    private long lastClickTime = 0;

    /**
     * Set only when the version-check handler case receives a non-null info. The update row treats
     * null or an empty download path as "already up to date".
     */
    private NewVersionInfo newVersionInfo;

    /**
     * Receives the results that onRequestPermissionsResult forwards through PermissionRequester.
     * Only request code 1004 is acted on; any other code passes through both methods with no
     * effect.
     */
    private PermissionCallbacks permissionCallback = new PermissionCallbacks() {

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            if (requestCode == 1004) {
                // Moves to the UI thread before touching the captcha dialog. The null check covers
                // a grant that arrives before showCheckCodeDialog has created one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (checkCodeDialog != null) {
                            ((CaptchaDialog) checkCodeDialog).onSmsPermissionGranted();
                        }
                    }
                });
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            if (requestCode == 1004) {
                // The toast is posted to the UI thread, the same way the grant path posts its
                // dialog call.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SettingActivity.this, R.string.str_allow_sms_permission, Toast.LENGTH_SHORT).show();
                    }
                });

                // 权限被永久拒绝时引导用户去系统设置中开启
                if (PermissionRequester.hasPermanentlyDenied(SettingActivity.this, perms)) {
                    // Only a permanent denial gets this dialog, because the system will no longer
                    // prompt for the permission. Both buttons are the only way to close it, since
                    // cancel and outside touches are off.
                    MaterialDialogUtil.getDialogBuilder(SettingActivity.this)
                            .cancelable(false).canceledOnTouchOutside(false)
                            .title(R.string.title_dialog).titleColor(getResources().getColor(R.color.text_normal_color)).content(R.string.message_permission_sms)
                            .positiveText(getResources().getString(R.string.btn_dialog_yes_permission)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package" URI carries this app's package name, so the settings
                            // page opens on this app's own details.
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            // Request code 999 matches no case in onActivityResult, so coming back
                            // from settings only runs the superclass handling.
                            startActivityForResult(intent, 999);
                            dialog.dismiss();
                        }
                    }).negativeText(getResources().getString(R.string.btn_dialog_no_permission)).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }
    };

    /**
     * Otto calls this for each posted BusLogin while the activity is registered, from onCreate to
     * onDestroy. The event's contents are ignored; the rows are recomputed from the database and
     * the login state.
     */
    @Subscribe
    public void refreshUserLogin(BusLogin busLogin) {
        refreshAccountState();
    }

    //接受操作事件
    private void handleOperateEvent(MyOttoEvent event) {
        //1为手机号校验逻辑，展示的对话框
        if (event.getOperateType() == 1 && event.isSuccess()) {
            // Type 1 is the phone check shown in LoginTipDialog. Success and failure both call
            // onCheckFinished, so the outcome does not change which dialog method runs here.
            if (operateDialog != null) {
                ((LoginTipDialog) operateDialog).onCheckFinished();
            }
        } else if (event.getOperateType() == 1 && !event.isSuccess()) {
            if (operateDialog != null) {
                ((LoginTipDialog) (operateDialog)).onCheckFinished();
            }
            //2为重置密码逻辑，展示的对话框
        } else if (event.getOperateType() == 2 && event.isSuccess()) {
            // Type 2 is the password reset shown in ConfirmDialog; as with type 1, both outcomes
            // end in onUpdateFinished.
            if (resultDialog != null) {
                ((ConfirmDialog) resultDialog).onUpdateFinished();
            }
        } else if (event.getOperateType() == 2 && !event.isSuccess()) {
            if (resultDialog != null) {
                ((ConfirmDialog) resultDialog).onUpdateFinished();
            }
        }
    }

    //构造操作事件并处理
    private void postOperateEvent(boolean isSuccess, int operateType) {
        // The event is handed straight to handleOperateEvent on the calling thread. It never goes
        // through EventBus2, so no subscriber other than this activity sees it.
        MyOttoEvent event = new MyOttoEvent();
        event.setOperateType(operateType);
        event.setSuccess(isSuccess);
        handleOperateEvent(event);
    }

    /**
     * Created during activity construction with no Looper argument, so it is bound to the main
     * thread's looper and its cases may touch views directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null || SettingActivity.this == null) {
                return;
            }
            // Only two codes are handled; any other "what" value is dropped.
            switch (msg.what) {
                case typeCheck:
                    // A message with no object means "up to date". A message that carries an info
                    // means the server version string differed.
                    if (msg.obj == null) {
                        latestVersionText.setText(getString(R.string.is_latest_version));
                    } else {
                        newVersionInfo = (NewVersionInfo) msg.obj;
                        // The update dialog opens only when a download path exists, but the label
                        // still turns orange. For example, an info with an empty path changes the
                        // label and opens no dialog.
                        if (!TextUtils.isEmpty(newVersionInfo.getAppDownloadPath())) {
                            new NewVersionDialog(SettingActivity.this, newVersionInfo).show();
                        }
                        latestVersionText.setText(getString(R.string.has_new_version));
                        latestVersionText.setTextColor(getResources().getColor(R.color.orange));
                    }
                    break;
                case msgPwdChanged:
                    // Each dismiss helper checks for null and isShowing, so dialogs that were
                    // never opened are skipped and the order of the four calls does not matter.
                    ToastUtil.makeToast(getResources().getString(R.string.revise_pwd_success)).show();
                    dismissChangePwdDialog();
                    dismissOperateDialog();
                    dismissResultDialog();
                    dismissCheckCodeDialog();
                    break;
            }
        }
    };


    /**
     * Must run before bindClickListeners and refreshAccountState, which use the view fields
     * assigned here.
     */
    private void initViews() {
        feedBackText = (TextView) findViewById(R.id.feed_back_text);
        latestVersionText = (TextView) findViewById(R.id.tv_latest_version);
        messageFeedbackLayout = (FrameLayout) findViewById(R.id.fl_message_feedback);
        responsibilityLayout = (FrameLayout) findViewById(R.id.fl_responsibility_declare);
        aboutLayout = (FrameLayout) findViewById(R.id.fl_about_dream_book);
        logoutLayout = (LinearLayout) findViewById(R.id.ll_logout);
        accountBindLayout = (FrameLayout) findViewById(R.id.fl_account_bind);
        smoothModeLayout = (FrameLayout) findViewById(R.id.fl_smooth_mode);
        aboutText = (TextView) findViewById(R.id.tv_about);
        // The about label is filled from a format string with the app name as its argument.
        aboutText.setText(getString(R.string.about_dream_book, getString(R.string.app_name)));
        updateVersionLayout = (FrameLayout) findViewById(R.id.fl_update_version);
        logoutText = (TextView) findViewById(R.id.tv_logout);
        accountBindLine = findViewById(R.id.line_account_bind);
        alterPwdLine = findViewById(R.id.line_alter_pwd);
        alterPwdView = findViewById(R.id.fl_alter_pwd);
        clearCacheLayout = (FrameLayout) findViewById(R.id.fl_clear_cache);
        durationReminderLayout = (FrameLayout) findViewById(R.id.fl_duration_reminder);
        allowNetwork2g3gImage = (ImageView) findViewById(R.id.allow_network_2g3g_imageview);
        smoothModeImage = (ImageView) findViewById(R.id.smooth_mode_img);
        cameraOpenImage = (ImageView) findViewById(R.id.camera_open_img);
        allowNetwork2g3gLayout = (FrameLayout) findViewById(R.id.fl_allow_network_2g3g);
        // All three switches read the "ecnu" file in multi-process mode, the same file and keys
        // that onClick writes. The defaults are 2G/3G off, smooth mode off and camera on.
        boolean b = getSharedPreferences("ecnu", Activity.MODE_MULTI_PROCESS)
                .getBoolean("allow_network_2g3g", false);
        this.allowNetwork2g3g = b;
        allowNetwork2g3gImage.setImageResource(b ? R.drawable.switch_open : R.drawable.switch_close);

        boolean isSmoothMode = getSharedPreferences("ecnu", Activity.MODE_MULTI_PROCESS)
                .getBoolean("is_smooth_mode", false);
        this.isSmoothMode = isSmoothMode;
        smoothModeImage.setImageResource(isSmoothMode ? R.drawable.switch_open : R.drawable.switch_close);

        boolean isCameraOpen = getSharedPreferences("ecnu", Activity.MODE_MULTI_PROCESS)
                .getBoolean("is_camera_open", true);
        this.isCameraOpen = isCameraOpen;
        cameraOpenImage.setImageResource(isCameraOpen ? R.drawable.switch_open : R.drawable.switch_close);
    }

    /**
     * This runs at creation and again on every BusLogin event. The user id and account source are
     * cached before the login check, so they are refreshed whenever a user record exists, even
     * when the user is logged out.
     */
    private void refreshAccountState() {
        // The cached id and source keep their previous values when no user record exists, so a
        // missing record does not reset them.
        User user = MXRDBManager.getInstance(this).getUserIfExist();
        if (user != null) {
            userId = user.getUserID();
            accountSource = user.getAccountSource();
        }
        if (!MethodUtil.getInstance().isUserLogin(this)) {
            // When logged out, the logout, bind and password rows and their dividers are hidden
            // together.
            logoutLayout.setVisibility(View.GONE);
            accountBindLayout.setVisibility(View.GONE);
            accountBindLine.setVisibility(View.GONE);
            alterPwdView.setVisibility(View.GONE);
            alterPwdLine.setVisibility(View.GONE);
        } else {
            accountBindLayout.setVisibility(View.VISIBLE);
            // The smooth-mode row is only ever made visible here; the logged-out branch leaves it
            // as it was.
            smoothModeLayout.setVisibility(View.VISIBLE);
            accountBindLine.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
            // For a logged-in user, the logout row reads "switch account", and its dialog leads to
            // the login screen.
            logoutText.setText(getString(R.string.switch_account));
            // Only account source 0 gets the change-password row. For example, a source of 1 hides
            // both the row and its divider.
            if (accountSource == 0) {
                alterPwdLine.setVisibility(View.VISIBLE);
                alterPwdView.setVisibility(View.VISIBLE);
            } else {
                alterPwdView.setVisibility(View.GONE);
                alterPwdLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Twelve views route to the single onClick. For the three switches, the image itself takes the
     * tap, not its row.
     */
    private void bindClickListeners() {
        messageFeedbackLayout.setOnClickListener(this);
        responsibilityLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        updateVersionLayout.setOnClickListener(this);
        accountBindLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        alterPwdView.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        durationReminderLayout.setOnClickListener(this);
        allowNetwork2g3gImage.setOnClickListener(this);
        smoothModeImage.setOnClickListener(this);
        cameraOpenImage.setOnClickListener(this);
    }


    /**
     * 检查版本
     */
    private void checkNewVersion() {
        // When the network check fails, no request is made and only the network-error message is
        // shown.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            String checkUrl = URLS.BASIC_URL + "/core/app/version/check";
            JsonRequest request = new JsonRequest(Request.Method.GET, checkUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Responses that arrive after the activity is no longer alive are dropped
                    // before any view or dialog is touched.
                    if (!isAlive) {
                        return;
                    }
                    // Error responses, like the empty error listener below, are ignored, so a
                    // failed check leaves the label as the layout set it.
                    if (!ResponseChecker.isError(jsonObject)) {
                        // The "Body" field is decoded with ResponseDecoder before it is parsed as
                        // JSON.
                        String body = ResponseDecoder.decode(jsonObject.optString("Body"));
                        NewVersionInfo info = new NewVersionInfo();
                        try {
                            JSONObject json = new JSONObject(body);
                            info.setNewVersionDesc(JsonHelper.getString(json, "desc"));
                            info.setAppDownloadPath(JsonHelper.getString(json, "path"));
                            info.setForce(JsonHelper.getBoolean(json, "isForce"));
                            // String equality is the only test. Any differing version string sends
                            // the info to the handler, and an equal one sends nothing, so the
                            // label keeps its layout text.
                            if (!JsonHelper.getString(json, "version").equals(MethodUtil.getInstance().getVersionName(SettingActivity.this))) {
                                // Message.obtain takes a message from the shared pool; sending it
                                // through messageHandler moves the UI changes to the main thread.
                                Message message = Message.obtain();
                                message.obj = info;
                                message.what = typeCheck;
                                messageHandler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is dropped silently, and no message is
                            // sent.
                            return;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            RequestQueueManager.getInstance().addRequest(request);
        } else {
            showLoadingDialog(getString(R.string.network_error));
        }
    }

    @Override
    public void onClick(View view) {
        // Debounce: with the last tap at 1000 ms, a tap at 1500 ms gives a gap of 500, which is
        // under 800, so it is ignored; a tap at 1900 ms passes. The first tap always passes
        // because lastClickTime starts at 0.
        if (System.currentTimeMillis() - lastClickTime < 800) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // The timestamp is already updated at this point, so even a null view starts a new 800 ms
        // window.
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.fl_message_feedback:
                startActivity(new Intent(SettingActivity.this, SuggestionActivity.class));
                break;
            case R.id.fl_responsibility_declare:
                startActivity(new Intent(SettingActivity.this, DeclareActivity.class));
                break;
            case R.id.fl_about_dream_book:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;
            case R.id.fl_update_version:
                // With no version info, or with info but no download path, the row only shows the
                // "already latest" toast.
                if (newVersionInfo == null || TextUtils.isEmpty(newVersionInfo.getAppDownloadPath())) {
                    Toast.makeText(this, getResources().getString(R.string.is_new_version), Toast.LENGTH_SHORT).show();
                } else {
                    new NewVersionDialog(SettingActivity.this, newVersionInfo).show();
                }
                break;
            case R.id.fl_alter_pwd:
                // The isQuickLogin flag in "database_isBind" chooses the path: quick-login
                // accounts get LoginTipDialog with type 2, and all others get ChangePwdDialog.
                bindPrefs = getSharedPreferences("database_isBind", MODE_PRIVATE);
                boolean isQuickLogin = bindPrefs.getBoolean("isQuickLogin", false);
                Log.d("MobileQuickLogin", "isQuickLogin" + isQuickLogin);
                if (isQuickLogin) {
                    showOperateDialog(typeBind);
                } else {
                    showChangePwdDialog();
                }
                break;
            case R.id.fl_account_bind:
                // With no stored user, the tap does nothing.
                currentUser = MXRDBManager.getInstance(this).getUserIfExist();
                if (currentUser != null) {
                    if (currentUser.getAccountSource() == 0) {
                        String account = currentUser.getAccount();
                        // 账号不是手机号且没有名字时不进入绑定页
                        if ((TextUtils.isEmpty(account) || !TextUtils.isDigitsOnly(account) || "null".equals(account))
                                && TextUtils.isEmpty(currentUser.getName())) {
                            break;
                        }
                    }
                    startActivity(new Intent(this, BindPhoneActivity.class));
                }
                break;
            case R.id.tv_logout:
                // The dialog cannot be cancelled, so only its two buttons close it.
                MaterialDialogUtil.getDialogBuilder(this).cancelable(false).content(getResources().getString(R.string.logout_account_message)).
                        positiveText(getResources().getString(R.string.confirm_message)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent loginIntent = new Intent(SettingActivity.this, LoginActivity.class);
                        // Type 1 and the "fromswitch" extra tell the login screen whether a
                        // session already exists when the user switches accounts.
                        loginIntent.putExtra("type", 1);
                        if (MethodUtil.getInstance().isUserLogin(SettingActivity.this)) {
                            loginIntent.putExtra("fromswitch", "hasLogin");
                        } else {
                            loginIntent.putExtra("fromswitch", "notLogin");
                        }
                        // The request code comes from getLoginRequestCode, which is the value
                        // onActivityResult handles.
                        startActivityForResult(loginIntent, getLoginRequestCode());
                        overridePendingTransition(R.anim.anim_login_up, 0);
                    }
                }).negativeText(getResources().getString(R.string.cancel_message)).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.fl_duration_reminder:
                startActivity(new Intent(SettingActivity.this, SetReminderActivity.class));
                break;
            case R.id.allow_network_2g3g_imageview:
                // The analytics action is recorded first; then the inverted value is saved with a
                // synchronous commit before the field flips, so the stored value and the field end
                // up equal.
                DataStatistics.getInstance(this).addUmengAction("logAllowNetworkSwitch");
                getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).edit()
                        .putBoolean("allow_network_2g3g", !allowNetwork2g3g).commit();
                allowNetwork2g3g = !allowNetwork2g3g;
                allowNetwork2g3gImage.setImageResource(allowNetwork2g3g ? R.drawable.switch_open : R.drawable.switch_close);
                break;
            case R.id.smooth_mode_img:
                DataStatistics.getInstance(this).addUmengAction("logSmoothModeSwitch");
                getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).edit()
                        .putBoolean("is_smooth_mode", !isSmoothMode).commit();
                isSmoothMode = !isSmoothMode;
                smoothModeImage.setImageResource(isSmoothMode ? R.drawable.switch_open : R.drawable.switch_close);
                // The one-time flag records that the user has changed smooth mode at least once;
                // nothing here ever sets it back to false.
                if(!PreferenceUtil.getBoolean(this, "is_smooth_mode_set", false)){
                    PreferenceUtil.putBoolean(this, "is_smooth_mode_set", true);
                }
                break;
            case R.id.camera_open_img:
                DataStatistics.getInstance(this).addUmengAction("logCameraSwitch");
                getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).edit()
                        .putBoolean("is_camera_open", !isCameraOpen).commit();
                isCameraOpen = !isCameraOpen;
                cameraOpenImage.setImageResource(isCameraOpen ? R.drawable.switch_open : R.drawable.switch_close);
                break;
            default:
                break;
        }
    }

    private void showChangePwdDialog() {
        // A new fragment is made on each call and replaces the reference, so
        // dismissChangePwdDialog can only reach the latest one.
        changePwdDialog = ChangePwdDialog.newInstance();
        changePwdDialog.show(getSupportFragmentManager(), "changePwdDialog");

    }

    // 重置账号的登录方式
    public void resetAccountType() {
        // Activation records are cleared except for the current login user's id before the account
        // type is reset.
        DBActivationManager.getInstance().clearActivationExceptUserID(this, MXRDBManager.getInstance(this).getLoginUserID());
        // The type is set to unknown and the changed flag raised only when the type was something
        // else. If it was already unknown, the flag is left as it was.
        if (((MainApplication) getApplication()).getAccountType() != MXRConstant.ACCOUNT2_TYPE.UN_KNOW) {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
            ((MainApplication) getApplication()).setAccountTypeChanged(true);
        }
    }

    /**
     * Kept in a field so that type 1 events and the password-changed message can reach it later.
     */
    public void showOperateDialog(int operateType) {
        operateDialog = new LoginTipDialog(this, operateType);
        operateDialog.show();
    }

    public void showCheckCodeDialog(int operateType, String newStr) {
        Log.d("MobileQuickLogin", "SettingActivity ,showCheckCodeDialog（）");
        // Opened for a registered number during a type 2 reset. Kept in a field so the permission
        // callback and the password-changed message can reach it.
        checkCodeDialog = new CaptchaDialog(this, operateType, newStr);
        checkCodeDialog.show();

    }

    public void showLoadingDialog(String message) {
        // An empty or null message shows nothing. Otherwise the previous dialog is closed first,
        // so only one is tracked at a time.
        if (!TextUtils.isEmpty(message)) {
            dismissLoadingDialog();
            loadingDialog = MethodUtil.getInstance().showToast(this, message);
        }
    }

    /**
     * Kept in a field so that type 2 events can reach it and the password-changed message can
     * close it.
     */
    public void showResultDialog(String title, String message) {
        resultDialog = new ConfirmDialog(this, title, message);
        resultDialog.show();
    }

    public void dismissOperateDialog() {
        // Safe to call when the dialog was never opened or is already closed; both cases are
        // skipped.
        if (operateDialog != null && operateDialog.isShowing()) {
            operateDialog.dismiss();
        }
    }

    // 检查手机号是否已注册
    public void checkPhoneRegistered(final int pageType, final String phone) {
        // A null result from ConnectServerFacade.checkNetwork is treated as no connection: the
        // network-error message is shown and the phone-check dialog is told the check failed.
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            showLoadingDialog(getString(R.string.network_error));
            postOperateEvent(false, 1);
        } else {
            JsonRequest request = new JsonRequest(Request.Method.POST, URLS.USER_URL + "/check/mobile", null,
                    new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (!isAlive) {
                        return;
                    }
                    // A server-side error shows the header's error message and reports a type 1
                    // failure.
                    if (ResponseChecker.handleError(jsonObject, SettingActivity.this)) {
                        ResponseHeader header = ResponseChecker.getHeader(jsonObject);
                        MethodUtil.getInstance().showToast(SettingActivity.this, header.getErrMsg());
                        postOperateEvent(false, 1);
                        Log.d("MobileQuickLogin", "SettingActivity ,isPhoneRegistered: error");
                    } else {
                        // Success is reported before the body is parsed, so the phone-check dialog
                        // finishes its wait even if parsing then fails; in that case a failure
                        // event follows as well.
                        postOperateEvent(true, 1);
                        String body = ResponseDecoder.decode(jsonObject.optString("Body"));
                        try {
                            // isExists 1 means the number is registered. Page type 2, the password
                            // reset, then moves on to the captcha dialog with that number; any
                            // other page type is told the number cannot be bound. Any other
                            // isExists value gives the "not registered" toast.
                            if (new JSONObject(body).optInt("isExists") == 1) {
                                Log.d("MobileQuickLogin", "SettingActivity ,pageType:" + pageType);
                                if (pageType == 2) {
                                    Log.d("MobileQuickLogin", "SettingActivity ,get data success");
                                    showCheckCodeDialog(2, phone);
                                } else {
                                    showMessageDialog(getResources().getString(R.string.can_not_binding));
                                }
                            } else {
                                MethodUtil.getInstance().showToast(SettingActivity.this,
                                        getResources().getString(R.string.not_regist));
                            }
                        } catch (JSONException e) {
                            postOperateEvent(false, 1);
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    postOperateEvent(false, 1);
                    MXRDebug.print("error");
                }
            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> p = new HashMap<String, Object>();
                    p.put("mobile", phone);
                    return buildBody(p);
                }
            };
            RequestQueueManager.getInstance().addRequest(request);
        }
    }

    public void showMessageDialog(String message) {
        // Any open loading message is closed first, so it does not stay on screen with this
        // dialog.
        dismissLoadingDialog();
        MaterialDialogUtil.getDialogBuilder(this).cancelable(false).content(message).positiveText(
                getResources().getString(R.string.confirm_message)).onPositive(
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Resets a password by phone number. All failures report operate type 2 to the ConfirmDialog,
     * and success goes through messageHandler.
     */
    public void updatePassword(final String phone, final String newPassword) {
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            showLoadingDialog(getString(R.string.network_error));
            postOperateEvent(false, typeBind);
        } else {
            String url = URLS.USER_URL + "/update/pwd";
            JsonRequest request = new JsonRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // An activity that is no longer alive and a server error share this branch, so
                    // both report a type 2 failure.
                    if (!isAlive || ResponseChecker.handleError(jsonObject, SettingActivity.this)) {
                        ResponseChecker.getHeader(jsonObject);
                        postOperateEvent(false, typeBind);
                        return;
                    }
                    // Success sends no operate event; the handler's case closes all the dialogs
                    // instead.
                    messageHandler.sendEmptyMessage(msgPwdChanged);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    postOperateEvent(false, typeBind);
                    MXRDebug.print("error");
                }
            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> p = new HashMap<String, Object>();
                    p.put("mobile", phone);
                    p.put("pwd", newPassword);
                    return buildBody(p);
                }
            };
            RequestQueueManager.getInstance().addRequest(request);
        }
    }

    public void dismissCheckCodeDialog() {
        if (checkCodeDialog != null && checkCodeDialog.isShowing()) {
            checkCodeDialog.dismiss();
        }
    }

    /**
     * Changes the password by the cached userId rather than by phone. It sends no operate events,
     * so a failure leaves the dialogs open and only logs.
     */
    public void updateUserPassword(final String newPassword) {
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            showLoadingDialog(getString(R.string.network_error));
        } else {
            String url = URLS.USER_URL + "/update/user/password/id";
            JsonRequest request = new JsonRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (!isAlive || ResponseChecker.handleError(jsonObject, SettingActivity.this)) {
                        ResponseChecker.getHeader(jsonObject);
                        return;
                    }
                    messageHandler.sendEmptyMessage(msgPwdChanged);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MXRDebug.print("error");
                }
            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> p = new HashMap<String, Object>();
                    // userId comes from the last refreshAccountState call that found a stored
                    // user; it is 0 if none was found.
                    p.put("userID", userId);
                    p.put("userNewPassword", newPassword);
                    return buildBody(p);
                }
            };
            RequestQueueManager.getInstance().addRequest(request);
        }
    }

    public void dismissResultDialog() {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
    }

    public void dismissChangePwdDialog() {
        // getDialog can return null before the fragment has built its dialog or after it has been
        // torn down, so it is checked before isShowing.
        if (changePwdDialog != null && changePwdDialog.getDialog() != null && changePwdDialog.getDialog().isShowing()) {
            changePwdDialog.dismiss();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Also the value that onActivityResult matches, so the logout dialog and the result handling
     * use the same code.
     */
    public int getLoginRequestCode() {
        return requestLogin;
    }

    /** The request the logout dialog's "log in again" uses: the login request. */
    public int getRequestCode() {
        return requestLogin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK acts. A cancelled login leaves this screen open and unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestLogin:
                    // 重置用户类型
                    resetAccountType();
                    // The login Intent data is handed to whoever started this screen, and the
                    // screen then closes.
                    setResult(Activity.RESULT_OK, data);
                    this.finish();
                    break;
                default:
                    break;
            }
        }
        // The superclass is always called afterwards, including for the settings return code 999.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before initViews finds the views, and the
        // views must exist before listeners are bound and rows refreshed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        // Registration comes before refreshAccountState, so a BusLogin posted from this point on
        // also reaches this screen.
        EventBus2.getInstance().register(this);
        initViews();
        bindClickListeners();
        refreshAccountState();
        // The version check runs on every creation; its result arrives later through
        // messageHandler.
        checkNewVersion();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops Otto from delivering BusLogin to a destroyed activity.
        EventBus2.getInstance().unregister(this);
        // The loading message is closed before the window goes away, so it is not left attached to
        // a finished activity.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pairs with MobclickAgent.onResume so the analytics session covers only the time this
        // screen is in the foreground.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to PermissionRequester, which calls permissionCallback's granted
        // or denied method.
        PermissionRequester.dispatchResult(requestCode, permissions, grantResults, permissionCallback);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }
}
