/*
 * Opening the dialog registers an SMS event handler and then asks for the first code. Replies from
 * the SMS service come back through that handler, move to the main thread and are handled by
 * onSmsEvent. A count-down timer keeps the resend button disabled while it runs. The overridden
 * dismiss undoes both the registration and the timer, so every way of closing passes through it.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * Second step of finding a password: an SMS code goes to the account's phone as the dialog opens
 * (again from the resend button once its 60 s count-down ends). A code the SMS service accepts
 * leads to the new-password dialog; a wrong one leaves the dialog open with an error.
 */
public class CheckCodeDialog extends ToolbarDialog implements View.OnClickListener {

    private static final String COUNTRY_CODE = "86";
    private static final long RESEND_INTERVAL = 60 * 1000L;

    private final Context mContext;
    private final int mPageType;
    private final String mAccount;
    private EditText mCodeView;
    private Button mGetCodeView;
    private CountDownTimer mCountDownTimer;
    /**
     * Posts SMS events to the main looper, so onSmsEvent can touch views and show toasts whatever
     * thread afterEvent is called on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final EventHandler mEventHandler = new EventHandler() {
        @Override
        public void afterEvent(final int event, final int result, Object data) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSmsEvent(event, result);
                }
            });
        }
    };

    public CheckCodeDialog(Context context, int pageType, String account) {
        super(context);
        mContext = context;
        mPageType = pageType;
        mAccount = account;
        // A touch outside doesn't close it. The back key still cancels, and Dialog's cancel ends
        // in the overridden dismiss.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_code_layout);
        mToolbar.setTitle(mContext.getResources().getString(R.string.pssword_to_find));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                dismiss();
            }
        });
        TextView accountView = (TextView) findViewById(R.id.tv_account);
        accountView.setText(mAccount);
        mCodeView = (EditText) findViewById(R.id.et_code);
        mGetCodeView = (Button) findViewById(R.id.btn_get_code);
        Button nextView = (Button) findViewById(R.id.btn_next_step);
        mGetCodeView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        // Registering before sendCode means the reply to the first request already has a handler
        // to reach.
        SMSSDK.registerEventHandler(mEventHandler);
        sendCode();
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_get_code) {
            sendCode();
        } else if (id == R.id.btn_next_step) {
            String code = mCodeView.getText().toString().trim();
            // An empty or all-space code is refused here with no request. Otherwise the outcome
            // arrives later as a submit event, not from this call.
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(mContext, R.string.identifying_code_error, Toast.LENGTH_SHORT).show();
                return;
            }
            SMSSDK.submitVerificationCode(COUNTRY_CODE, mAccount, code);
        }
    }

    private void sendCode() {
        SMSSDK.getVerificationCode(COUNTRY_CODE, mAccount);
        mGetCodeView.setEnabled(false);
        // Ticks once a second and shows the whole seconds left, e.g. 42500 ms remaining shows 42.
        // The button comes back only in onFinish, so no new code can be asked for sooner.
        mCountDownTimer = new CountDownTimer(RESEND_INTERVAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mGetCodeView.setText(R.string.get_code_again);
                mGetCodeView.setEnabled(true);
            }
        }.start();
    }

    private void onSmsEvent(int event, int result) {
        // Events still queued on the handler after the dialog closed are dropped.
        if (!isShowing()) {
            return;
        }
        // A failed send only shows a toast. The count-down keeps running, so the resend button
        // stays off until its 60 s end. A successful send needs no action.
        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && result != SMSSDK.RESULT_COMPLETE) {
            Toast.makeText(mContext, R.string.get_code_fail, Toast.LENGTH_LONG).show();
        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                // Dismissing first unregisters the handler and stops the timer. The reset dialog
                // then opens only when the context is a MobileQuickLoginActivity.
                dismiss();
                if (mContext instanceof MobileQuickLoginActivity) {
                    ((MobileQuickLoginActivity) mContext).showResetFinishDialog(mAccount);
                }
            } else {
                Toast.makeText(mContext, R.string.identifying_code_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void dismiss() {
        // Unregistering stops later SMS events from reaching this dialog, and cancelling stops the
        // timer from updating the button after close. The timer is still null if dismiss comes
        // before onCreate, hence the check.
        SMSSDK.unregisterEventHandler(mEventHandler);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.dismiss();
    }
}
