/*
 * Shows a three-column, paged grid of store books inside BooksActivity, with an optional header
 * for a topic's cover, description, price, VIP state and coupons. onViewCreated reads the
 * arguments, and initUI builds any header (each one fires a header request), the grid and the
 * adapter. Books are requested only through reloadBookDatas and onLoadMore, which pick an
 * interest-tag, press or topic/floor/category endpoint from the activity's flags. Each response's
 * decrypted Body is parsed into mStoreBookList and merged with local download state by
 * refreshBookState. Download callbacks and the pay dialog post to mHandler, which refreshes the
 * adapter or the pay bar.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.util.CouponCompare;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.adapter.CategoryBooksNewAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.CouponManager;
import com.syviria.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.CouponModel;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.ZonePay;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.dreambook.view.dialog.ZonePayDialog;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * The host must be a BooksActivity: context is only set for that host, and the UI and loader code
 * dereference it without a check.
 */
public class BooksPageFragment extends Fragment implements IDownloadListener, XRecyclerView.LoadingListener, View.OnClickListener {

    /**
     * The same list instance is handed to the adapter in initUI and is only cleared and refilled,
     * never reassigned, so every change shows up after notifyDataSetChanged.
     */
    private final ArrayList<StoreBook> mStoreBookList = new ArrayList<>();
    /**
     * Page number for the getBookInfos path; parseBookData advances it only when the server
     * reports hasNextPage, and onLoadMore only requests while it is not 1.
     */
    private int mCurrentPage = 1;
    /**
     * Starts from the "special_icon" argument and is overwritten by "cover" from the header
     * response.
     */
    private String mSpecialIcon = "";
    private String mSpecialDesc;
    private TextView mTvExplain;
    private ImageView mIvTopicPic;
    private CategoryBooksNewAdapter mBooksAdapter;
    private XRecyclerView mBooksView;
    private LoadingDialog loading;

    /**
     * Total reported by the interest-tag endpoint; onLoadMore stops once mLoadCount reaches it.
     */
    private int mCount;
    /**
     * Id placed in every book and header URL; for header contexts it must be set before the view
     * is created, because initUI already sends the header request.
     */
    private int mTagId;
    /**
     * Id from the header response; this, not mTagId, is what the pay dialog receives.
     */
    private int mId;
    private String mTagName;
    private String mTitle;
    /**
     * true when opened from a home floor; the toolbar title is then left unchanged
     */
    private boolean mFromFloor;
    private BooksActivity context;

    /**
     * Message codes for MyHandler; the success code is public because the handler is given to
     * ZonePayDialog in showPayDialog.
     */
    private static final int HANDLER_BOOK_STATE_REFRESH = 0;
    public static final int HANDLER_ZONEPAY_SUCCEED = 1;
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Read from the "download_source_type" argument and passed unchanged to the adapter.
     */
    private int mDownloadSourceType;

    /**
     * Holds the fragment weakly, so queued messages do not keep it alive, and drops any message
     * that arrives after the fragment has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BooksPageFragment> weakReference;

        private MyHandler(BooksPageFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() != null && msg != null) {
                weakReference.get().handleMyMessage(msg);
            }
        }

    }

    /***
     * 专题套餐相关
     *********/
    private boolean hasBuy;
    /**
     * Price fields are filled from the header only in the special-topic, message-center and
     * dynamic contexts; elsewhere they stay 0.
     */
    int price;
    int priceOld;
    int priceType;

    private int bookAveragePrice;
    private int bookNum;
    private int vipFlag;
    /**
     * Read from every header response: 2 grants the download licence only if bought, and 3 keeps
     * the pay bar hidden unless bought.
     */
    private int purchaseType;

    private LinearLayout llZonePay;
    private TextView mTvZonePay;
    private TextView mTvVip;
    /***
     * 专题优惠券相关
     *********/
    private TextView mTvCouponCount;
    private ZonePay zonePay;
    /**
     * Set only when the user picks a coupon in the bottom dialog, and passed to the pay dialog; it
     * is 0 until then.
     */
    private int couponId;

    /**
     * Increased by the interest and press parsers; reset to 0 in reloadBookDatas.
     */
    private int mLoadCount;             //已经加载了多少数据
    /**
     * Page for the interest and press endpoints, increased after each non-error response.
     */
    private int mPageIndex = 1;
    /**
     * 21 items fill exactly 7 rows of the three-column grid.
     */
    private final int mPageSize = 21;

    public static BooksPageFragment newInstance() {
        return new BooksPageFragment();
    }

    public BooksPageFragment() {
    }

    /**
     * Runs on mHandler's thread. A successful zone purchase shows the pay bar under the same rule
     * as initHeader, unlocks downloads in the adapter, disables the pay button and hides the
     * coupon count.
     */
    private void handleMyMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_BOOK_STATE_REFRESH:
                mBooksAdapter.notifyDataSetChanged();
                break;
            case HANDLER_ZONEPAY_SUCCEED:
                if ((purchaseType != 3) || (hasBuy)) {
                    llZonePay.setVisibility(View.VISIBLE);
                }
                if (mBooksView != null) {
                    mBooksAdapter.setDownloadLicence(true, mBooksView.isComputingLayout());
                }
                mTvZonePay.setEnabled(false);
                mTvZonePay.setText(R.string.zone_has_pay);
                if (mTvCouponCount != null) {
                    mTvCouponCount.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers for download callbacks only when the host is a BooksActivity, which is also the
     * only case where context is set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BooksActivity) {
            this.context = (BooksActivity) context;
            MXRDownloadManager.getInstance(getActivity()).registerDownloadListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MXRDownloadManager.getInstance(getActivity()).unregisterDownloadListner(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_books_page, container, false);
    }

    /**
     * getArguments() must not be null; missing keys leave null, 0 or false in the fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        mSpecialIcon = bundle.getString("special_icon");
        mSpecialDesc = bundle.getString("special_desc");
        mDownloadSourceType = bundle.getInt("download_source_type");
        mFromFloor = bundle.getBoolean("from_floor");
        initUI(view);
    }

    /**
     * Clears the application-wide bind flag each time the fragment starts, so the flag holds for
     * one start at most.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (MainApplication.getApplication().isBindEcunAccount()) {
            MainApplication.getApplication().setIsBindEcunAccount(false);
        }
    }

    /**
     * Each of the four context flags adds its own header and sends its own header request, so a
     * second true flag would add a second header and request.
     */
    private void initUI(View view) {
        llZonePay = (LinearLayout) view.findViewById(R.id.ll_zone_pay);
        mTvZonePay = (TextView) view.findViewById(R.id.tv_zone_pay);

        mBooksView = (XRecyclerView) view.findViewById(R.id.xrv_books);
        if (context.isSepecialTopic()) {
            View headView = LayoutInflater.from(getContext()).
                    inflate(R.layout.special_topic_book_headview, null, false);
            mTvExplain = (TextView) headView.findViewById(R.id.tv_explain);
            mIvTopicPic = (ImageView) headView.findViewById(R.id.iv_special_topic_pic);
            mTvCouponCount = (TextView) headView.findViewById(R.id.tv_coupon_user_count);
            mTvVip = (TextView) headView.findViewById(R.id.tv_vip);
            initHeaderData();
            mBooksView.addHeaderView(headView);
        }
        if (context.isMessageCenter()) {
            View headView = LayoutInflater.from(getContext()).
                    inflate(R.layout.special_topic_book_headview, null, false);
            mTvExplain = (TextView) headView.findViewById(R.id.tv_explain);
            mIvTopicPic = (ImageView) headView.findViewById(R.id.iv_special_topic_pic);
            mTvCouponCount = (TextView) headView.findViewById(R.id.tv_coupon_user_count);
            mTvVip = (TextView) headView.findViewById(R.id.tv_vip);
            initHeaderData();
            mBooksView.addHeaderView(headView);
        }

        if (context.isFromDynamic()) {
            View headView = LayoutInflater.from(getContext()).
                    inflate(R.layout.special_topic_book_headview, null, false);
            mTvExplain = (TextView) headView.findViewById(R.id.tv_explain);
            mIvTopicPic = (ImageView) headView.findViewById(R.id.iv_special_topic_pic);
            mTvCouponCount = (TextView) headView.findViewById(R.id.tv_coupon_user_count);
            mTvVip = (TextView) headView.findViewById(R.id.tv_vip);
            initHeaderData();
            mBooksView.addHeaderView(headView);
        }

        // This header looks up no coupon or VIP views; that is safe here because priceType is only
        // read in the other three contexts, so it stays 0 and initHeader skips the price section.
        if(context.isFromMoney()){
            View headView = LayoutInflater.from(getContext()).
                    inflate(R.layout.special_topic_book_headview, null, false);
            mTvExplain = (TextView) headView.findViewById(R.id.tv_explain);
            mIvTopicPic = (ImageView) headView.findViewById(R.id.iv_special_topic_pic);
            initHeaderData();
            mBooksView.addHeaderView(headView);
        }


        // The loading dialog opens before any request is sent, and each book response or error
        // closes it.
        startLoadingAni();
        mBooksView.setLoadingMoreFooterText("");
        mBooksView.setLoadingMoreProgressStyle(2);
        mBooksView.setLoadingListener(this);
        // Pull-to-refresh is off, which is why onRefresh is empty; only load-more drives paging.
        mBooksView.setPullRefreshEnabled(false);
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3);
        mBooksView.setLayoutManager(mLayoutManager);
        // Clears leftover items in case the view is recreated while the fragment instance
        // survives.
        mStoreBookList.clear();
        mBooksAdapter = new CategoryBooksNewAdapter(context, mStoreBookList, mDownloadSourceType);
        mBooksView.setAdapter(mBooksAdapter);
        // On first creation zonePay is still null, because it is only built in the getHeaderInfo
        // response; that response and getCouponList hand the adapter the real object later.
        if (mBooksAdapter != null) {
            mBooksAdapter.setZonePay(zonePay);
        }
    }


    /**
     * Reuses a single dialog instance, and the isAdded check keeps repeated calls from showing it
     * twice.
     */
    private void startLoadingAni() {
        if (loading == null) {
            loading = LoadingDialog.newInstance();
        }
        if (!loading.isAdded()) {
            loading.show(getChildFragmentManager(), "loading");
        }
    }

    /**
     * dismissAllowingStateLoss lets a network callback close the dialog even after the activity
     * state was saved.
     */
    private void stopLoadingAni() {
        if (loading != null) {
            if (loading.isAdded()) {
                loading.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Only delegates to getHeaderInfo; reloadBookDatas and onActivityResult call it to fetch the
     * header again.
     */
    private void initHeaderData() {
        getHeaderInfo();
    }

    /**
     * Called at the end of the header response. A missing cover falls back to the placeholder
     * drawable, and the price section is handled only when priceType is non-zero.
     */
    private void initHeader() {
        try {
            if (mIvTopicPic != null) {
                if (!TextUtils.isEmpty(mSpecialIcon)) {
                    Picasso.with(getContext()).
                            load(mSpecialIcon).
                            placeholder(R.drawable.banner_disable).
                            into(mIvTopicPic);
                } else {
                    mIvTopicPic.setImageResource(R.drawable.banner_disable);
                }
            }

            if (mTvExplain != null) {
                mTvExplain.setText(mSpecialDesc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (priceType != 0) {
            mTvVip.setVisibility(View.VISIBLE);
            // Example: purchaseType 3 with hasBuy false keeps the bar hidden; any other
            // purchaseType shows it.
            if ((purchaseType != 3) || (hasBuy)) {
                llZonePay.setVisibility(View.VISIBLE);
            }
            // In a VIP topic a member gets the renew text, the member pay label, the download
            // licence and a hidden coupon count, while a non-member sees the price formatted into
            // the pay label.
            if (vipFlag == 1) {
                if (DBUserManager.getInstance().getVipFlag(context) == 1) {
                    mTvVip.setText(R.string.vip_book_detail_renew);
                    mTvZonePay.setText(R.string.zone_pay_vip);
                    mTvZonePay.setBackgroundResource(R.drawable.bg_openevip);
                    if (mBooksView != null) {
                        mBooksAdapter.setDownloadLicence(true, mBooksView.isComputingLayout());
                    }
                    mTvCouponCount.setVisibility(View.GONE);
                } else {
                    mTvVip.setText(R.string.vip_book_detail_open_up);
                    mTvZonePay.setText(getResources().getString(R.string.zone_pay_notyet_vip, price));
                    mTvZonePay.setBackgroundResource(R.drawable.btn_corner_blue2);
                }
                mTvVip.setOnClickListener(this);
            } else {
                mTvVip.setVisibility(View.GONE);
            }
            // A bought topic ends with a disabled "paid" button; coupons are fetched only while it
            // is unpaid.
            if (hasBuy) {
                mTvZonePay.setBackgroundResource(R.drawable.btn_corner_blue2);
                mTvZonePay.setEnabled(false);
                mTvZonePay.setText(R.string.zone_has_pay);
            } else {
                getCouponList();
                mTvZonePay.setOnClickListener(this);
            }
        }
    }

    /**
     * Fetches the coupons for mTagId, sorts them with CouponCompare and wires them into the
     * header. zonePay is non-null here because this runs from initHeader, after getHeaderInfo
     * built it.
     */
    public void getCouponList() {
        CouponManager.getZoneCouponList(mTagId, new CouponManager.ILoadData() {
            @Override
            public void loadData(List<CouponModel> couponModels) {
                Collections.sort(couponModels, new CouponCompare());
                // The dialog is built before the empty check; with no coupons the method returns
                // and the count view stays as it was.
                final CouponBottomDialog bottomDialog = new CouponBottomDialog(couponModels);
                bottomDialog.setOnClick(new CouponBottomDialog.CouponOnClick() {
                    @Override
                    public void responseClick(CouponModel model) {
                        // Picking a coupon stores its id and replays the pay-button click, so the
                        // purchase goes through onClick, getMxz and showPayDialog with that
                        // coupon.
                        couponId = model.getCouponId();
                        responseCouponClick();
                    }
                });
                if (couponModels == null || couponModels.isEmpty()) {
                    return;
                }
                // The count is clickable unless this is a VIP topic and the user is a member.
                if((vipFlag != 1)|| (DBUserManager.getInstance().getVipFlag(context) != 1)) {
                    mTvCouponCount.setVisibility(View.VISIBLE);
                    mTvCouponCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MoreClickPreventUtil.isDoubleClick()) {
                                return;
                            }
                            if (MethodUtil.getInstance().isUserLogin(getActivity())) {
                                // An instance that is already added is removed first, so show can
                                // add the same dialog again.
                                if (bottomDialog.isAdded()) {
                                    context.getSupportFragmentManager().beginTransaction().remove(bottomDialog).commit();
                                }
                                bottomDialog.show(getFragmentManager(), "CouponBottomDialog");
                            } else {
                                MaterialDialogUtil.showLoginDialog(getActivity(),1,"登录后才可以领用优惠券!");
                            }
                        }
                    });
                }
                // After sorting, the first coupon becomes zonePay's default, and the adapter gets
                // the updated object.
                mTvCouponCount.setText(context.getResources().getString(R.string.coupon_can_use_count, couponModels.size()));
                zonePay.setCouponId(couponModels.get(0).getCouponId());
                if (mBooksAdapter != null) {
                    mBooksAdapter.setZonePay(zonePay);
                }
            }

            @Override
            public void netError() {

            }
        });
    }

    public void setTagId(int tagId) {
        mTagId = tagId;
    }

    public void setmTagName(String name) {
        mTagName = name;
    }

    /**
     * Whichever loader runs here sends page 1, and setNoMore(false) turns load-more back on after
     * an earlier end of data.
     */
    public void reloadBookDatas() {
        // The page counters and loaded counts are reset here.
        // The header is requested again before the books.
        mCurrentPage = 1;
        mPageIndex = 1;
        mLoadCount = 0;
        mCount = 0;
        mStoreBookList.clear();
        if (mBooksAdapter != null) {
            mBooksAdapter.notifyDataSetChanged();
        }
        initHeaderData();
        if(context.ismFromInterest()){
            getBooks();
        }else if(context.isFromPress()){
            getPressBooks();
        }else {
            getBookInfos(mTagId, mCurrentPage);
        }

        if (mBooksView != null) {
            mBooksView.setNoMore(false);
        }
    }

    /**
     * Example: tag 5 on the first page gives GET_BOOKS_BY_TAGID/5?page=1&rows=21. loadMoreComplete
     * runs before the error check, so the footer is released even on failure.
     */
    private void getBooks() {
        String storePageUrl = URLS.GET_BOOKS_BY_TAGID+"/"+mTagId+"?page="+mPageIndex+"&rows="+mPageSize;
        MxrRequest mHttpRequest = new MxrRequest(Request.Method.GET, storePageUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mBooksView.loadMoreComplete();
                        stopLoadingAni();
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        String strResponse = response.optString("Body");
                        strResponse = Cryption.decryption(strResponse);
                        parseBooks(strResponse);
                        mPageIndex++;
                        refreshBookState();
                        mBooksAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBooksView.loadMoreComplete();
                stopLoadingAni();
                MXRDebug.printServerError(error, URLS.GET_BOOK_INFOS);
            }
        });
        VolleyManager.getInstance().addRequest(mHttpRequest);
    }

    //获取出版社下的书籍
    private void getPressBooks() {
        String storePageUrl = URLS.BASIC_URL + "/core/book/display/getBookInfoByPressId?pressId=" + mTagId + "&pageNo=" + mPageIndex + "&pageSize=" + mPageSize;
        MxrRequest mHttpRequest = new MxrRequest(Request.Method.GET, storePageUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mBooksView.loadMoreComplete();
                        stopLoadingAni();
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        String strResponse = response.optString("Body");
                        strResponse = Cryption.decryption(strResponse);
                        parsePressBooks(strResponse);
                        mPageIndex++;
                        refreshBookState();
                        mBooksAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBooksView.loadMoreComplete();
                stopLoadingAni();
                MXRDebug.printServerError(error, URLS.GET_BOOK_INFOS);
            }
        });
        VolleyManager.getInstance().addRequest(mHttpRequest);
    }

    private void showLoadFailView() {
        context.showLoadFailView();
    }

    /**
     * Parses the topic/floor/category page format. hasNextPage true advances mCurrentPage and ends
     * the load-more state; false disables load-more for good until reloadBookDatas.
     */
    private void parseBookData(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.optBoolean("hasNextPage")) {
                mCurrentPage++;
                mBooksView.loadMoreComplete();
            } else {
                mBooksView.setNoMore(true);
            }
            JSONArray array = obj.optJSONArray("list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = array.optJSONObject(i);
                    StoreBook storeBook = ARUtil.getInstance().parseStoreBook(temp);
                    mStoreBookList.add(storeBook);
                }
            }
            mBooksAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //解析兴趣标签下的书籍
    private void parseBooks(String data) {
        StoreBook storeBook;
        JSONObject temp;
        try {
            JSONObject jOb = new JSONObject(data);
            mCount = jOb.optInt("total");
            JSONArray array = jOb.optJSONArray("list");
            if (array != null && array.length() > 0) {
                mLoadCount=mLoadCount+array.length();
                for (int j = 0; j < array.length(); j++) {
                    temp = array.optJSONObject(j);
                    storeBook = new StoreBook();
                    storeBook.setBookCategory(temp.optInt("bookCategory"));
                    storeBook.setCoverImagePath(JSONObjectHelper.optString(temp, "bookCoverURL"));
                    // The icon path is the encoded cover path followed by the book's date string.
                    storeBook.setBookIconRealPath(MethodUtil.getInstance().encode(storeBook.getCoverImagePath())
                            + ARUtil.getInstance().getDateString(storeBook.getCreateDate()));
                    storeBook.setGUID(JSONObjectHelper.optString(temp, "bookGUID"));
                    storeBook.setBookName(JSONObjectHelper.optString(temp, "bookName"));
                    storeBook.setVipFlag(temp.optInt("vipFlag"));
                    mStoreBookList.add(storeBook);
                }

            }
        } catch (JSONException e) {
                e.printStackTrace();
        }
    }

    //解析出版社下的书籍
    private void parsePressBooks(String data) {
        StoreBook storeBook;
        JSONObject temp;
        try {
            JSONArray array = new JSONArray(data);
            if (array.length() > 0) {
                mLoadCount = mLoadCount + array.length();
                for (int j = 0; j < array.length(); j++) {
                    temp = array.optJSONObject(j);
                    storeBook = new StoreBook();
                    storeBook.setCoverImagePath(JSONObjectHelper.optString(temp, "bookIconUrl"));
                    storeBook.setBookIconRealPath(MethodUtil.getInstance().encode(storeBook.getCoverImagePath())
                            + ARUtil.getInstance().getDateString(storeBook.getCreateDate()));
                    storeBook.setGUID(JSONObjectHelper.optString(temp, "bookGuid"));
                    storeBook.setBookName(JSONObjectHelper.optString(temp, "bookName"));
                    storeBook.setVipFlag(temp.optInt("vipFlag"));
                    storeBook.setBookDesc(JSONObjectHelper.optString(temp, "bookDesc"));
                    mStoreBookList.add(storeBook);
                }
            } else {
                mBooksView.setNoMore(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies download state from every locally stored book onto list entries with the same GUID. A
     * book reaching 100 percent becomes state 3; otherwise its percent is recomputed from the
     * download cache and its state copied. Each book is checked against the whole list.
     */
    private void refreshBookState() {
        List<Book> books = MXRDBManager.getInstance(context).getAllBooks();
        if (books == null || books.size() == 0) {
            return;
        }
        for (Book b : books) {
            if (b.isNeedUpdate()) {
                // Changes only the in-memory Book, which is then copied onto the matching list
                // entries.
                b.setLoadState(-2);
            }

            for (int i = 0; i < mStoreBookList.size(); i++) {
                StoreBook sb = mStoreBookList.get(i);
                if (b.getGUID().equals(sb.getGUID())) {
                    if (b.getDownloadPercent() >= 100) {
                        sb.setLoadState(3);
                    } else {
                        resetDownloadPercent(b);
                        sb.setLoadState(b.getLoadState());
                    }
                    sb.setDownloadPercent(b.getDownloadPercent());
                }
            }
        }
    }

    /**
     * Recomputes a partial download's percent from the cached byte count, clamped to the book
     * size. Example: size 2000 with 500 cached gives 25.0; 2500 cached is clamped to 2000 and
     * gives 100. A zero size gives 0, which avoids dividing by zero.
     */
    private void resetDownloadPercent(Book book) {//仅未下载完的书籍有此方法

        if (book.getDownloadPercent() < 100) {
            long cachePercent;
            cachePercent = DownloadHelper.getInstance().getCachedProgressData(book.getGUID());

            if (cachePercent > book.getBookSize()) {
                cachePercent = book.getBookSize();
            }

            if (cachePercent == 0 || book.getBookSize() == 0) {
                book.setDownloadPercent(0);
            } else {
                book.setDownloadPercent(cachePercent * 100.0f / book.getBookSize());
            }
        } else {
            book.setDownloadPercent(100);
        }
    }

    /**
     * Called by the download manager; the repaint is posted through mHandler rather than done
     * directly.
     */
    @Override
    public void onUpdateQueueView() {
        refreshBookState();
        mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
    }

    @Override
    public void onDownLoading(LoadInfor info) {

        if(info == null) {
            return;
        }
        long cachedProgressData = DownloadHelper.getInstance().getCachedProgressData(info.getBookGUID());
        // The cached byte count is clamped to the book size before it becomes a percentage.
        float percent = ((float) ((cachedProgressData > info.getBookSize()) ? info.getBookSize() : cachedProgressData) * 100) / info.getBookSize();

        // Capped so a running download never shows as complete; only onDownloadSuccessful sets 100
        // and state 3. Example: 1000 of 1000 bytes gives 100, which is shown as 99.9.
        if (percent > 99.9f) {
            percent = 99.9f;
        }
        if (mStoreBookList.isEmpty()) {
            return;
        }
        // Skips finished books and updates only the first entry with a matching GUID, marking it
        // as state 2.
        for (StoreBook temp : mStoreBookList) {
            if (temp.getLoadState() == 3) {
                continue;
            }
            if (info.getBookGUID().equals(temp.getGUID())) {
                temp.setDownloadPercent(percent);
                temp.setLoadState(2);
                break;
            }
        }

        mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
    }

    /**
     * Returns without posting a refresh when the matching book is already in state 3.
     */
    @Override
    public void onDownloadSuccessful(LoadInfor info) {

        for (StoreBook temp : mStoreBookList) {
            if (!temp.getGUID().equals(info.getBookGUID())) {
                continue;
            }
            if (temp.getLoadState() == 3) {
                return;
            }
            temp.setDownloadPercent(100);
            temp.setLoadState(3);
            break;
        }
        mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
    }

    /**
     * Without a network connection it shows the activity's failure view and sends nothing. The
     * header contexts and the home floor request 9 rows per page; the home floor also sends the
     * encrypted, URL-encoded user id, the device id and the activity's home-page parameters.
     */
    private void getBookInfos(int id, int page) {
        if (ConnectServerFacade.getInstance().checkNetwork(context) == null) {
            showLoadFailView();
            return;
        }
        String storeApiUrl = "";
        if(context.isSepecialTopic() || context.isMessageCenter() || context.isFromDynamic() || context.isFromMoney()) {
            storeApiUrl = URLS.SPECIAL_TOPIC_BOOK_URL + "/" + id + "/books?rows=9&page=" + page;
        }else if (context.isFromHome()) {//首页楼层过来的请求url
            int loginUid = MXRDBManager.getInstance(context).getLoginUserID();
            String deviceId = DBUserManager.getInstance().getDeviceId(context, String.valueOf(loginUid));
            byte[] encryUidResult = Cryption.encryption(String.valueOf(loginUid), true);
            if (encryUidResult != null) {
                String encryUid = Base64.encode(encryUidResult);
                storeApiUrl = URLS.GET_FLOOR_BOOKS +
                        id + "?uid=" + Uri.encode(encryUid) + "&deviceId=" + deviceId + "&rows=9&page=" + page +
                        context.getHomePageParam();
            }
        } else {
            storeApiUrl = URLS.GET_BOOK_INFOS +
                    "?id=" + id + "&page=" + page;
        }
        MxrRequest mHttpRequest = new MxrRequest(Request.Method.GET, storeApiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stopLoadingAni();
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        String strResponse = response.optString("Body");
                        strResponse = Cryption.decryption(strResponse);
                        parseBookData(strResponse);
                        refreshBookState();
                        mBooksAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingAni();
                mBooksView.loadMoreComplete();
                showLoadFailView();
                MXRDebug.printServerError(error, URLS.GET_BOOK_INFOS);
            }
        });
        VolleyManager.getInstance().addRequest(mHttpRequest);
    }

    /**
     * Returns 0 until a header response in a priced context has arrived.
     */
    public int getTopicPrice() {
        return price;
    }

    /**
     * Interest pages stop when mLoadCount reaches mCount, press pages stop on an empty array, and
     * the default path stops through parseBookData's no-more flag.
     */
    @Override
    public void onLoadMore() {
        if(context.ismFromInterest()) {//从兴趣标签成功，获取标签下的书籍
            if (mLoadCount < mCount) {
                getBooks();
            } else {
                mBooksView.setNoMore(true);
            }
        }else if (context.isFromPress()){//出版社加载数据
            getPressBooks();
        }else {
            if(mCurrentPage!=1) {
                getBookInfos(mTagId, mCurrentPage);
            }
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * The URL joins the topic endpoint and mTagId with File.separator, which is "/" on Android.
     * Errors are ignored, so the header simply stays empty.
     */
    private void getHeaderInfo() {
        String storeApiUrl = URLS.SPECIAL_TOPIC_BOOK_URL +
                File.separator + mTagId;

        MxrRequest mHttpRequest = new MxrRequest(Request.Method.GET, storeApiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        String strResponse = response.optString("Body");
                        strResponse = Cryption.decryption(strResponse);
                        MXRDebug.print(strResponse);
                        try {
                            JSONObject json = new JSONObject(strResponse);
                            mId = json.optInt("id");
                            mTitle = json.optString("name");
                            mSpecialDesc = json.optString("desc");
                            mSpecialIcon = json.optString("cover");
                            // Price and VIP fields change only in these three contexts;
                            // purchaseType below is read in every context.
                            if(context.isSepecialTopic()||context.isMessageCenter()||context.isFromDynamic()) {
                                price = json.optInt("price");
                                priceOld = json.optInt("priceOld");
                                priceType = json.optInt("priceType");
                                bookAveragePrice = json.optInt("bookAveragePrice");
                                if (json.has("bookNum")) {
                                    bookNum = json.optInt("bookNum");
                                }
                                hasBuy = json.optBoolean("hasBuy");
                                vipFlag = json.optInt("vipFlag");
                            }
                            purchaseType = json.optInt("purchaseType");
                            // Downloads are unlocked unless purchaseType is 2 and the topic is not
                            // bought. Example: purchaseType 2 with hasBuy false gives false.
                            if (mBooksView != null) {
                                mBooksAdapter.setDownloadLicence((purchaseType != 2) ||
                                        (hasBuy), mBooksView.isComputingLayout());
                            }

                            // The money context always shows the balance title, and a floor launch
                            // keeps its current title.
                            if (context.isFromMoney()) {
                                context.getBooksActivityToolbar().setTitle(R.string.my_mxb_balance);
                            } else if (!mFromFloor){
                                context.getBooksActivityToolbar().setTitle(mTitle);
                            }

                            // A fresh ZonePay is built on each response and replaces the adapter's
                            // one; getCouponList later sets its default coupon.
                            zonePay = new ZonePay();
                            zonePay.setBookAveragePrice(bookAveragePrice);
                            zonePay.setBookNum(bookNum);
                            zonePay.setId(mTagId);
                            zonePay.setName(mTitle);
                            zonePay.setPrice(price);
                            zonePay.setPriceOld(priceOld);
                            zonePay.setPriceType(priceType);
                            if (mBooksAdapter != null) {
                                mBooksAdapter.setZonePay(zonePay);
                            }

                            initHeader();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyManager.getInstance().addRequest(mHttpRequest);
    }

    @Override
    public void onDestroy() {
        // Drops pending refresh and pay messages so none reach the fragment after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps, including the click replayed by responseCouponClick.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_zone_pay:
                // A VIP member in a VIP topic only gets a toast; everyone else goes on to the
                // balance lookup and the pay dialog.
                if (!(vipFlag == 1 && DBUserManager.getInstance().getVipFlag(context) == 1)) {
                    MobclickAgent.onEvent(getActivity(), "x_arkw_zqfm_yhgm");
                    getMxz();
                } else {
                    Toast.makeText(getActivity(), "请点图书下载哦。", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_vip:
                // Resolves the routed VIP page to its activity class and opens it with request
                // code 202, so onActivityResult can refresh the header afterwards.
                Postcard postcard = ARouter.getInstance().build("/userinfo/VipPackageActivity");
                LogisticsCenter.completion(postcard);
                Class clazzActivity = postcard.getDestination();
                startActivityForResult(new Intent(getContext(), clazzActivity), 202);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 202:
                // Returning from the VIP page fetches the header again, so the VIP and pay state
                // reflect any new membership.
                initHeaderData();
        }
    }

    /**
     * The encrypted uid is Base64-encoded with CR and LF removed, because it is appended directly
     * to the URL. The balance field "userMXZ" is passed to showPayDialog; a JSON error leaves the
     * loading dialog open.
     */
    public void getMxz() {
        startLoadingAni();
        int uid = MXRDBManager.getInstance(getActivity()).getLoginUserID();
        byte[] encryUidResult = Cryption.encryption(String.valueOf(uid), true);
        String encryUid = (Base64.encode(encryUidResult)).replace("\r", "").replace("\n", "");
        String url = URLS.GET_USER_INFO + encryUid;
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response, getActivity())) {
                    Toast.makeText(context, "访问异常，请重试", Toast.LENGTH_SHORT).show();
                    stopLoadingAni();
                    return;
                }
                String strResponse = response.optString("Body");
                strResponse = Cryption.decryption(strResponse);

                try {
                    JSONObject obj = new JSONObject(strResponse);
                    int userMXZ = obj.optInt("userMXZ");
                    showPayDialog(userMXZ);
                    stopLoadingAni();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "访问异常，请重试", Toast.LENGTH_SHORT).show();
                stopLoadingAni();
            }
        });

        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    /**
     * A logged-out user is sent to the quick-login screen with request code 1. Otherwise the
     * dialog gets the header prices, the balance, mId, the title, the chosen coupon and mHandler,
     * which it uses to report success with HANDLER_ZONEPAY_SUCCEED.
     */
    public void showPayDialog(int userMxz) {

        if (!MethodUtil.getInstance().isUserLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), MobileQuickLoginActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1);
            context.overridePendingTransition(R.anim.anim_login_up, 0);
        } else {
            ZonePayDialog payDialog = ZonePayDialog.newInstance();
            payDialog.setPrice(price, priceOld, priceType, bookAveragePrice, bookNum, userMxz);
            payDialog.setmTagId(mId);
            payDialog.setmTagName(mTitle);
            payDialog.setmHandler(mHandler);
            payDialog.setCouponId(couponId);
            FragmentTransaction fragmentTransaction = context.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(payDialog, "zonePayDialog");
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction.show(payDialog);
        }
    }

    /**
     * Clicking through the view means the coupon flow follows the same guards as a manual tap on
     * the pay button.
     */
    public  void responseCouponClick(){
        mTvZonePay.performClick();
    }
}
