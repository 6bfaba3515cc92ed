/*
 * Shows a confirmation dialog with a message and one or two buttons, then reports which button was
 * pressed. The constructor stores the layout type and sets the window options. onCreate inflates
 * the layout and binds the views. The keepSingleBtn, keepTwoBtn and setContent setters then fill
 * those views and return the dialog, so calls can be chained. A button click passes the button's
 * id to the registered listener and then dismisses the dialog. The setters use views that are only
 * found in onCreate, so they must run after the dialog has been created, for example after show().
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.dreambook.R;

/**
 * @Description: Dialog控制器
 */
public class DialogCtrlView extends Dialog implements View.OnClickListener {
    /**
     * Receives R.id.btn_confirm or R.id.btn_cancel; it may stay null, in which case a click only
     * dismisses the dialog.
     */
    private IDialogCtrlListener mDialogCtrlListener = null;

    private TextView mTxtTip = null;

    private Button mBtnConfirm = null;

    private Button mBtnCancel = null;

    private LinearLayout mLLTwoBtns = null;
    
    public static final int TYPE_LEFT_NEED_COLOR = 1;
    
    public static final int TYPE_RIGHT_NEED_COLOR = 2;
    
    public static final int TYPE_NOT_NEED_COLOR = 3;
    
    /**
     * Only TYPE_RIGHT_NEED_COLOR changes the layout in onCreate; TYPE_LEFT_NEED_COLOR and
     * TYPE_NOT_NEED_COLOR both inflate the same layout.
     */
    private int mType = TYPE_NOT_NEED_COLOR;
    
    private Context mContext = null;
    
    public interface IDialogCtrlListener {
        void onDialogBtnClick(int btnId);
    }
    
    public DialogCtrlView(Context context) {
        this(context, TYPE_NOT_NEED_COLOR);
    }

    public DialogCtrlView(Context context, int type) {
        super(context, R.style.Model_Dialog_Transparent);
        this.mType = type;
        this.mContext = context;
        Window win = getWindow();
        win.setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key closes the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mType == TYPE_RIGHT_NEED_COLOR) {
            setContentView(R.layout.dialog_ctrl_layout_put_cancel_2_left);
        } else {
            setContentView(R.layout.dialog_ctrl_layout_put_cancel_2_right);
        }

        initView();
    }

    private void initView() {
        mLLTwoBtns = (LinearLayout) findViewById(R.id.ll_two_btns);
        mTxtTip = (TextView) findViewById(R.id.txt_content);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);

        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        // The confirm button is tinted blue whatever the type.
        mBtnConfirm.setTextColor(mContext.getResources().getColor(R.color.blue));
    }

    /**
     * Takes a string resource id, hides the cancel button and shows the button row.
     */
    public DialogCtrlView keepSingleBtn(int confirmStr) {
        mBtnConfirm.setText(confirmStr);
        mBtnCancel.setVisibility(View.GONE);

        mLLTwoBtns.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogCtrlView keepTwoBtn(int cancelStr, int confirmStr) {
        mBtnConfirm.setText(confirmStr);
        mBtnCancel.setText(cancelStr);
        mBtnCancel.setVisibility(View.VISIBLE);

        mLLTwoBtns.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogCtrlView setContent(int res) {
        mTxtTip.setText(res);
        return this;
    }

    public void setOnBtnClickListener(IDialogCtrlListener dialogCtrlListener) {
        this.mDialogCtrlListener = dialogCtrlListener;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.btn_cancel:
        case R.id.btn_confirm:
            if (mDialogCtrlListener != null) {
                // The listener runs before the dismissal, while the dialog is still showing.
                mDialogCtrlListener.onDialogBtnClick(v.getId());
            }
            dismissDialog();
            break;
        default:
            break;
        }
    }

    private void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
