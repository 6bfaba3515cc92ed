/*
 * Second screen of the book-activation flow, letting the user choose between logging in and
 * registering before activating. The host must be an ActivationActivity, because onAttach stores
 * it and onCreate reads the login user ID, book GUID, device ID and activation code from it. When
 * the view is built, the fragment asks ServerSysNoticeManager for the "why register" text, and the
 * listener callbacks fill it in later. The two action buttons push a login or register fragment
 * into the host's activation container on the back stack and hide this one, so going back brings
 * this screen back.
 */
package com.syviria.dreambook.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.ActivationActivity;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ServerSysNoticeManager;

public class FragSecActivation extends Fragment implements View.OnClickListener,
        ServerSysNoticeManager.IServerWhyRegisterListener {

    public static String TAG = "FragSecActivation";

    private ActivationActivity mActivationActivity = null;
    private Button mBtnLoginActivate = null;
    private Button mBtnRegistActivate = null;
    private TextView mTxtWhyRegistContent = null;
    private RelativeLayout mWhyRegistView = null;

    private int mUserID = 0;
    private String mBookGUID = null;
    private String mDeviceID = null;
    private String mActivationCode = "";

    /**
     * Wraps the given bundle as the fragment arguments, so the framework can restore them when it
     * recreates the fragment.
     */
    public static FragSecActivation getInstance(Bundle bundle) {

        FragSecActivation fragment = new FragSecActivation();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after onAttach in the fragment lifecycle, so mActivationActivity is already
        // set when these values are read from the host.
        mUserID = MXRDBManager.getInstance(mActivationActivity).getLoginUserID();
        mBookGUID = this.mActivationActivity.getBookGUID();
        // Reads the device identifier through the telephony service of the host activity.
        mDeviceID = ((TelephonyManager) this.mActivationActivity
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        mActivationCode = this.mActivationActivity.getActivationCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sec_activation, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not an ActivationActivity; the rest of the
        // class depends on this cast.
        this.mActivationActivity = (ActivationActivity) activity;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView(View view) {

        Button btnBack = (Button) view.findViewById(R.id.btn_back);
        mBtnLoginActivate = (Button) view.findViewById(R.id.btn_login_activate);
        mBtnRegistActivate = (Button) view.findViewById(R.id.btn_regist_activate);
        mWhyRegistView = (RelativeLayout) view.findViewById(R.id.rl_why_regist);
        TextView txtWhyRegistTitle = (TextView) view.findViewById(R.id.txt_why_regist);
        mTxtWhyRegistContent = (TextView) view.findViewById(R.id.txt_why_regist_content);

        // 给空间设置点击事件
        txtWhyRegistTitle.setOnClickListener(this);
        mBtnLoginActivate.setOnClickListener(this);
        mBtnRegistActivate.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    private void initData() {
        // Returns right away; the text arrives through onAccessWhyRegisterCompleted or
        // onAccessWhyRegisterFailed.
        ServerSysNoticeManager.getInstance().getWhyRegister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                // Pops the top entry of this fragment manager's back stack.
                this.getFragmentManager().popBackStack();
                break;
            }
            case R.id.btn_login_activate: {
                FragmentTransaction ft = this.getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();

                // The login screen gets a bind flag of true, while the register screen below gets
                // an empty bundle.
                bundle.putBoolean("KEY_NEED_BIND", true);
                FragLoginActivation fragLoginActivation = FragLoginActivation.getInstance(bundle);

                // Enter and exit animations for this push, plus pop-enter and pop-exit animations
                // that play when the back stack reverses it.
                ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                        R.anim.push_right_in, R.anim.push_right_out);
                ft.add(R.id.activation_content, fragLoginActivation, FragLoginActivation.TAG);
                // Adding to the back stack and hiding this fragment in the same transaction means
                // a pop removes the new screen and shows this one again.
                ft.addToBackStack(null);
                ft.hide(this);
                ft.commit();
                break;
            }
            case R.id.btn_regist_activate: {
                FragmentTransaction ft = this.getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                FragRegisterActivation fragRegistActivation = FragRegisterActivation.getInstance(bundle);

                ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                        R.anim.push_right_in, R.anim.push_right_out);
                ft.add(R.id.activation_content, fragRegistActivation, FragRegisterActivation.TAG);
                ft.addToBackStack(null);
                ft.hide(this);
                ft.commit();
                break;
            }
            case R.id.txt_why_regist: {
                // Toggles the explanation panel; any state other than VISIBLE, including
                // INVISIBLE, makes it VISIBLE.
                if (mWhyRegistView.getVisibility() == View.VISIBLE) {
                    mWhyRegistView.setVisibility(View.GONE);
                } else {
                    mWhyRegistView.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAccessWhyRegisterCompleted(final String content) {
        // The callback can arrive after the fragment is detached, so it does nothing unless the
        // fragment is added; the text update is posted to the UI thread.
        if (this.isAdded()) {
            this.mActivationActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (null != mTxtWhyRegistContent && !TextUtils.isEmpty(content)) {
                        // Only non-empty text is applied, with each "#r#n" marker turned into a
                        // line break.
                        mTxtWhyRegistContent.setText(content.replace("#r#n", "\n"));
                    }
                }
            });
        }
    }

    @Override
    public void onAccessWhyRegisterFailed(String errMsg) {
        // A failure is only logged, so the explanation text view keeps whatever the layout set.
        MXRDebug.printError("onAccessWhyRegisterFailed:" + errMsg);
    }
}
