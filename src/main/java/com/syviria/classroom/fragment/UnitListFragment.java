/*
 * Shows one course's units as a paged list fetched from the server, with a bar for buying the
 * whole course. Course and price values come from the fragment arguments, and later from the
 * course-info presenter. initData and onResume request page 1. Swipe refresh starts over from page
 * 1, and load-more asks for the next page. Each response body is decrypted, parsed into unitList
 * (the list the adapter also holds), and used to redraw the buy bar. The async callbacks read the
 * shared mType and mPage to choose how to reset the UI. Locked units and the buy bar open the
 * recharge screen with realPrice, and a successful payment event triggers a reload.
 */
package com.syviria.classroom.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.classroom.R;
import com.syviria.classroom.adapter.UnitListAdapter;
import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.entity.CourseInfo;
import com.syviria.classroom.iview.IClassInfoView;
import com.syviria.classroom.model.UnitInfo;
import com.syviria.classroom.presenter.ClassInfoPresenter;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.activity.SelectRechargeActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.dreambook.model.CoinPrice;
import com.syviria.oldapp.dreambook.model.CourseBuyCallBackEvent;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单元列表
 */
public class UnitListFragment extends Fragment implements XRecyclerView.LoadingListener, View.OnClickListener {
    private XRecyclerView mUnitXRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ViewGroup mLoadFailed;
    /**
     * Full-screen progress area. It is only looked up here; showLoading and hideLoading use the
     * LoadingDialog instead.
     */
    private RelativeLayout mRlLoading;

    private UnitListAdapter mUnitListAdapter;
    /**
     * The same list object is handed to UnitListAdapter, so adding to or clearing it and then
     * calling notifyDataSetChanged is how the adapter sees new data.
     */
    private List<UnitInfo> unitList;
    /**
     * Used only for postDelayed in the offline swipe-refresh path.
     */
    private Handler mHandler;
    private Context context;
    private LoadingDialog loading;

    /**
     * Kind of request. REFRESH_TYPE replaces the list from page 1, and LOAD_MORE_TYPE appends the
     * next page.
     */
    private final int REFRESH_TYPE = 1;
    private final int LOAD_MORE_TYPE = 2;
    /**
     * 1-based page number of the most recent request. onLoadMore increments it, and every
     * load-more failure decrements it again so a retry asks for the same page.
     */
    private int mPage = 1;
    /**
     * Starts at 10, but onResume may raise it to the number of units already loaded.
     */
    private int mPageSize = 10;
    /**
     * Kind of the most recently started request. The response callbacks read this field, not their
     * own type argument, when they reset the refresh and load-more widgets.
     */
    private int mType = REFRESH_TYPE;
    /**
     * Counts taps on the load-failed view. In the code shown it is only ever incremented.
     */
    private int mClickTimes;
    private int courseId = 0;
    private int price = 0;
    private int isBuy = 0;
    private int discountPrice = 0;
    private int isBindUser = 0;

    /**
     * Coin price passed to the recharge screen. It is the discounted price when the discount
     * applies and the full price otherwise. It stays 0 until a response or the presenter sets it.
     */
    private int realPrice = 0;

    /**
     * Taken from the server's hasNextPage flag. onLoadMore sends no request while it is false.
     */
    private boolean mHasNextPage = true;

    private TextView buyAllUnitTxt;
    private TextView discountPriceTxt;
    private RelativeLayout buyAllUnit;

    private ClassInfoPresenter classInfoPresenter;

    /**
     * Kept in a field so the dialog's button callback can dismiss it.
     */
    private Dialog mCurrentDialog;

    public UnitListFragment() {
        super();

        // Bound to the thread that creates the fragment, so the Runnable posted in the offline
        // refresh path runs there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_unit_list, container, false);

        // Paired with the unregister in onDestroy. refreshInfo is the payment-result handler that
        // relies on this registration.
        OttoBus.getInstance().register(this);

        // A missing bundle or a missing key leaves the value at 0. With price 0 the buy bar stays
        // hidden.
        Bundle bundle = getArguments();
        if (null != bundle) {
            courseId = bundle.getInt("courseId");
            price = bundle.getInt("price");
            isBuy = bundle.getInt("isBuy");
            discountPrice = bundle.getInt("discountPrice");
            isBindUser = bundle.getInt("isBindUser");
        }
        // The order matters: initData calls showLoading and touches mLoadFailed, which need the
        // views found in initView.
        initView(view);
        initListener();
        initData();
        return view;
    }

    public void initView(View view) {

        mLoadFailed = (ViewGroup) view.findViewById(R.id.load_failed);
        mRlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);
        mUnitXRecyclerView = (XRecyclerView) view.findViewById(R.id.unit_recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ful_refresh);
        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.unit_recharge_btn));

        refreshLayout.setEnabled(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mUnitXRecyclerView.setLayoutManager(manager);
        mUnitXRecyclerView.setPullRefreshEnabled(true);
        mUnitXRecyclerView.setRefreshProgressStyle(-1);
        mUnitXRecyclerView.setLoadingMoreEnabled(true);
        mUnitXRecyclerView.setLoadingMoreProgressStyle(2);
        mUnitXRecyclerView.setLoadingMoreFooterText(getString(R.string.no_more_unit));
        mUnitXRecyclerView.stopRefresh();

        buyAllUnitTxt = (TextView) view.findViewById(R.id.ful_buy_all_txt);
        discountPriceTxt = (TextView) view.findViewById(R.id.ful_discount_price_txt);
        buyAllUnit = (RelativeLayout) view.findViewById(R.id.ful_buy_all_btn);
        buyAllUnit.setOnClickListener(this);

        // Only onCourse does work. It runs after refreshInfo calls getCourseInfo and overwrites
        // the price fields with the server's values.
        classInfoPresenter = new ClassInfoPresenter(getActivity(), new IClassInfoView() {

            @Override
            public void showBanner(List<CourseBanner> courseBanner) {

            }

            @Override
            public void onCourse(CourseInfo courseInfo) {
                // A null result keeps the current prices and buy-bar state.
                if (courseInfo == null) {
                    return;
                }
                isBuy = courseInfo.getIsBuy();
                price = courseInfo.getCoinNum();
                isBuy = courseInfo.getIsBuy();
                discountPrice = courseInfo.getDiscountCoinNum();
                isBindUser = courseInfo.getIsBindUser();
                // The bar is shown only when the course is not bought and has a positive price.
                // For example, isBuy 1 or price 0 hides it.
                if (isBuy == 0 && price > 0) {
                    // The discount needs both a bound user and a positive discountPrice. Otherwise
                    // the full price is shown and charged.
                    if (isBindUser == 1 && discountPrice > 0) {
                        discountPriceTxt.setVisibility(View.VISIBLE);
                        String allCoinText = getString(R.string.unit_list_discount_pay,("\uFFE5" + price));
                        String coinNum = "\uFFE5" + price;
                        // The strikethrough covers the last coinNum.length() characters of the
                        // formatted text. For price 30, coinNum is three characters, so the last
                        // three are struck. This only marks the price when the resource puts it at
                        // the end.
                        SpannableStringBuilder span = new SpannableStringBuilder(allCoinText);
                        span.setSpan(new StrikethroughSpan(),
                                allCoinText.length() - coinNum.length(), allCoinText.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        buyAllUnitTxt.setText(span);
                        discountPriceTxt.setText("\uFFE5" + discountPrice);
                        // The discounted amount becomes what the recharge screen is asked to
                        // charge.
                        realPrice = discountPrice;
                    } else {
                        discountPriceTxt.setVisibility(View.GONE);
                        buyAllUnitTxt.setText(getString(R.string.unit_list_pay, ("\uFFE5" + price)));
                        realPrice = price;
                    }
                    buyAllUnit.setVisibility(View.VISIBLE);
                } else {
                    buyAllUnit.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initListener() {
        mLoadFailed.setOnClickListener(this);
        mUnitXRecyclerView.setLoadingListener(this);

        // This SwipeRefreshLayout listener does the actual pull-to-refresh. The XRecyclerView
        // onRefresh below only closes its own header.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is blocked so a next-page request cannot start during a page-1 reload.
                // Every path below turns it back on.
                mUnitXRecyclerView.setLoadingMoreEnabled(false);
                if (MethodUtil.getInstance().checkNetwork(getActivity())) {
                    mType = REFRESH_TYPE;
                    mPage = 1;
                    refreshUnitFromServer(courseId, mPageSize, mPage, mType);
                } else {
                    // With no network, the spinner stays for 2000 ms and is then stopped, so the
                    // gesture still looks handled.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            mUnitXRecyclerView.setLoadingMoreEnabled(true);
                            // The fragment may have been detached during the delay, and getString
                            // would then fail.
                            if (isAdded()) {
                                MethodUtil.getInstance().showToast(getActivity(), getString(R.string.network_error));
                            }
                        }
                    }, 2000);
                }
            }
        });

    }

    /**
     * Runs once per view creation, after initView and initListener.
     */
    private void initData() {
        unitList = new ArrayList<UnitInfo>();
        showLoading();
        // Both click listeners below index unitList with the adapter position, so they depend on
        // the adapter and this fragment sharing the same list.
        mUnitListAdapter = new UnitListAdapter(unitList, getActivity());
        mUnitListAdapter.setUnitClickListener(new UnitListAdapter.UnitItemClickListener() {
            @Override
            public void onUnitItemClick(int position) {

                if (!MethodUtil.getInstance().isUserLogin(context)) {
                    MethodUtil.getInstance().goLogin(context);
                    return;
                }

                // Taken after the login check. A logged-out user is sent to login without opening
                // the unit.
                UnitInfo unitInfo = unitList.get(position);
                // Status 0 means locked. Any other status opens the unit detail route with its
                // name, course and unit ids.
                if (unitInfo.getStatus() == 0) {//更多内容未解锁
                    CoinPrice coinPrice = new CoinPrice();
                    coinPrice.setCoinPrice(realPrice);
                    Intent intent = new Intent(getActivity(), SelectRechargeActivity.class);
                    intent.putExtra("CoinPrice", coinPrice);
                    intent.putExtra("fromUnitListFragment", true);
                    intent.putExtra("courseId", courseId);
                    // Request code 100. The purchase result also comes back as a
                    // CourseBuyCallBackEvent handled in refreshInfo.
                    startActivityForResult(intent, 100);
                } else {
                    ARouter.getInstance().build("/classroom/UnitDetailActivity")
                            .withString("titleName", unitInfo.getName())
                            .withInt("courseId", courseId)
                            .withInt("unitId", unitInfo.getUnitId()).navigation();
                }
            }
        });

        mUnitListAdapter.setUnitBuyLessonClickListener(new UnitListAdapter.UnitItemBuyLessonClickListener() {
            @Override
            public void onUnitItemBuyLessonClick(int position) {
                // Unlike the item click, this reads the unit before the login check. It also logs
                // an analytics event before opening the recharge screen.
                UnitInfo unitInfo = unitList.get(position);
                if (!MethodUtil.getInstance().isUserLogin(context)) {
                    MethodUtil.getInstance().goLogin(context);
                    return;
                }

                if (unitInfo.getStatus() == 0) {//更多内容未解锁
                    MobclickAgent.onEvent(context, "x_arkt_gmkc");
                    CoinPrice coinPrice = new CoinPrice();
                    coinPrice.setCoinPrice(realPrice);
                    Intent intent = new Intent(getActivity(), SelectRechargeActivity.class);
                    intent.putExtra("CoinPrice", coinPrice);
                    intent.putExtra("fromUnitListFragment", true);
                    intent.putExtra("courseId", courseId);
                    startActivityForResult(intent, 100);
                } else {
                    ARouter.getInstance().build("/classroom/UnitDetailActivity")
                            .withString("titleName", unitInfo.getName())
                            .withInt("courseId", courseId)
                            .withInt("unitId", unitInfo.getUnitId()).navigation();
                }
            }
        });

        mUnitXRecyclerView.setAdapter(mUnitListAdapter);
        // The first fetch. onResume, which runs after this view is created, sends a second page-1
        // request.
        if (MethodUtil.getInstance().checkNetwork(getActivity())) {
            mType = REFRESH_TYPE;
            mPage = 1;
            refreshUnitFromServer(courseId, mPageSize, mPage, mType);
        } else {
            // Offline at start: the loading dialog is closed and the retry view shown, with no
            // request sent.
            hideLoading();
            mLoadFailed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends an async GET for one page. Both callbacks update the UI, so they must not assume the
     * fragment is still attached.
     */
    private void refreshUnitFromServer(final int courseId, final int pageSize, final int pageNo, final int type) {

        // Query parameters are the course id, page size and 1-based page number.
        String dreamUrl = URLS.AR_COURSE_UNIT + "?courseId=" + courseId + "&pageSize=" + pageSize + "&pageNo=" + pageNo;
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, dreamUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // 接口状态下，错误，弹出错误提示
                if (ResponseHelper.isErrorResponse(response, getActivity())) {
                    // Guarded because the response may arrive after the fragment has left its
                    // activity.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.network_exception, Toast.LENGTH_SHORT).show();
                    }
                    // For a failed refresh, the retry view is shown. For a failed load-more, mPage
                    // is rolled back and the existing list is kept.
                    if (mType == REFRESH_TYPE) {
                        refreshLayout.setRefreshing(false);
                        mUnitXRecyclerView.setLoadingMoreEnabled(true);
                        mLoadFailed.setVisibility(View.VISIBLE);
                        hideLoading();
                    } else if (mType == LOAD_MORE_TYPE) {
                        mPage = mPage - 1;
                        refreshLayout.setEnabled(true);
                        mUnitXRecyclerView.loadMoreComplete();
                        mUnitXRecyclerView.smoothToHideFooterView();
                    }
                    return;
                }
                // The payload sits encrypted in the Body field. It is decrypted before parsing,
                // and any parse error goes to the catch below.
                String reponseData = response.optString("Body");
                String responseStr = Cryption.decryption(reponseData);
                try {
                    JSONObject result = new JSONObject(responseStr);
                    // Read before the list, so a response whose list is malformed can still update
                    // the paging flag.
                    mHasNextPage = result.getBoolean("hasNextPage");
                    JSONArray unitListArr = result.getJSONArray("list");
                    // An empty list changes nothing. Even on a refresh, the units already shown
                    // are kept rather than cleared.
                    if (unitListArr.length() > 0) {
                        // Only a refresh clears the list. A load-more appends, so page 2 with ten
                        // units makes twenty rows.
                        if (type == REFRESH_TYPE) {
                            unitList.clear();
                        }
                        for (int i = 0; i < unitListArr.length(); i++) {
                            JSONObject unitObj = unitListArr.getJSONObject(i);
                            UnitInfo unitInfo = new UnitInfo();
                            unitInfo.setCourseId(unitObj.getInt("courseId"));
                            unitInfo.setUnitId(unitObj.getInt("unitId"));
                            unitInfo.setStatus(unitObj.getInt("status"));
                            unitInfo.setName(JSONObjectHelper.optString(unitObj, "name"));
                            unitInfo.setImageUrl(JSONObjectHelper.optString(unitObj, "imageUrl"));
                            String partA = JSONObjectHelper.optString(unitObj, "lastExamEvaluationPart1");
                            unitInfo.setLastExamEvaluationPartOne(partA);

                            // The test is on the whole decrypted text. If any unit carries the
                            // part-2 key, every unit reads it. If none does, each gets an empty
                            // string.
                            if (responseStr.contains("lastExamEvaluationPart2")) {
                                String partB = JSONObjectHelper.optString(unitObj, "lastExamEvaluationPart2");
                                unitInfo.setLastExamEvaluationPartTwo(partB);
                            } else {
                                unitInfo.setLastExamEvaluationPartTwo("");
                            }


                            unitList.add(unitInfo);
                        }
                    }
                    // Same buy-bar rules as onCourse, applied to the current field values after
                    // each successful fetch.
                    if (isBuy == 0 && price > 0) {
                        if (isBindUser == 1 && discountPrice > 0) {
                            discountPriceTxt.setVisibility(View.VISIBLE);
                            // getResources fails on a detached fragment. In that case the text
                            // and, in this branch, realPrice keep their old values.
                            if (isAdded()) {
                                String allCoinText = getResources().getString(R.string.unit_list_discount_pay, ("\uFFE5" + price));
                                String coinNum = "\uFFE5" + price;
                                SpannableStringBuilder span = new SpannableStringBuilder(allCoinText);
                                span.setSpan(new StrikethroughSpan(),
                                        allCoinText.length() - coinNum.length(), allCoinText.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                buyAllUnitTxt.setText(span);
                                discountPriceTxt.setText("\uFFE5" + discountPrice);
                                realPrice = discountPrice;
                            }
                        } else {
                            discountPriceTxt.setVisibility(View.GONE);
                            if (isAdded()) {
                                buyAllUnitTxt.setText(getResources().getString(R.string.unit_list_pay, ("\uFFE5" + price)));
                            }
                            realPrice = price;
                        }
                        buyAllUnit.setVisibility(View.VISIBLE);
                    } else {
                        buyAllUnit.setVisibility(View.GONE);
                    }
                    // Reached only when parsing succeeded. It clears the error view and the
                    // loading dialog and redraws the list.
                    mLoadFailed.setVisibility(View.GONE);
                    hideLoading();
                    mUnitListAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    // A parse failure is treated like a failed refresh, whatever the request type.
                    // The finally block still runs after this.
                    refreshLayout.setRefreshing(false);
                    mUnitXRecyclerView.setLoadingMoreEnabled(true);
                    mLoadFailed.setVisibility(View.VISIBLE);
                    hideLoading();
                    e.printStackTrace();
                } finally {
                    // Runs after success or a JSON error, but not after the early return above. It
                    // reads mType to finish either the refresh spinner or the load-more footer.
                    if (mType == REFRESH_TYPE) {
                        refreshLayout.setRefreshing(false);
                        mUnitXRecyclerView.setLoadingMoreEnabled(true);
                        mUnitXRecyclerView.setNoMore(false);
                    } else {
                        refreshLayout.setEnabled(true);
                        mUnitXRecyclerView.loadMoreComplete();
                        // No next page locks the footer into its no-more state. Otherwise the
                        // footer is hidden and ready for the next load.
                        if (!mHasNextPage) {
                            mUnitXRecyclerView.setNoMore(true);
                        } else {
                            mUnitXRecyclerView.setNoMore(false);
                            mUnitXRecyclerView.smoothToHideFooterView();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network-level failure. The same split by mType as the error-response path, but a
                // failed refresh also hides the buy bar.
                if (mType == REFRESH_TYPE) {
                    refreshLayout.setRefreshing(false);
                    mUnitXRecyclerView.setLoadingMoreEnabled(true);
                    mLoadFailed.setVisibility(View.VISIBLE);
                    hideLoading();
                    buyAllUnit.setVisibility(View.GONE);
                } else {
                    // Undoes the increment from onLoadMore, so the next scroll asks for the same
                    // page again.
                    mPage = mPage - 1;
                    refreshLayout.setEnabled(true);
                    mUnitXRecyclerView.loadMoreComplete();
                    mUnitXRecyclerView.smoothToHideFooterView();
                }
            }
        }
        );
        // Queued through the shared Volley manager. The callbacks arrive later, not inside this
        // method.
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved for the login checks and analytics calls, which use it instead of getActivity.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Clears the list the adapter shares, then stops receiving bus events.
        unitList.clear();
        OttoBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too fast, as judged by MoreClickPreventUtil, are dropped before any
        // branch runs.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.load_failed) {
            mClickTimes++;
            // From the seventh tap on (counter above 6), a one-button dialog is shown instead of
            // another request.
            if (mClickTimes > 6) {
                mCurrentDialog = MaterialDialogUtil.getSingleButton(getActivity());
                ((MaterialDialog) mCurrentDialog).getBuilder()
                        .content(getResources().getString(R.string.change_net_try))
                        .positiveText(getResources().getString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                mCurrentDialog.dismiss();
                            }
                        })
                        .show();
                return;
            }

            // Hidden first, then shown again if the network check fails, so the retry view
            // reappears when offline.
            mLoadFailed.setVisibility(View.GONE);

            // A retry always restarts from page 1 as a refresh.
            if (MethodUtil.getInstance().checkNetwork(getActivity())) {
                showLoading();
                mType = REFRESH_TYPE;
                mPage = 1;
                refreshUnitFromServer(courseId, mPageSize, mPage, mType);
            } else {
                mLoadFailed.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.ful_buy_all_btn) {
            // The buy-all bar follows the same route as tapping a locked unit: login check,
            // analytics event, then the recharge screen.
            if (!MethodUtil.getInstance().isUserLogin(context)) {
                MethodUtil.getInstance().goLogin(context);
                return;
            }

            MobclickAgent.onEvent(context, "x_arkt_gmkc");

            CoinPrice coinPrice = new CoinPrice();
            coinPrice.setCoinPrice(realPrice);
            Intent intent = new Intent(getActivity(), SelectRechargeActivity.class);
            intent.putExtra("CoinPrice", coinPrice);
            intent.putExtra("fromUnitListFragment", true);
            intent.putExtra("courseId", courseId);
            startActivityForResult(intent, 100);
        }

    }

    @Override
    public void onRefresh() {
        // Pull refresh on the list itself only closes its header. The reload comes from the
        // SwipeRefreshLayout listener.
        mUnitXRecyclerView.refreshComplete();
    }

    @Override
    public void onLoadMore() {
        if (mHasNextPage) {
            // Swipe refresh is disabled while a next page loads. Every exit path re-enables it.
            refreshLayout.setEnabled(false);
            mType = LOAD_MORE_TYPE;
            // For example, moving from page 1 to page 2. The value is rolled back just below when
            // offline, and in the callbacks when the request fails.
            mPage = mPage + 1;
            if (!MethodUtil.getInstance().checkNetwork(getActivity())) {
                // Offline: the page is restored and the footer closed without a request.
                mPage = mPage - 1;
                MethodUtil.getInstance().showToast(getActivity(), getString(R.string.network_error));
                refreshLayout.setEnabled(true);
                mUnitXRecyclerView.loadMoreComplete();
                mUnitXRecyclerView.smoothToHideFooterView();
                return;
            }
            refreshUnitFromServer(courseId, mPageSize, mPage, mType);
        } else {
            // No next page: the footer is closed without a request.
            refreshLayout.setEnabled(true);
            mUnitXRecyclerView.loadMoreComplete();
            mUnitXRecyclerView.smoothToHideFooterView();
        }
    }

    @Subscribe
    public void refreshInfo(CourseBuyCallBackEvent courseBuyCallBackEvent) {
        // Only a successful payment reloads. The reload uses the current page, page size and type,
        // and the presenter call refreshes prices through onCourse.
        if (courseBuyCallBackEvent.getPaySuccess()) {
            refreshUnitFromServer(courseId, mPageSize, mPage, mType);
            buyAllUnit.setVisibility(View.GONE);

            classInfoPresenter.getCourseInfo(courseId);
        }
    }

    @Override
    public void onResume() {
        mType = REFRESH_TYPE;
        mPage = 1;
        // Keeps everything already loaded in one request. For example, with 23 units loaded, the
        // page size becomes 23 and the page becomes 1. With 4 units, it stays at 10.
        mPageSize = unitList.size() < 10 ? 10 : unitList.size();
        refreshUnitFromServer(courseId, mPageSize, mPage, mType);
        super.onResume();
    }

    private void showLoading() {
        // Created lazily and reused for the fragment's lifetime.
        if (loading == null) {
            loading = LoadingDialog.newInstance();
        }
        // The isAdded check stops the dialog fragment from being shown twice when showLoading runs
        // again before it is dismissed.
        if (!loading.isAdded()) {
            loading.show(getChildFragmentManager(), "loading");
        }
    }


    private void hideLoading() {
        if (loading != null && loading.isAdded()) {
            // dismissAllowingStateLoss lets a late network response close the dialog even after
            // the fragment's state has been saved.
            loading.dismissAllowingStateLoss();
        }
    }
}
