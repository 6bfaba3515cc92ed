/*
 * Built entirely in the constructor. Its three clickable views share one onClick, which first
 * saves the don't-remind choice and then picks a listener by view id. The dialog never dismisses
 * itself; each listener receives it and decides. The back key and outside taps are disabled, so
 * these views are the only ways out.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

/**
 * First screen of scanning: "I have the reading device", "buy the device", or close. Each goes to
 * its own listener; with "don't remind me" ticked the screen is skipped from then on (preference
 * scan_home_tip).
 */
public class ScanHomeDialog extends Dialog implements View.OnClickListener {

    public interface OnScanClickListener {
        void onClick(Dialog dialog);
    }

    private final Context mContext;
    private final OnScanClickListener mHaveDeviceListener;
    private final OnScanClickListener mBuyDeviceListener;
    private final OnScanClickListener mCloseListener;
    /**
     * Read at tap time, so the box's state when a button is pressed is what counts.
     */
    private final CheckBox mNoRemind;

    public ScanHomeDialog(Context context, OnScanClickListener haveDeviceListener,
                          OnScanClickListener buyDeviceListener, OnScanClickListener closeListener) {
        super(context, R.style.MMTheme_DataSheet);
        mContext = context;
        mHaveDeviceListener = haveDeviceListener;
        mBuyDeviceListener = buyDeviceListener;
        mCloseListener = closeListener;
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_scan_home, null);
        mNoRemind = (CheckBox) rootView.findViewById(R.id.cb_no_remind);
        ((TextView) rootView.findViewById(R.id.tv_have_device)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_buy_device)).setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.iv_close)).setOnClickListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        // Saved before any listener runs, and for all three buttons, close included; only true is
        // ever written, so a box left unticked later does not clear it.
        if (mNoRemind.isChecked()) {
            PreferenceKit.putBoolean(mContext, "scan_home_tip", true);
        }
        int id = v.getId();
        // The three listeners are called without null checks, so each one must be supplied.
        if (id == R.id.tv_have_device) {
            mHaveDeviceListener.onClick(this);
        } else if (id == R.id.tv_buy_device) {
            mBuyDeviceListener.onClick(this);
        } else if (id == R.id.iv_close) {
            mCloseListener.onClick(this);
        }
    }
}
