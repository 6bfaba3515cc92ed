/*
 * Shows a sign-in prompt as a DialogFragment. The host may call showSign with a coin count before
 * the view is built; when that count is positive, initSign hides the ad area, shows the sign area
 * with one digit image per decimal digit, and posts delayed tasks that dismiss after 3 s. Clicks
 * on the close icon, the prompt image or the sign area dismiss the dialog, and the prompt image
 * first opens the sign web page when a user is logged in or the login screen otherwise. The
 * isClose flag is shared between the click handler and the delayed tasks so a user close is not
 * followed by a timed dismiss. show and dismiss both allow state loss.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.activity.SignWebViewActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.fragment.BookSecondFragment;
import com.syviria.oldapp.dreambook.util.DensityUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.umeng.analytics.MobclickAgent;

public class SignInDialog extends DialogFragment implements View.OnClickListener {

    private Context mContext;
    private ImageView mClose;
    private ImageView mSignContent;
    private BookSecondFragment mBookSecondFragment;
    RelativeLayout ad_content;
    LinearLayout signLayout;
    LinearLayout numLayout;
    /**
     * -1 means no count was given; initSign reads it only during onViewCreated, so showSign has
     * effect only when called before the view is created.
     */
    int coinNum = -1;
    /**
     * Set by every click that closes the dialog so the delayed tasks from initSign skip their
     * dismiss call.
     */
    boolean isClose = false;

    public static SignInDialog newInstance() {
        return new SignInDialog();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before any content is added to the window, which onCreateView
        // still is.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //处理变长黑
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_sign_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first, because initSign and initListener use the views it finds;
        // initData sets mContext, which the click handler later needs.
        initView(view);
        initData();
        initSign();
        initListener();
    }

    private void initListener() {
        mClose.setOnClickListener(this);
        mSignContent.setOnClickListener(this);
        signLayout.setOnClickListener(this);
    }

    private void initData() {
        mContext = getActivity();
        // Looks up a fragment by tag in the same manager; the result is null when no fragment has
        // that tag.
        mBookSecondFragment = (BookSecondFragment) getFragmentManager().findFragmentByTag("BookSecondFragment");
    }

    private void initView(View view) {
        ad_content = ((RelativeLayout) view.findViewById(R.id.ad_sign_content));
        mSignContent = ((ImageView) view.findViewById(R.id.iv_sign_dialog));
        mClose = ((ImageView) view.findViewById(R.id.btn_ad_close));
        signLayout = ((LinearLayout) view.findViewById(R.id.sign_content));
        numLayout = ((LinearLayout) view.findViewById(R.id.sign_num_layout));
    }

    public void showSign(int coinNum) {
        this.coinNum = coinNum;
    }

    public void initSign() {
        int coinNum = this.coinNum;
        // For zero or a negative count the ad layout stays visible and no timed dismiss is
        // scheduled.
        if (coinNum <= 0) {
            return;
        }
        String coinStr = String.valueOf(coinNum);
        ad_content.setVisibility(View.GONE);
        signLayout.setVisibility(View.VISIBLE);
        // For example, 125 becomes the characters 1, 2 and 5, and each one gets a 20 by 25 dp
        // ImageView with the matching digit drawable.
        char[] coin = coinStr.toCharArray();
        for (int index = 0; index < coin.length; index++) {
            ImageView imageView = new ImageView(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtil.dip2px(getActivity(), 20), DensityUtil.dip2px(getActivity(), 25));
            switch (coin[index]) {
                case '1':
                    imageView.setImageResource(R.drawable.signin_num_1);
                    break;
                case '2':
                    imageView.setImageResource(R.drawable.signin_num_2);
                    break;
                case '3':
                    imageView.setImageResource(R.drawable.signin_num_3);
                    break;
                case '4':
                    imageView.setImageResource(R.drawable.signin_num_4);
                    break;
                case '5':
                    imageView.setImageResource(R.drawable.signin_num_5);
                    break;
                case '6':
                    imageView.setImageResource(R.drawable.signin_num_6);
                    break;
                case '7':
                    imageView.setImageResource(R.drawable.signin_num_7);
                    break;
                case '8':
                    imageView.setImageResource(R.drawable.signin_num_8);
                    break;
                case '9':
                    imageView.setImageResource(R.drawable.signin_num_9);
                    break;
                case '0':
                    imageView.setImageResource(R.drawable.signin_num_0);
                    break;
                // String.valueOf of a positive int holds only digits, so this branch is not
                // reached; if it were, the character would add no view and schedule no dismiss.
                default:
                    continue;
            }
            imageView.setLayoutParams(params);
            // Digits are inserted after the layout's first existing child in reading order, e.g.
            // 125 goes to positions 1, 2 and 3, so numLayout must already hold at least one child
            // or addView throws.
            numLayout.addView(imageView, index + 1);
            // One delayed task is posted per digit, so a three-digit count posts three tasks that
            // all fire about 3 s later on the main looper; each checks isClose when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isClose) {
                        dismiss();
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        // Close icon: mark the dialog as closed by the user, dismiss it, then send the analytics
        // event.
        if (id == R.id.btn_ad_close) {
            isClose = true;
            dismiss();
            MobclickAgent.onEvent(getActivity(),getString(R.string.Home_Check_close_click));
        } else if (id == R.id.iv_sign_dialog) {
            // When a user is logged in the sign page opens with the sign URL and the dialog
            // closes; otherwise it stays open and the login screen is started.
            if (MethodUtil.getInstance().isUserLogin(mContext)) {
                startActivity(new Intent(getActivity(), SignWebViewActivity.class).putExtra("url", URLS.SIGN_DIALOG_H5));
                isClose = true;
                dismiss();
                MobclickAgent.onEvent(getActivity(),getString(R.string.Home_Check_click));
            } else {
                goLoginActivity();
            }
        } else if (id == R.id.sign_content) {
            // A tap on the sign area just closes it and blocks the pending timed dismiss.
            isClose = true;
            dismiss();
        }
    }

    /**
     * 跳转登录页面
     */
    private void goLoginActivity() {
        // The login screen is started from the host activity with request code 1, so its result
        // goes to the activity, not to this fragment; mContext comes from getActivity, which makes
        // the cast hold.
        Intent intent = new Intent(mContext, MobileQuickLoginActivity.class);
        intent.putExtra("type", 1);
        ((Activity) mContext).startActivityForResult(intent, 1);
        ((Activity) mContext).overridePendingTransition(R.anim.anim_login_up, 0);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Adds and commits the fragment with state loss allowed, so showing after the host has
        // saved its state does not throw.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Every dismiss in this class, including the timed ones, goes through
        // dismissAllowingStateLoss for the same reason.
        super.dismissAllowingStateLoss();
    }
}
