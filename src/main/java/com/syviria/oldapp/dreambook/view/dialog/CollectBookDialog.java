/*
 * onCreate binds the two fields and both buttons to a single onClick. The confirm branch checks
 * the name and reports the values, and every tap that gets past the checks ends in dismiss.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

/**
 * Asks for a book the search did not find: its name (required) and author. "Submit" hands both
 * to the CollectBookCallback and closes the dialog.
 */
public class CollectBookDialog extends Dialog implements View.OnClickListener {

    public interface CollectBookCallback {
        void collectResult(String bookName, String author);
    }

    private CollectBookCallback mListener;
    private EditText mBookNameView;
    private EditText mAuthorView;

    public CollectBookDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
    }

    /**
     * Read on each submit, so it can be set any time before the tap. With none set, a valid submit
     * still closes the dialog but reports nothing.
     */
    public void setListener(CollectBookCallback listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_collect_book_layout);
        mBookNameView = (EditText) findViewById(R.id.et_book_name);
        mAuthorView = (EditText) findViewById(R.id.et_book_author);
        Button submit = (Button) findViewById(R.id.btn_confirm);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.btn_confirm) {
            String bookName = mBookNameView.getText().toString().trim();
            // Only the name is checked: an empty or all-space name shows a toast and keeps the
            // dialog open. An empty author is passed on as an empty string.
            if (TextUtils.isEmpty(bookName)) {
                Toast.makeText(getContext(), R.string.collect_book_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mListener != null) {
                mListener.collectResult(bookName, mAuthorView.getText().toString().trim());
            }
        }
        // Reached both by cancel and by a valid submit.
        dismiss();
    }
}
