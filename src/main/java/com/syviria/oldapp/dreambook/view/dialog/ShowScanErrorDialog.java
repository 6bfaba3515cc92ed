/*
 * Shows a modal error prompt in a transparent style that cannot be cancelled by tapping outside
 * it. The close icon and the cancel button only dismiss it, while the help button dismisses it and
 * then opens the help center through the context given to the constructor. Each of the three
 * listeners first asks MoreClickPreventUtil.isDoubleClick and ignores the tap when it reports a
 * repeat, so a quick second tap cannot dismiss again or start the help screen twice.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.HelpCenterActivity;

/**
 * 展示添加无数据的dialog
 */
public class ShowScanErrorDialog extends Dialog {

    //关闭
    private ImageButton uiClose;
    private Button btnCancel;
    private Button btnHelp;
    /**
     * Kept so the help button's listener can start the help activity after the dialog itself has
     * been dismissed.
     */
    private Context context;

    public ShowScanErrorDialog(Context context) {
        //设置为style中设置的透明样式
        super(context, R.style.Model_Dialog_Transparent);
        // The layout is attached before init runs, because the findViewById lookups in init only
        // find views once the content view is set; otherwise they return null and setting the
        // listeners throws.
        this.setContentView(R.layout.dialog_show_scan_error);
        this.context = context;
        init();
    }

    private void init() {

        uiClose = (ImageButton) (findViewById(R.id.uiClose));
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnHelp = (Button) findViewById(R.id.btnHelp);

        this.setCanceledOnTouchOutside(false);

        uiClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }

                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }

                dismiss();
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }

                // The dialog is closed first and then the help screen is started, so the prompt
                // does not stay behind the new screen.
                dismiss();
                context.startActivity(new Intent(context, HelpCenterActivity.class));
            }
        });

    }
}
