/*
 * Two-line message dialog with a single confirm button that reports to
 * ClickListenerInterface.doConfirm. The texts given to the constructor are applied in init during
 * onCreate. The dialog never dismisses itself, so the callback decides what happens next.
 */
package com.syviria.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

public class VipReceiveOrRechargeDialog  extends Dialog {

    private Context context;

    private TextView  vrConfirm;
    private TextView  textOne;
    private TextView  textTwo;


    private String contentOne;
    private String contentTwo;
    private boolean isSuccess;
    /**
     * The two texts are shown in order; they are only read when the dialog is first shown.
     */
    public VipReceiveOrRechargeDialog(Context context,String contentOne,String contentTwo,boolean isSuccess) {
        super(context, R.style.vipCustomDialog);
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


    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.vip_receive_or_recharge_dialog_layout, null);
        setContentView(view);
        //获取dialog上面的点击事件
        vrConfirm = view.findViewById(R.id.vr_confirm);
        textOne = view.findViewById(R.id.text_one);
        // A null text leaves the view empty.
        textOne.setText(contentOne);
        textTwo = view.findViewById(R.id.text_two);
        textTwo.setText(contentTwo);

        //点击确认
        vrConfirm.setOnClickListener(new ClickListener());

        // Centres the window and sizes it to its content.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        context.getResources().getDisplayMetrics();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Rapid repeated taps are dropped, so doConfirm runs once per burst.
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.vr_confirm) {
                clickListenerInterface.doConfirm();
            }
        }
    }

    /**
     * Must be set before the confirm tap, because onClick calls it without a check.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm();
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

}
