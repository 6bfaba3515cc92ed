/*
 * Asks the user to confirm downloading the app, or an update to it, and on confirm starts
 * UpdateService with the download address. initView chooses the content text once: the given
 * description for an update, or a fixed string resource otherwise. The confirm path also tells the
 * service which screen opened the dialog, through an integer extra.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.activity.SearchActivity;
import com.syviria.dreambook.activity.SettingActivity;
import com.syviria.oldapp.dreambook.service.UpdateService;

/**
 * @Description: 下载应用对话框
 */
public class DownloadAppDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * These three values travel as the "startActivity" extra; a context that is none of the three
	 * screens adds no such extra.
	 */
	private final int MAINMANAGE_ACTIVITY = 0;
	
	private final int SEARCH_ACTIVITY = 1;
	
	private final int SETTING_ACTIVITY = 2;

    private Context mContext = null;

    private TextView mContentView = null;

    private String mURL = null; 
    
    private String mDesc = null; 
    
    private boolean mIsUpdateApp = true; 

    /**
     * Leaves mContext, mURL and mDesc null and keeps mIsUpdateApp true.
     */
    public DownloadAppDialog(Context context, int theme) {
        super(context, theme);
    }

    public DownloadAppDialog(Context context, String url, String desc, boolean isUpdateApp) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        mURL = url;
        mDesc = desc;
        mIsUpdateApp = isUpdateApp;
        Window win = getWindow();
        win.setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor an outside touch closes the dialog; only its two buttons do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_app_layout);
        initView();
    }     
    
    private void initView() {
        View confirmBtn = findViewById(R.id.btn_confirm);
        View cancelBtn = findViewById(R.id.btn_cancel);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        mContentView = (TextView) findViewById(R.id.tv_content);
        if (mIsUpdateApp) {     //更新应用时显示更新描述
        	mContentView.setText(mDesc);
		} else {
			mContentView.setText(R.string.download_app_content);
		}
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
        case R.id.btn_confirm:
            // The dialog is dismissed before the intent is built; the service is started through
            // the stored context, not through the dialog.
            dismissDialog();
            Intent intentStartService = new Intent(mContext, UpdateService.class);
            // Example: when the dialog is opened from SearchActivity, the intent carries the url
            // plus startActivity = 1.
            intentStartService.putExtra("url", mURL);
            if (mContext instanceof MainManageActivity) {	
            	intentStartService.putExtra("startActivity", MAINMANAGE_ACTIVITY);
			} else if (mContext instanceof SearchActivity) {
	            intentStartService.putExtra("startActivity", SEARCH_ACTIVITY);
			}else if(mContext instanceof SettingActivity){
				intentStartService.putExtra("startActivity", SETTING_ACTIVITY);
			}
            mContext.startService(intentStartService);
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
