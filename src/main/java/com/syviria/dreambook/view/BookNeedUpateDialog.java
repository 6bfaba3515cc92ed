/*
 * Non-cancellable prompt asking whether to update a book; it reuses the delete-book layout with
 * new confirm and message texts. Confirm passes the stored Book to MainManageActivity.updateBook
 * when the context is that activity, and both buttons close the dialog.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.model.Book;

/**
 * 书籍更新对话框
 */
public class BookNeedUpateDialog extends Dialog implements View.OnClickListener {

    private Context mContext = null;

    private Book mBook = null;

    /**
     * Leaves mContext and mBook null, although initView and onClick read them; only the Book
     * constructor sets both.
     */
    public BookNeedUpateDialog(Context context, int theme) {
        super(context, theme);
    }

    public BookNeedUpateDialog(Context context, Book book) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        mBook = book;

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);

        // Called in the constructor so it comes before setContentView in onCreate, as the window
        // API requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside touches are ignored; only the buttons close the dialog.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_book_layout);
        initView();
    }

    private void initView() {
        TextView btnConfirm = (TextView) this.findViewById(R.id.btn_confirm);
        btnConfirm.setText(mContext.getString(R.string.confirm_message));
        View btnCancel = this.findViewById(R.id.btn_cancel);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        TextView tv_content = (TextView) this.findViewById(R.id.tv_content);
        tv_content.setText(mContext.getString(R.string.book_update));
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.btn_confirm:
                // With any other context no update happens, but the dialog still closes.
                if(mContext instanceof MainManageActivity){
                    ((MainManageActivity)mContext).updateBook(mBook);
                }
                dismissDialog();
                break;
            case R.id.btn_cancel:
                dismissDialog();
                break;
            default:
                break;
            }
        }
    }

    /**
     * 动作说明：消失对话框
     */
    private void dismissDialog() {
        // Dismisses only when showing, so a second button press does nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
