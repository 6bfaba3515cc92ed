/*
 * onCreate inflates the layout and keeps the EditText, so the dialog must be shown before a tap
 * can read it. onClick then routes by view id to the listener, and the dialog never dismisses
 * itself.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

/**
 * Asks for a web link to add to the page: "OK" hands the typed link to doConfirm, "cancel" reports doCancel and the close icon doClose. The host closes the dialog.
 */
public class URLInputDialog extends Dialog implements View.OnClickListener {

    public interface ClickListenerInterface {
        void doConfirm(String text);

        void doCancel();

        void doClose();
    }

    private ClickListenerInterface mClickListener;
    private EditText mInputView;

    public URLInputDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        // Back can still cancel the dialog; a tap outside cannot.
        setCanceledOnTouchOutside(false);
    }

    public void setClicklistener(ClickListenerInterface clickListener) {
        mClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_url_input);
        // Held for onClick, which reads it only when OK is tapped.
        mInputView = (EditText) findViewById(R.id.et_url);
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick() || mClickListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            // The text is trimmed before it is handed on, so "  abc  " arrives as "abc" and spaces
            // alone arrive as an empty string. No check that it is a link is made here.
            mClickListener.doConfirm(mInputView.getText().toString().trim());
        } else if (id == R.id.btn_cancel) {
            mClickListener.doCancel();
        } else if (id == R.id.iv_close) {
            mClickListener.doClose();
        }
    }
}
