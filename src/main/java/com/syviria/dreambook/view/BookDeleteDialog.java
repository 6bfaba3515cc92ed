/*
 * Asks the user to confirm deleting one book; on confirm it asks MainManageActivity to delete it
 * by GUID. While building the view, it fills a missing book name from the local database, writing
 * it into the Book object the caller passed in. Like the activation dialog, it cannot be cancelled
 * except through its two buttons.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.db.MXRDBManager;

public class BookDeleteDialog extends Dialog implements android.view.View.OnClickListener {

    private Context mContext = null;
    private Book mBook = null;

    public BookDeleteDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public BookDeleteDialog(Context context, Book book) {
        super(context, R.style.Model_Dialog_Transparent);
        this.mContext = context;
        this.mBook = book;
        final Window window = getWindow();
        window.setWindowAnimations(R.style.Model_Dialog_Transparent);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_delete_book_layout);

        initView();
    }

    private void initView() {
        View confirmView = findViewById(R.id.btn_confirm);
        View cancelView = findViewById(R.id.btn_cancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        ((Button) confirmView).setTextColor(mContext.getResources().getColor(R.color.blue));

        // Only a book with an empty name triggers the lookup; if the database has no entry for
        // that GUID, the name stays empty.
        if (mBook != null && TextUtils.isEmpty(mBook.getBookName())) {
            Book book = MXRDBManager.getInstance(mContext).getBook(mBook.getGUID());
            if (book != null) {
                mBook.setBookName(book.getBookName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.btn_confirm:
            // 删除
            if (mContext instanceof MainManageActivity) {
            	// Deletion needs both a MainManageActivity host and a book; otherwise confirm just
            	// closes the dialog.
            	if(mBook != null){
            		((MainManageActivity) mContext).deleteBookByPosition(mBook.getGUID());
            	}
            }
            dismissDialog();
            break;
        case R.id.btn_cancel:
            // 取消
            dismissDialog();
            break;
        default:
            break;
        }
    }

    /**
     * 取消Dialog
     */
    private void dismissDialog() {
        // Dismisses only while showing, so a repeated click after closing does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

}
