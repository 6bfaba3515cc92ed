/*
 * Shows a three-column grid of store books for one topic id, fetched from a server endpoint chosen
 * by flags on the hosting BooksActivity: special zone or album, home-page floor, tag listing, or
 * plain book info. initViews builds the list and any topic header, but only reloadBooks and the
 * XRecyclerView load-more callback request pages. Each response is decoded and appended to the
 * books list shared with the adapter, then merged with local download progress from the database.
 * Download-manager callbacks change the same list and post a refresh through a weak-reference
 * Handler. The pay button opens ZonePayDialog with price data from fetchTopicInfo.
 */
package com.syviria.dreambook.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BooksActivity;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.dreambook.adapter.StoreBookAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.view.dialog.ZonePayDialog;
import com.syviria.dreammoments.util.JsonUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class BooksPageFragment extends Fragment implements XRecyclerView.LoadingListener, IDownloadListener, View.OnClickListener {

    /**
     * 每次拉取的数量
     */
    private final int pageSize = 9;

    /**
     * 书籍列表回调消息
     */
    private static final int UPDATE_BOOK_LIST = 0;
    /**
     * 支付成功消息
     */
    private static final int PAY_SUCCESS_MSG = 1;

    private String title;//页面专题标题
    private int topicId; //分类id

    /**
     * 下载来源类型
     */
    private int downloadSourceType;
    private XRecyclerView recyclerView;
    private StoreBookAdapter adapter;
    /**
     * 书籍列表
     */
    private final ArrayList<StoreBook> books = new ArrayList<>();
    private BooksActivity activity;
    private RelativeLayout loadingView;
    //专题详情
    private String topicName; //专题名字
    private String description; //专题描述
    private String coverUrl; //专题封面图片

    //专题headView
    private TextView explainView;
    private ImageView topicImage;

    /**
     * Next page for loadBookList; parseBookList advances it only when the server reports
     * hasNextPage.
     */
    private int pageNumber = 1;
    /**
     * Shared by the download callbacks and ZonePayDialog, so UI updates all arrive as messages
     * handled by handleUiMessage.
     */
    private final MessageHandler handler = new MessageHandler(this);

    private int price;//售价
    private int priceOld;//原价
    private int priceType;//价格类型，非0时显示购买栏
    private int averagePrice;//平均售价
    /**
     * Overwritten by every tag response, while loadedBookCount adds up the list lengths received;
     * onLoadMore compares the two to stop tag paging.
     */
    private int totalBookCount;//总的绘本数量
    private int loadedBookCount;//已加载的绘本数量
    private int specialTopicId;//专题id
    private boolean hasBought;//是否已买
    /**
     * Page counter for loadBooksByTag. It starts at 1 and moves forward only when a response
     * arrives without error, so a retry asks for the same page again.
     */
    private int pageIndex = 1;
    private LinearLayout payLayout;
    private TextView payTextView;
    private int bookNum;//绘本数目


    public BooksPageFragment() {
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static BooksPageFragment newInstance() {
        return new BooksPageFragment();
    }

    public void setTopicId(int id) {
        this.topicId = id;
    }

    public void setTitle2(String title) {
        this.title = title;
    }

    /**
     * Pull-to-refresh is turned off in initViews, so there is nothing to do here.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Tag mode stops on counts: with total 20 and pages of 9, loads bring the count to 9, 18,
        // then 20, and the next call marks the list as having no more. Other modes let
        // parseBookList decide from hasNextPage.
        if (activity.hasMessageCenterParam()) {  //标签类别详情
            if (loadedBookCount < totalBookCount) {
                loadBooksByTag();
            } else {
                recyclerView.setNoMore(true);
            }
        } else {
            loadBookList(topicId, pageNumber);
        }
    }

    public void reloadBooks() {
        // Unlike onLoadMore, this skips the count check. That matters for the first tag page: both
        // counts start at 0, so onLoadMore alone would mark the list finished instead of loading.
        if (activity.hasMessageCenterParam()) {  //标签类别详情
            loadBooksByTag();
        } else {
            loadBookList(topicId, pageNumber);
        }
    }

    /**
     * Static, holding the fragment only weakly, so queued messages do not keep a destroyed
     * fragment in memory.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<BooksPageFragment> fragmentRef;

        private MessageHandler(BooksPageFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment may already be collected when a late message arrives; such messages are
            // dropped.
            if (fragmentRef.get() == null || msg == null) {
                return;
            }
            fragmentRef.get().handleUiMessage(msg);
        }
    }

    private void handleUiMessage(Message msg) {
        switch (msg.what) {
            case PAY_SUCCESS_MSG:
                // Same end state bindTopicInfo gives a zone that is already bought.
                payTextView.setEnabled(false);
                payTextView.setText(R.string.zone_has_pay);
                break;
            case UPDATE_BOOK_LIST:
                adapter.notifyDataSetChanged();
                break;
            default:
        }
    }

    /**
     * 拉取书籍列表
     *
     * @param topicId
     * @param pageIndex
     */
    private void loadBookList(int topicId, int pageIndex) {
        // Without a network the activity shows its load-failed state and no request is made.
        if (ConnectServerFacade.getInstance().checkNetwork(activity) == null) {
            notifyActivityRefresh();
            return;
        }
        String url = "";
        // Zone, album, my-zone and money pages all use the topic-books endpoint, e.g. topicId 12,
        // page 2 gives "/12/books?rows=9&page=2" after the base URL.
        if (activity.hasSpecialBanner() || activity.isSpecialAlbum() || activity.isMySpecialZone() || activity.isMoneyPage()) {
            url = URLS.SPECIAL_TOPIC_BOOK_URL + "/" + topicId + "/books" + "?rows=" + pageSize + "&page=" + pageIndex;

        } else if (activity.isHomePage()) {
            // The home-page floor request identifies the user by the encrypted, Base64-encoded and
            // URI-escaped uid plus the device id stored for that uid.
            int uid = MXRDBManager.getInstance(activity).getLoginUserID();

            String deviceId = DBUserManager.getInstance().getDeviceId(activity, String.valueOf(uid));
            byte[] result = ResponseDecoder.encrypt(String.valueOf(uid), true);
            // When encryption yields null, url keeps its initial empty value.
            if (result != null) {
                url = URLS.GET_FLOOR_BOOKS + topicId + "?uid=" + Uri.encode(Base64.encode(result)) +
                        "&deviceId=" + deviceId + "&rows=" + pageSize + "&page=" + pageIndex + activity.getHomePageParam();
            }
        } else {
            // Fallback endpoint passes only id and page, with no rows parameter.
            url = URLS.GET_BOOK_INFOS + "?id=" + topicId + "&page=" + pageIndex;
        }

        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading view is hidden before the error check, so a server-side error also
                // removes it.
                hideLoading();
                if (ResponseChecker.hasError(response)) {
                    return;
                }
                String body = response.optString("Body");
                body = ResponseDecoder.decode(body);
                parseBookList(body);

                // New rows must take their download state from the local database before the
                // adapter redraws them.
                refreshDownloadStates();
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // Ends the load-more footer and lets the activity show its failure state.
                recyclerView.loadMoreComplete();
                notifyActivityRefresh();
                MXRDebug.printServerError(error, URLS.GET_BOOK_INFOS);
            }
        });
        RequestQueueManager.getInstance().add(request);

    }


    //拉取某标签下的绘本列表
    private void loadBooksByTag() {
        // Uses pageIndex, not pageNumber, so tag paging and list paging keep separate counters.
        String url = URLS.GET_BOOKS_BY_TAGID + "/" + topicId + "?page=" + pageIndex + "&rows=" + pageSize;
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Footer and loading view are cleared first so they end in both the error and
                // success branches.
                recyclerView.loadMoreComplete();
                hideLoading();
                if (ResponseChecker.hasError(response)) {
                    return;
                }
                String body = response.optString("Body");
                body = ResponseDecoder.decode(body);
                parseBookInfos(body);
                // Advanced only after a response without error has been parsed.
                pageIndex++;

                refreshDownloadStates();
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                recyclerView.loadMoreComplete();
                hideLoading();
                MXRDebug.printServerError(error, URLS.GET_BOOK_INFOS);
            }
        });
        RequestQueueManager.getInstance().add(request);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }


    private void notifyActivityRefresh() {
        activity.showLoadFailed();
    }


    // 同步本地书籍的下载状态和进度到列表
    private void refreshDownloadStates() {
        // Merges local download records into the listed books by GUID; with no local books the
        // list is left as parsed.
        List<Book> localBooks = MXRDBManager.getInstance(activity).getDownloadedBooks(); //本地书籍
        if (localBooks == null || localBooks.size() == 0) {
            return;
        }
        for (Book b : localBooks) {
            if (b.isNeedUpdate()) {
                // Marks the local record only; it reaches the store book below just when the
                // download is under 100 percent.
                b.setLoadState(-2);
            }
            for (int i = 0; i < books.size(); i++) {
                StoreBook book = books.get(i);
                // No break after a match, so every listed entry with this GUID is updated.
                if (b.getGUID().equals(book.getGUID())) {
                    if (b.getDownloadPercent() >= 100) {
                        // A finished download maps to state 3, which onDownLoading and
                        // onDownloadSuccessful treat as complete and leave alone.
                        book.setLoadState(3);
                    } else {
                        // Recomputes the local percent from cached bytes before it is copied onto
                        // the listed book.
                        updateDownloadPercent(b);
                        book.setLoadState(b.getLoadState());
                    }
                    book.setDownloadPercent(b.getDownloadPercent());
                }
            }
        }
    }


    private void updateDownloadPercent(final Book book) {

        final float downPercent = book.getDownloadPercent();
        if (downPercent < 100) {
            // Cached bytes are capped at the book size, so the percent never exceeds 100: size
            // 2000 with 500 cached gives 25.0, with 2500 cached gives 100.
            long downloadedBytes = DownloadHelper.getInstance().getCachedProgressData(book.getGUID());
            if (downloadedBytes > book.getBookSize()) {
                downloadedBytes = book.getBookSize();
            }
            //更新进度
            if (downloadedBytes != 0 && book.getBookSize() != 0) {
                book.setDownloadPercent(downloadedBytes * 100f / book.getBookSize());
            } else {
                book.setDownloadPercent(0);
            }
        } else {
            book.setDownloadPercent(100);
        }
    }


    private void parseBookInfos(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            totalBookCount = jsonObject.optInt("total");
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Counts the entries received, not the books successfully added, and feeds the
                // stop check in onLoadMore.
                loadedBookCount = loadedBookCount + jsonArray.length();
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject bookObject = jsonArray.optJSONObject(k);
                    StoreBook book = new StoreBook();
                    book.setBookCategory(bookObject.optInt("bookCategory"));
                    book.setCoverImagePath(JsonUtils.optString(bookObject, "bookCoverURL"));
                    // The icon path is built from the cover path, so setCoverImagePath must run
                    // first.
                    book.setBookIconRealPath(MethodUtil.getInstance().encode(book.getCoverImagePath()) + ARUtil.getInstance
                            ().getDateString(book.getCreateDate()));

                    book.setGUID(JsonUtils.optString(bookObject, "bookGUID"));
                    book.setBookName(JsonUtils.optString(bookObject, "bookName"));
                    books.add(book);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseBookList(String body) {

        try {
            JSONObject jsonObject = new JSONObject(body);


            // A missing key reads as false, so the list is treated as finished.
            boolean hasNextPage = jsonObject.optBoolean("hasNextPage");
            if (hasNextPage) {
                // The page moves forward here, before the entries are parsed.
                pageNumber++;
                recyclerView.loadMoreComplete();
            } else {
                recyclerView.setNoMore(true);
            }

            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject bookObject = jsonArray.optJSONObject(k);
                    StoreBook book = ARUtil.getInstance().parseStoreBook(bookObject);
                    books.add(book);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void fetchTopicInfo() {
        // File.separator is "/" on Android, giving the topic detail path.
        String url = URLS.SPECIAL_TOPIC_BOOK_URL + File.separator + topicId;
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseChecker.hasError(response)) {
                    return;
                }
                String body = response.optString("Body");
                body = ResponseDecoder.decode(body);
                MXRDebug.print(body);
                try {
                    JSONObject topicDetail = new JSONObject(body);
                    // These values replace the cover and description read from the fragment
                    // arguments.
                    specialTopicId = topicDetail.optInt("id");
                    topicName = topicDetail.optString("name");
                    description = topicDetail.optString("desc");
                    coverUrl = topicDetail.optString("cover");

                    // Price fields are read with getInt/getBoolean, so a missing key throws,
                    // skipping the toolbar title and bindTopicInfo for that response.
                    if (activity.hasSpecialBanner()) {//专区取头部信息
                        price = topicDetail.getInt("price");
                        priceOld = topicDetail.getInt("priceOld");
                        priceType = topicDetail.getInt("priceType");
                        averagePrice = topicDetail.getInt("bookAveragePrice");
                        bookNum = topicDetail.getInt("bookNum");
                        hasBought = topicDetail.getBoolean("hasBuy");
                    }

                    if (activity.isMoneyPage()) {//我的余额
                        activity.getToolbar().setTitle(R.string.my_mxb_balance);
                    } else {
                        activity.getToolbar().setTitle(topicName);
                    }

                    bindTopicInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestQueueManager.getInstance().add(request);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every later use of activity assumes the host is a BooksActivity; another host leaves it
        // null.
        if (context instanceof BooksActivity) {
            this.activity = (BooksActivity) context;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_zone_pay:
                // A guest is sent to LoginActivity (type 1, request code 1) and no dialog opens.
                if (!MethodUtil.getInstance().isUserLogin(getActivity())) {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("type", 1);
                    startActivityForResult(i, 1);
                    getActivity().overridePendingTransition(R.anim.anim_login_up, 0);
                    return;
                }
                ZonePayDialog dialog = ZonePayDialog.newInstance();
                // Price fields come from fetchTopicInfo; they stay 0 until that response has
                // arrived.
                dialog.setPriceInfo(price, priceOld, priceType, averagePrice, bookNum);
                dialog.setZoneId(specialTopicId);
                dialog.setZoneName(topicName);
                // Gives the dialog this fragment's handler, whose PAY_SUCCESS_MSG case disables
                // the pay button.
                dialog.setCallbackHandler(handler);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(dialog, "zonePayDialog");
                transaction.commitAllowingStateLoss();
                transaction.show(dialog);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_books_page, container, false);
        // From here on, download progress callbacks update the books list.
        MXRDownloadManager.getInstance(getActivity()).registerDownloadListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops queued refresh and pay messages so none run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters using this.toString() as the key.
        MXRDownloadManager.getInstance(getActivity()).unregisterDownloadListener(this.toString());
    }

    @Override
    public void onDownLoading(LoadInfor infor) {
        if (infor == null) {
            return;
        }
        long downloadedBytes = DownloadHelper.getInstance().getCachedProgressData(infor.getBookGUID());
        if (downloadedBytes > infor.getBookSize()) {
            downloadedBytes = infor.getBookSize();
        }

        // In-progress downloads are capped at 99.9 percent, e.g. 1000 of 1000 bytes shows 99.9;
        // only onDownloadSuccessful sets 100.
        float mPercent = downloadedBytes * 100f / infor.getBookSize();
        if (mPercent > 99.9f) {
            mPercent = 99.9f;
        }
        if (!books.isEmpty()) {
            for (StoreBook book : books) {
                // Books already complete are not moved back to the downloading state 2.
                if (book.getLoadState() == 3) {
                    continue;
                }

                // Only the first listed match is updated.
                if (infor.getBookGUID().equals(book.getGUID())) {
                    book.setDownloadPercent(mPercent);
                    book.setLoadState(2);
                    break;
                }
            }
            // The adapter refresh goes through the handler instead of being called here directly.
            handler.sendEmptyMessage(UPDATE_BOOK_LIST);
        }
    }

    @Override
    public void onDownloadSuccessful(LoadInfor infor) {
        for (StoreBook book : books) {
            if (book.getGUID().equals(infor.getBookGUID())) {
                // An already complete book returns early, with no refresh posted.
                if (book.getLoadState() == 3) {
                    return;
                }
                book.setDownloadPercent(100);
                book.setLoadState(3);
                break;
            }
        }
        // Posted even when no listed book matched the GUID.
        handler.sendEmptyMessage(UPDATE_BOOK_LIST);

    }


    @Override
    public void onStart() {
        super.onStart();
        MainApplication app = (MainApplication) getActivity().getApplication();
        // The application-wide logged-in flag is reset once this fragment starts.
        if (app.isLoggedIn()) {
            app.setLoggedIn(false);
        }
    }

    @Override
    public void onUpdateQueueView() {
        // Re-reads every local download record rather than a single book.
        refreshDownloadStates();
        handler.sendEmptyMessage(UPDATE_BOOK_LIST);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be present; cover and description set here are defaults that
        // fetchTopicInfo may replace.
        Bundle bundle = getArguments();
        coverUrl = bundle.getString("special_icon");
        description = bundle.getString("special_desc");
        downloadSourceType = bundle.getInt("download_source_type");

        initViews(view);
    }

    private void loadSpecialTopic() {
        fetchTopicInfo();
    }

    private void bindTopicInfo() {
        try {
            // Image loading errors are caught so that the description and pay bar below are still
            // bound.
            Picasso.with(getContext()).load(coverUrl).placeholder(R.drawable.banner_disable).into(topicImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        explainView.setText(description);
        // priceType is set only for special-banner pages, so other modes keep the pay bar hidden.
        if (priceType != 0) {
            payLayout.setVisibility(View.VISIBLE);
            if (hasBought) {
                payTextView.setEnabled(false);
                payTextView.setText(R.string.zone_has_pay);
            } else {
                // The click listener is attached only while the zone is unbought.
                payTextView.setOnClickListener(this);
            }
        }
    }

    private void initViews(View view) {
        payLayout = (LinearLayout) view.findViewById(R.id.ll_zone_pay);
        payTextView = (TextView) view.findViewById(R.id.tv_zone_pay);
        recyclerView = (XRecyclerView) view.findViewById(R.id.xrv_books);

        // The four checks are independent: each true flag inflates its own header and starts its
        // own topic fetch, and explainView and topicImage end up pointing at the last header
        // inflated.
        if (activity.hasSpecialBanner()) {
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.special_topic_book_headview, null, false);
            explainView = (TextView) headerView.findViewById(R.id.tv_explain);
            topicImage = (ImageView) headerView.findViewById(R.id.iv_special_topic_pic);
            loadSpecialTopic();
            recyclerView.addHeaderView(headerView);
        }

        if (activity.isSpecialAlbum()) {
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.special_topic_book_headview, null, false);
            explainView = (TextView) headerView.findViewById(R.id.tv_explain);
            topicImage = (ImageView) headerView.findViewById(R.id.iv_special_topic_pic);
            loadSpecialTopic();
            recyclerView.addHeaderView(headerView);
        }

        if (activity.isMySpecialZone()) {
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.special_topic_book_headview, null, false);
            explainView = (TextView) headerView.findViewById(R.id.tv_explain);
            topicImage = (ImageView) headerView.findViewById(R.id.iv_special_topic_pic);
            loadSpecialTopic();
            recyclerView.addHeaderView(headerView);
        }

        if (activity.isMoneyPage()) {
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.special_topic_book_headview, null, false);
            explainView = (TextView) headerView.findViewById(R.id.tv_explain);
            topicImage = (ImageView) headerView.findViewById(R.id.iv_special_topic_pic);
            loadSpecialTopic();
            recyclerView.addHeaderView(headerView);
        }

        loadingView = (RelativeLayout) view.findViewById(R.id.rl_loading);
        // Stays visible until the first page response or its error hides it.
        showLoading();
        recyclerView.setLoadingMoreFooterText("");
        recyclerView.setLoadingMoreProgressStyle(2);
        recyclerView.setLoadingListener(this);
        recyclerView.setPullRefreshEnabled(false);
        // Three columns, so one page of 9 fills three rows.
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(manager);
        // The adapter holds this same list, so books appended by the parsers show after each
        // notifyDataSetChanged.
        books.clear();
        adapter = new StoreBookAdapter(activity, books, downloadSourceType);
        recyclerView.setAdapter(adapter);
    }
}
