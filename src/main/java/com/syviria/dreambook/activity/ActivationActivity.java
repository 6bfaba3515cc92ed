/*
 * Hosts the activation flow. It reads the book type, book GUID, pay website and previous-screen
 * tag from the launching intent, reads the device ID, and adds the FragMainActivation fragment to
 * its content area. Its public methods store the activation code and expose the launch data and
 * device ID. They also show one loading, tip or website dialog at a time in mDialog, with the
 * password dialogs tracked separately in mPasswordDialog. goMXRARActivity opens the AR screen for
 * the stored book GUID.
 */
package com.syviria.dreambook.activity;

import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;

import com.syviria.dreambook.R;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.view.FragMainActivation;
import com.syviria.dreambook.view.PasswordFindDialog;
import com.syviria.dreambook.view.PasswordSendDialog;
import com.syviria.dreambook.view.dialog.WebsiteViewDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 激活页面
 *
 */
public class ActivationActivity extends FragmentActivity{

    /**
     * Holds the current loading, tip or website dialog. Each show method dismisses it before
     * replacing it, so only one is kept.
     */
    private Dialog mDialog = null;
    private String mBookType = null;
    private String mBookGUID = null;

    /**
     * Read from TelephonyManager in onCreate. It is null when the device reports no ID, so callers
     * of getDeviceID must allow for null.
     */
    private String mDeviceID = null;

    /**
     * Starts as an empty string rather than null, so getActivationCode returns a non-null value
     * until a caller sets null.
     */
    private String mActivationCode = "";

    private String mPayWebsite = null;
    private String mActivityComeFrom = null;
    /**密码dialog*/
    private Dialog mPasswordDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // When the intent carries no extras, all four fields stay null.
        if (null != bundle) {
            mBookType = bundle.getString("bookType");
            mBookGUID = bundle.getString("bookGUID");
            mPayWebsite = bundle.getString("website");
            mActivityComeFrom = bundle.getString("PREVIOUS_ACTIVITY");
        }
        
        
        TelephonyManager telephonyManager = 
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission; without it Android throws a
        // SecurityException here.
        mDeviceID = telephonyManager.getDeviceId();
        
        
        // On recreation the fragment manager restores the fragment by itself. Adding it only on a
        // fresh start avoids a second copy in activation_content.
        if (null == savedInstanceState) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FragMainActivation assignmentMainFragment = FragMainActivation.getInstance(null);
        // The four animations are enter, exit, pop-enter and pop-exit, so forward and back
        // transitions slide in opposite directions.
        ft.setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out,R.anim.push_right_in,R.anim.push_right_out);
        ft.add(R.id.activation_content, assignmentMainFragment, FragMainActivation.FRAGMENT_TAG); 
        ft.commit();
        }
        
    }
    
    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before the window goes away, because a dialog still showing
        // after destroy leaks its window.
        dismissDialog();
        dismissPasswordDialog();
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        // Umeng session tracking needs this onResume call paired with the onPause call below for
        // each visible period of the screen.
        MobclickAgent.onResume(this);
        super.onResume();
    }


    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }


    /**
     * show loading dialog
     * @param resID
     */
    public void showLoading(final int resID) {
        // Posted to the UI thread so worker threads can call it. The old dialog is dismissed
        // first, and the new one replaces mDialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                mDialog = MethodUtil.getInstance().showToastNoSleep(ActivationActivity.this,
                        ActivationActivity.this.getString(resID));
            }
        });
    }
    
   
    /**
     * 关闭对话框
     */
    public void dismissDialog() {
        // The reference is cleared only if the dialog was showing. A dialog that is already hidden
        // stays in mDialog until the next show call overwrites it.
        if (null != mDialog) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }
    
    /**
     * 显示提示对话框
     * @param resID
     */
    public void showTipDialog(final int resID) {
        this.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                dismissDialog();
                mDialog = MethodUtil.getInstance().showToast(ActivationActivity.this, getString(resID));
            }
        });
    }
    
    /**
     * 显示提示对话框（提示对话框）
     * @param resID
     * @param timeOut
     */
    public void showTipDialog(final int resID, final long timeOut) {
        // Same as the single-argument version, but timeOut is passed through to showToast.
        this.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                dismissDialog();
                mDialog = MethodUtil.getInstance().showToast(ActivationActivity.this, getString(resID), timeOut);
            }
        });
    }
    
    /**
     * 显示提示对话框
     * @param message
     */
    public void showTipDialog(final String message) {
        this.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                dismissDialog();
                mDialog = MethodUtil.getInstance().showToast(ActivationActivity.this, message);
            }
        });
    }

    /**
     * 显示支付网站界面
     * 
     * @param url 支付网站
     */
    public void showPayWebsite(String url) {
        // Unlike the tip methods, this does not switch to the UI thread, so it must be called on
        // the main thread.
        dismissDialog();
        mDialog = new WebsiteViewDialog(ActivationActivity.this, url);
        mDialog.show();
    }

    
    
    /**
     * 跳转到MXRARActivity
     */
    public void goMXRARActivity() {
        // The AR screen receives the GUID under the extra key guid. The GUID is null if the
        // launching intent had no bookGUID.
        Intent intent = new Intent(this, MXRARActivity.class);
        intent.putExtra("guid", mBookGUID);
        startActivity(intent);

    }


    /**
     * @return the bookGUID
     */
    public String getBookGUID() {
        return mBookGUID;
    }

    /**
     * @return the bookType
     */
    public String getBookType() {
        return mBookType;
    }


    /**
     * @param activationCode the activationCode to set
     */
    public void setActivationCode(String activationCode) {
        mActivationCode = activationCode;
    }
    
    /**
     * 获取activation code
     * 
     * @return activation code
     */
    public String getActivationCode() {
        return  mActivationCode;
    }


    /**
     * @return the deviceID
     */
    public String getDeviceID() {
        return mDeviceID;
    }


    /**
     * @return the payWebsite
     */
    public String getPayWebsite() {
        return mPayWebsite;
    }


    /**
     * @param payWebsite the payWebsite to set
     */
    public void setPayWebsite(String payWebsite) {
        mPayWebsite = payWebsite;
    }

    /**
     * @return the activityComeFrom
     */
    public String getActivityComeFrom() {
        return mActivityComeFrom;
    }

    /**
     * @param activityComeFrom the activityComeFrom to set
     */
    public void setActivityComeFrom(String activityComeFrom) {
        this.mActivityComeFrom = activityComeFrom;
    }
    /**
     * 关闭密码对话框
     */
    private void dismissPasswordDialog() { 
        // The reference is kept after dismissal; the two show methods below replace it.
        if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
            mPasswordDialog .dismiss();
        } 
    }
    /**
     * 显示账号和密码
     */
    public void showPasswordFindDialog() {
        // Only one password dialog is open at a time: any find or send dialog still showing is
        // dismissed before the new one is created.
        dismissPasswordDialog();
        mPasswordDialog = new PasswordFindDialog(this);
        mPasswordDialog .show();
    }
    public void showPasswordSendDialog(String message) {
        dismissPasswordDialog();
        mPasswordDialog = new PasswordSendDialog(this,message);
        mPasswordDialog .show();
    }
}
