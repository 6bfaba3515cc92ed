/*
 * Shows the screen for a device that is not yet activated, with a button that opens
 * DeviceAndBookBuyActivity titled by the scan-read toolbar string. On the first visit, tracked by
 * the boolean preference "havePlayScanReadVideo", it shows a ScanReadModelDialog2 and registers
 * itself as the dialog's listener. Both of the dialog's callbacks just dismiss it. Clicks are
 * filtered through MoreClickPreventUtil before they are handled.
 */
package com.syviria.bookhome.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.bookhome.dialog.ScanReadModelDialog2;
import com.syviria.bookhome.present.DeviceNotActivePresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

/**
 * @dec 设备未激活
 */
public class DeviceNotActiveActivity extends BaseActivity<DeviceNotActivePresenter> implements View.OnClickListener, ScanReadModelDialog2.ScanReadModelInterface{

	protected View themeBanner;
	protected TextView titleLeft;
	protected TextView titleText;
	protected ImageButton titleRight;
	protected Button btnBuyDevice;
	private boolean havePlayScanReadVideo = false;
	private ScanReadModelDialog2 scanReadModelDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int initView(Bundle savedInstanceState) {
		return R.layout.activity_device_not_active;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		themeBanner = findViewById(R.id.themeBanner);
		titleLeft = (TextView) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_text);
		titleRight = (ImageButton) findViewById(R.id.title_right);
		btnBuyDevice = (Button) findViewById(R.id.btn_buy_device);
		btnBuyDevice.setOnClickListener(this);
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		titleText.setText(getString(R.string.scan_read_toolbar_title));
		if (Build.VERSION.SDK_INT > 19) {
			themeBanner.setVisibility(View.VISIBLE);
		}else{
			themeBanner.setVisibility(View.GONE);
		}
		// The flag is saved as true before the dialog is shown, so the dialog will not appear on
		// later visits even if it is closed early.
		havePlayScanReadVideo = PreferenceKit.getBoolean(this,"havePlayScanReadVideo");
		if (!havePlayScanReadVideo){
			PreferenceKit.putBoolean(this,"havePlayScanReadVideo",true);
			// The dialog is created lazily and wired to this activity before it is shown, so
			// onIGot and onBuySuit reach this instance.
			if( scanReadModelDialog == null){
				scanReadModelDialog = ScanReadModelDialog2.newInstance();
				scanReadModelDialog.setScanReadModelInterface(this);
			}
			// isAdded keeps the dialog from being shown a second time while it is attached.
			if(!scanReadModelDialog.isAdded()){
				scanReadModelDialog.showDialog(getSupportFragmentManager());
			}
		}
	}

	@Override
	public void onClick(View view) {
		if(MoreClickPreventUtil.isDoubleClick()){
			return;
		}
		if(view.getId() == R.id.title_right){
		}else if(view.getId() == R.id.btn_buy_device){
			// Passes the same toolbar title as "tempName", which DeviceAndBookBuyActivity shows
			// until its page loads a title.
			Intent intent = new Intent(this,DeviceAndBookBuyActivity.class);
			intent.putExtra("tempName",getString(R.string.scan_read_toolbar_title));
			startActivity(intent);
		}else if(view.getId() == R.id.title_left){
			finish();
		}
	}

	@Override
	public DeviceNotActivePresenter obtainPresenter() {
		return null;
	}

	@Override
	public void onIGot() {
		// Both callbacks dismiss only when the dialog exists and is attached, and
		// dismissAllowingStateLoss lets this happen even after state has been saved.
		if(scanReadModelDialog != null && scanReadModelDialog.isAdded()){
			scanReadModelDialog.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onBuySuit() {
		if(scanReadModelDialog != null && scanReadModelDialog.isAdded()){
			scanReadModelDialog.dismissAllowingStateLoss();
		}
	}
}
