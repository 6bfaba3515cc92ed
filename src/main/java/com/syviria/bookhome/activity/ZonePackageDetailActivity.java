/*
 * Shows one package's details: a header with a description and a total count, a list of zones, a
 * price bar and a buy button. The package id and title come from the intent. The adapter and the
 * same zoneList object are handed to the presenter before the first refreshData, so the adapter
 * reads whatever that list holds. The ZonePackageDetailView methods update the header, the prices
 * and the bought/unbought layouts. Buying needs a login, and showBuyDialog opens the pay dialog
 * with the prices last stored by setPrice.
 */
package com.syviria.bookhome.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.bookhome.R;
import com.syviria.bookhome.dialog.ZonePackagePayDialog;
import com.syviria.bookhome.itemview.ZonePackageDetailHeader;
import com.syviria.bookhome.itemview.ZonePackageItem;
import com.syviria.bookhome.networkinterface.response.PackageZoneModel;
import com.syviria.bookhome.present.ZonePackageDetailPresenter;
import com.syviria.bookhome.view.ZonePackageDetailView;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ZonePackageDetailActivity extends BaseActivity<ZonePackageDetailPresenter> implements ZonePackageDetailView {

    protected LinearLayout loadFailed;
    protected TextView titleText;
    protected TextView tvLoadFailedNet;
    protected TextView tvLoadFailed;
    protected XRecyclerView zoneRecycler;
    protected Button btnBuy;
    private ZoneAdapter adapter;
    /**
     * The same list instance is given to the presenter in initDataRequest and read by the adapter,
     * so it must not be replaced with a new list.
     */
    private List<PackageZoneModel> zoneList = new ArrayList<>();
    private ZonePackageDetailHeader packageHeader;
    protected TextView tvPrice;
    protected TextView tvDiscount;
    protected RelativeLayout unBuyLayout;
    protected LinearLayout allBuyLayout;
    private int suitId;
    /**
     * Set only by setPrice and read by showBuyDialog; both stay 0 until setPrice has run.
     */
    int buyPrice, alreadyDiscountPrice;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_zone_package_detail;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        titleText = (TextView) findViewById(R.id.title_text);
        tvLoadFailedNet = (TextView) findViewById(R.id.tv_load_failed_net);
        tvLoadFailed = (TextView) findViewById(R.id.tv_load_failed);
        loadFailed = (LinearLayout) findViewById(R.id.load_failed);
        zoneRecycler = (XRecyclerView) findViewById(R.id.zoneList);
        btnBuy = (Button) findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap that comes too quickly, so one purchase flow is not started
                // twice.
                if (MoreClickPreventUtil.isDoubleClick())
                    return;
                onBuyEvent();
            }
        });
        tvPrice = (TextView) findViewById(R.id.price);
        tvDiscount = (TextView) findViewById(R.id.discount);
        unBuyLayout = (RelativeLayout) findViewById(R.id.unBuyLayout);
        allBuyLayout = (LinearLayout) findViewById(R.id.allBuyLayout);
        zoneRecycler.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ZoneAdapter();
        zoneRecycler.setAdapter(adapter);
        // Pull-to-refresh and load-more are both turned off; paging is driven instead by the
        // last-row check in onBindViewHolder.
        zoneRecycler.setPullRefreshEnabled(false);
        zoneRecycler.setLoadingMoreEnabled(false);
        zoneRecycler.setNestedScrollingEnabled(true);
        packageHeader = new ZonePackageDetailHeader(context);
        // The header is added as a header view, so it scrolls above the zone rows.
        zoneRecycler.addHeaderView(packageHeader);
        String title = getIntent().getStringExtra("suitName");
        titleText.setText(title);
        // Falls back to 0 when the extra is missing.
        suitId = getIntent().getIntExtra("suitId", 0);
        // Must run before refreshData, because it hands the presenter the id, the adapter and the
        // shared list.
        mPresenter.initDataRequest(suitId, adapter, zoneList);
        mPresenter.refreshData();
        // Tapping the failure text retries the same refresh as the first load.
        tvLoadFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MoreClickPreventUtil.isDoubleClick())
                    return;
                mPresenter.refreshData();
            }
        });
    }

    @Override
    public ZonePackageDetailPresenter obtainPresenter() {
        return new ZonePackageDetailPresenter(context, this);
    }

    @Override
    public void setDetailDescription(String description) {
        packageHeader.setDescription(description);
    }

    @Override
    public void setZoneTotalNum(int totalNum) {
        packageHeader.setTotalNum(totalNum);
    }

    @Override
    public void setPrice(int alreadyDiscountPrice, int buyPrice) {
        this.alreadyDiscountPrice = alreadyDiscountPrice;
        this.buyPrice = buyPrice;
        // Both prices are shown as plain integers, with no currency or formatting.
        tvPrice.setText(buyPrice + "");
        tvDiscount.setText(alreadyDiscountPrice + "");
    }

    @Override
    public void setBuyStatus(boolean buyStatus) {
        // true shows the bought layout and hides the buy bar; false does the reverse.
        if (buyStatus) {
            allBuyLayout.setVisibility(View.VISIBLE);
            unBuyLayout.setVisibility(View.GONE);
        } else {
            allBuyLayout.setVisibility(View.GONE);
            unBuyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBuyDialog(int numHavePay) {
        // Does nothing once the activity is finishing, so no dialog is attached to a closing
        // screen.
        if (isFinishing()) {
            return;
        } else {
            ZonePackagePayDialog zonePackagePayDialog = ZonePackagePayDialog.newInstance();
            zonePackagePayDialog.setPrice(suitId, buyPrice, alreadyDiscountPrice, numHavePay);
            zonePackagePayDialog.setPayListener(new ZonePackagePayDialog.PayListener() {
                @Override
                public void onPaySuccess() {
                    //直接购买成功后刷新页面
                    mPresenter.refreshData();
                }
            });
            // showNow commits the fragment transaction at once, not later.
            zonePackagePayDialog.showNow(getSupportFragmentManager(), "ZonePackage");
        }
    }

    @Override
    public void showNetStatus(boolean net) {
        // true makes the failure view visible and false hides it.
        if (net) {
            loadFailed.setVisibility(View.VISIBLE);
        } else {
            loadFailed.setVisibility(View.GONE);
        }
    }

    public void onBuyEvent() {
        // A logged-out user is sent to login with no analytics event; a logged-in user logs the
        // event and then asks the presenter for user info.
        if (MethodUtil.getInstance().isUserLogin(context)) {
            MobclickAgent.onEvent(this, "x_arkw_tzzqfm_gmtz");
            mPresenter.getUserInfo();
        } else {
            MethodUtil.getInstance().goLogin(context);
        }
    }

    private class ZoneAdapter extends RecyclerView.Adapter<ZonePackageItem> {

        @Override
        public ZonePackageItem onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ZonePackageItem(context, parent);
        }

        @Override
        public void onBindViewHolder(ZonePackageItem holder, int position) {

            // Rows are indexed straight into zoneList; the header view is not part of this
            // adapter.
            PackageZoneModel packageZoneModel = zoneList.get(position);
            holder.setData(packageZoneModel);
            // The model is stored on the row view so that the click reads the model of the current
            // binding when views are reused.
            holder.itemView.setTag(packageZoneModel);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MoreClickPreventUtil.isDoubleClick())
                        return;
                    PackageZoneModel model = (PackageZoneModel) view.getTag();
                    // Opens the zone's book list by route, passing its id, name and image plus a
                    // fixed blank description, "one_layer" and a download source of 6.
                    ARouter.getInstance().build("/oldApp/BooksActivity").withInt("tagId", model.getZoneId())
                            .withString("tagName", model.getZoneName())
                            .withString("special_icon", model.getZoneImage())
                            .withString("special_desc", " ")
                            .withString("laypertype", "one_layer")
                            .withInt("download_source_type", 6)
                            .navigation();
                }
            });
            // With 20 zones, binding position 19 calls loadMore; it is called again each time that
            // last row is bound again.
            if (position == zoneList.size() - 1) {
                mPresenter.loadMore();
            }
        }

        @Override
        public int getItemCount() {
            return zoneList.size();
        }
    }
}
