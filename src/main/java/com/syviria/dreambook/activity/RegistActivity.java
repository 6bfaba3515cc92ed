/*
 * Drives phone-number registration: four input fields are checked locally, then the server is
 * asked whether the number already exists, and a captcha dialog takes over when it does not. After
 * a successful register call, handleLoginUser either binds the stored device ID straight away or
 * first fetches one through onGetCompleted. The bind reply is turned into messages for
 * resultHandler, which saves the new user, retags push, posts a login event and finishes the
 * activity. The fields fieldMask, registerStep, user and userIdText carry state between these
 * asynchronous steps, so their order of assignment matters.
 */
package com.syviria.dreambook.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.permission.runtime.PermissionCallbacks;
import com.permission.runtime.PermissionHelper;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.image.PurchaseManager;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BusLogin;
import com.syviria.dreambook.model.MyOttoEvent;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.db.DBUserCoinManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.util.server.BaseServer;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import com.syviria.dreambook.view.dialog.CaptchaDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, focus and device-ID listener, so every button, field and server callback
 * is routed back into the same instance and its shared fields.
 */
public class RegistActivity extends ToolbarActivity implements View.OnClickListener, View.OnFocusChangeListener, BaseServer.IServerGetDeviceListener {

	private EditText accountInput;
	private EditText passwordInput;
	private EditText confirmInput;
	private EditText nickNameInput;
	private RelativeLayout registerButton;
	private TextView registerText;

	private ProgressBar progressBar;
	private TextView agreementText;
	private Button clearAccountButton;
	private Button clearPasswordButton;
	private Button clearNickNameButton;
	private Button clearConfirmButton;
	private ImageView iconImage;
	/**
	 * Both dialogs are replaced rather than reused; the dismiss helpers check for null and
	 * isShowing, so they can be called at any point in the flow.
	 */
	private Dialog waitDialog;
	private Dialog alertDialog;

	/**
	 * Set only by handleLoginUser after a successful register reply; the handler, onGetCompleted
	 * and requestBindDevice all read it later and assume it is already set.
	 */
	private User user;
	/**
	 * Created anew on each showTipDialog call; the permission callback and handleOperateEvent
	 * guard against it still being null.
	 */
	private CaptchaDialog tipDialog;



	/**
	 * Action codes passed to checkMobileRegistered to choose what an existing or missing number
	 * leads to; this screen itself only passes typeRegister.
	 */
	private final int typeRegister = 1;
	private final int typeLogin = 2;
	private final int typeBind = 3;
	/**
	 * One bit per input field; when all four bits are set the value is 1+2+4+8 = 15, which equals
	 * allFieldsMask and enables the register button.
	 */
	private final int allFieldsMask = 15;// 001111
	private final int accountMask = 1;// 000001
	private final int passwordMask = 2;// 000010
	private final int confirmMask = 4;// 000100
	private final int nickNameMask = 8;// 001000

	/**
	 * Holds the ID from the local login record until handleLoginUser replaces it with the
	 * server-issued ID; BusLogin parses it as an int, and it only ever comes from String.valueOf
	 * of an int.
	 */
	private String userIdText = "0";
	/**
	 * Captures the ID logged in before registration so that the push tag set can swap it for the
	 * new ID in message 1.
	 */
	private String previousUserId = "0";
	/**
	 * Stays 0 until a successful register reply sets it to 3; only step 3 copies the typed name,
	 * account and password into user in message 1.
	 */
	private int registerStep = 0;
	/**
	 * Bit set of non-empty fields, kept up to date by InputWatcher; for example, typing account
	 * and password gives 1|2 = 3, and the button stays disabled until confirm and nickname bring
	 * it to 15.
	 */
	private int fieldMask = 0;
	/**
	 * Set only on the branch where handleLoginUser binds the stored device ID directly; message 1
	 * then records the bound user in the database.
	 */
	private boolean needBindDevice = false;
	private String userTypeCode = "0";
	/**
	 * Copied from the "fromswitch" intent extra; the value "hasLogin" sends the user to age
	 * selection after registration and changes the request flag in submitRegister.
	 */
	private String fromSwitch = "";

	/**
	 * Handles only request code 1004; results for any other code are ignored here.
	 */
	private PermissionCallbacks permissionCallback = new PermissionCallbacks() {
		@Override
		public void onPermissionsGranted(int requestCode, List<String> perms) {
			// 权限允许
			if (requestCode == 1004) {
				// The captcha dialog is reset on the UI thread because this callback runs from the
				// permission result path, not from a view event.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (tipDialog != null) {
							tipDialog.reset();
						}
					}
				});
			}
		}

		@Override
		public void onPermissionsDenied(int requestCode, final List<String> perms) {
			// 权限拒绝
			if (requestCode == 1004) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(RegistActivity.this, R.string.str_allow_sms_permission, Toast.LENGTH_SHORT).show();
					}
				});
				// When a permission is permanently denied the system no longer prompts, so a
				// non-cancelable dialog offers to open this app's settings page instead.
				if (PermissionHelper.somePermissionPermanentlyDenied(RegistActivity.this, perms)) {
					MaterialDialogUtil.getDialogCtrlView(RegistActivity.this).getBuilder().cancelable(false).canceledOnTouchOutside(false).title(R.string.title_dialog)
							.titleColor(getResources().getColor(R.color.text_normal_color))
							.content(R.string.message_permission_sms)
							.positiveText(getResources().getString(R.string.btn_dialog_yes_permission))
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog,
										DialogAction which) {
									// Builds a package: URI for this app so the system settings
									// screen opens directly on its details page.
									Intent intent = new Intent(
											Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									startActivityForResult(intent, 999);
									dialog.dismiss();
								}
							})
							.negativeText(RegistActivity.this.getResources().getString(R.string.btn_dialog_no_permission))
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog,
										DialogAction which) {
									dialog.dismiss();
								}
							})
							.show();
				}
			}
		}
	};


	/**
	 * Passed to the push SDK's alias and tag call; the result is received and discarded.
	 */
	private final TagAliasCallback aliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias,
				Set<String> tags) {

		}
	};
	/**
	 * Created with the default constructor, so it binds to the looper of the thread that builds
	 * the activity, and messages run there. Code 1 means the device was bound and registration is
	 * completed, 2 means submission failed, and 3 starts a purchase sync.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			// Any leftover wait or alert dialog is closed first, whichever message arrives.
			dismissWaitDialog();
			dismissAlertDialog();
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				// Only a fresh registration (step 3) fills the user with the typed values and adds
				// getCoinType=1 to the result intent; other steps keep the user as received.
				switch (registerStep) {
				case 3:
					intent.putExtra("getCoinType", 1);
					showWaitDialog(getString(R.string.register_succeed_message));
					dismissTipDialog();
					user.setName(getInputText(nickNameInput));
					user.setAccount(getInputText(accountInput));
					user.setPsw(getInputText(passwordInput));
					user.setImagePath("register");
					break;
				}
				// The previous login record is logged out before the new user is saved as logged
				// in, so the local database ends with this user as the current account.
				MXRDBManager userManager = MXRDBManager.getInstance(RegistActivity.this);
				userManager.logout();
				user.setLogin(true);
				user.setDeltaHotPointCount(DBUserCoinManager.getInstance().getDeltaHotPointCount(RegistActivity.this, userIdText));
				user.setIsRealLogin(1);
				userManager.saveUser(user);

				// Swaps the old user ID for the new one in the application's tag set; for example,
				// with previousUserId "57" and new ID "102", the tag "57" is removed and "102" is
				// added before the set is sent with alias "dds".
				Set<String> setTags = ((MainApplication) getApplication())
						.getStringSet();
				setTags.remove(previousUserId);
				setTags.add(userIdText);
				JPushInterface.setAliasAndTags(getApplicationContext(), "dds",
						setTags, aliasCallback);

				// Picks the application account type: an ECNU_ACCOUNT user, or one the database
				// reports as authorized, is marked logged in; otherwise the type becomes UN_KNOW
				// and the logged-in flag is left unchanged.
				if (user != null
						&& user.getType() == MXRConstant.ACCOUNT_TYPE.ECNU_ACCOUNT) {
					((MainApplication) getApplication())
							.setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
					((MainApplication) getApplication()).setLoggedIn(true);
				} else if (MXRDBManager.getInstance(RegistActivity.this)
						.isUserAuthorized(user.getUserID(),
								typeRegister)) {
					((MainApplication) getApplication())
							.setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
					((MainApplication) getApplication()).setLoggedIn(true);
				} else {
					((MainApplication) getApplication())
							.setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
				}
				if (needBindDevice) {
					MXRDBManager.getInstance(RegistActivity.this)
							.saveBoundUser(
									String.valueOf(userIdText));
				}
				// parseInt cannot fail here, because userIdText is always set from String.valueOf
				// of an int.
				EventBus2
						.getInstance()
						.post(new BusLogin(Integer.parseInt(userIdText), user.getDeviceId()));
				ToastUtil.makeText(getResources().getString(R.string.register_succeed_message)).show();
				resetRegisterButton();
				// Resets the stored login user ID pref to 0 and clears the need_rest flag once the
				// new account is saved.
				PreferenceUtil.putInt(RegistActivity.this,
						"login_user_id", 0);
				PreferenceUtil.putBoolean(RegistActivity.this,
						"need_rest", false);
				// When the screen was opened from an account switch, it opens age selection with
				// from=login. The setResult and finish after the if/else also run on this path.
				if(fromSwitch.equals("hasLogin")){
		            Intent intent1 = new Intent(RegistActivity.this, SelecteAgeActivity.class);
		            intent1.putExtra("from", "login");
		            startActivity(intent1);
		            setResult(RESULT_OK, intent);
		            finish();
		        }else{
		        	// Otherwise, an age saved earlier in preferences is written to the local user
		        	// and uploaded; a missing or empty value skips both steps.
		        	final String userAge = PreferenceUtil.getString(RegistActivity.this,"user_age");
		        	if(userAge != null && !userAge.equals("")){
		        		 MXRDBManager.getInstance(RegistActivity.this).updateUserAge(userAge);
		        		 JsonRequest jsonObjReques = new JsonRequest(Method.POST,
		        		 		URLS.SAVE_AGE,
		             			null, new Response.Listener<JSONObject>() {

		            		@Override
		            		public void onResponse(JSONObject response) {
		                    	if (ResponseChecker.isError(response, RegistActivity.this)) {
		                    		 return;
		                    	 }
		                    	 String resposetHeader = response.optString("Header");  
		                    	 try {
		                    		 JSONObject jObjHeader = new JSONObject(resposetHeader);
		                    		 int errCode = Integer.parseInt(jObjHeader.getString("ErrCode"));
		                    	 } catch (JSONException e) {
		                    		 e.printStackTrace();
		                    	 }
		            		}
		        		}, new Response.ErrorListener() {
	
		            		@Override
		            		public void onErrorResponse(VolleyError error) {
		                		MXRDebug.printError("error");
		            		}
		        		}) {
		        	 @Override
		             public byte[] getBody() {
		                 HashMap<String, Object> params = new HashMap<String, Object>();
		                 // The "15+" choice is sent to the server as "16"; any other stored value
		                 // is sent unchanged.
		                 params.put("age", userAge.equals("15+") ? "16" : userAge);
		                 return buildBody(params);
		             	}
		         	};
			         RequestQueueManager.getInstance().add(jsonObjReques);
		        	}
		        }
		        // Returns RESULT_OK with the intent, which carries getCoinType only after a fresh
		        // registration, then closes the screen.
		        setResult(RESULT_OK, intent);
				finish();
				break;
			// Bind was rejected or the request failed: the button is re-enabled and a
			// submission-failed toast is shown.
			case 2:
				resetRegisterButton();
				Toast.makeText(RegistActivity.this, R.string.str_commit_info_failed, Toast.LENGTH_SHORT).show();
				break;
			// Sent before the bind request is queued, so the purchase sync for the device and new
			// user ID is queued ahead of the bind result.
			case 3:
				PurchaseManager.getInstance().syncPurchases(user.getDeviceId(), userIdText, true,
						null);
				break;
			}
		}
	};
	/**
	 * Snapshot of the current login and its stored device ID, taken in onCreate; handleLoginUser
	 * reuses deviceId to skip fetching a new one.
	 */
	private int userId = 0;
	private String deviceId = "0";

	/**
	 * Each instance watches one field, and its flag is that field's bit; onTextChanged updates the
	 * bit and afterTextChanged, called after it by the framework, turns the register button on or
	 * off from the updated mask.
	 */
	class InputWatcher implements TextWatcher {
		private int flag = 0;

		public InputWatcher(int flag) {
			this.flag = flag;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Exact equality with 15 is required, so a single empty field (for example 14, with
			// the account empty) keeps the button disabled and dimmed.
			if (fieldMask == allFieldsMask) {
				registerButton.setEnabled(true);
				registerText.setTextColor(getResources().getColor(
						R.color.white_100));
			} else {
				registerButton.setEnabled(false);
				registerText.setTextColor(getResources().getColor(
						R.color.white_7));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			// Non-empty text sets the field's bit and shows its clear button; empty text hides the
			// button and removes the bit.
			switch (flag) {
			case accountMask:
				if (!TextUtils.isEmpty(text)) {
					clearAccountButton.setVisibility(View.VISIBLE);
                    fieldMask |= accountMask;
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                    // The bit is removed by subtraction only if it is set, so repeated empty
                    // events cannot drive the mask below zero or clear another field's bit; for
                    // example, 15 becomes 14 once, then stays 14.
                    if((fieldMask&accountMask) == accountMask){
                    	fieldMask -= accountMask;
                    }
                }
				break;
			case passwordMask:
				if (!TextUtils.isEmpty(text)) {
					clearPasswordButton.setVisibility(View.VISIBLE);
					fieldMask |= passwordMask;
				} else {
					clearPasswordButton.setVisibility(View.GONE);
					if((fieldMask&passwordMask) == passwordMask){
                    	fieldMask -= passwordMask;
                    }
				}
				break;
			case confirmMask:
				if (!TextUtils.isEmpty(text)) {
					clearConfirmButton.setVisibility(View.VISIBLE);
					fieldMask |= confirmMask;
				} else {
					clearConfirmButton.setVisibility(View.GONE);
					if((fieldMask&confirmMask) == confirmMask){
                    	fieldMask -= confirmMask;
                    }
				}
				break;
			case nickNameMask:
				if (!TextUtils.isEmpty(text)) {
					clearNickNameButton.setVisibility(View.VISIBLE);
					fieldMask |= nickNameMask;
				} else {
					clearNickNameButton.setVisibility(View.GONE);
					if((fieldMask&nickNameMask) == nickNameMask){
                    	fieldMask -= nickNameMask;
                    }
				}
				break;
			}
		}
	}

	/**
	 * Returns the raw text, including any spaces; the validators below see exactly what was typed.
	 */
	private String getInputText(EditText input) {
		return input.getText().toString();
	}

	/**
	 * Setting empty text fires that field's InputWatcher, which also clears the field's bit and
	 * disables the register button.
	 */
	private void clearInput(EditText text, Button clear) {
		text.setText("");
		clear.setVisibility(View.GONE);
	}

	/**
	 * For operation type 1, success and failure both end in onOperateFinished on the captcha
	 * dialog, if one is open; the success flag does not change which call is made.
	 */
	private void handleOperateEvent(MyOttoEvent ottoEvent) {
		if (ottoEvent.getOperateType() == 1 && ottoEvent.isSuccess()) {
			if (tipDialog != null) {
				tipDialog.onOperateFinished();
			}
		} else if (ottoEvent.getOperateType() == 1 && !ottoEvent.isSuccess()) {
			if (tipDialog != null) {
				tipDialog.onOperateFinished();
			}
		}
	}

	/**
	 * Takes the user built from the register reply. It moves userIdText from the current login ID
	 * to the new server ID, then either binds the stored device ID at once or asks the server for
	 * one, which arrives in onGetCompleted. A null user only shows the network message.
	 */
	private void handleLoginUser(final User user) {//注册成功后执行，处理用户
		if (user != null) {
			this.user = user;
			// The ID of the account logged in before registration is saved to preferences and kept
			// as previousUserId for the push tag swap.
			userIdText = String.valueOf(MXRDBManager.getInstance(RegistActivity.this).getLoginUserID());
			PreferenceKit.putString(RegistActivity.this, "userId", userIdText);
			previousUserId = userIdText;
			// 如果设备没有绑定，并且有获取到 Device ID
			String deviceId = this.deviceId;
			// Binding directly needs both an unbound device and a non-empty cached device ID; if
			// either check fails, a device ID is requested from the server instead.
			if (!MethodUtil.getInstance().isDeviceBound(RegistActivity.this)
					&& !TextUtils.isEmpty(deviceId)) {
				userIdText = String.valueOf(user.getUserID());
				user.setDeviceId(deviceId);
				// Registers the cached device ID on the user and starts the purchase sync before
				// the bind request; needBindDevice tells message 1 to save the bound user.
				resultHandler.sendEmptyMessage(3);
				bindDevice(userIdText, deviceId);
				needBindDevice = true;
			} else {
				userIdText = String.valueOf(user.getUserID());
				// Asks the server for a device ID with type "2" and the device description; this
				// activity receives the result through onGetCompleted or onGetFailed.
				ConnectServerFacade.getInstance().getDeviceID(RegistActivity.this,
						"2", MethodUtil.getInstance().getDeviceMsg());
			}
		} else {
			dismissAlertDialog();
			showWaitDialog(getResources().getString(R.string.network_ill));
		}

	}

	/**
	 * Builds the event in place and handles it directly, without posting it to an event bus.
	 */
	private void sendOperateEvent(boolean isSuccess) {
		MyOttoEvent ottoEvent = new MyOttoEvent();
		ottoEvent.setOperateType(1);
		ottoEvent.setSuccess(isSuccess);
		handleOperateEvent(ottoEvent);
	}

	/**
	 * Shows a clear button only while its field is focused and not empty; losing focus always
	 * hides it.
	 */
	private void updateClearButton(boolean hasFocus, String text, Button button) {
		if (hasFocus && !TextUtils.isEmpty(text)) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * Sent only for a newly created user after a successful bind. Success needs no further action;
	 * an error reply shows the login-failed message.
	 */
	private void requestFirstLogin(final int userId, final String devid) {
		JsonRequest jsonObjReques = new JsonRequest(Method.POST,
				URLS.FIRST_LOGIN, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (ResponseChecker.isError(response, RegistActivity.this)) {
							 showWaitDialog(getResources().getString(R.string.login_failed));
							 return;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MXRDebug.printError("error");
						JsonRequest.handleVolleyError(RegistActivity.this, error);
					}
				}) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userId", userId);
				params.put("deviceId", devid);
				return buildBody(params);
			}
		};
		RequestQueueManager.getInstance().add(jsonObjReques);

	}

	private void focusInput(EditText input) {
		input.requestFocus();
	}

	/**
	 * Thin wrapper kept as the single entry point for binding; both device-ID paths call it after
	 * sending message 3.
	 */
	private void bindDevice(String userId, String deviceId) {
		requestBindDevice(userId, deviceId);
	}

	/**
	 * A missing intent or extra leaves fromSwitch as the empty string, so equals checks on it
	 * never see null.
	 */
	private void readIntentExtras() {
        Intent intent = getIntent();
        if(intent != null){
        	if(intent.getStringExtra("fromswitch")!= null){
        		fromSwitch = intent.getStringExtra("fromswitch");
        	}
        }
    }

	/**
	 * Looks up the views, styles the agreement text and attaches listeners. Each field gets its
	 * own InputWatcher tagged with its bit, and every clear button shares this activity's onClick.
	 */
	private void initViews() {
		progressBar = (ProgressBar) this.findViewById(R.id.loading_progress);
		registerText = (TextView) this.findViewById(R.id.tv_regist);
		// -----输入框------
		accountInput = (EditText) this
				.findViewById(R.id.et_register_account);
		passwordInput = (EditText) this
				.findViewById(R.id.et_register_password);
		confirmInput = (EditText) this
				.findViewById(R.id.et_register_confirm_password);
		nickNameInput = (EditText) this
				.findViewById(R.id.et_nick_name);
		// --------按钮-------
		registerButton = (RelativeLayout) this.findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);
		// The button starts disabled and dimmed because fieldMask starts at 0 and enabling it
		// needs all four bits.
		registerButton.setEnabled(false);
		registerText.setTextColor(getResources().getColor(R.color.white_7));
		// -------文字说明-------
		agreementText = (TextView) this.findViewById(R.id.tv_shengming);
		// Colours and underlines the agreement text from character index 9 to its end, which marks
		// the part that opens the agreement dialog.
		SpannableStringBuilder spannableTextViewText = new SpannableStringBuilder(
				agreementText.getText().toString());
		spannableTextViewText.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.green_light)), 9, agreementText.getText()
				.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableTextViewText.setSpan(new UnderlineSpan(), 9, 
				agreementText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setText(spannableTextViewText);
		agreementText.setOnClickListener(this);
		// -------按钮-------
		clearAccountButton = (Button) this
				.findViewById(R.id.btn_register_del1);
		clearPasswordButton = (Button) this
				.findViewById(R.id.btn_register_del2);
		clearNickNameButton = (Button) this.findViewById(R.id.btn_register_del3);
		clearConfirmButton = (Button) this
				.findViewById(R.id.btn_register_del4);
		// ------icon---------
		iconImage = (ImageView) this.findViewById(R.id.iv_icon);
		// ----监听--------------
		clearAccountButton.setOnClickListener(this);
		clearPasswordButton.setOnClickListener(this);
		clearNickNameButton.setOnClickListener(this);
		clearConfirmButton.setOnClickListener(this);
		nickNameInput.setOnFocusChangeListener(this);
		accountInput.setOnFocusChangeListener(this);
		passwordInput.setOnFocusChangeListener(this);
		confirmInput.setOnFocusChangeListener(this);
		nickNameInput.addTextChangedListener(new InputWatcher(nickNameMask));
		accountInput.addTextChangedListener(new InputWatcher(accountMask));
		passwordInput.addTextChangedListener(new InputWatcher(passwordMask));
		confirmInput.addTextChangedListener(new InputWatcher(confirmMask));
		iconImage.setImageResource(R.drawable.login_xiaomeng);
	}

	private void dismissAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	private void dismissTipDialog() {
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
		}
	}

	/**
	 * Undoes showRegisterProgress; every failure path calls it so the button can be tapped again.
	 */
	private void resetRegisterButton() {
		progressBar.setVisibility(View.GONE);
		registerText.setText(R.string.register_message);
		registerButton.setClickable(true);
	}

	/**
	 * Makes the button unclickable while a request is in flight, so repeated taps cannot queue
	 * duplicate checks.
	 */
	private void showRegisterProgress() {
		progressBar.setVisibility(View.VISIBLE);
		registerText.setText(R.string.register_message_now);
		registerButton.setClickable(false);
	}

	/**
	 * Hides the keyboard only when the input manager is active and a focused view with a window
	 * token exists; otherwise it does nothing.
	 */
	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = manager.isActive();
        if (isOpen && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}

	/**
	 * Offered when a number is already registered: the positive button opens LoginActivity with
	 * the typed number, sets result code 101 and finishes; the negative button only closes the
	 * dialog.
	 */
	public void showPhoneRegisteredDialog() {
		dismissAlertDialog();
		alertDialog = MaterialDialogUtil.getDialogCtrlView(this);
		((MaterialDialog) alertDialog).setContent(R.string.phone_registered);
		((MaterialDialog) alertDialog).setActionButton(DialogAction.POSITIVE, getResources()
				.getString(R.string.login_message));
		((MaterialDialog) alertDialog).getActionButton(DialogAction.POSITIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(RegistActivity.this,
								LoginActivity.class);
						intent.putExtra("phoneNumber", getInputText(accountInput));
						startActivity(intent);
						overridePendingTransition(R.anim.anim_login_up, 0);
						setResult(101, intent);
						finish();
						alertDialog.dismiss();
					}
				});
		((MaterialDialog) alertDialog).setActionButton(DialogAction.NEGATIVE, getResources()
				.getString(R.string.cancel_message));
		((MaterialDialog) alertDialog).getActionButton(DialogAction.NEGATIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}

	/**
	 * Replaces any earlier reference with a new captcha dialog for the given action and phone
	 * number.
	 */
	public void showTipDialog(int action, String phone) {
		tipDialog = new CaptchaDialog(this, action, phone);
		tipDialog.show();
	}

	// 检查手机号是否已经注册
	public void checkMobileRegistered(final int action, final String phone,
			final String nickName) {
		// With no network the request is never sent; the button is reset so the user can retry.
		if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
			showWaitDialog(this.getString(R.string.network_error));
			resetRegisterButton();
			return;
		}

		JsonRequest jsonObjReques = new JsonRequest(Method.POST,
				URLS.USER_URL + "/check/mobile", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Error codes 208012 and 208010 show the nickname-disabled message; any
						// other error shows the generic failure toast.
						if (ResponseChecker.isError(response, RegistActivity.this)) {
							ResponseHeader mHead = ResponseChecker.parseHeader(response);
							if (mHead.getErrCode() == 208012
									|| mHead.getErrCode() == 208010) {
							    MethodUtil.getInstance().showToast(
										RegistActivity.this,
										getResources()
												.getString(
														R.string.nickname_disable));
							} else {
                                Toast.makeText(RegistActivity.this, R.string.str_commit_info_failed, Toast.LENGTH_SHORT).show();
                            }
							resetRegisterButton();
						} else {
							resetRegisterButton();
							String body = ResponseDecoder.decode(response.optString("Body"));
							try {
								JSONObject result = new JSONObject(body);
								// optInt returns 0 when isExists is missing, so such a reply
								// counts as not registered. An existing number leads, by action,
								// to the login offer (register), a cannot-bind toast (bind) or the
								// captcha (login).
								if (result.optInt("isExists") == 1) {
									if (action == typeRegister) {
										showPhoneRegisteredDialog();
									} else if (action == typeBind) {
										MethodUtil.getInstance().showToast(
														RegistActivity.this,
														getResources()
																.getString(
																		R.string.can_not_binding));
									} else if (action == typeLogin) {
										showTipDialog(action, phone);
									}
								} else {// 手机号没有注册
									// For a new number only login is refused; register and bind go
									// on to the captcha dialog.
									if (action == typeLogin) {
										MethodUtil.getInstance().showToast(
														RegistActivity.this,
														getResources()
																.getString(
																		R.string.not_regist));
									} else {
										showTipDialog(action, phone);
									}
								}
							} catch (JSONException e) {
								resetRegisterButton();
								Toast.makeText(RegistActivity.this, R.string.str_commit_info_failed, Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MXRDebug.printError("error");
						resetRegisterButton();
						JsonRequest.handleVolleyError(RegistActivity.this, error);
					}
				}) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", phone);
				params.put("nickName", nickName);
				return buildBody(params);
			}
		};
		// Earlier requests tied to this activity are cancelled first, so a stale check cannot
		// answer after a newer one.
		RequestQueueManager.getInstance().cancelRequests(this);
		RequestQueueManager.getInstance().add(jsonObjReques);

	}

	/**
	 * An empty URL does nothing, so no blank web dialog appears.
	 */
	public void showWebsiteDialog(Context context, String url, String name) {
		if (!TextUtils.isEmpty(url)) {
			WebsiteViewDialog dialog = new WebsiteViewDialog(context,
					url, name);
			dialog.show();
		}
	}

	/**
	 * Device-ID lookup failed: the UI reset is posted with runOnUiThread so it runs on the main
	 * thread whichever thread delivers the callback.
	 */
	@Override
	public void onGetFailed(String msg) {
		dismissAlertDialog();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				resetRegisterButton();
				Toast.makeText(RegistActivity.this, R.string.str_commit_info_failed, Toast.LENGTH_SHORT).show();
			}
		});

		MXRDebug.printError(msg);
	}

	/**
	 * Binds the device to the user. An error reply at the checker level returns silently with no
	 * handler message, header ErrCode 0 sends message 1, and any other code or a network error
	 * sends message 2.
	 */
	public void requestBindDevice(final String userId, final String deviceId) {
		JsonRequest jsonObjReques = new JsonRequest(Method.POST,
				URLS.BIND_DEVICE, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (ResponseChecker.isError(response, RegistActivity.this)) {
							return;
						}
						String resposetHeader = response.optString("Header");
						try {
							JSONObject jObjHeader = new JSONObject(
									resposetHeader);
							int errCode = Integer
									.parseInt(jObjHeader.getString("ErrCode"));
							if (errCode == 0) {
								// Users built in submitRegister are marked as not existing, so a
								// fresh registration always sends the first-login request.
								if(!user.isExists()){
									requestFirstLogin(user.getUserID(), deviceId);
								}
								resultHandler.sendEmptyMessage(1);
							} else {
								resultHandler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MXRDebug.printError("error");
						resultHandler.sendEmptyMessage(2);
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
		RequestQueueManager.getInstance().add(jsonObjReques);
	}

	/**
	 * Sends the register request and reports the outcome to the captcha dialog through
	 * sendOperateEvent. On success it builds a User from the decoded body and hands it to
	 * handleLoginUser, which drives the device and bind steps. Failures show a toast and leave
	 * registerStep unchanged.
	 */
	public void submitRegister() {
		if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
			showWaitDialog(this.getString(R.string.network_error));
			sendOperateEvent(false);
		} else {
			// Only the account-switch entry passes true for the JsonRequest flag; every other
			// entry passes false.
			boolean needCancelRequests = fromSwitch.equals("hasLogin")? true:false;
			String url = URLS.USER_URL + "/register/mobile";
			JsonRequest jsonObjReques = new JsonRequest(Method.POST, url, needCancelRequests,
					null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							User newUser = new User();
							if (ResponseChecker.isError(response, RegistActivity.this)) {
                                ResponseChecker.parseHeader(response);
                                dismissAlertDialog();
                                sendOperateEvent(false);
                                Toast.makeText(RegistActivity.this, R.string.str_register_failed, Toast.LENGTH_SHORT).show();
							} else {
								sendOperateEvent(true);
								String body = ResponseDecoder.decode(response.optString("Body"));
								try {
									JSONObject result = new JSONObject(body);
									// The new user carries the server ID, the typed phone number
									// as bound phone and exists=false; registerStep is set to 3
									// before handleLoginUser so message 1 later copies the typed
									// fields.
									newUser.setUserBackCode(0);
									newUser.setUserID(result.optInt("userId"));
									newUser.setBindPhone(getInputText(accountInput));
									newUser.setIsBindPhone(1);
									newUser.setExists(false);
									registerStep = 3;
									handleLoginUser(newUser);
								} catch (JSONException e) {
									e.printStackTrace();
									dismissAlertDialog();
									sendOperateEvent(false);
									MethodUtil
											.getInstance()
											.showToast(
													RegistActivity.this,
													getString(R.string.network_errors));
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							sendOperateEvent(false);
							MXRDebug.printError("error");
							dismissAlertDialog();
							// When the shared Volley error handler reports the error as handled,
							// the generic network toast is skipped.
							if(JsonRequest.handleVolleyError(RegistActivity.this, error)) {
                                return;
                            }
							MethodUtil.getInstance().showToast(RegistActivity.this, getString(R.string.network_errors));
						}
					}) {
				@Override
				public byte[] getBody() {
					// The fields are read when the request body is built, not when the request
					// object is created.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("mobile", getInputText(accountInput));
					params.put("password", getInputText(passwordInput));
					params.put("nickName", getInputText(nickNameInput));
					return buildBody(params);
				}
			};
			RequestQueueManager.getInstance().add(jsonObjReques);
		}
	}

	/**
	 * Second half of the server device-ID path: user was set by handleLoginUser before the lookup
	 * began, so it is non-null here. Message 3 is sent before binding, as on the direct path.
	 */
	@Override
	public void onGetCompleted(String deviceId) {
		user.setDeviceId(deviceId);
		resultHandler.sendEmptyMessage(3);
		bindDevice(userIdText, deviceId);
	}

	public void dismissWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	/**
	 * Empty messages are ignored; otherwise the dialog returned by MethodUtil is kept so
	 * dismissWaitDialog can close it later.
	 */
	public void showWaitDialog(String message) {
		if (!TextUtils.isEmpty(message)) {
			waitDialog = MethodUtil.getInstance().showToast(
					this, message);
		}

	}

	@Override
	public void finish() {
		super.finish();
	}


	/**
	 * Dispatches the agreement link, the four clear buttons and the register button by view ID.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_shengming:
			DataStatistics.getInstance(this).loginRegisterDeclare();
			showWebsiteDialog(RegistActivity.this, URLS.AGREEMENT_WEBSITE,
					getResources().getString(R.string.user_protocol));
			break;
		case R.id.btn_register_del4:
			clearInput(confirmInput, clearConfirmButton);
			break;
		case R.id.btn_register_del1:
			clearInput(accountInput, clearAccountButton);
			break;
		case R.id.btn_register_del2:
			clearInput(passwordInput, clearPasswordButton);
			break;
		case R.id.btn_register_del3:
			clearInput(nickNameInput, clearNickNameButton);
			break;
		// The checks run in order and stop at the first failure, each resetting the button: phone
		// format, password length, matching confirmation, nickname length, then the reserved-word
		// check. Only when all pass is the server asked whether the number exists.
		case R.id.btn_register:
			/*
			 * 隐藏输入键盘
			 */
			hideKeyboard();
			/*
			 * 显示进度条
			 */
			showRegisterProgress();
			/*
			 * 输入错误检查
			 */
			if (!MethodUtil.getInstance().isPhoneNum(getInputText(accountInput))) {
				resetRegisterButton();
				MaterialDialogUtil
						.getDialogCtrlView(RegistActivity.this)
						.getBuilder()
						.cancelable(false)
						.content(getResources().getString(
								R.string.phone_format_error))
						.positiveText(getResources().getString(
								R.string.dialog_button_ok))
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								dialog.dismiss();
							}
						}).show();
				focusInput(accountInput);
				return;
			}
			// Accepts 6 to 16 characters inclusive; for example, "abc12" (5) is rejected and
			// "abc123" (6) is accepted.
			if (getInputText(passwordInput).length() < 6
					|| getInputText(passwordInput).length() > 16) {
				resetRegisterButton();
				MaterialDialogUtil
						.getDialogCtrlView(RegistActivity.this)
						.getBuilder()
						.cancelable(false)
						.content(getResources().getString(
								R.string.psw_len_wrong))
						.positiveText(getResources().getString(
								R.string.dialog_button_ok))
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								dialog.dismiss();
							}
						}).show();
				focusInput(passwordInput);
				return;
			}
			// A mismatch shows the dialog without moving focus, unlike the other checks.
			if (!getInputText(passwordInput).equals(getInputText(confirmInput))) {
				resetRegisterButton();
				MaterialDialogUtil
						.getDialogCtrlView(RegistActivity.this)
						.getBuilder()
						.cancelable(false)
						.content(getResources().getString(
								R.string.password_not_same))
						.positiveText(getResources().getString(
								R.string.dialog_button_ok))
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								dialog.dismiss();
							}
						}).show();
				return;
			}
			// Nickname length must be 2 to 24 characters inclusive.
			if (getInputText(nickNameInput).length() < 2
					|| getInputText(nickNameInput).length() > 24) {
				resetRegisterButton();
				MaterialDialogUtil
						.getDialogCtrlView(RegistActivity.this)
						.getBuilder()
						.cancelable(false)
						.content(getResources().getString(
								R.string.nick_name_format_error))
						.positiveText(getResources().getString(
								R.string.dialog_button_ok))
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								dialog.dismiss();
							}
						}).show();
				focusInput(nickNameInput);
				return;
			}
			// Any nickname containing the reserved string resource is refused with a toast instead
			// of a dialog.
			if (getInputText(nickNameInput).contains(getString(R.string.xiao_meng_message))) {
				resetRegisterButton();
				Toast.makeText(RegistActivity.this, R.string.nickname_not_use_xiaomeng, Toast.LENGTH_SHORT).show();

				focusInput(nickNameInput);
				return;
			}
			checkMobileRegistered(typeRegister,
					getInputText(accountInput), getInputText(nickNameInput));
			break;
		}

	}

	/**
	 * The views are set up first because the watchers and listeners need them; the current login's
	 * ID and cached device ID are then read for later use by handleLoginUser.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initViews();
		userTypeCode = String.valueOf(MXRDBManager.getInstance(this).getLoginAccountType());
		userId = MXRDBManager.getInstance(this).getLoginUserID();
		deviceId = DBUserManager.getInstance().getDeviceId(RegistActivity.this, String.valueOf(userId));
		readIntentExtras();
	}

	/**
	 * Removing all pending handler messages stops message 1 or 3 from running after the activity
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		hideKeyboard();
		resultHandler.removeCallbacksAndMessages(null);
		dismissAlertDialog();
		dismissWaitDialog();
		super.onDestroy();
	}

	/**
	 * Clear buttons follow focus; when the account field loses focus holding a valid phone number,
	 * that number is saved as the last account.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.et_register_account:
			updateClearButton(hasFocus, getInputText(accountInput), clearAccountButton);
            String account = getInputText(accountInput);
            if(!hasFocus && MethodUtil.getInstance().isPhoneNum(account)) {
                ARUtil.getInstance().saveLastAccount(RegistActivity.this, account);
            }
			break;
		case R.id.et_register_password:
			updateClearButton(hasFocus, getInputText(passwordInput), clearPasswordButton);
			break;
		case R.id.et_register_confirm_password:
			updateClearButton(hasFocus, getInputText(confirmInput), clearConfirmButton);
			break;
		case R.id.et_nick_name:
			updateClearButton(hasFocus, getInputText(nickNameInput), clearNickNameButton);
			break;
		}
	}

	/**
	 * Reports pause and resume to the analytics agent, in line with the activity lifecycle.
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Forwards the system result to PermissionHelper, which calls permissionCallback with the
	 * granted or denied lists.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
    }

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
