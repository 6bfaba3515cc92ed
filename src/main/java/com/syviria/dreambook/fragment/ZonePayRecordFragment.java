/*
 * Shows the user's purchased zones as a paged list, ten records per request, decoding each
 * response body and turning each entry into a SpecialTopic appended to one shared list that the
 * adapter renders. onViewCreated starts the first load through reload, the list's load-more
 * callback fetches the page the server named next, a bus event triggers a full reload, and tapping
 * the failure view retries. For each active zone it compares the server's update date with a date
 * stored per zone and user in preferences, counts the zones that differ and shows or hides the
 * parent ShelfPageFragment's news dot. Tapping a zone marks it seen and opens BooksActivity, or
 * shows a sold-out dialog for a delisted zone.
 */
package com.syviria.dreambook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.adapter.SpecialTopicAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.model.BusShelfZoneChange;
import com.syviria.dreambook.model.SpecialTopic;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreammoments.util.JsonUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZonePayRecordFragment extends Fragment implements View.OnClickListener, XRecyclerView.LoadingListener, SpecialTopicAdapter.OnItemClickListener {

    /**
     * Created anew in onViewCreated, emptied in place by reload and appended to by each response;
     * the adapter holds this same instance, so it must not be reassigned while the adapter exists.
     */
    private List<SpecialTopic> topics; // 作品集合

    private LinearLayout emptyView;
    private XRecyclerView recyclerView;
    private RelativeLayout loadingView; // 加载动画背景
    private LinearLayout failedView;

    /**
     * Taken from each response; onLoadMore requests another page only while this is true.
     */
    private boolean hasNextPage;// 是否存在下一页
    /**
     * Reset to 1 by reload and overwritten with the server's value after each response; used as is
     * when the failure view retries.
     */
    private int nextPage = 1;// 下一页的页码 , 默认为1

    /**
     * Time of the last accepted click, for the 800 ms guard in onClick.
     */
    private long lastClickTime;

    /**
     * Stays null until the first successful response after the view is created, which builds it
     * around topics.
     */
    private SpecialTopicAdapter adapter;
    /**
     * Keeps setNewsDotVisible(true) to one call per load cycle; cleared when the count of updated
     * zones drops to zero or on reload.
     */
    private boolean shelfNotified = false;//用于控制将Menu的新消息标记是否已设置
    /**
     * Number of loaded zones whose stored date differs from their update date; raised while
     * parsing responses, lowered in markTopicRead and reset to 0 by reload.
     */
    private int updatedCount = 0;//有数据更新的总量

    /**
     * Binds the views, sets a vertical list with pull-to-refresh off and load-more on, and routes
     * load-more events to this fragment.
     */
    private void initViews(View v) {
        emptyView = (LinearLayout) v.findViewById(R.id.ll_no_history);
        recyclerView = (XRecyclerView) v.findViewById(R.id.xrv_special_zone);
        loadingView = (RelativeLayout) v.findViewById(R.id.rl_loading);
        failedView = (LinearLayout) v.findViewById(R.id.load_failed);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));

        recyclerView.setLoadingMoreProgressStyle(2);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);

        recyclerView.setLoadingListener(this);
    }

    /**
     * Does nothing for a zone already seen. Otherwise it stores the update date under the zone id
     * joined with the user id (zone 12, user 5 gives key "125"), copies it into the topic so the
     * row redraws as seen, and lowers updatedCount.
     */
    private void markTopicRead(int adapterPosition) {
        if (!topics.get(adapterPosition).getLocalDate().equals(topics.get(adapterPosition).getUpdateDate())) {
            int userId = MXRDBManager.getInstance(getActivity())
                    .getLoginUserID();
            PreferenceUtil.putString(getActivity(), topics.get(adapterPosition).getRecommendId()
                    + "" + userId, topics.get(adapterPosition).getUpdateDate());
            topics.get(adapterPosition).setLocalDate(topics.get(adapterPosition).getUpdateDate());
            // Notifies one row past the list index, matching the header row that XRecyclerView's
            // wrapping adapter puts before the data rows.
            adapter.notifyItemChanged(adapterPosition + 1);
            updatedCount -= 1;//减小需要更新的总数
            // When the last updated zone is seen the dot is hidden, and shelfNotified is cleared
            // so a later update can show it again.
            if(updatedCount == 0 &&
                    getParentFragment() instanceof ShelfPageFragment) {//没有更新的项了，去除Menu的消息标志
                ((ShelfPageFragment)getParentFragment()).setNewsDotVisible(false);
                shelfNotified = false;
            }
        }
    }

    /**
     * Takes no arguments; all state is built in onViewCreated.
     */
    public static ZonePayRecordFragment newInstance() {
        return new ZonePayRecordFragment();
    }

    private void setClickListeners() {
        failedView.setOnClickListener(this);
    }

    /**
     * With a network it resets the paging and update counters, empties topics and requests page 1.
     * Without one it leaves the current list as it is, shows the failure view and a toast.
     */
    private void reload() {
        loadingView.setVisibility(View.VISIBLE);// 显示Loading

        emptyView.setVisibility(View.GONE);//关闭emptyView

        if (MethodUtil.getInstance().checkNetwork(getActivity())) {

            shelfNotified = false;
            updatedCount = 0;
            nextPage = 1;
            topics.clear();
            requestRecords();
        } else {
            recyclerView.loadMoreComplete();
            failedView.setVisibility(View.VISIBLE);

            loadingView.setVisibility(View.GONE);

            MethodUtil.getInstance().showToast(this.getActivity(), getString(R.string.network_error), 0);
        }
    }

    /**
     * Requests page nextPage with 10 rows, so the first call asks for "?page=1&rows=10". Volley
     * calls both listeners on the main thread, where the views and shared fields are changed.
     */
    private void requestRecords() {
        JsonRequest request = new JsonRequest(Request.Method.GET,
                URLS.GET_SPECIAL_ZONE_PURCHASE_RECORD + "?page=" + nextPage + "&rows=" + 10,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A server-side error shows the failure view and returns before the list,
                        // counters or paging fields are touched.
                        if (ResponseChecker.isError(response, getActivity())) {
                            failedView.setVisibility(View.VISIBLE);

                            loadingView.setVisibility(View.GONE);

                            Toast.makeText(getActivity(),
                                    R.string.network_exception, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The Body field holds an encoded string; it is decoded first and only
                        // then parsed as JSON.
                        String body = response.optString("Body");
                        body = ResponseDecoder.decode(body);

                        try {
                            // Only this constructor can throw here, since the opt lookups return
                            // defaults; on a throw none of the view updates below run.
                            JSONObject obj = new JSONObject(body);

                            // 是否存在下一页
                            hasNextPage = obj.optBoolean("hasNextPage");

                            // 下一页页码
                            nextPage = obj.optInt("nextPage");

                            // 作品列表
                            JSONArray array = obj.optJSONArray("list");

                            // Part of the preference key, so each logged-in user keeps separate
                            // seen dates.
                            int userId = MXRDBManager.getInstance(getActivity())
                                    .getLoginUserID();

                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj2 = array.optJSONObject(i);
                                    SpecialTopic topic = new SpecialTopic();

                                    topic.setCoinNum(obj2.optInt("coinNum"));
                                    topic.setCoinType(obj2.optInt("coinType"));
                                    topic.setSpecialTopicImage(JsonUtils.getString(obj2, "cover"));
                                    topic.setCreateDate(JsonUtils.getString(obj2, "createDate"));
                                    topic.setDelFlag(obj2.optInt("delFlag"));
                                    topic.setRecommendId(obj2.optInt("zoneId"));
                                    topic.setSpecialTopicName(JsonUtils.getString(obj2, "zoneName"));
                                    topic.setUpdataNum(obj2.optInt("updateNum"));
                                    topic.setUpdateDate(JsonUtils.getString(obj2, "updateDate"));
                                    topics.add(topic);

                                    // A delisted zone (nonzero delFlag) is given its update date
                                    // as the seen date, so it is never counted as updated.
                                    if(topic.getDelFlag() != 0) {//若专区已下架，则无更新
                                        topic.setLocalDate(topic.getUpdateDate());
                                    }
                                    else {
                                        String localDate = PreferenceUtil.getString(getActivity(), topic.getRecommendId() + "" +userId);
                                        // On first sight of a zone its current update date is
                                        // stored, so it counts as seen rather than updated.
                                        if(localDate == null) {//本地没有保存更新时间
                                            topic.setLocalDate(topic.getUpdateDate());
                                            PreferenceUtil.putString(getActivity(), topic.getRecommendId() + "" + userId, topic.getUpdateDate());
                                        }
                                        else{
                                            topic.setLocalDate(localDate);
                                            // A stored date that differs in any way from the
                                            // server's counts as an update; the dot is shown once,
                                            // on the first such zone.
                                            if (!localDate.equals(topic.getUpdateDate())) {
                                                updatedCount++;

                                                if(!shelfNotified
                                                        && getParentFragment() instanceof ShelfPageFragment) {
                                                    //显示消息通知
                                                    ((ShelfPageFragment)getParentFragment()).setNewsDotVisible(true);
                                                    shelfNotified = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // An empty or missing list ends paging even if the server said a
                                // next page exists.
                                hasNextPage = false;
                            }
                            // Tested against the whole accumulated list, so an empty later page
                            // does not show the empty view.
                            if(topics.isEmpty()) emptyView.setVisibility(View.VISIBLE);
                            // Clears a dot left from an earlier load when this load found no
                            // updated zones.
                            if(updatedCount == 0 && getParentFragment() instanceof ShelfPageFragment){
                                //没有更新的项了，去除Menu的消息标志
                                ((ShelfPageFragment)getParentFragment()).setNewsDotVisible(false);
                            }

                            loadingView.setVisibility(View.GONE);

                            failedView.setVisibility(View.GONE);
                            // Ends the load-more spinner for both first and later pages.
                            recyclerView.loadMoreComplete();

                            // The adapter is created on the first successful response after the
                            // view is made, around the shared topics list. Later pages rely on
                            // that list being changed in place.
                            if(adapter == null) {
                                adapter = new SpecialTopicAdapter(topics, getActivity(), ZonePayRecordFragment.this);
                                recyclerView.setAdapter(adapter);
                            }
                            else {
                                // Later pages and reloads change topics in place, so the existing
                                // adapter only needs a full refresh.
                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network or HTTP failures show the failure view; JsonRequest.handleError
                        // reports the error to the user.
                        loadingView.setVisibility(View.GONE);

                        failedView.setVisibility(View.VISIBLE);
                        JsonRequest.handleError(getActivity(), error);
                    }
                });

        RequestQueueManager.getInstance().add(request);
    }

    /**
     * Reloads only when the loading view exists and is hidden, so an event before the view is made
     * or during a load is ignored.
     */
    @Subscribe
    public void busShelfZoneChange(BusShelfZoneChange busMessage) {
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            reload();
        }
    }

    @Override
    public void onRefresh() {
        // 下拉刷新已关闭，无需处理
    }

    /**
     * Requests the next page while the server reports one; otherwise it stops the spinner, shows
     * the no-more footer and turns load-more off.
     */
    @Override
    public void onLoadMore() {
        if (MethodUtil.getInstance().checkNetwork(getActivity())) {
            if (hasNextPage) {
                requestRecords();
            } else {
                recyclerView.loadMoreComplete();
                recyclerView.setNoMore(true);
                recyclerView.setLoadingMoreEnabled(false);
            }
        } else {
            // Without a network the existing list stays and the failure view is shown over it.
            recyclerView.loadMoreComplete();
            failedView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            MethodUtil.getInstance().showToast(getActivity(), getString(R.string.network_error), 0);

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 800 ms of the last accepted click are dropped: accepted at 1000 ms, a
        // click at 1500 is ignored and one at 1900 is accepted, since only accepted clicks update
        // lastClickTime.
        if (System.currentTimeMillis() - lastClickTime < 800) {
            return;
        } else {
            lastClickTime = System.currentTimeMillis();
        }

        switch (v.getId()) {
            case R.id.load_failed:
                loadingView.setVisibility(View.VISIBLE);
                if (MethodUtil.getInstance().checkNetwork(ZonePayRecordFragment.this.getActivity())) {
                    // Retries the page in nextPage without clearing topics.
                    requestRecords();
                } else {
                    // Keeps the loading view up for 2000 ms before showing the failure, so the
                    // retry visibly takes effect.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be detached after the delay; getString would throw
                            // then.
                            if (!isAdded()) return;
                            recyclerView.loadMoreComplete();
                            failedView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            MethodUtil.getInstance().showToast(ZonePayRecordFragment.this.getActivity(),
                                    getString(R.string.network_error), 0);
                        }
                    }, 2000);

                }

                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Only active zones (delFlag 0) are opened; any other value gets the sold-out dialog.
        if(topics.get(position).getDelFlag() == 0) {
            // Marked seen before leaving, so the row and the news dot are already updated on
            // return.
            markTopicRead(position);

            // 前往专区
            Intent special = new Intent(getActivity(), BooksActivity.class);
            special.putExtra("tagId", topics.get(position).getRecommendId());
            special.putExtra("tagName", topics.get(position).getSpecialTopicName());
            special.putExtra("special_icon", topics.get(position).getSpecialTopicImage());
            special.putExtra("special_desc", topics.get(position).getSpecialTopicName());
            startActivity(special);
        }
        else {
            // One-button dialog whose OK only dismisses it.
            MaterialDialogUtil.getDialogCtrlView(getActivity()).getBuilder()
                    .content(getString(R.string.special_zone_sold_out))
                    .positiveText(getResources().getString(R.string.ok))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not the view's, so bus events can arrive
        // while no view exists.
        EventBus2.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zone_pay_reord_frame, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setClickListeners();

        // A new list and no adapter for each new view, so the first response attaches a fresh
        // adapter to the new RecyclerView.
        topics = new ArrayList<>();
        adapter = null;

        reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus2.getInstance().unregister(this);
    }
}
