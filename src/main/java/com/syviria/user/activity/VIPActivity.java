/*
 * VIP screen built on an XRecyclerView. It opens in a claim mode when the intent extra "formSign"
 * is true and in a recharge home-page mode otherwise. One VipHomePage instance is shared between
 * VipAdapter and the presenter's loading calls, and the presenter also receives the adapter.
 * Load-more requests further zone pages by page number, and user info is reloaded after a
 * successful pay event or result code 101. Each period from onResume to onStop is recorded as one
 * page event through OneMinuteBehaviorManager.
 */
package com.syviria.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.oldapp.dreambook.model.PayCallbackEvent;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.syviria.user.R;
import com.syviria.user.adapter.VipAdapter;
import com.syviria.user.model.entity.VipHomePage;
import com.syviria.user.presenter.VipPresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * VIP页面
 */
public class VIPActivity extends BaseActivity<VipPresenter> implements XRecyclerView.LoadingListener {

    Toolbar toolbar;
    TextView title;
    XRecyclerView rvVip;
    VipAdapter vipAdapter;
    /**
     * The same instance goes to the adapter and to getVipRechages or getVipHomepage, so both work
     * on one shared object.
     */
    VipHomePage homePage = new VipHomePage();
    /**
     * This is the last zone page requested. onLoadMore increments it before each request, so the
     * first load-more asks for page 2.
     */
    int pageNo = 1;
    private long startTime = 0;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.user_activity_vip;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, which keeps the registration tied to the
        // activity's lifetime.
        OttoBus.getInstance().register(this);
        // 状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        title = (TextView) findViewById(R.id.title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rvVip = (XRecyclerView) findViewById(R.id.rv_vip);
        // 状态栏
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        // With FLAG_TRANSLUCENT_STATUS the window draws under the status bar, so the toolbar grows
        // by the status bar height; for example, a height of 120 with a bar of 63 becomes 183.
        layoutParams.height = toolbar.getLayoutParams().height + getStatusBarHeight();
        toolbar.setLayoutParams(layoutParams);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        title.setText(R.string.vip_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvVip.setLayoutManager(linearLayoutManager);
        rvVip.setLoadingMoreEnabled(true);
        rvVip.setPullRefreshEnabled(false);
        rvVip.setLoadingListener(this);
        // The list is disabled while the user drags and re-enabled when scrolling stops, so a drag
        // does not also count as a tap on an item.
        rvVip.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (rvVip != null) {
                        rvVip.setEnabled(true);
                        rvVip.setClickable(true);
                        rvVip.setFocusable(true);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (rvVip != null) {
                        rvVip.setEnabled(false);
                        rvVip.setClickable(false);
                        rvVip.setFocusable(false);
                    }
                }
            }
        });
        // The adapter's receive-VIP callback hands the claim request to the presenter.
        vipAdapter = new VipAdapter(this, homePage, new VipAdapter.ClickListenerInterface() {
            @Override
            public void receviveVip() {
                //领取会员
                mPresenter.getReveiveVip();
            }
        });
        rvVip.setAdapter(vipAdapter);
        // The presenter is given the adapter so it can update the list after its requests finish.
        mPresenter.setVipAdapter(vipAdapter);
        //判断是否从领取页过来
        Boolean h5Vip = getIntent().getBooleanExtra("formSign", false);

        //领取页
        if (h5Vip) {
            // The claim mode loads only the recharge data and marks the list as having no more
            // items, which turns off load-more.
            mPresenter.getVipRechages(homePage);
            rvVip.setNoMore(true);
        } else {//充值页
            mPresenter.getVipHomepage(homePage);
        }

        //获取用户信息
        mPresenter.getUserInfo();
    }

    @Override
    public VipPresenter obtainPresenter() {
        return new VipPresenter(this);
    }

    /**
     * Left empty because pull-to-refresh is disabled when the list is set up.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // With at least 4 adapter items, the next zone page is fetched. With fewer, the list is
        // marked as having no more items and loading ends at once.
        if (vipAdapter.getItemCount() >= 4) {
            // The list stays disabled until onLoadMoreComplete runs, so taps cannot act on it
            // while a page is loading.
            rvVip.setEnabled(false);
            rvVip.setClickable(false);
            rvVip.setFocusable(false);
            pageNo++;
            mPresenter.getVipZones(pageNo, new VipPresenter.IView() {
                @Override
                public void onLoadMoreComplete(boolean isMore) {
                    rvVip.setEnabled(true);
                    rvVip.setClickable(true);
                    rvVip.setFocusable(true);
                    if (!isMore) {
                        rvVip.setNoMore(true);
                    }
                    // loadMoreComplete is called in both branches to end XRecyclerView's
                    // loading-footer state, whether or not more pages remain.
                    rvVip.loadMoreComplete();
                }
            });
        } else {
            //显示没有更多
            rvVip.setNoMore(true);
            rvVip.loadMoreComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 redraws the list whatever the resultCode, while 101 reloads user info
        // only when the result is RESULT_OK.
        if (requestCode == 100) {
            vipAdapter.notifyDataSetChanged();
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            //刷新用户数据
            mPresenter.getUserInfo();
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns 0 when the identifier is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initStartTimeData();

    }

    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;

    private void saveClickEvent(String name) {
        ClickEventModel clickEventModel = new ClickEventModel();
        clickEventModel.setName(name);
        clickEventModel.setStartTime(OneMinuteBehaviorManager.timeFormat(System.currentTimeMillis()));
        clickarray.add(clickEventModel);
    }

    /**
     * Each onResume starts a new timing window with an empty page event and click list, and onStop
     * reports that window.
     */
    private void initStartTimeData() {
        //开始计算时间
        startTime = System.currentTimeMillis();
        //初始化数据
        pageEventModel = new PageEventModel();
        //初始化点击事件集合
        clickarray = new ArrayList();
    }

    /**
     * Runs from onStop and reports this window's start time, the page event named "VIPActivity",
     * and the clicks collected since the last onResume.
     */
    private void saveOneMinuteUserData() {
        pageEventModel.setName("VIPActivity");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveOneMinuteUserData();
    }

    @Override
    public void onBackPressed() {

        //发送刷新广播
        EventBus.getDefault().post(new LaunchAdsModel());

        // super.onBackPressed is not called; the refresh event is posted and then the activity
        // finishes directly.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        OttoBus.getInstance().unregister(this);
    }

    /**
     * When a payment succeeds, user info is reloaded so the page shows the new VIP state.
     */
    @Subscribe
    public void refreshInfo(PayCallbackEvent payCallbackEvent) {
        if (payCallbackEvent.isPaySucceed()) {
            mPresenter.getUserInfo();
        }
    }

}
