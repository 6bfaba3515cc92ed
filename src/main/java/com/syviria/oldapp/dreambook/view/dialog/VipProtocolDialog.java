/*
 * Builds the membership-agreement dialog as a WebDialog whose title and page address arrive
 * through fragment arguments; the view it inflates is then adjusted to hide horizontal scrolling.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.dreambook.constant.URLS;

public class VipProtocolDialog extends WebDialog {
    /**
     * Stores a fixed title under "TITLE_NAME" and the URLS.VIP_PROTOCOL address under "URL" in the
     * argument bundle, so callers get a ready-configured dialog.
     */
    public static VipProtocolDialog newInstance() {
		VipProtocolDialog protocolDialog = new VipProtocolDialog();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE_NAME", "《4D书城会员服务协议》");
        bundle.putString("URL", URLS.VIP_PROTOCOL);
        protocolDialog.setArguments(bundle);
        return protocolDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        mWebView.setHorizontalScrollBarEnabled(false);

        return mRootView;
    }
}
