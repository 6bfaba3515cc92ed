/*
 * setStyle runs in onCreate, before the dialog is built, to drop the title bar and apply the
 * transparent theme. onCreateView then inflates the layout, fills the title and web view from the
 * arguments and wires the close icon.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

/**
 * A web page in a dialog (terms, agreements): the arguments TITLE_NAME and URL give its title
 * and address; the close icon closes it.
 */
public class WebDialog extends DialogFragment {

    protected View mRootView;
    protected X5WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Model_Dialog_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_web_layout, container, false);
        TextView title = (TextView) mRootView.findViewById(R.id.tv_web_title);
        // Kept in a protected field so subclasses can reach the loaded web view.
        mWebView = (X5WebView) mRootView.findViewById(R.id.web_view);
        ImageView close = (ImageView) mRootView.findViewById(R.id.iv_close);
        Bundle args = getArguments();
        // With no arguments the dialog opens with an empty title and nothing loaded. A null URL
        // alone leaves the page blank while the title still shows.
        if (args != null) {
            title.setText(args.getString("TITLE_NAME"));
            String url = args.getString("URL");
            if (url != null) {
                mWebView.loadUrl(url);
            }
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return mRootView;
    }
}
