/*
 * Shows a list of book floors in a RecyclerView whose adapter is filled by AllBookPagePresenter,
 * which calls back through the AllBookPageView methods. The page asks the presenter for data for
 * the current template id on every resume, every time it is shown again, and on retry after a load
 * failure. While the page is resumed, a Handler makes the adapter refresh its times every 5
 * seconds. The list jumps back to the top when the user or the template id has changed since the
 * last refresh, or when the String event "tip" arrives on EventBus.
 */
package com.syviria.bookhome.fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.bookhome.itemview.adapter.BookCityPageAdapter;
import com.syviria.bookhome.present.AllBookPagePresenter;
import com.syviria.bookhome.view.AllBookPageView;
import com.syviria.common.base.BaseFragment;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/bookCity/AllBookPageFragment")
public class AllBookPageFragment extends BaseFragment<AllBookPagePresenter> implements AllBookPageView, View.OnClickListener {
    /**
     * Message code used only for the periodic time refresh; DELAY_TIME is its interval in
     * milliseconds.
     */
    private static final int REFRESH_TIME = 0x11;
    private static final int DELAY_TIME = 5000;
    RecyclerView floorList;
    protected TextView tvLoadFailedNet;
    protected TextView tvLoadFailed;
    protected LinearLayout loadFailed;
    private LoadingDialog loadingDialog;
    private int userId = 0;
    /**
     * currentTempId is the template id the list last showed, tempId the latest one read from
     * ARUtil; onNoticePageRefresh compares the two.
     */
    private int currentTempId = 1;
    private int tempId = 1;
    private BookCityPageAdapter adapter;
    private TimeHandler timeHandler;


    @Override
    public int initView() {
        return R.layout.fragment_all_book_page;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        floorList = (RecyclerView) getRootView().findViewById(R.id.floorList);
        tvLoadFailedNet = (TextView) getRootView().findViewById(R.id.tv_load_failed_net);
        tvLoadFailed = (TextView) getRootView().findViewById(R.id.tv_load_failed);
        tvLoadFailed.setOnClickListener(this);
        loadFailed = (LinearLayout) getRootView().findViewById(R.id.load_failed);
        floorList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BookCityPageAdapter(context, true);
        floorList.setAdapter(adapter);
        // Both ids start equal, so the first refresh does not scroll to the top because of the
        // template.
        currentTempId = tempId = ARUtil.getInstance().getTempId(context);
        userId = UserCacheManage.get().getUserId();
        mPresenter.onInitData(adapter);
        // onResume and refreshTime post to this handler, so it must exist before the first
        // onResume.
        timeHandler = new TimeHandler(this);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int i = view.getId();
        if (i == R.id.tv_load_failed) {
            // Hides the failure panel before retrying; it stays hidden until showNoNetwork shows
            // it again.
            loadFailed.setVisibility(View.GONE);
            mPresenter.initInterface(tempId, true);

        }
    }

    @Override
    public AllBookPagePresenter obtainPresenter() {
        return new AllBookPagePresenter(context, this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The id may have changed while the page was hidden, for example when
            // BookCityFragment's home button resets it to 1.
            if (tempId != ARUtil.getInstance().getTempId(context)) {
                tempId = ARUtil.getInstance().getTempId(context);
            }
            if (mPresenter != null) {
                mPresenter.initInterface(tempId, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tempId != ARUtil.getInstance().getTempId(context)) {
            tempId = ARUtil.getInstance().getTempId(context);
        }
        mPresenter.initInterface(tempId, true);
        // Starts the cycle; refreshTime posts the next message itself, so it repeats until onPause
        // removes it.
        timeHandler.sendEmptyMessageDelayed(REFRESH_TIME, DELAY_TIME);
    }

    @Override
    public void onPause() {
        super.onPause();
        timeHandler.removeMessages(REFRESH_TIME);
    }

    public void refreshTime() {
        // Clears any pending message first, so a call from outside the handler does not leave two
        // refreshes queued.
        timeHandler.removeMessages(REFRESH_TIME);
        adapter.setTimeRefresh();
        timeHandler.sendEmptyMessageDelayed(REFRESH_TIME, DELAY_TIME);
    }

    @Override
    public void onNoticePageRefresh() {
        // For example, after a login that changes userId from 0 to 42, or a change of tempId from
        // 1 to 3, the stored values are updated and the list scrolls to the top; otherwise it only
        // rebinds and keeps its position.
        if (userId != UserCacheManage.get().getUserId()
                || currentTempId != tempId) {
            userId = UserCacheManage.get().getUserId();
            currentTempId = tempId;
            floorList.scrollToPosition(0);
        }
        adapter.notifyDataSetChanged();


    }

    @Override
    public void showLoading() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog();
        // The isAdded check stops the same dialog instance from being shown twice.
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getChildFragmentManager(), "loading");
        }
    }

    @Override
    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.getShowsDialog()) {
                // Dismissing while allowing state loss also works after state is saved; any
                // exception is reported to analytics if an activity is attached.
                loadingDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            if (getActivity() != null) {
                MobclickAgent.reportError(getActivity(), e);
            }
        }
    }

    @Override
    public void showNoNetwork() {
        loadFailed.setVisibility(View.VISIBLE);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollTip(String tip) {
        if ("tip".equals(tip)) {
            floorList.scrollToPosition(0);
        }
    }

    /**
     * Holds the fragment only weakly; once it has been collected, messages are ignored.
     */
    private class TimeHandler extends Handler {
        private WeakReference<AllBookPageFragment> weakReference;

        public TimeHandler(AllBookPageFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().refreshTime();
            }
        }
    }
}
