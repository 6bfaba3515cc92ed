/*
 * Asks the user, in a dialog that cannot be cancelled, to try a book whose guid arrives as an
 * intent extra. Either button turns on experience mode through ARUtil and closes the activity. The
 * positive button also loads the book from the local database and opens it. With no guid, the
 * activity finishes without showing anything.
 */
package com.syviria.dreambook.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.R;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.db.MXRDBManager;

public class OpenMgExperienceActivity extends FragmentActivity {
    private String guid;

    private void showExperienceDialog(){
        final MaterialDialog dialog = MaterialDialogUtil.getDialogCtrlView(this);
        // Being non-cancelable forces a choice between the two buttons, so experience mode is set
        // on every path that leaves the dialog.
        dialog.setCancelable(false);
        dialog.setContent(R.string.open_magicglass_experience);
        dialog.setActionButton(DialogAction.POSITIVE, getResources().getText(R.string.to_experience));
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARUtil.getInstance().setExperienceMode(OpenMgExperienceActivity.this, true);
                // The book is looked up by the guid read in onCreate and passed directly to
                // openBook.
                Book book = MXRDBManager.getInstance(OpenMgExperienceActivity.this).getBook(guid);
                ARUtil.getInstance().openBook(book,
                        OpenMgExperienceActivity.this);
                dialog.dismiss();

                finish();
            }
        });

        dialog.setActionButton(DialogAction.NEGATIVE, getResources().getText(R.string.cancel_message));
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining still turns on experience mode; the only difference from the positive
                // button is that no book opens.
                ARUtil.getInstance().setExperienceMode(OpenMgExperienceActivity.this, true);
                dialog.dismiss();

                finish();
            }
        });

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        guid = getIntent().getStringExtra("guid");
        // A missing or empty guid closes the activity before any dialog is built.
        if(TextUtils.isEmpty(guid)){
            finish();
        } else {
            showExperienceDialog();
        }
    }
}
