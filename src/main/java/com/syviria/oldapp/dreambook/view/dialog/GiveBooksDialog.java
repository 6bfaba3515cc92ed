/*
 * Shows the given books' names, one per line, and turns every way of closing into a single
 * callback. onClick sends the confirm button through sendResult(true) and then calls dismiss. The
 * overridden dismiss always calls sendResult(false), which does nothing once mResultSent is set.
 * So confirm yields onResult alone, while the close icon, the back key or a dismiss from code
 * yields onCancel.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.model.Book;
import com.syviria.oldapp.dreambook.R;

import java.util.List;

/**
 * Tells the user which books were given to them. "Go to shelf" reports onResult, closing the
 * dialog any other way reports onCancel; each dialog reports once.
 */
public class GiveBooksDialog extends Dialog implements View.OnClickListener {

    public interface ResultCallback {
        void onResult();

        void onCancel();
    }

    private final List<Book> mBooks;
    private final ResultCallback mCallback;
    /**
     * Set by the first sendResult that reaches the callback; later calls return early, including
     * the one dismiss makes after confirm.
     */
    private boolean mResultSent = false;

    public GiveBooksDialog(Context context, List<Book> books, ResultCallback callback) {
        super(context, R.style.Model_Dialog_Transparent);
        mBooks = books;
        mCallback = callback;
        // Outside taps do nothing, but the back key still closes it, and that goes through dismiss
        // and so reports onCancel.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_give_books_layout);
        TextView bookNames = (TextView) findViewById(R.id.tv_book_names);
        StringBuilder names = new StringBuilder();
        // A newline goes only between entries, so A, B, C becomes "A\nB\nC" with no trailing
        // break; an empty list leaves the text empty.
        for (Book book : mBooks) {
            if (names.length() > 0) {
                names.append('\n');
            }
            names.append(book.getBookName());
        }
        bookNames.setText(names.toString());
        Button goShelf = (Button) findViewById(R.id.btn_confirm);
        ImageView close = (ImageView) findViewById(R.id.iv_close);
        goShelf.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When MoreClickPreventUtil reports a double click, the tap is ignored: no result is sent
        // and the dialog stays open.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.btn_confirm) {
            // This must come before dismiss; otherwise dismiss would send onCancel first and the
            // flag would then block onResult.
            sendResult(true);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        sendResult(false);
        super.dismiss();
    }

    private void sendResult(boolean toShelf) {
        // With a null callback nothing is reported and mResultSent stays false.
        if (mResultSent || mCallback == null) {
            return;
        }
        mResultSent = true;
        if (toShelf) {
            mCallback.onResult();
        } else {
            mCallback.onCancel();
        }
    }
}
