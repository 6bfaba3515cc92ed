/*
 * Everything is wired in the constructor. The start button reads the tick box when tapped, saves
 * the preference if it is ticked, and then hands the dialog to the listener. The back key and
 * outside taps cannot close the dialog, so closing is left to the listener that receives it.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

/**
 * Before scanning a book's pages: a tip to aim at the book's cover. "Start" goes to the listener;
 * with "don't remind me" ticked the tip is not shown again (preference scan_book_cover_tip).
 */
public class ScanBookCoverDialog extends Dialog {

    public interface OnScanClickListener {
        void onClick(Dialog dialog);
    }

    private final String mBookGuid;

    public ScanBookCoverDialog(final Context context, String bookGuid, final OnScanClickListener listener) {
        super(context, R.style.MMTheme_DataSheet);
        mBookGuid = bookGuid;
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_scan_book_cover, null);
        final CheckBox noRemind = (CheckBox) rootView.findViewById(R.id.cb_no_remind);
        ((TextView) rootView.findViewById(R.id.tv_start_scan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                if (noRemind.isChecked()) {
                    // Only true is ever written; an unticked box leaves any earlier value as it
                    // was.
                    PreferenceKit.putBoolean(context, "scan_book_cover_tip", true);
                }
                // The dialog does not close itself; the listener gets it and decides.
                listener.onClick(ScanBookCoverDialog.this);
            }
        });
        // With both flags off, the start button is the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }
}
