/*
 * Shows a launch prompt that the back key and outside taps cannot close, with OK and Cancel
 * buttons and two links. One link opens the user agreement in a WebsiteViewDialog and the other
 * starts X5PrivacyWebActivity. The constructor inflates and wires the layout, and the caller
 * learns the choice through LaunchInterface, set with setLaunchInterface before the user taps.
 * Either button reports to the interface when one is set, then closes the dialog.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.X5PrivacyWebActivity;
import com.syviria.dreambook.constant.URLS;

public class LaunchDialog extends Dialog {
    private LaunchInterface launchInterface;
    protected Button sure, close;
    protected View rootView;
    private Context mContext;

    public void setLaunchInterface(LaunchInterface launchInterface) {
        this.launchInterface = launchInterface;
    }

    public LaunchDialog(Context context) {
        super(context, R.style.MMTheme_DataSheet);
        this.mContext = context;
        // Inflated with no parent and set as the content only after initView has wired its buttons
        // and links.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_launch, null);

        initView(rootView);

        setCancelable(false);// 不能用"后退"取消
        setCanceledOnTouchOutside(false);// 点击外面不会消失

        this.setContentView(rootView);
    }

    /**
     * Does nothing for a null or empty url; otherwise opens a separate dialog on top and leaves
     * this one open.
     */
    public void showWebsite(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) return;
        new WebsiteViewDialog(context, url, title).show();
    }

    private void initView(View view) {
        sure = (Button) view.findViewById(R.id.btn_sure);
        close = (Button) view.findViewById(R.id.btn_cancel);

        sure.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);
        view.findViewById(R.id.tv_tip1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebsite(mContext, URLS.AGREEMENT_WEBSITE, mContext.getResources().getString(R.string.user_protocol));
            }
        });
        view.findViewById(R.id.tv_tip2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, X5PrivacyWebActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Shared by both buttons: a tap the double-click guard rejects is ignored, and any other tap
     * calls the matching callback, then dismisses even when no interface is set.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            int id = v.getId();

            if (id == R.id.btn_sure) {
                if (launchInterface != null) {
                    launchInterface.onOk();
                }

            } else if (id == R.id.btn_cancel) {
                if (launchInterface != null) {
                    launchInterface.onCancel();
                }

            }
            dismiss();
        }
    };

    /**
     * Receives the user's choice from the button handler, which dismisses the dialog right after
     * the call returns.
     */
    public interface LaunchInterface {
        void onOk();
        void onCancel();
    }

}
