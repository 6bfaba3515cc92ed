/*
 * Shows a small centred dialog with one confirm view and forwards a tap on it to a callback the
 * caller registers. init, which onCreate runs, inflates the layout and sizes the window, so the
 * views exist only once the dialog has been created. Each tap passes a repeated-click check before
 * it reaches ClickListenerInterface.doConfirm.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

public class QaVipDialog extends Dialog {
    private Context context = null;
    private TextView tvConfirm = null;

    public QaVipDialog(Context context) {
        super(context, R.style.vipCustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public interface ClickListenerInterface {
        public void doConfirm();

    }

    private ClickListenerInterface clickListenerInterface;

    /**
     * Sets the window to wrap its content after setContentView, so the dialog is as large as the
     * inflated layout and centred on screen.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.qa_vip_dialog_layout, null);
        setContentView(view);

        tvConfirm = (TextView) view.findViewById(R.id.ui_confirm);
        tvConfirm.setOnClickListener(new clickListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * The callback is stored and read only when the confirm view is tapped, so it may be set
     * before or after the dialog is shown.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Returns without acting when the utility reports the tap as a repeat, so a quick
            // double tap reaches doConfirm once.
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.ui_confirm) {
                clickListenerInterface.doConfirm();
            }
        }

    }
}
