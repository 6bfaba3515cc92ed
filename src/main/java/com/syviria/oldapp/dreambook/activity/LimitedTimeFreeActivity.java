/*
 * Runs a screen for a timed free-download book promotion: it fetches the promotion's remaining
 * time and banner, then pages through the promoted books and shows a once-a-second countdown in
 * the list header. A background thread posts TIME_COUNT messages to the main-thread handler, which
 * steps the day/hour/minute/second fields down and sets isLimitFreeOver at zero; that flag decides
 * whether tapping download needs VIP. For each fetched LimitedTimeBook a parallel StoreBook is
 * appended to mStoreBookList in the same order. Download-manager callbacks update those StoreBooks
 * and their database rows, then post a refresh message that repaints the adapter.
 */
package com.syviria.oldapp.dreambook.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.LimitedBookAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LimitedTimeBook;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.user.util.DateUtil;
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
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.VipLimitedTipDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with ARouter under this path, so other screens open it by path; the class serves as
 * download listener, load-more listener, click listener for back and the VIP banner, and
 * BookDetail callback target for BookDetailUtils.getBookDetail.
 */
@Route(path = "/oldApp/LimitedTimeFreeActivity")
public class LimitedTimeFreeActivity extends FragmentActivity implements IDownloadListener,
        XRecyclerView.LoadingListener,View.OnClickListener, BookDetailUtils.BookDetail {

    /**
     * Message code that only repaints the adapter; it must differ from TIME_COUNT (1), because the
     * handler switches on msg.what.
     */
    private static final int HANDLER_BOOK_STATE_REFRESH = 0;
    /**
     * Last remaining time parsed by setData; being static, it is shared by all instances and, when
     * parsing fails, setData falls back to whatever value it already held.
     */
    public static long time_long;

    private XRecyclerView limitedBooksView;
    private LimitedBookAdapter mLimitedBookAdapter;
    /**
     * Grows by one server page at a time in parseBookData and is cleared only in initView, so it
     * holds every page fetched so far.
     */
    public ArrayList<LimitedTimeBook> mLimitedBookList = new ArrayList<LimitedTimeBook>();
    /**
     * Next page number to request; parseBookData increments it after each page that is not the
     * last, and onLoadMore treats a value of 1 as nothing further to fetch.
     */
    public int mCurrentPage = 1;
    private TextView tvDay;
    private TextView tvH;
    private TextView tvM;
    private TextView tvS;
    /**
     * Loop condition of the countdown thread; cleared when the countdown reaches zero or the
     * activity is destroyed.
     */
    private boolean isRun = true;
    /**
     * One StoreBook per LimitedTimeBook, appended in the same order, carrying the download state
     * and percent the adapter draws.
     */
    public ArrayList<StoreBook> mStoreBookList = new ArrayList<StoreBook>();
    /**
     * True once remainTime is missing, non-positive, or counted down to zero; then a download tap
     * skips the VIP check and goes straight to downloadPress.
     */
    private boolean isLimitFreeOver = false;
    private LinearLayout ll_purchasevip;
    private RelativeLayout rlNoContent;
    private RelativeLayout rlTitleSpan;
    private TextView limitedEndTxt;
    private TextView tv_buy_vip;

    /**
     * Created on the main thread, so messages posted by the timer thread and by download callbacks
     * are handled there and views are touched only on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_BOOK_STATE_REFRESH:
                    if(mLimitedBookAdapter != null){
                        mLimitedBookAdapter.notifyDataSetChanged();
                    }
                    break;
                // Each TIME_COUNT message is one elapsed second.
                case TIME_COUNT:
                    // 倒计时结束后不再继续计时
                    if (isLimitFreeOver) {
                        break;
                    }
                    // Decrements first, so the header shows the value after this second has
                    // passed; each field is then zero-padded to two digits, e.g. 7 becomes "07".
                    LimitedTimeFreeActivity.this.computeTime();
                    tvDay.setText(mDay+"");
                    if (mDay < 10) {
                        tvDay.setText("0" + mDay);
                    }else {
                        tvDay.setText(mDay+"");
                    }
                    if (mHour < 10) {
                        tvH.setText("0" + mHour);
                    }else {
                        tvH.setText(mHour+"");
                    }
                    if (mMin < 10) {
                        tvM.setText("0" + mMin);
                    }else {
                        tvM.setText(mMin+"");
                    }
                    if (mSecond < 10) {
                        tvS.setText("0" + mSecond);
                    }else{
                        tvS.setText(mSecond+"");
                    }
                    // Example: at 0 days 00:00:01 computeTime yields all zeros, so the promotion
                    // ends here; clearing isRun stops the thread after its current sleep, and any
                    // tick already queued is dropped by the guard above.
                    if(mDay == 0 && mHour == 0 && mMin==0 && mSecond == 0){
                        isLimitFreeOver = true;
                        isRun = false;
                        rlTitleSpan.setVisibility(View.GONE);
                        limitedEndTxt.setVisibility(View.VISIBLE);
                        tvDay.setText("00");
                        tvH.setText("00");
                        tvM.setText("00");
                        tvS.setText("00");
                        // Pushes the end of the promotion to the adapter so its download buttons
                        // switch to the post-promotion flow.
                        mLimitedBookAdapter.setLimitFreeOver(isLimitFreeOver);
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Countdown parts, set by setData from DateUtil.formatTime2 and decremented only by
     * computeTime.
     */
    private long mDay;
    private long mHour;
    private long mMin;
    private long mSecond;
    private final static int TIME_COUNT = 1;

    private UnlockBook mUnlockBook;
    /**
     * Last book passed to downloadPress; pauseDownload compares taps against it and
     * onDownloadSuccessful marks it finished.
     */
    private StoreBook mStoreBook = null;
    /**
     * Set after unlockBook is called and cleared by pauseDownload, so it records whether a started
     * download may need pausing on the next tap.
     */
    private boolean download_start = false;
    private Dialog mCurrentDialog = null;
    /**
     * Kept in a field so its own confirm and close callbacks can dismiss it.
     */
    private VipLimitedTipDialog vipLimitedTipDialog;

    private ImageView zoneBack;
    private View topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limited_time_free);

        // The class name is the listener key; onDestroy unregisters with the same key.
        MXRDownloadManager.getInstance(this).registerDownloadListener(
                getClass().getName(), this);
        // Views must exist before getLimitedTime, because its response handler writes to the
        // header and banner views.
        initView();
        getLimitedTime();
    }

    public void initView(){
        tv_buy_vip=findViewById(R.id.tv_buy_vip);
        ll_purchasevip=findViewById(R.id.ll_purchasevip);
        topView=findViewById(R.id.al_top_view);
        // The top spacer view is shown only on API levels above 19.
        if (Build.VERSION.SDK_INT>19){
            topView.setVisibility(View.VISIBLE);
        }else {
            topView.setVisibility(View.GONE);
        }
        zoneBack=findViewById(R.id.zone_back);
        zoneBack.setOnClickListener(this);
        ll_purchasevip.setOnClickListener(this);
        limitedBooksView = (XRecyclerView) findViewById(R.id.limited_time_books);
        // Inflated with no parent and added as the XRecyclerView header, so the countdown scrolls
        // with the book list.
        View headView = LayoutInflater.from(this).inflate(R.layout.limited_time_free_head_view_layout,
                null, false);
        tvDay = (TextView) headView.findViewById(R.id.tv_day);
        tvH =  (TextView) headView.findViewById(R.id.tv_h);
        tvM =  (TextView) headView.findViewById(R.id.tv_m);
        tvS =  (TextView) headView.findViewById(R.id.tv_s);
        rlTitleSpan = (RelativeLayout) headView.findViewById(R.id.rl_title_span);
        limitedEndTxt = (TextView) headView.findViewById(R.id.limited_end_txt);
        limitedBooksView.addHeaderView(headView);

        rlNoContent = (RelativeLayout) findViewById(R.id.rl_no_content);

        // Load-more is the only paging trigger: pull-to-refresh is switched off and the load-more
        // footer has no text.
        limitedBooksView.setLoadingMoreFooterText("");
        limitedBooksView.setLoadingMoreProgressStyle(2);
        limitedBooksView.setLoadingListener(this);
        limitedBooksView.setPullRefreshEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        limitedBooksView.setLayoutManager(layoutManager);

        // The adapter receives both book lists here; later pages are appended to these same list
        // objects before notifyDataSetChanged.
        mLimitedBookList.clear();
        mLimitedBookAdapter = new LimitedBookAdapter(this, mLimitedBookList, mStoreBookList);
        limitedBooksView.setAdapter(mLimitedBookAdapter);

        mLimitedBookAdapter.setVipLimitFreeViewHolderInterface(new LimitedBookAdapter.VipLimitFreeViewHolderInterface() {
            @Override
            public void onCoverClicked(LimitedTimeBook limitedTimeBook) {
                goBookDetail(limitedTimeBook);
            }

            @Override
            public void onDownLoadClicked(final LimitedTimeBook limitedTimeBook, final StoreBook storeBook) {
                if(isLimitFreeOver){
                    downloadPress(storeBook);
                }else{
                    if (DBUserManager.getInstance().getVipFlag(LimitedTimeFreeActivity.this) ==0) {
                        DataStatistics.getInstance(LimitedTimeFreeActivity.this).addUmengAction("x_arkw_vip_xsmf_ljkt");
                        // A fresh dialog is built on each tap and replaces the field's previous
                        // one.
                        vipLimitedTipDialog =new VipLimitedTipDialog(LimitedTimeFreeActivity.this);
                        vipLimitedTipDialog.setClickListener(new VipLimitedTipDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                ARouter.getInstance().build("/userinfo/VipPackageActivity").navigation();
                                vipLimitedTipDialog.dismiss();
                            }

                            @Override
                            public void doClose() {
                                vipLimitedTipDialog.dismiss();
                            }
                        });
                        vipLimitedTipDialog.show();
                    }else{
                        DataStatistics.getInstance(LimitedTimeFreeActivity.this).addUmengAction("x_arkw_vip_xsmf_mfxz");
                        downloadPress(storeBook);
                    }
                }
            }
        });
    }
    
 // 暂停下载
    private boolean pauseDownload(final StoreBook bd) {
        if (mStoreBook == null || bd == null)
            return false;
        if (!download_start)
            return false;
        final String bookGuId = mStoreBook.getGUID();
        final String pauseBookGuId = bd.getGUID();
        if (bookGuId != null && pauseBookGuId != null) {
            MXRDownloadManager.getInstance(this).ctrlDownloadToPause(mStoreBook.getGUID(), false);
            download_start = false;
            if (!bookGuId.equals(pauseBookGuId)) {
                return false;
            }else{
                return true;
            }
        } else {
            return false;
        }
    }
    /**
     * 下载
     *
     * @param bd
     */
    public void downloadPress(final StoreBook bd) {
        if (pauseDownload(bd))
            return;
        mStoreBook = bd;
        //先判断APP是否需要升级
        if(bd.isAppNeedUpdate() && !TextUtils.isEmpty(bd.getAppDownloadPath())){
            showDownloadAppDialog(bd.getAppDownloadPath(), false);
            return;
        }
        // 判断是否被下载
        if (bd.getLoadState() == -1 || bd.getLoadState() == 4) { 
            // 直接下载,没有暂停下载
            BookDetailUtils.getBookDetail(bd.getGUID(), this, false);
            DataStatistics.getInstance(this).Reading_page_pressDownload();
        } else {
            // download_start is set only after unlockBook runs, so a login the user abandons
            // leaves it false and the next tap is not treated as a pause.
            if(MethodUtil.getInstance().isUserLogin(this)){
                unlockBook(bd, 6);
                download_start = true;
            }else{
                MethodUtil.getInstance().goLogin(this, new LoginCallBack() {
                    @Override
                    public void loginSuccess() {
                        unlockBook(bd, 6);
                        download_start = true;
                    }
                });
            }
        }
    }
    /**
     * 弹出下载APP提示对话框
     */
    public void showDownloadAppDialog(final String downloadUrl, boolean is){
        if(!TextUtils.isEmpty(downloadUrl)){
            mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
            String msgStr = "";
            if(!is){
                msgStr = getResources().getString(R.string.download_app_content);
            }
            ((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false)
                    .title(getResources().getString(R.string.update_message))
                    .titleGravity(GravityEnum.CENTER)
                    .content(msgStr)
                    .positiveText(getResources().getString(R.string.update_now))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            Intent service = new Intent(LimitedTimeFreeActivity.this,UpdateService.class);
                            service.putExtra("url", downloadUrl);
                            service.putExtra("startActivity", 1);
                            startService(service);
                        }
                    })
                    .negativeText(getResources().getString(R.string.update_later))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
    /**
     * 查询到书籍详情
     *
     */
    @Override
    public void onDetailSuccess(Book book) {
        if(book != null){
            final StoreBook bookDetail = ConversionUtils.bookToStoreBook(book);
            if (mStoreBook != null && mStoreBook.getLoadState() == 4) {
                bookDetail.setLoadState(4);
            }
            if (MethodUtil.getInstance().isUserLogin(LimitedTimeFreeActivity.this)) {
                unlockBook(bookDetail, 6);
                download_start = true;
            } else {
                MethodUtil.getInstance().goLogin(this, new LoginCallBack() {
                    @Override
                    public void loginSuccess() {
                        unlockBook(bookDetail, 6);
                        download_start = true;
                    }
                });
            }
        }
    }

    @Override
    public void onDetailFailed(VolleyError error) {
        Toast.makeText(this, getString(R.string.get_book_detail_fail),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateQueueView() {
        refreshBookState();
        handler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
    }

    @Override
    public void onDownLoading(LoadInfor infor) {
        if(infor != null){
            long alreadyDownload = DownloadHelper.getInstance()
                    .getCachedProgressData(infor.getBookGUID());

            if (alreadyDownload > infor.getBookSize()) {
                alreadyDownload = infor.getBookSize();
            }
            float percent = ((float) alreadyDownload * 100.0f)
                            / (float) infor.getBookSize();
            if (percent > 99.9f) {
                percent = 99.9f;
            }
            // With no items there is nothing to update, and the repaint is skipped as well.
            if (mStoreBookList.isEmpty()) {
                return;        		
            }

            for (StoreBook storeBook : mStoreBookList) {
                if (storeBook.getLoadState() == 3) {
                    continue;
                }else if (!infor.getBookGUID().equals(storeBook.getGUID())) {
                    continue;
                }           	

                storeBook.setDownloadPercent(percent);
                storeBook.setLoadState(2);
                MXRDBManager.getInstance(LimitedTimeFreeActivity.this).updateDownloadPercentForBook(storeBook.getGUID(), percent);
                MXRDBManager.getInstance(LimitedTimeFreeActivity.this).updateDownloadStateForBook(storeBook.getGUID(), 2);
                break;
            }

            handler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
        }
    }

    @Override
    public void onDownloadSuccessful(LoadInfor infor) {
        Log.i("DownLoadBook", "onDownloadSuccessful = " + "ok");

        if(infor != null){
            // mStoreBook is the last book tapped; other finished books are picked up on the next
            // refresh.
            if (mStoreBook != null && mStoreBook.getGUID().equals(infor.getBookGUID())) {
                mStoreBook.setDownloadPercent(100);
                mStoreBook.setLoadState(3);
            }
        }
        handler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
    }

    /**
     * Opens the detail screen by GUID with download_source_type 0; book price and cover are not
     * passed.
     */
    public void goBookDetail(LimitedTimeBook data) {
        ARouter.getInstance().build("/oldApp/BookDetailActivity").withString("bookGUID", data.getBookGUID())
                .withInt("download_source_type", 0).navigation();
    }

    // 数据初始化
    public void setData(String remainTime) {
        if(remainTime != null && !"".equals(remainTime)){
            try {
                time_long = Long.parseLong(remainTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (time_long > 0) {
                isLimitFreeOver = false;
                String[] beginTimes = DateUtil.formatTime2(time_long);
                mDay = Integer.parseInt(beginTimes[0]);
                mHour = Integer.parseInt(beginTimes[1]);
                mMin = Integer.parseInt(beginTimes[2]);
                mSecond = Integer.parseInt(beginTimes[3]);
                startRun();
            }else{
                isLimitFreeOver = true;
                rlTitleSpan.setVisibility(View.GONE);
                limitedEndTxt.setVisibility(View.VISIBLE);
                // 限免结束
                tvDay.setText("00");
                tvH.setText("00");
                tvM.setText("00");
                tvS.setText("00");
            }
            mLimitedBookAdapter.setLimitFreeOver(isLimitFreeOver);
        }

    }

    /**
     * 开启计时器
     */
    private void startRun() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isRun) {
                    try {
                        Thread.sleep(1000);
                        Message message = Message.obtain();
                        message.what = TIME_COUNT;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 计时 day , hour, min . second
     */
    private void computeTime() {
        mSecond -= 1;
        if (mSecond < 0) {
            mMin -= 1;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHour -= 1;
                if (mHour < 0) {
                    mHour = 23;
                    mDay -= 1;
                }
            }
        }
    }

    /**
     * 获取限时书城数据
     */
    private void getLimitedTime(){
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            return;
        }
        String url = URLS.GET_LIMITED_TIME;
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        String responseStr = response.optString("Body");
                        responseStr = Cryption.decryption(responseStr);
                        try {
                            JSONObject bodyObject = new JSONObject(responseStr);
                            String imageUrl=bodyObject.optString("imageUrl");
                            remainTime = bodyObject.optString("remainTime");
                            // optString returns an empty string if a key is absent, so the steps
                            // below, including the first book page request, still run.
                            String advertImageUrl = bodyObject.optString("advertImageUrl");
                            String advertText = bodyObject.optString("advertText");
                            TextUtils.isEmpty(imageUrl);
                            // Stores into the remainTime field declared below the method.
                            if(!TextUtils.isEmpty(remainTime)){
                                limitedEndTxt.setVisibility(View.GONE);
                                rlTitleSpan.setVisibility(View.VISIBLE);
                                setData(remainTime);
                            }else{
                                rlTitleSpan.setVisibility(View.GONE);
                                limitedEndTxt.setVisibility(View.VISIBLE);
                                isLimitFreeOver = true;
                            }
                            // The purchase-VIP banner is shown only when advertText is non-empty;
                            // its background image loads separately and is skipped once the
                            // activity is finishing.
                            if(!TextUtils.isEmpty(advertText)){
                                ll_purchasevip.setVisibility(View.VISIBLE);
                                tv_buy_vip.setText(" ");
                            }

                            if(!isFinishing() && !TextUtils.isEmpty(advertImageUrl)){
                                SimpleTarget target = new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                        if(resource!=null){

                                            ll_purchasevip.setBackground(resource);
                                        }
                                    }
                                };
                                LoadImageHelper.getDrawable(LimitedTimeFreeActivity.this,advertImageUrl,target);
                            }
                            getLimitedTimeBooks(mCurrentPage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, URLS.GET_LIMITED_TIME);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
    private String remainTime;
    /**
     * Requests nine books per page, e.g. "?pageNo=2&pageSize=9". After parsing, it syncs item
     * states from the database, repaints, and pushes the current promotion flag, because the
     * adapter's rows were rebuilt.
     */
    private void getLimitedTimeBooks(final int pageNo){
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            return;
        }
        String url = URLS.LIMITED_TIME_BOOKS + "?pageNo=" + pageNo + "&pageSize=9";

        MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        String jsBody = response.optString("Body");
                        jsBody = Cryption.decryption(jsBody);

                        parseBookData(jsBody);
                        refreshBookState();
                        mLimitedBookAdapter.notifyDataSetChanged();
                        mLimitedBookAdapter.setLimitFreeOver(isLimitFreeOver);
                        limitedBooksView.loadMoreComplete();

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, URLS.LIMITED_TIME_BOOKS);

            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
    // 解析书籍信息
    private void parseBookData(String string) {
        int startIndex = mLimitedBookList.size();
        try {
            JSONObject jsBody = new JSONObject(string);
            boolean isLastPage = jsBody.optBoolean("isLastPage");
            if (isLastPage == false) {
                mCurrentPage += 1;
                limitedBooksView.loadMoreComplete();
            } else {
                limitedBooksView.setNoMore(true);
            }
            JSONArray bookArray = jsBody.optJSONArray("list");
            if (bookArray != null && bookArray.length() > 0) {
                for (int i = 0; i < bookArray.length(); i++) {
                    JSONObject bookJs = bookArray.optJSONObject(i);
                    LimitedTimeBook tmpBook = new LimitedTimeBook();
                    tmpBook.setBookCoverURL(bookJs.optString("bookCoverURL"));
                    tmpBook.setBookDesc(bookJs.optString("bookDesc"));
                    tmpBook.setBookGUID(bookJs.optString("bookGUID"));
                    tmpBook.setBookName(bookJs.optString("bookName"));
                    tmpBook.setBookPrice(bookJs.optInt("bookPrice"));
                    mLimitedBookList.add(tmpBook);
                }
            }

            // Hides the empty view once any book exists; nothing here shows it again.
            if (mLimitedBookList.size() != 0) {
                rlNoContent.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (mLimitedBookList.size() != 0) {
                rlNoContent.setVisibility(View.GONE);
            }
        }
        // Each new book's name, cover and GUID are wrapped in a small JSON object for
        // ARUtil.parseStoreBook, and the resulting StoreBook is appended in the same order as the
        // books.
        if(mLimitedBookList != null && mLimitedBookList.size() > 0){
            for (LimitedTimeBook limitedTimeBook : mLimitedBookList.subList(startIndex, mLimitedBookList.size())){
                if(limitedTimeBook != null){
                    JSONObject bookJs = new JSONObject();
                    try {
                        bookJs.put("bookName",limitedTimeBook.getBookName());
                        bookJs.put("bookCoverURL",limitedTimeBook.getBookCoverURL());
                        bookJs.put("bookGUID",limitedTimeBook.getBookGUID());
                        StoreBook storeBook =  ARUtil.getInstance().parseStoreBook(bookJs);
                        // parseStoreBook reads the store's capitalised keys (BookName, BookGUID, ...)
                        storeBook.setBookName(limitedTimeBook.getBookName());
                        storeBook.setBookIconPath(limitedTimeBook.getBookCoverURL());
                        storeBook.setGUID(limitedTimeBook.getBookGUID());
                        mStoreBookList.add(storeBook);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 更新书籍状态
    private void refreshBookState() {
        for (int i = 0; i < mStoreBookList.size(); i++) {
            StoreBook tmpBook = mStoreBookList.get(i);
            Book dbBook = MXRDBManager.getInstance(this).getBook(tmpBook.getGUID());

            if (dbBook != null) {
                Log.i("DownLoadBook", "2222----" + "dbBook.getLoadState() = "
                        + dbBook.getLoadState() + "----" + dbBook.getBookName());
                if (dbBook.getDownloadPercent() >= 100
                        || dbBook.getLoadState() == 3) {
                    MXRDBManager.getInstance(this).updateDownloadStateForBook(
                            tmpBook.getGUID(), 3);
                    tmpBook.setLoadState(3);
                    tmpBook.setDownloadPercent(100);
                } else {
                    //判断下载状态
                    MXRDBManager.getInstance(this).updateDownloadStateForBook(
                            tmpBook.getGUID(), dbBook.getLoadState());
                    tmpBook.setLoadState(dbBook.getLoadState());
                    tmpBook.setDownloadPercent(dbBook.getDownloadPercent());
                }
                MXRDBManager.getInstance(this).updateDownloadPercentForBook(tmpBook.getGUID(), dbBook.getDownloadPercent());
            }

        }
    }

    // 重置下载状态
    private void resetDownloadPercent(Book tmpBook) {
        // 由于此时的累积下载还存在,需要重置下载量
        if (tmpBook.getDownloadPercent() < 100) {
            long downloadSize = DownloadHelper.getInstance()
                    .getCachedProgressData(tmpBook.getGUID());
            if (downloadSize > tmpBook.getBookSize()) {
                downloadSize = tmpBook.getBookSize();
            }
            if (downloadSize == 0 || tmpBook.getBookSize() == 0) {
                tmpBook.setDownloadPercent(0);
            } else {
                tmpBook.setDownloadPercent(((float) downloadSize * 100)
                        / tmpBook.getBookSize());
            }
        } else {
            tmpBook.setDownloadPercent(100);
        }
    }

    @Override
    public void onClick(View v) {
        if(MoreClickPreventUtil.isDoubleClick())return;
        int id=v.getId();
        if (id==R.id.zone_back){
            finish();
        }else if (id==R.id.ll_purchasevip){
            ARouter.getInstance().build("/userinfo/VipPackageActivity").navigation();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRun = false;

        handler.removeCallbacksAndMessages(null);

        MXRDownloadManager.getInstance(this).unregisterDownloadListener(getClass().getName());

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if(mCurrentPage != 1){
            getLimitedTimeBooks(mCurrentPage);
        }else{
            limitedBooksView.loadMoreComplete();
        }
    }

    private final int SEARCH_ACTIVITY =0x001;

    /**
     * Each call builds a new UnlockBook and replaces the previous one in mUnlockBook; the type is
     * passed through unchanged.
     */
    public void unlockBook(BookInfo bookInfo, int type){
        mUnlockBook = new UnlockBook(this,bookInfo);
        mUnlockBook.unLockAndDownload(type);
    }
}
