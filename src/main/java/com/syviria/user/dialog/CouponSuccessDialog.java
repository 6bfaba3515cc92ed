/*
 * Shows a coupon success message with an optional custom title, message and button text. Clicks on
 * the close button or the title go to an OnCloseListener, and a flag tells which one was tapped.
 * The dialog never dismisses itself, so the listener decides whether to close it. Text fields are
 * applied in onCreate, so values set after the first show do not appear.
 */
package com.syviria.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.user.R;

public class CouponSuccessDialog extends Dialog implements View.OnClickListener {


    private Context mContext;
    private String title;
    private String content;
    private TextView tvTitle;
    private TextView tvMsg;
    private Button btnSure;
    private Button btnGo;
    private String positiveName;
    private String negativeName;
    private OnCloseListener listener;

    /**
     * Leaves the title, message, button text and listener null, so the layout's default texts show
     * and clicks report to no one.
     */
    public CouponSuccessDialog(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    /**
     * @param context
     * @param theme             主题
     * @param title             弹框头部标题
     * @param content           内容
     * @param positive_btn_name 按钮一显示内容:确定
     * @param listener
     */
    public CouponSuccessDialog(Context context, int theme, String title, String content, String positive_btn_name, OnCloseListener listener) {
        super(context, theme);
        this.mContext = context;
        this.content = content;
        this.title = title;
        this.positiveName = positive_btn_name;
        this.listener = listener;
    }

    /**
     * 设置提示信息
     *
     * @param content
     */
    public CouponSuccessDialog setMsg(String content) {
        // content is only read in initView during onCreate, so this must be called before the
        // dialog is first shown to have an effect.
        this.content = content;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_success_layout);
        // Outside taps do not close the dialog; only the listener or the back key can.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvTitle = findViewById(R.id.tv_title);
        tvMsg = findViewById(R.id.tv_msg);
        btnSure = findViewById(R.id.btn_close);
        btnSure.setOnClickListener(this);
        tvTitle.setOnClickListener(this);

        // Null or empty values keep the text defined in the layout.
        if (!TextUtils.isEmpty(positiveName)) {
            btnSure.setText(positiveName ); //设置自定义内容
        }

        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title); //设置自定义内容
        }

        if(!TextUtils.isEmpty(content)){
            tvMsg.setText(content); //设置自定义内容
        }

    }

    @Override
    public void onClick(View v) {
        // Repeated rapid taps are dropped, so the listener fires once for a quick burst.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }

        int id = v.getId();

        if (id == R.id.btn_close) {
            if (null != listener) {//按钮事件回调
                // false means the close button was tapped.
                listener.onClick(this, false);
            }
        }

        if (id == R.id.tv_title) {
            if (null != listener) {//按钮事件回调
                // true means the title was tapped.
                listener.onClick(this, true);
            }
        }
    }


    /**
     * Receives the dialog itself so the callback can dismiss it.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean isTitle);
    }

}
