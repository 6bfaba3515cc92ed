/*
 * Collects an activation code, sends it to the server and reports the outcome. The confirm button
 * checks that the field is not empty, then onCheckCode posts the code as JSON through
 * ActivateCodeApi on an IO thread and handles the reply on the main thread. On success the course
 * name goes to the registered callback and the dialog closes. One server error goes to the
 * callback's onFail and also closes the dialog, while others keep it open with a message in the
 * reason view. A text watcher limits the field to TEXT_LENGTH characters.
 */
package com.syviria.classroom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syviria.classroom.R;
import com.syviria.classroom.api.ActivateCodeApi;
import com.syviria.classroom.api.model.ActivateRequestModel;
import com.syviria.classroom.api.model.AtivateResponseModel;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ActivateClassDialog extends Dialog {
    /**
     * Upper bound enforced by the text watcher in initView; longer input loses the character
     * before the cursor.
     */
    private static final int TEXT_LENGTH = 12;
    protected View rootView;
    protected EditText editText_activateCode;
    protected TextView textView_reason, textView_cancel, textView_sure;
    /**
     * Optional, since every use checks for null; without a callback the dialog still closes on
     * success but reports nothing.
     */
    private ActivateSusscessCallback callback;

    public ActivateClassDialog(Context context) {
        super(context, R.style.MMTheme_DataSheet);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_activate_class, null);
        initView(rootView);
        // Horizontal fill gravity lets the dialog stretch across the width of the screen.
        getWindow().setGravity(Gravity.FILL_HORIZONTAL);
        // Only outside touches are disabled; the dialog stays cancelable, so the cancel button and
        // the back key still close it.
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }

    private void initView(View rootView) {
        editText_activateCode = (EditText) rootView.findViewById(R.id.activateCode);
        textView_reason = (TextView) rootView.findViewById(R.id.reason);
        textView_cancel = (TextView) rootView.findViewById(R.id.cancel);
        textView_sure = (TextView) rootView.findViewById(R.id.sure);
        // The reason view starts hidden and is shown only for an empty field or a server error.
        textView_reason.setVisibility(View.GONE);
        textView_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                dismiss();
            }
        });
        textView_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                // An empty field shows a prompt inline and makes no request.
                if (editText_activateCode.getText().length() == 0) {
                    textView_reason.setVisibility(View.VISIBLE);
                    textView_reason.setText("请输入激活码");
                    return;
                }
                onCheckCode();
            }
        });
        editText_activateCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Drop the character just typed once the code exceeds the maximum length
                if (s.length() > TEXT_LENGTH) {
                    // The cursor sits just after the character that was typed, so deleting the
                    // range that ends at it removes that character; typing a 13th character at the
                    // end gives length 13 and cursor 13, deletes 12 to 13, and leaves 12.
                    int selStartIndex = editText_activateCode.getSelectionStart();
                    s.delete(selStartIndex - 1, selStartIndex);
                }
            }
        });
    }


    private void onCheckCode() {
        ActivateRequestModel activateRequestModel = new ActivateRequestModel(editText_activateCode.getText().toString());
        // Subscribing on Schedulers.io keeps the network call off the main thread, and observing
        // on the main thread lets the handlers below touch views and dismiss the dialog directly.
        RetrofitClient.get().create(ActivateCodeApi.class).response(new Gson().toJson(activateRequestModel)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<AtivateResponseModel>(getContext()) {
            @Override
            public void onNext(AtivateResponseModel ativateResponseModel) {
                textView_reason.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onSuccess(ativateResponseModel.getCourseName());
                }
                ActivateClassDialog.this.dismiss();
            }

            @Override
            public void onException(ServerException exception) {
                textView_reason.setVisibility(View.VISIBLE);
                // Only three codes are handled; any other code makes the reason view visible and
                // leaves its previous text unchanged.
                switch (exception.getErrorCode()) {
                    // This code closes the dialog and passes the server's message to onFail
                    // instead of showing it inline.
                    case 800001:
                        if (callback != null) {
                            callback.onFail(exception.getMessage());
                        }
                        ActivateClassDialog.this.dismiss();
                        break;
                    case 800003:
                        textView_reason.setText("激活码错误");
                        break;
                    case 800004:
                        textView_reason.setText("激活码已失效");
                        break;
                }
            }
        });
    }

    public void setCallback(ActivateSusscessCallback callback) {
        this.callback = callback;
    }

    public interface ActivateSusscessCallback {
        void onSuccess(String title);

        void onFail(String errorMessage);
    }


}
