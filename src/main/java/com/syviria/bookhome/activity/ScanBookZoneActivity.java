/*
 * Shows a scan-reading book zone. initData wires the title bar and takes the zone title and id
 * from the launching intent, falling back to saved preferences. It then gives a
 * ScanBookZoneAdapter to ScanBookZonePresenter, which calls back through the AllBookPageView
 * methods such as onNoticePageRefresh. Taps inside the list come back through the adapter
 * interface: a type-list item opens a ScanBuyDialog, and a floor's "more" opens
 * ScanBookListActivity. The help button shows a ScanReadModelDialog2, created once, whose onIGot
 * and onBuySuit callbacks close it. When opened with fromType 1, leaving by back or by the left
 * title button starts ScanActivity.
 */
package com.syviria.bookhome.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.bookhome.dialog.ScanReadModelDialog2;
import com.syviria.bookhome.itemview.adapter.ScanBookZoneAdapter;
import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageItemModel;
import com.syviria.bookhome.present.ScanBookZonePresenter;
import com.syviria.bookhome.view.AllBookPageView;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.activity.ScanActivity;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanBuyDialog;

public class ScanBookZoneActivity extends BaseActivity<ScanBookZonePresenter> implements AllBookPageView, ScanReadModelDialog2.ScanReadModelInterface, View.OnClickListener, ScanBookZoneAdapter.ScanBookZoneAdapterInterface {
    protected TextView titleLeft;
    protected TextView titleText;
    protected ImageButton titleRight;
    protected View themeBanner;
    protected RecyclerView rvScanRead;

    private ScanBookZoneAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Stays null until initData reads the "tempName" extra; a null there is what triggers the
     * preference fallback for both title and id.
     */
    private String titleName = null;
    /**
     * Zone id handed to the presenter's initInterface; 48 is used when neither the intent nor
     * preferences supply one.
     */
    private int tempId = 0;
    /**
     * Read from the "fromType" extra; only the value 1 makes leaving this screen start
     * ScanActivity.
     */
    private int fromType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        // Layout resource holding the ids that initData looks up (themeBanner, title_left,
        // title_text, title_right, rv_scan_read).
        return R.layout.activity_scan_book_zone;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        themeBanner = findViewById(R.id.themeBanner);
        titleLeft = findViewById(R.id.title_left);
        titleLeft.setOnClickListener(this);
        titleText = findViewById(R.id.title_text);
        titleRight = findViewById(R.id.title_right);
        titleRight.setOnClickListener(this);
        rvScanRead = findViewById(R.id.rv_scan_read);
        // The banner is visible only on API levels above 19; on 19 and below it is removed from
        // layout with GONE.
        if (Build.VERSION.SDK_INT > 19) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setImageResource(R.drawable.icon_scanpaege_introduction);

        fromType  = getIntent().getIntExtra("fromType", 0);
        titleName = getIntent().getStringExtra("tempName");
        tempId = getIntent().getIntExtra("tempId", 48);
        // A missing title replaces the intent's id too, so an intent with only "tempId" still ends
        // up with the preference value. For example, no extras and empty preferences give tempId
        // 48.
        if (titleName == null) {
            titleName = PreferenceKit.getString(this, "tempName", "扫读专区");
            tempId = PreferenceKit.getInt(this, "tempId", 48);
        }
        titleText.setText(titleName);

        rvScanRead.setLayoutManager(new LinearLayoutManager(context));
        // The adapter registers this activity for item callbacks and is attached to the list
        // before the presenter receives it, so the presenter gets the same instance the list
        // shows.
        adapter = new ScanBookZoneAdapter(context);
        adapter.setScanBookZoneAdapterInterface(this);
        rvScanRead.setAdapter(adapter);
        mPresenter.onInitData(adapter);
        mPresenter.initInterface(tempId);

    }

    @Override
    public ScanBookZonePresenter obtainPresenter() {
        // The presenter receives this activity as its view, so it can call showLoading,
        // dismissLoading and onNoticePageRefresh below.
        return new ScanBookZonePresenter(context, this);
    }

    @Override
    public void onBackPressed() {
        // super closes this screen first; with fromType 1 ScanActivity is then started so the
        // scanner opens again.
        super.onBackPressed();
        if (fromType==1){
            Intent intent = new Intent(ScanBookZoneActivity.this, ScanActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so finish or the dialog show is not triggered twice.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.title_left) {
            finish();
            if (fromType==1){
                Intent intent = new Intent(ScanBookZoneActivity.this, ScanActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.title_right) {
            DataStatistics.getInstance(this).readAlongAreaHelpBtn();
            // The help dialog is created once and reused; the isAdded check stops a second show
            // while it is already attached.
            if (scanReadModelDialog == null) {
                scanReadModelDialog = ScanReadModelDialog2.newInstance();
                scanReadModelDialog.setScanReadModelInterface(this);
            }
            if (!scanReadModelDialog.isAdded()) {
                scanReadModelDialog.showDialog(getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onNoticePageRefresh() {
        // Redraws the whole list after the presenter has changed the adapter's data.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        // Created on first use; the isAdded check avoids showing the same fragment twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getSupportFragmentManager(),"loading");
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.getShowsDialog()) {
            // dismissAllowingStateLoss still closes the dialog when the activity state has already
            // been saved, such as when a response arrives while the screen is in the background.
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void showNoNetwork() {

    }

    /**
     * Last purchase dialog opened; kept so a tap while it is showing does not open another.
     */
    ScanBuyDialog scanBuyDialog;

    @Override
    public void onArea1ItemClick(int itemPosition) {

    }

    @Override
    public void onArea1FloorMoreClick(HomepageFirstModel homepageFirstModel) {

    }

    @Override
    public void onArea2ItemClick(int itemPosition) {

    }

    @Override
    public void onArea2FloorMoreClick(HomepageFirstModel homepageFirstModel) {

    }

    @Override
    public void onTypeListItemClick(HomepageItemModel homepageItemModel) {
        DataStatistics.getInstance(this).readAlongAreaEBkBtn();
        // A fresh dialog is built for each tap unless the previous one is still showing, and it
        // carries the item's book guid and purchase URL.
        if (scanBuyDialog == null || !scanBuyDialog.isShowing()) {
            scanBuyDialog = new ScanBuyDialog(this, homepageItemModel.getItemPaymentMode().getBookGuid(),
                    homepageItemModel.getBookPurchaseUrl());
            scanBuyDialog.show();
        }
    }

    private ScanReadModelDialog2 scanReadModelDialog;

    @Override
    public void onTypeListFloorMoreClick(HomepageFirstModel homepageFirstModel) {
        // Opens the list for one floor, passing the module name as the title, the module id as
        // "itemId" and a fixed "itemType" of 1.
        Intent intent = new Intent(ScanBookZoneActivity.this, ScanBookListActivity.class);
        intent.putExtra("tempName", homepageFirstModel.getModuleName());
        intent.putExtra("itemId", homepageFirstModel.getModuleId());
        intent.putExtra("itemType", 1);
        startActivity(intent);
    }

    @Override
    public void onIGot() {
        // onIGot and onBuySuit both only close the help dialog, and only if it exists and is
        // attached.
        if (scanReadModelDialog != null && scanReadModelDialog.isAdded()) {
            scanReadModelDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onBuySuit() {
        if (scanReadModelDialog != null && scanReadModelDialog.isAdded()) {
            scanReadModelDialog.dismissAllowingStateLoss();
        }
    }

}
