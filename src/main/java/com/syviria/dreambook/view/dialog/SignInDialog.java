/*
 * Shows a transparent, title-less dialog that keeps its ad content unless a positive sign-in count
 * was set. In that case it shows the count as a row of digit images and closes itself after three
 * seconds. A caller sets the count with setSignCount before the view exists. onViewCreated then
 * binds the views, looks up BookSecondFragment by tag, renders the count and attaches the click
 * listeners. Tapping the sign image opens the sign-in web page for a logged-in user or the login
 * screen otherwise, while the close button and the count area close the dialog.
 */
package com.syviria.dreambook.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.oldapp.dreambook.activity.SignWebViewActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.fragment.BookSecondFragment;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

public class SignInDialog extends DialogFragment implements
		View.OnClickListener {

	private Context context;
	private ImageView closeButton;
	RelativeLayout adContent;
	LinearLayout signContent;
	private ImageView signDialogImage;
	LinearLayout signNumLayout;
	/**
	 * Stays -1 until setSignCount is called; any value of 0 or less leaves the ad content shown
	 * with no digits added.
	 */
	int signCount = -1;
	private BookSecondFragment bookSecondFragment;

	public static SignInDialog newInstance() {
		return new SignInDialog();
	}

	private void bindViews(View view) {
		adContent = (RelativeLayout) view.findViewById(R.id.ad_sign_content);
		signDialogImage = (ImageView) view.findViewById(R.id.iv_sign_dialog);
		closeButton = (ImageView) view.findViewById(R.id.btn_ad_close);
		signContent = (LinearLayout) view.findViewById(R.id.sign_content);
		signNumLayout = (LinearLayout) view.findViewById(R.id.sign_num_layout);
	}

	private void setClickListeners() {
		closeButton.setOnClickListener(this);
		signDialogImage.setOnClickListener(this);
		signContent.setOnClickListener(this);
	}

	private void initReferences() {
		context = getActivity();
		bookSecondFragment = (BookSecondFragment) getFragmentManager()
				.findFragmentByTag(BookSecondFragment.class.getSimpleName());
	}

	/**
	 * 打开登陆
	 */
	private void openLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		// Started with request code 1 and type extra 1 on the hosting activity; the dialog itself
		// stays open.
		intent.putExtra("type", 1);
		((Activity) context).startActivityForResult(intent, 1);
		((Activity) context).overridePendingTransition(R.anim.anim_login_up, 0);
	}

	public void setSignCount(int signCount) {
		this.signCount = signCount;
	}

	public void showSignCount() {

		if (signCount > 0) {
			String number = String.valueOf(signCount);
			adContent.setVisibility(View.GONE);
			signContent.setVisibility(View.VISIBLE);
			// Each decimal digit becomes one 20 x 25 dp image, so a count of 12 adds the images
			// for 1 and 2.
			char[] c = number.toCharArray();

			for (int i = 0; i < c.length; i++) {
				ImageView iv = new ImageView(getActivity());
				int widh = DensityUtil.dip2px(getActivity(), 20);
				int height = DensityUtil.dip2px(getActivity(), 25);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						widh, height);
				switch (c[i]) {
				case '0':
					iv.setImageResource(R.drawable.signin_num_0);

					break;
				case '1':
					iv.setImageResource(R.drawable.signin_num_1);

					break;
				case '2':
					iv.setImageResource(R.drawable.signin_num_2);

					break;
				case '3':
					iv.setImageResource(R.drawable.signin_num_3);

					break;
				case '4':
					iv.setImageResource(R.drawable.signin_num_4);

					break;
				case '5':
					iv.setImageResource(R.drawable.signin_num_5);

					break;
				case '6':
					iv.setImageResource(R.drawable.signin_num_6);

					break;
				case '7':
					iv.setImageResource(R.drawable.signin_num_7);

					break;
				case '8':
					iv.setImageResource(R.drawable.signin_num_8);

					break;
				case '9':
					iv.setImageResource(R.drawable.signin_num_9);

					break;

				default:
					// Any non-digit character skips the layout and the dismiss timer; a positive
					// count contains none.
					continue;
				}

				iv.setLayoutParams(layoutParams);
				// Inserted at i + 1, after the child at index 0, so the digits keep their order;
				// the first insert needs signNumLayout to already have a child.
				signNumLayout.addView(iv, i + 1);
				// One timer is posted per digit, so a two-digit count posts two. The first to fire
				// closes the dialog after 3 s, and state loss is allowed in case state has already
				// been saved.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						SignInDialog.this.dismissAllowingStateLoss();
					}
				}, 3000);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sign_dialog:
			// Logged-in users go to the sign-in web page and the dialog closes; other users get
			// the login screen and the dialog remains.
			if (MethodUtil.getInstance().isUserLogin(context)) {
				startActivity(new Intent(getActivity(),
						SignWebViewActivity.class).putExtra("url",
						URLS.SIGN_DIALOG_H5));
				dismiss();
				MobclickAgent.onEvent(getActivity(),
						getString(R.string.Home_Check_click));
			} else {
				openLogin();
			}

			break;
		case R.id.btn_ad_close:
			dismiss();
			MobclickAgent.onEvent(getActivity(),
					getString(R.string.Home_Check_close_click));
			break;
		case R.id.sign_content:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// requestFeature has to run before content is set, so it is called here before the view is
		// returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		return inflater.inflate(R.layout.dialog_sign_layout, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		initReferences();

		// Runs after bindViews, because it changes the bound views' visibility, and before the
		// listeners are attached.
		showSignCount();

		setClickListeners();
	}

}
