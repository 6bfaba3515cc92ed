/*
 * Confirms leaving the app and, on confirm, clears app-wide state before finishing the host
 * activity. Cancel only dismisses the dialog; neither the back key nor an outside touch closes it.
 */
package com.syviria.dreambook.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;

/**
 * @Description: 退出应用对话框
 */
public class ExitAppDialog extends Dialog implements View.OnClickListener {

    /**
     * Used on confirm both as the context for the helper calls and as the activity to finish.
     */
    private Context mContext = null;

    /**
     * This constructor leaves mContext null. The confirm path needs the one-argument constructor
     * with an Activity whose application is MainApplication.
     */
    public ExitAppDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public ExitAppDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        this.mContext = context;
        Window win = getWindow();
        win.setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_app_layout);
        initView();
    }     
    
    /**
     * Both buttons go to onClick, which tells them apart by view id.
     */
    private void initView() {
        View confirmBtn = findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(this);
        View cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.btn_cancel:
            dismissDialog();
            break;
        case R.id.btn_confirm:  //退出应用
        	// Clears the saved prompt box data, resets the application's cached data, raises the
        	// global exist flag and releases the download manager, all before the activity is
        	// finished.
        	ARUtil.getInstance().savePromptBoxData(mContext, "");
        	//清除缓存中所有数据
        	MainApplication application = (MainApplication) mContext.getApplicationContext();
        	application.resetData();
        	MXRConstant.exist = true;
        	MXRDownloadManager.getInstance(mContext).release();
			((Activity)mContext).finish();
            // finish() only schedules the end of the activity, so the dialog is still showing here
            // and is dismissed explicitly.
            dismissDialog();
            break;
        default:
            break;
        }
    }

    private void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
