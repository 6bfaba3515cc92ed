/*
 * Shows a paged list of VIP books loaded from the server, with pull-to-refresh driven by the
 * SwipeRefreshLayout and load-more driven by the XRecyclerView footer. Both paths call
 * refreshVIPBookFromServer and share mPage, mType and vipBookList. A refresh resets the page to 1
 * and replaces the list when the server returns rows, while load-more advances the page and steps
 * it back on any failure. The failure view doubles as a retry button, and tapping a row opens the
 * book detail page for that book's GUID.
 */
package com.syviria.oldapp.dreambook.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.dreambook.activity.ToolbarActivity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.VipBookAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.VIPBook;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/oldApp/VipRecommendActivity")
public class VIPBookActivity extends ToolbarActivity implements VipBookAdapter.VipBookItemClickListener, XRecyclerView.LoadingListener, View.OnClickListener {

    /**
     * 刷新类型
     */
    private final int REFRESH_TYPE = 1;


    /**
     * 加载更多类型
     */
    private final int LOAD_MORE_TYPE = 2;


    /**
     * 当前页
     */
    private int mPage = 1;

    /**
     * 每页条数
     */
    private int mPageSize = 10;

    /**
     * 网络请求类型
     */
    private int mType = REFRESH_TYPE;

    /**
     * 是否还有下一页
     */
    private boolean mHasNextPage = true;
    /**
     *  RecyclerView 组件
     */
    private XRecyclerView mVipBookXRecyclerView;

    /**
     * Drives pull-to-refresh; onLoadMore disables it and every load-more outcome re-enables it, so
     * a refresh cannot start while a next page is in flight.
     */
    private SwipeRefreshLayout mSfl_refresh;

    private VipBookAdapter mVipBookAdapter;

    /**
     * Kept in a field so the positive-button callback can dismiss the same dialog it belongs to.
     */
    private Dialog mCurrentDialog;

    /**
     * Shown when a refresh or the first load fails; it is also the tap target for a retry.
     */
    private LinearLayout mLoadFailed;

    /**
     * Loading overlay shown during the first load and each retry, and hidden once any response or
     * error arrives.
     */
    private RelativeLayout mRlLoading;

    /**
     * Counts retry taps on the failure view; nothing here resets it, so taps one to six retry and
     * every tap from the seventh on shows the dialog instead.
     */
    private int mClickTimes;


    /**
     * VIP 列表
     */
    private List<VIPBook> vipBookList;

    /**
     * initView must run first because the listener and data steps use the views it binds, and
     * initData creates vipBookList before any response can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipbook);
        initView();
        initListener();
        initData();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The XRecyclerView's own pull-refresh is switched on, but its onRefresh ends it at once; the
     * visible refresh comes from the SwipeRefreshLayout.
     */
    public void initView() {
        mLoadFailed = findViewById(R.id.load_failed);
        mRlLoading = findViewById(R.id.rl_loading);
        mVipBookXRecyclerView = findViewById(R.id.xr_recycler_view);
        mSfl_refresh = findViewById(R.id.sfl_refresh);
        //下拉时的提示条的颜色
        mSfl_refresh.setColorSchemeColors(getResources().getColor(R.color.text_blue_color));
        mSfl_refresh.setEnabled(true);

        //初始化 RecyclerView
        mVipBookXRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //下拉刷新开启
        mVipBookXRecyclerView.setPullRefreshEnabled(true);
        //设置下拉刷新样式
        mVipBookXRecyclerView.setRefreshProgressStyle(-1);

        //上滑加载更多开启
        mVipBookXRecyclerView.setLoadingMoreEnabled(true);
        //设置加载更多样式
        mVipBookXRecyclerView.setLoadingMoreProgressStyle(2);
        //无更多时显示的文字
        mVipBookXRecyclerView.setLoadingMoreFooterText(getString(R.string.no_more_vip_book));

        mVipBookXRecyclerView.stopRefresh();

        mToolbar.setTitle("");
    }

    private void initListener() {
        mLoadFailed.setOnClickListener(this);
        mVipBookXRecyclerView.setLoadingListener(this);
        mSfl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新的时候将 上拉加载更多设置为关闭
                mVipBookXRecyclerView.setLoadingMoreEnabled(false);
                // With a network, a refresh always restarts from page 1.
                if (MethodUtil.getInstance().checkNetwork(VIPBookActivity.this)) {
                    mType = REFRESH_TYPE;
                    mPage = 1;
                    refreshVIPBookFromServer(mPageSize, mPage, mType);
                } else {
                    // Without a network the spinner stays for 2000 ms, then it stops, load-more is
                    // switched back on and a toast is shown.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSfl_refresh.setRefreshing(false);
                            mVipBookXRecyclerView.setLoadingMoreEnabled(true);
                            MethodUtil.getInstance().showToast(VIPBookActivity.this, getString(R.string.network_error));
                        }
                    }, 2000);
                }
            }
        });

    }


    /**
     * 从网络上请求VIP 列表
     *
     * @param pageSize 每页条数
     * @param pageNo   页码
     * @param type     1为刷新 2为加载更多
     */
    private void refreshVIPBookFromServer(final int pageSize, final int pageNo, final int type) {
        // Builds a GET with the paging query, e.g. pageSize=10 and pageNo=2 give
        // "?pageSize=10&pageNo=2", and queues it; the listeners below restore the UI according to
        // mType.
        MxrRequest vipRequest = new MxrRequest(Request.Method.GET, URLS.ALL_VIP_BOOK
                + "?pageSize=" + pageSize + "&pageNo=" + pageNo, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        // A server-side error body is handled like a network error: a refresh
                        // shows the failure view, while a load-more rolls the page back.
                        if (ResponseHelper.isErrorResponse(result, VIPBookActivity.this)) {
                            Toast.makeText(VIPBookActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                            if (mType == REFRESH_TYPE) {
                                //如果网络请求收到服务器反馈 且是 刷新就将动画停止
                                mSfl_refresh.setRefreshing(false);
                                mVipBookXRecyclerView.setLoadingMoreEnabled(true);
                                mLoadFailed.setVisibility(View.VISIBLE);
                                mRlLoading.setVisibility(View.GONE);
                            } else if (mType == LOAD_MORE_TYPE) {
                                // Rolls back the increment made in onLoadMore, e.g. a failed
                                // request for page 3 leaves mPage at 2, so the next load-more asks
                                // for page 3 again.
                                mPage -= 1;
                                mSfl_refresh.setEnabled(true);
                                mVipBookXRecyclerView.loadMoreComplete();
                                mVipBookXRecyclerView.smoothToHideFooterView();
                            }
                            return;
                        }
                        // The payload sits encrypted in "Body"; once decrypted it must be a JSON
                        // array of book objects.
                        String Body = result.optString("Body");
                        String json = Cryption.decryption(Body);
                        try {
                            // Reset on every response; only an empty array marks the end of the
                            // list.
                            mHasNextPage = true;
                            JSONArray jsonArray = new JSONArray(json);
                            // A refresh that returns an empty array leaves the old list in place,
                            // because clearing happens only inside this branch. Clearing reads the
                            // type argument, while the UI steps read the mType field.
                            if (jsonArray.length() > 0) {
                                //如果刷新需要将数据源清空
                                if (type == REFRESH_TYPE) {
                                    vipBookList.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject vipJsonObject = jsonArray.getJSONObject(i);
                                    VIPBook vipBook = new VIPBook();
                                    // getInt throws if "bookId" is missing or not a number; books
                                    // already added from this page stay in the list, but the
                                    // adapter is not notified for this response.
                                    vipBook.setBookId(vipJsonObject.getInt("bookId"));
                                    vipBook.setBookName(JSONObjectHelper.optString(vipJsonObject, "bookName"));
                                    vipBook.setBookDesc(JSONObjectHelper.optString(vipJsonObject, "bookDesc"));
                                    vipBook.setBookGuid(JSONObjectHelper.optString(vipJsonObject, "bookGuid"));
                                    vipBook.setBookIconUrl(JSONObjectHelper.optString(vipJsonObject, "bookIconUrl"));
                                    vipBookList.add(vipBook);
                                }
                            } else {
                                mHasNextPage = false;
                            }
                            //正常屏幕时将加载失败界面隐藏
                            mLoadFailed.setVisibility(View.GONE);
                            //正常屏幕时将加载等待界面隐藏
                            mRlLoading.setVisibility(View.GONE);

                            // The adapter is created on the first successful response and holds
                            // the same list object, so later responses only need
                            // notifyDataSetChanged.
                            if (mVipBookAdapter == null) {
                                mVipBookAdapter = new VipBookAdapter(vipBookList, VIPBookActivity.this);
                                mVipBookAdapter.setVipBookClickListener(VIPBookActivity.this);
                                mVipBookXRecyclerView.setAdapter(mVipBookAdapter);
                            } else {
                                mVipBookAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            //请求完成之后手动关闭加载状态
                            if (mType == REFRESH_TYPE) {
                                //如果网络请求收到服务器反馈 且是 刷新就将动画停止
                                mSfl_refresh.setRefreshing(false);
                                // Load-more was disabled when the pull began and is switched back
                                // on here.
                                mVipBookXRecyclerView.setLoadingMoreEnabled(true);
                                mVipBookXRecyclerView.setNoMore(false);
                            } else {
                                mSfl_refresh.setEnabled(true);
                                mVipBookXRecyclerView.loadMoreComplete();
                                // An empty page makes the footer show the no-more text set in
                                // initView.
                                if (!mHasNextPage) {
                                    mVipBookXRecyclerView.setNoMore(true);
                                } else {
                                    mVipBookXRecyclerView.setNoMore(false);
                                    mVipBookXRecyclerView.smoothToHideFooterView();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same split as the error-body case: a refresh shows the failure view, while a
                // load-more rolls back the page and hides the footer.
                if (mType == REFRESH_TYPE) {
                    mSfl_refresh.setRefreshing(false);
                    mVipBookXRecyclerView.setLoadingMoreEnabled(true);
                    mLoadFailed.setVisibility(View.VISIBLE);
                    //正常屏幕时将加载等待界面隐藏
                    mRlLoading.setVisibility(View.GONE);
                } else {
                    mPage -= 1;
                    mSfl_refresh.setEnabled(true);
                    mVipBookXRecyclerView.loadMoreComplete();
                    mVipBookXRecyclerView.smoothToHideFooterView();
                }
                // Called after the UI is restored, whatever kind of error occurred.
                MxrRequest.timeOutError(VIPBookActivity.this, error);
            }
        });

        VolleyManager.getInstance().addRequest(vipRequest);
    }


    /**
     * vipBookList is created before the first request; without a network the failure view is shown
     * at once.
     */
    private void initData() {
        vipBookList = new ArrayList<>();
        mRlLoading.setVisibility(View.VISIBLE);
        if (MethodUtil.getInstance().checkNetwork(this)) {
            mType = REFRESH_TYPE;
            mPage = 1;
            refreshVIPBookFromServer(mPageSize, 1, REFRESH_TYPE);
        } else {
            mRlLoading.setVisibility(View.GONE);
            mLoadFailed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that come too soon after the previous one are ignored.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.load_failed) {
            mClickTimes++;
            // The seventh and every later tap shows a dialog instead of retrying.
            if (mClickTimes > 6) {
                mCurrentDialog = MaterialDialogUtil.getSingleButton(this);
                ((MaterialDialog) mCurrentDialog).getBuilder()
                        .content(getResources().getString(R.string.change_net_try))
                        .positiveText(getResources().getString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                mCurrentDialog.dismiss();
                            }
                        }).show();
            } else {
                // Retry follows the same path as the first load.
                mRlLoading.setVisibility(View.VISIBLE);
                if (MethodUtil.getInstance().checkNetwork(this)) {
                    mType = REFRESH_TYPE;
                    mPage = 1;
                    refreshVIPBookFromServer(mPageSize, 1, REFRESH_TYPE);
                } else {
                    mRlLoading.setVisibility(View.GONE);
                    mLoadFailed.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Used only for the delayed no-network callback; the no-argument constructor binds it to the
     * looper of the thread that constructs the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Ends the XRecyclerView's own pull-refresh state so that only the SwipeRefreshLayout spinner
     * is visible.
     */
    @Override
    public void onRefresh() {
        //下拉刷新由 SwipeRefreshLayout 处理，这里直接结束 XRecyclerView 的刷新状态
        mVipBookXRecyclerView.refreshComplete();
    }

    @Override
    public void onLoadMore() {
        // Blocks pull-to-refresh while a next page is loading; every outcome below and in the
        // response handlers enables it again.
        mSfl_refresh.setEnabled(false);
        mType = LOAD_MORE_TYPE;
        // The page advances before the network check and steps back if this one is not requested.
        mPage += 1;
        if (MethodUtil.getInstance().checkNetwork(VIPBookActivity.this)) {
            refreshVIPBookFromServer(mPageSize, mPage, mType);
        } else {
            MethodUtil.getInstance().showToast(VIPBookActivity.this, getString(R.string.network_error));
            // Undoes the increment above and releases the footer, so the next load-more requests
            // the same page.
            mPage -= 1;
            mSfl_refresh.setEnabled(true);
            mVipBookXRecyclerView.loadMoreComplete();
            mVipBookXRecyclerView.smoothToHideFooterView();
        }
    }

    /**
     * The position indexes vipBookList directly, which is the list the adapter was given, and the
     * book's GUID is passed to the detail page.
     */
    @Override
    public void onVipBookItemClick(int position) {
        ARouter.getInstance().build("/oldApp/BookDetailActivity")
                .withString("bookGUID", vipBookList.get(position).getBookGuid())
                .withInt("download_source_type", 7)
                .navigation();

    }
}
