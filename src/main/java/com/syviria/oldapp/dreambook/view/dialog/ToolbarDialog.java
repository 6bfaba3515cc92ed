package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;

import com.syviria.oldapp.dreambook.R;

/**
 * Full-screen dialog whose layout carries a Toolbar (id toolbar). mToolbar is set by
 * setContentView, so subclasses use it right after setting their layout.
 */
public class ToolbarDialog extends Dialog {

    protected Toolbar mToolbar;

    public ToolbarDialog(Context context) {
        super(context, R.style.ToolbarDialogTheme);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
    }
}
