/*
 * Non-cancelable payment success dialog whose confirm and close buttons both simply dismiss it.
 * The layout is built in the constructor, and the fields are protected so subclasses can reach the
 * views.
 */
package com.syviria.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.user.R;

public class VipPaySuccessDialog extends Dialog{

    protected Button sure;

    protected ImageButton close;

    protected View rootView;

    public VipPaySuccessDialog(Context context) {
        super(context, R.style.MMTheme_DataSheet);
        // Back presses and outside taps are disabled below, so the two buttons are the only way to
        // close the dialog.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_vip_pay_success, null);
        initView(rootView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }

    private void initView(View rootView) {
        sure = rootView.findViewById(R.id.sure);
        close = rootView.findViewById(R.id.close);
        sure.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView attaches it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A rapid second tap is ignored.
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            dismiss();
        }
    };
}
