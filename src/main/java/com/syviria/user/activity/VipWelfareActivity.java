/*
 * Lists VIP welfare coupons in a two-column grid, loaded page by page. initData requests the first
 * page and registers with EventBus, onNoticePageRefresh appends each page, and the adapter asks
 * for the next page when the last row is bound. A coupon's button opens its target through
 * CouponManager when its status is 0. When its status is 4, the button sends a claim request, and
 * getWelfare then marks the coupon status 0 and shows a success dialog. EventBus events carrying a
 * VipWelfareItem or VipCoupon also mark the matching coupon status 0. The EventBus registration in
 * initData is paired with unregister in onDestroy.
 */
package com.syviria.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.model.VipCoupon;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.user.R;
import com.syviria.user.dialog.CouponSuccessDialog;
import com.syviria.user.model.entity.VipWelfare;
import com.syviria.user.model.entity.VipWelfareItem;
import com.syviria.user.presenter.VipWelfarePresenter;
import com.syviria.user.util.CouponManager;
import com.syviria.user.view.VipWelfareView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VipWelfareActivity extends BaseActivity<VipWelfarePresenter> implements VipWelfareView, View.OnClickListener {

    protected View themeBanner;
    protected TextView titleLeft;
    protected TextView titleText;
    private RecyclerView rlView;
    private LoadingDialog loadingDialog;
    private TextView mTvLoadFailed;
    private LinearLayout mLoadFailedLayout;
    private LinearLayout mllNoData;
    private TextView tvRight;

    /**
     * Inner adapter that reads welfareItems and vipWelfare from this activity directly.
     */
    VipWelfareListAdapter adapter;
    /**
     * Most recent page response. The adapter reads its hasNextPage flag to decide whether to load
     * more.
     */
    VipWelfare vipWelfare;
    /**
     * Page to request next. It is reset to 1 by refData and advanced only when a response reports
     * another page.
     */
    int pageNo =1;
    int pageSize =20;
    /**
     * Items gathered across all loaded pages, in arrival order.
     */
    List<VipWelfareItem> welfareItems = new ArrayList<VipWelfareItem>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initView(Bundle savedInstanceView) {
        return R.layout.activity_vip_welfare;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        themeBanner = findViewById(R.id.themeBanner);
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_text);
        rlView = (RecyclerView) findViewById(R.id.rl_view);
        mLoadFailedLayout = (LinearLayout) findViewById(R.id.load_failed);
        mTvLoadFailed = (TextView) findViewById(R.id.tv_load_failed);
        mllNoData  = (LinearLayout) findViewById(R.id.ll_no_data);
        tvRight= (TextView)findViewById(R.id.tv_right);
        mTvLoadFailed.setOnClickListener(this);
        titleLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvRight.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.vip_welfale));
        // The banner view is shown only on versions newer than KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }
        rlView.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new VipWelfareListAdapter();
        rlView.setAdapter(adapter);
        // Requests page 1. The result comes back through onNoticePageRefresh.
        getData();
        //注册eventbus
        EventBus.getDefault().register(this);
    }

    /**
     * eventbus
     * 更新优惠券状态
     *
     * @param vipWelfareItem
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCoupon(VipWelfareItem vipWelfareItem) {
        // Marks the first item with the same coupon id as status 0, the same state a successful
        // claim sets, then redraws the whole list. A null event changes nothing.
        if (vipWelfareItem != null) {
            for (int i = 0; i < welfareItems.size(); i++) {
                if (welfareItems.get(i).getCouponId() == vipWelfareItem.getCouponId()) {
                    welfareItems.get(i).setStatus(0);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新优惠券
     * @param vipCoupon
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refCoupon(VipCoupon vipCoupon) {
        // Same matching and status update as updateCoupon, keyed on a VipCoupon's id.
        if (vipCoupon != null) {
            for (int i = 0; i < welfareItems.size(); i++) {
                if (welfareItems.get(i).getCouponId() == vipCoupon.getCouponId()) {
                    welfareItems.get(i).setStatus(0);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //保证activity销毁的时候注销eventbus
        EventBus.getDefault().unregister(this);
    }

    private void getData() {
        mPresenter.getVipWelfare(pageNo, pageSize);
    }
    /**
     * Resets to page 1 and empties the list before reloading, so the page-1 branch of
     * onNoticePageRefresh handles the reply.
     */
    private void refData() {
        pageNo = 1;
        welfareItems.clear();
        adapter.notifyDataSetChanged();
        getData();
    }
    @Override
    public VipWelfarePresenter obtainPresenter() {
        return new VipWelfarePresenter(context, this);
    }

    @Override
    public void onNoticePageRefresh(VipWelfare vipWelfare) {
        Log.i("onNoticePageRefresh",vipWelfare.toString());
        this.vipWelfare =vipWelfare;
        // Only the first page decides the empty state. An empty first page shows the no-data view
        // and returns before anything is appended. A non-empty one hides both the no-data and
        // load-failed views.
        if (pageNo == 1){
            if (vipWelfare.getList() == null || vipWelfare.getList().size() <= 0) {
                mllNoData.setVisibility(View.VISIBLE);
                return;
            }
            mllNoData.setVisibility(View.GONE);
            mLoadFailedLayout.setVisibility(View.GONE);
        }
        welfareItems.addAll(vipWelfare.getList());
        adapter.notifyDataSetChanged();
        // For example, page 1 with hasNextPage true sets pageNo to 2, which the next getData
        // requests. Without a next page, pageNo stays where it is.
        if (vipWelfare.isHasNextPage()){
            pageNo++;
        }
    }

    @Override
    public void getDetail(VipWelfareItem data) {

    }

    /**
     * Coupon whose claim was last sent. The adapter sets it before the request, and getWelfare and
     * the success dialog read it.
     */
    VipWelfareItem vipWelfareItem;
    /**
     * Claim response: the stored coupon is marked status 0 in the list, then a CouponSuccessDialog
     * is shown. Closing the dialog with goDetail opens that coupon's target through CouponManager.
     */
    @Override
    public void getWelfare(VipWelfare awardUrl) {
        // 更新状态
        if (vipWelfareItem != null) {
            for (int i = 0; i < welfareItems.size(); i++) {
                if (welfareItems.get(i).getCouponId() == vipWelfareItem.getCouponId()) {
                    welfareItems.get(i).setStatus(0);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        CouponSuccessDialog couponSuccessDialog = new CouponSuccessDialog(VipWelfareActivity.this, R.style.dialog, null, null, null, new CouponSuccessDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean goDetail) {
                dialog.dismiss();
                if (goDetail) {
                    CouponManager.skipSpecialPage(VipWelfareActivity.this, vipWelfareItem);
                }
            }
        });
        couponSuccessDialog.show();

    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }
        if (!loadingDialog.isAdded()) {


            loadingDialog.show(this);
        }
    }

    @Override
    public void dismissLoading() {
        if (null != loadingDialog && loadingDialog.getShowsDialog()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Shows the load-failed view. Tapping its text calls refData to start again from page 1.
     */
    @Override
    public void showNoNetwork() {
        mLoadFailedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.title_left) {
            finish();
        }else if (v.getId() == R.id.tv_load_failed) {
            refData();
        }else if (v.getId() == R.id.tv_right) {
            startActivity(new Intent(this, MyWelfareActivity.class));
        }
    }

    /**
     * Holder type is the item-view class that shares its simple name with the model
     * VipWelfareItem, so it is written out in full.
     */
    private class VipWelfareListAdapter extends RecyclerView.Adapter<com.syviria.user.adapter.itemview.VipWelfareItem> {

        @Override
        public com.syviria.user.adapter.itemview.VipWelfareItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new com.syviria.user.adapter.itemview.VipWelfareItem(context, parent);
        }

        @Override
        public void onBindViewHolder(com.syviria.user.adapter.itemview.VipWelfareItem holder, int position) {
            holder.setData(welfareItems.get(position), position);
            holder.itemView.setTag(welfareItems.get(position));
            VipWelfareItem model = welfareItems.get(position);
            holder.tvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    MobclickAgent.onEvent(VipWelfareActivity.this, "x_arkw_vip_hyfl_lq");
                    // The VIP flag is read from DBUserManager at tap time. Status 0 opens the
                    // coupon's target, status 4 sends a claim with couponId and couponWay 6, and
                    // any other status does nothing. Non-VIPs get a toast.
                    if (DBUserManager.getInstance().getVipFlag(VipWelfareActivity.this) == 1) { //是Vip会员
                        if (model.getStatus() == 0) {
                            //跳转到特定地址
                            CouponManager.skipSpecialPage(VipWelfareActivity.this, model);
                        } else if (model.getStatus() == 4) {
                            vipWelfareItem = model;
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("couponId", model.getCouponId());
                                jsonObject.put("couponWay", 6);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String requestString = jsonObject.toString();
                            mPresenter.getVipWelfare(requestString);
                        }
                    } else {
                        ToastUtil.showSuggestionErrorToast("很抱歉，仅限VIP会员领取哦").show();
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    MobclickAgent.onEvent(VipWelfareActivity.this, "x_arkw_vip_hyfl_djyhq");
                    // Tapping anywhere else on the row opens VipConponActivity with the item
                    // passed as the "model" extra.
                    startActivity(new Intent(VipWelfareActivity.this,VipConponActivity.class).putExtra("model",model));
                }
            });

            // 滑到最后一项时加载下一页
            if (position == welfareItems.size() - 1 && vipWelfare.isHasNextPage()) {
                // The flag is cleared before requesting so that rebinding the last row cannot fire
                // a second request. The next response replaces vipWelfare and brings its own flag.
                vipWelfare.setHasNextPage(false);
                getData();
            }
        }


        @Override
        public int getItemCount() {
            return welfareItems.size();
        }
    }
}
