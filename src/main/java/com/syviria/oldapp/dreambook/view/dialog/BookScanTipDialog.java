/*
 * Shows a tip dialog with an animated GIF, a message and two controls on a transparent window
 * background. The message defaults to a string resource whose first four characters are coloured,
 * unless setMsg supplied replacement text. The close icon dismisses the dialog itself, while the
 * confirm button only forwards to the OnCloseListener, which decides what happens next.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

public class BookScanTipDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private LottieAnimationView lottieView;
    private ImageView ivClose;
    private TextView tvMsg;
    private Button btnSure;
    private ImageView ivTip;

    private BookScanTipDialog.OnCloseListener listener;

    private String content;

    public BookScanTipDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BookScanTipDialog(Context context, int themeResId, OnCloseListener listener) {
        super(context, themeResId);
        mContext = context;
        this.listener = listener;
    }

    /**
     * Must be called before the dialog is first shown, because content is only read in initView
     * during onCreate. It returns the dialog so it can be chained.
     */
    public BookScanTipDialog setMsg(String msg) {
        content = msg;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_scan_tip_layout);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lottieView = (LottieAnimationView)findViewById(R.id.lottieView);
        ivClose = findViewById(R.id.iv_close);
        tvMsg = findViewById(R.id.tv_msg);
        btnSure = findViewById(R.id.btn_close);
        ivTip = findViewById(R.id.iv_tip);
        // Glide loads the drawable as an animated GIF into the tip image.
        Glide.with(mContext).asGif().load(R.drawable.book_pay).into(ivTip);


        SpannableString span =  new SpannableString(mContext.getResources().getString(R.string.book_pay_tip));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF695D"));
        // Assumes the resource string has at least four characters; a shorter one makes setSpan
        // throw.
        span.setSpan(colorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMsg.setText(span);
        btnSure.setOnClickListener(this);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                dismiss();
            }
        });
        // Non-empty custom text replaces the coloured default entirely as plain text, so the
        // coloured span is lost.
        if (!TextUtils.isEmpty(content)) {
            tvMsg.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        // Without a listener, as with the one-argument constructor, this button does nothing and
        // the dialog stays open.
        if (id == R.id.btn_close) {
            if (listener != null) {
                listener.onClick(this);
            }
        }
    }

    /**
     * Receives the dialog so the caller can dismiss it or keep it open.
     */
    public interface OnCloseListener {
        public abstract void onClick(Dialog dialog);
    }

}
