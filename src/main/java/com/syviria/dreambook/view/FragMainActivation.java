/*
 * Activation-code screen hosted by ActivationActivity. onAttach stores the host, and onCreate
 * reads the book GUID, book type, device ID and logged-in user from it, then prefetches the
 * activation-appearance image URL. Typing in the code field enables the confirm button. Confirming
 * sends one BookActivation to ServerActivationManager with this fragment as the listener. The
 * result is saved, and the first entry's state picks between a success toast, a tip dialog, or
 * pushing FragSecActivation or FragLoginActivation. The appearance button shows the cached image,
 * or fetches the URL behind a loading dialog.
 */
package com.syviria.dreambook.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.ActivationActivity;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.SoundManager;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ServerActivationManager;

import java.util.ArrayList;

public class FragMainActivation extends Fragment implements View.OnClickListener,
		TextWatcher,
		ServerActivationManager.IServerActivateBookListener {
	public static String FRAGMENT_TAG = "FragMainActivation";
	private ActivationActivity mActivationActivity = null;
	private TextView mTxtActivationTitle = null;
	private EditText mEdtActivationCode = null;
	private Button mBtnConfirmActivate, mBtnDelInput = null;
	private TextView mTxtTipWithoutBook = null;
	private Button mBtnActivationAppearance = null;
	
	private int mUserID = 0;
	private String mBookGUID = null;
	private String mDeviceID = null;
	private String mBookType = null;
	/**
	 * Kept in step with the edit text by onTextChanged and read again on confirm.
	 */
	private String mActivationCode = "";

	/**
	 * Dialog this fragment last opened; showToastDialog closes it before opening another.
	 */
	private Dialog mCurrentDialog = null;
	private SoundManager mSoundManager = null;
	
	/**
	 * Null until a fetch succeeds; after that it holds the base URL, "?", and the query part with
	 * separators removed.
	 */
	private String mActivationAppearenceURL = null;
	/**
	 * Set only by a failed prefetch in onCreate, and stays 0 otherwise.
	 */
	private int mAppearceErrorCode = 0;

	public static FragMainActivation getInstance(Bundle bundle){
		FragMainActivation f = new FragMainActivation();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onAttach runs before onCreate in the fragment lifecycle, so the host is already set
		// here.
		mBookGUID = mActivationActivity.getBookGUID();
		mBookType = mActivationActivity.getBookType();
		TelephonyManager tm = (TelephonyManager) mActivationActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		mDeviceID = tm.getDeviceId();
		mUserID = MXRDBManager.getInstance(mActivationActivity)
				.getLoginUserID();
		
		// The prefetch lets a later tap on the appearance button open the image at once. A failure
		// here only records the error code and shows nothing.
		ServerActivationManager.getInstance().getActivationAppearance(
				new ServerActivationManager.IServerActivationAppearanceListener() {
					
					@Override
					public void onAccessActivationAppearanceFailed(int errorCode, String errMsg) {
						mAppearceErrorCode = errorCode;
					}
					
					@Override
					public void onAccessActivationAppearanceCompleted(String url) {
						if(!TextUtils.isEmpty(url)){
							mActivationAppearenceURL = url;
							// Uses the last '?'. Example: "x.png?ab-c:d e/f" is split into "x.png"
							// and "ab-c:d e/f", which becomes "abcdef", giving "x.png?abcdef".
							int midIndex = mActivationAppearenceURL.lastIndexOf("?");
							String activationAppearenceURL = mActivationAppearenceURL.substring(0, midIndex);
							String createTime = mActivationAppearenceURL.substring(midIndex + 1).replace("/", "")
									.replace(" ", "").replace("-", "").replace(":", "");		
							// 在图片地址后面加上去掉分隔符的创建时间参数, 以便区分不同版本的图片
							mActivationAppearenceURL = activationAppearenceURL + "?" + createTime;
						}
					}
				}, mBookGUID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_activation,
				container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivationActivity = (ActivationActivity) activity;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroyView() {
		// The sound manager exists only if the success path of an activation ran.
		if(mSoundManager != null){
			mSoundManager.release();
		}
		super.onDestroyView();
	}
	
	public void initView(View view) {
		mTxtActivationTitle = (TextView) view
				.findViewById(R.id.txt_activation_title);
		Button btnBack = (Button) view.findViewById(R.id.btn_back);
		mBtnConfirmActivate = (Button) view
				.findViewById(R.id.btn_confirm_activate);
		Button btnPay = (Button) view.findViewById(R.id.btn_pay);
		mEdtActivationCode = (EditText) view
				.findViewById(R.id.edt_activation_code);
		mBtnDelInput = (Button) view.findViewById(R.id.btn_del_input);
		mTxtTipWithoutBook = (TextView) view
				.findViewById(R.id.txt_tip_without_book);
		mBtnActivationAppearance = (Button) view.findViewById(R.id.btn_activation_appearance);

		// The confirm button starts disabled at 0.3 alpha; onTextChanged turns it on and off.
		mBtnConfirmActivate.setAlpha(0.3f);
		mBtnConfirmActivate.setEnabled(false);
		mEdtActivationCode.addTextChangedListener(this);
		mBtnDelInput.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		mBtnConfirmActivate.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		mBtnActivationAppearance.setOnClickListener(this);

		// Book types "3" and "1" swap the title, tip and pay-button texts; any other type keeps
		// the texts from the layout.
		if ("3".equals(mBookType)) {
			mTxtActivationTitle.setText(R.string.activate_puzzle);
			mTxtTipWithoutBook.setText(R.string.without_puzzle);
			btnPay.setText(R.string.buy_puzzle);
		} else if ("1".equals(mBookType)) {
			mTxtActivationTitle.setText(R.string.activate_handdraw);
			mTxtTipWithoutBook.setText(R.string.without_handdraw);
			btnPay.setText(R.string.buy_4d_handdraw);
		}
	}
	
	/**
	 * The reference is cleared only when the dialog was showing; a dialog that is not showing
	 * stays referenced.
	 */
	private void dismissCurDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
			mCurrentDialog = null;
		}
	}

	private void showToastDialog(String str) {
		dismissCurDialog();
		mCurrentDialog = MethodUtil.getInstance().showToast(mActivationActivity, str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivationActivity.finish();
			break;
		case R.id.btn_del_input:
			// Clearing the text also fires onTextChanged with an empty string, which hides the
			// delete button.
			mEdtActivationCode.setText("");
			mBtnConfirmActivate.setEnabled(false);
			mBtnConfirmActivate.setAlpha(0.3f);
			break;
		case R.id.btn_activation_appearance:
			// The host's own dialog is closed first so it does not sit under the appearance
			// dialog.
			mActivationActivity.dismissDialog();
			// With no cached URL, a fresh fetch runs behind a loading dialog that both callbacks
			// close.
			if(TextUtils.isEmpty(mActivationAppearenceURL)){
				mCurrentDialog = new ModelLoadingDialog(mActivationActivity, false);
				mCurrentDialog.show();
				ServerActivationManager.getInstance().getActivationAppearance(new ServerActivationManager.IServerActivationAppearanceListener() {
					
					@Override
					public void onAccessActivationAppearanceFailed(int rsltCode, String errMsg) {
						dismissCurDialog();
						// Code 200001 shows the no_activation_appearance tip for 3000 ms; any
						// other failure shows get_resource_error.
						if(rsltCode == 200001){
							mActivationActivity.showTipDialog(R.string.no_activation_appearance, 3000L);
						}else{
							mActivationActivity.showTipDialog(R.string.get_resource_error);
						}
					}
					
					@Override
					public void onAccessActivationAppearanceCompleted(String url) {
						dismissCurDialog();
						if(!TextUtils.isEmpty(url)){
							mActivationAppearenceURL = url;
							int midIndex = mActivationAppearenceURL.lastIndexOf("?");
							String activationAppearenceURL = mActivationAppearenceURL.substring(0, midIndex);
							String createTime = mActivationAppearenceURL.substring(midIndex + 1).replace("/", "")
									.replace(" ", "").replace("-", "").replace(":", "");		
							// 在图片地址后面加上去掉分隔符的创建时间参数, 以便区分不同版本的图片
							mActivationAppearenceURL = activationAppearenceURL + "?" + createTime;
						
							// runOnUiThread makes sure the image dialog is built on the main
							// thread, whichever thread delivers the callback.
							mActivationActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mCurrentDialog = new ImageViewDialog(mActivationActivity, mActivationAppearenceURL, R.drawable.btn_add_video, R.drawable.btn_add_video);
									mCurrentDialog.show();
								}
							});
						}
					}
				},mBookGUID);
			}else{
				// With a cached URL, the stored prefetch error code decides: 200001 shows the
				// no_activation_appearance tip for 3000 ms, and any other value opens the image
				// dialog.
				if(mAppearceErrorCode == 200001){
					mActivationActivity.showTipDialog(R.string.no_activation_appearance, 3000L);
				}else{
					mCurrentDialog = new ImageViewDialog(mActivationActivity, mActivationAppearenceURL, R.drawable.btn_add_video, R.drawable.btn_add_video);
					mCurrentDialog.show();
				}
			}
			break;
		case R.id.btn_confirm_activate:
			mActivationCode = mEdtActivationCode.getText().toString();
			// The request carries exactly one entry, and onAccessActivateBookCompleted reads only
			// the first element of the reply.
			ArrayList<BookActivation> bookActivationList = new ArrayList<BookActivation>();
			BookActivation bookActivation = new BookActivation();
			bookActivation.setUserID(mUserID);
			bookActivation.setDeviceID(mDeviceID);
			bookActivation.setBookGUID(mBookGUID);
			bookActivation.setActivationCode(mActivationCode);
			bookActivationList.add(bookActivation);
			// The loading dialog is closed by dismissDialog in onAccessActivateBookCompleted.
			mActivationActivity.showLoading(R.string.loading_message);
			ServerActivationManager.getInstance().activateBook(mUserID,
					mDeviceID, bookActivationList, this);
			break;
		case R.id.btn_pay:
			String payWebsite = mActivationActivity.getPayWebsite();
			// An empty pay website shows the no_physical_book tip instead of opening a page.
			if (!TextUtils.isEmpty(payWebsite)) {
				mActivationActivity.showPayWebsite(payWebsite);
			} else {
				mActivationActivity
						.showTipDialog(R.string.no_physical_book);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The first character typed shows the delete button, enables confirm at full alpha and
		// pushes the code to the host. Back at length 0, both are reverted. The state checks skip
		// setters that would change nothing.
		if (s.length() > 0) {
			if (mBtnDelInput.getVisibility() == View.GONE) {
				mBtnDelInput.setVisibility(View.VISIBLE);
			}
			mActivationCode = mEdtActivationCode.getText().toString();
			mActivationActivity.setActivationCode(mActivationCode);
			if (!mBtnConfirmActivate.isEnabled()) {
				mBtnConfirmActivate.setEnabled(true);
				mBtnConfirmActivate.setAlpha(1.0f);
			}
		} else {
			if (mBtnDelInput.getVisibility() == View.VISIBLE) {
				mBtnDelInput.setVisibility(View.GONE);
			}
			if (mBtnConfirmActivate.isEnabled()) {
				mBtnConfirmActivate.setEnabled(false);
				mBtnConfirmActivate.setAlpha(0.3f);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onAccessActivateBookCompleted(
			ArrayList<BookActivation> listBookActivation) {
		// The reply can arrive after the fragment has left its activity; without this guard,
		// getString and getFragmentManager below would fail.
		if(!isAdded())
			return;
		if (listBookActivation != null && listBookActivation.size() > 0) {
			// The whole returned list is saved before its state is examined, whatever that state
			// is.
			DBActivationManager.getInstance().saveBookActivationList(
					mActivationActivity, listBookActivation);
			BookActivation bookActivation = listBookActivation.get(0);
			if (bookActivation != null) {
				// State 0 runs the success path; 201001 and 201002 show the code_not_match and
				// num_limit tips; 201003 and 201004 push other fragments. Any other state only
				// closes the loading dialog.
				switch (bookActivation.getActivatState()) {
				case 0:
					// On the UI thread: plays the unlock sound, swaps the confirm button's
					// background and shows the activate_suc toast, whose dismissal leaves the
					// screen.
					mActivationActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mActivationActivity.dismissDialog();
							mSoundManager = SoundManager.getInstance();
							mSoundManager.load(mActivationActivity, R.raw.unlock);
							mSoundManager.play();
							mBtnConfirmActivate.setBackgroundResource(R.drawable.btn_confirm_activation_unlock);
							Dialog dialog = MethodUtil.getInstance().showToast(
									mActivationActivity,
									getString(R.string.activate_suc));
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									String activityComeFrom = mActivationActivity.getActivityComeFrom();
									// When the caller passed "ACTIVITY_NO_AR_ACTIVITY", the AR
									// activity is opened before finishing; otherwise RESULT_OK is
									// returned to the caller.
									if(!TextUtils.isEmpty(activityComeFrom) && "ACTIVITY_NO_AR_ACTIVITY".equals(activityComeFrom)){
										mActivationActivity.goMXRARActivity();
										mActivationActivity.finish();
									}else{
										Intent intent = new Intent();
										mActivationActivity.setResult(Activity.RESULT_OK, intent);												
										mActivationActivity.finish();
									}
								}
							});
						}
					});
					break;
				case 201001:
					mActivationActivity
							.showTipDialog(R.string.code_not_match);
					break;
				case 201002:
					mActivationActivity
							.showTipDialog(R.string.num_limit);
					break;
				case 201003:
					mActivationActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The next fragment is added over this one, and this one is hidden
							// rather than removed. The back-stack entry lets Back return here,
							// with the push-right animations on pop.
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							Bundle bundle = new Bundle();
							FragSecActivation fragSecActivation = FragSecActivation.getInstance(bundle);
							ft.setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out, R.anim.push_right_in,R.anim.push_right_out);
					        ft.add(R.id.activation_content, fragSecActivation, FragSecActivation.TAG);
					        ft.addToBackStack(null);
					        ft.hide(FragMainActivation.this);
					        ft.commit();		
						}
					});
					break;
				case 201004:
					mActivationActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        // Same transaction shape as above, but it pushes FragLoginActivation.
					        FragmentTransaction loginTransaction = getFragmentManager().beginTransaction();
					        Bundle loginBundle = new Bundle();
					        FragLoginActivation fragLoginActivation = FragLoginActivation.getInstance(loginBundle);
					        loginTransaction.setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out, R.anim.push_right_in,R.anim.push_right_out);
					        loginTransaction.add(R.id.activation_content, fragLoginActivation, FragLoginActivation.TAG);
					        loginTransaction.addToBackStack(null);
					        loginTransaction.hide(FragMainActivation.this);
					        loginTransaction.commit();
						}
					});
					break;
				default:
					break;
				}
			}
		}
		// Runs for every reply, including a null or empty list; in the success case the runnable
		// calls it again.
		mActivationActivity.dismissDialog();
	}

	@Override
	public void onAccessActivateBookFailed(String errMsg) {
		if(!isAdded())
			return;
		// A failed request shows only the newwork_exception tip.
		mActivationActivity.showTipDialog(R.string.newwork_exception);
	}

}
