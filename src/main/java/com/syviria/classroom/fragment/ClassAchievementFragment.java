/*
 * Shows a web page in a WebView, picked by the webType argument (1 or 2) for the courseId
 * argument. onCreate reads both arguments; onCreateView loads the request headers and user ID,
 * finds the views, then builds and loads the URL, or shows the load-failed view when there is no
 * network. The URL is a base address passed through UrlConfig in its logged-in or not-logged-in
 * form, then given a cid or eid parameter holding the course id, and onResume reloads the page.
 * Tapping the failed view retries the load, and after more than six taps it shows a dialog asking
 * the user to change network instead.
 */
package com.syviria.classroom.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.classroom.R;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.activity.jsinterface.UrlConfig;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;

import java.util.Map;

public class ClassAchievementFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code passed to the login dialog.
     */
    private static final int LOGIN_REQUEST = 1;
    private ViewGroup mLoadFailed;
    /**
     * Only ever incremented, so once it passes six every later tap on the failed view shows the
     * change-network dialog.
     */
    private int mClickTimes;
    private Dialog mCurrentDialog;
    private WebView webView;
    private long mCurrentTime;

    private int mUserID;
    private Map<String, String> mHeaders;

    private String url = null;
    private int courseId = 0;
    private int webType;
    private LoadingDialog loading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // getArguments must not be null; a missing courseId or webType key reads as 0.
        courseId = b.getInt("courseId");
        webType = b.getInt("webType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_class_achievement, container, false);
        initData();
        initView(mRootView);
        if (MethodUtil.getInstance().checkNetwork(getActivity())) {
            initWebView();
        } else {
            mLoadFailed.setVisibility(View.VISIBLE);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        // webView is assigned in onCreateView even when offline; reload repeats whatever page is
        // currently loaded.
        if(webView != null){
            webView.reload();
        }
        super.onResume();
    }

    private void initData() {
        mHeaders = RequestHelper.getHeader();
        mUserID = MXRDBManager.getInstance(getActivity()).getLoginUserID();
    }

    @SuppressLint("NewApi")
    public void initView(View mRootView) {
        webView = (WebView) mRootView.findViewById(R.id.ms_web_view);
        mLoadFailed = (ViewGroup) mRootView.findViewById(R.id.load_failed);
        mLoadFailed.setOnClickListener(this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView() {
        // Mixed-content mode exists only from API 21. It lets an https page load passive http resources such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        boolean isLogin = MethodUtil.getInstance().isUserLogin(getActivity());
        // Any other webType leaves url null here and adds no parameter name later, only the course
        // id.
        if(webType == 1){
            url = URLS.AR_MY_SUCCESS;
        }else if(webType == 2){
            url = URLS.AR_STUDY_REPORT;
        }
        if (isLogin) {
            url = UrlConfig.userLoginConfig(url, true);
        } else {
            // A user who is not logged in is shown the login dialog, and the page still loads in
            // its not-logged-in form.
            MaterialDialogUtil.showLoginDialog(getActivity(),LOGIN_REQUEST,getString(R.string.need_login_share));
            url = UrlConfig.userNoLoginConfig(url);
        }
        // For example, webType 1 with courseId 42 makes the URL end in "&nav=0&cid=42".
        if(webType == 1){
            url += "&nav=0&cid=";
        }else if(webType == 2){
            url += "&nav=0&eid=";
        }
        url += courseId;
        // The client is set before loadUrl so that the first load already goes through it.
        webView.setWebViewClient(new CustomWebViewClient());
        // mHeaders are sent only with this load; links followed through shouldOverrideUrlLoading
        // are loaded without them.
        webView.loadUrl(url, mHeaders);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Any certificate error cancels the load instead of going on.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links open in this same WebView; returning true stops WebView's default handling of
            // the link.
            view.loadUrl(url);
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.load_failed) {
            mClickTimes++;
            // Taps one to six retry the load; the seventh and every later tap show the dialog.
            if (mClickTimes > 6) {
                mCurrentDialog = MaterialDialogUtil.getSingleButton(getActivity());
                MaterialDialog materialDialog = (MaterialDialog) mCurrentDialog;

                materialDialog.getBuilder().content(getResources().getString(R.string.change_net_try))
                        .positiveText(getResources().getString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                mCurrentDialog.dismiss();
                            }
                        })
                        .show();
            } else if (MethodUtil.getInstance().checkNetwork(getActivity())) {
                mLoadFailed.setVisibility(View.GONE);
                // Each retry rebuilds the URL from the start and sets a new client.
                initWebView();
            } else {
                mLoadFailed.setVisibility(View.VISIBLE);
            }

        }
    }

    private void showLoading(){
        // A single LoadingDialog is created lazily and reused, and the isAdded check keeps it from
        // being added twice.
        if(loading == null){
            loading = LoadingDialog.newInstance();
        }
        if(!loading.isAdded()){
            loading.show(getChildFragmentManager(), "loading");
        }
    }

    private void hideLoading(){
        if(loading != null && loading.isAdded()){
            // dismissAllowingStateLoss lets the dialog close even after the fragment's state has
            // been saved.
            loading.dismissAllowingStateLoss();
        }
    }
}
