/*
 * Shows a centered, content-sized dialog with two caller-supplied lines of text and a confirm
 * button that reports taps through ClickListenerInterface. The constructor only stores the texts,
 * and Dialog.onCreate runs init, which inflates the layout and binds the views. The caller must
 * register a listener with setClickListener before the user can tap confirm, because the click
 * handler calls it without a null check.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

public class VipReceiveOrRechargeDialog extends Dialog {
    private TextView vrConfirm;
    private TextView textOne;
    private TextView textTwo;
    private ImageView vrClose;
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private String contentOne;
    private String contentTwo;
    private boolean isSuccess;
    public interface ClickListenerInterface {
        void doConfirm();
        void doClose();
    }

    /**
     * Only keeps the two texts and the flag; views do not exist until onCreate calls init, and
     * isSuccess is stored but not read by this class.
     */
    public VipReceiveOrRechargeDialog(Context context, String contentOne, String contentTwo, boolean isSuccess) {
        super(context, R.style.vipCustomDialog);//定义dialog的样式
        this.context = context;
        this.contentOne = contentOne;
        this.contentTwo = contentTwo;
        this.isSuccess = isSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    /**
     * Inflates the layout with no parent and then forces the window to be centered and to wrap its
     * content in both directions, so the dialog is only as large as its layout.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.vip_receive_or_recharge_dialog_layout, null);
        setContentView(view);
        vrConfirm = (TextView)view.findViewById(R.id.vr_confirm);
        textOne = (TextView)view.findViewById(R.id.text_one);
        textOne.setText(contentOne);
        textTwo = (TextView)view.findViewById(R.id.text_two);
        textTwo.setText(contentTwo);
        //绑定监听事件
        vrConfirm.setOnClickListener(new ClickListener());

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        context.getResources().getDisplayMetrics();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The edited attributes take effect only when they are written back to the window.
        dialogWindow.setAttributes(lp);

    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps that MoreClickPreventUtil reports as a double click are dropped, so a rapid
            // second tap does not confirm twice.
            if (!MoreClickPreventUtil.isDoubleClick()) {
                int id = v.getId();
                if (id == R.id.vr_confirm) {
                    clickListenerInterface.doConfirm();
                }
            }
        }

    }

    /**
     * Replaces any earlier listener; only one receiver gets the confirm callback.
     */
    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

}
