/*
 * Shows a VIP limited-time-free floor made of a title, a day/hour/minute/second countdown and a
 * one-column list of books that can each be opened or downloaded. setData turns each
 * VipCenterDetail into a StoreBook in mStoreBookList, fills in download state from the database,
 * and then either hands the countdown views to EventBus in a LimitFreeMsg or shows the ended
 * state. Download progress arrives through the IDownloadListener callbacks registered in the
 * constructor. Those callbacks update the StoreBook entries and send message 0 to mHandler, which
 * redraws the adapter. A LimitFreeEndMsg switches the floor to the ended state, and a
 * LimitFreeBackMsg removes both the EventBus subscription and the download listener.
 */
package com.syviria.user.adapter.itemview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.VolleyError;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.VipLimitedTipDialog;
import com.syviria.user.R;
import com.syviria.user.adapter.VipLimitFreeAdapter;
import com.syviria.user.model.entity.LimitFreeBackMsg;
import com.syviria.user.model.entity.LimitFreeEndMsg;
import com.syviria.user.model.entity.LimitFreeMsg;
import com.syviria.user.model.entity.VipCenterDetail;
import com.syviria.user.model.entity.VipCenterList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VipLimitFreeItem extends BaseItem implements View.OnClickListener,
        VipLimitFreeAdapter.VipLimitFreeViewHolderInterface, BookDetailUtils.BookDetail, IDownloadListener {

    /**
     * 限免倒计时的实现view.
     */
    protected TextView tvLimitFreeTitle;
    protected TextView tv_title;
    protected TextView tvDay, tvH, tvM, tvS;
    protected TextView floorMore3;
    protected RelativeLayout rlTitleSpan;
    /**
     * 限免列表.
     */
    protected RecyclerView rvLimitFree;
    protected RelativeLayout rlLimitFree;
    protected View rootView;
    private Context mContext;
    private VipLimitedTipDialog vipLimitedTipDialog;
    /**
     * vip会员中心Item 重要.
     */
    private VipCenterList vipCenterList;
    /**
     * 限免适配器.
     */
    private VipLimitFreeAdapter vipLimitFreeAdapter;
    /**
     * Replaced, not refilled, by each setData call, so after the first call it is the caller's
     * list rather than the one the adapter was built with; myNotify passes the new list on.
     */
    private List<VipCenterDetail> limitFreeList = new ArrayList<>();
    /**
     * 限免剩余时间.
     */
    public static long time_long;

    /**
     * Reaches the adapter once as a constructor argument, and afterwards only through
     * setLimitFreeOver when the countdown has ended.
     */
    private boolean isLimitFreeOver = false;
    public ArrayList<StoreBook> mStoreBookList = new ArrayList<>();

    /**
     * The book most recently pressed for download. pauseDownload and onDownloadSuccessful act only
     * on this book.
     */
    private StoreBook mStoreBook = null;
    private UnlockBook mUnlockBook;

    /**
     * Set to true once an unlock-and-download has been started, and set back to false when
     * pauseDownload pauses it.
     */
    private boolean download_start = false;

    private Dialog mCurrentDialog = null;

    private final int SEARCH_ACTIVITY = 1;

    /**
     * The download listener is registered under the class name, so every instance uses the same
     * key; back() removes it under that same key.
     */
    public VipLimitFreeItem(Context context, ViewGroup parent, List<Book> data) {
        super(context, parent, R.layout.vip_limit_free_parent);
        this.mContext = context;
        initView(itemView);
        MXRDownloadManager.getInstance(mContext).registerDownloadListener(getClass().getName(), this);
    }
    private void initView(View view) {
        tvLimitFreeTitle = view.findViewById(R.id.tv_limit_free_title);
        tv_title = view.findViewById(R.id.tv_1);
        tvDay = view.findViewById(R.id.tv_day);
        tvH = view.findViewById(R.id.tv_h);
        tvM = view.findViewById(R.id.tv_m);
        tvS = view.findViewById(R.id.tv_s);
        floorMore3 = view.findViewById(R.id.floorMore3);
        rlTitleSpan = view.findViewById(R.id.rl_title_span);
        rvLimitFree = view.findViewById(R.id.rv_limit_free);
        rlLimitFree = view.findViewById(R.id.rl_limit_free);
        //初始化适配器
        vipLimitFreeAdapter = new VipLimitFreeAdapter(mContext, limitFreeList, isLimitFreeOver, mStoreBookList);
        vipLimitFreeAdapter.setVipLimitFreeViewHolderInterface(this);
        //初始化数据
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1);
        rvLimitFree.setLayoutManager(layoutManager);
        rvLimitFree.setAdapter(vipLimitFreeAdapter);
        floorMore3.setOnClickListener(this);
    }
    public void setData(VipCenterList vipCenterList) {
        // A null list is ignored, and whatever was bound before stays on screen.
        if (vipCenterList != null) {
            this.vipCenterList = vipCenterList;
            setData(this.vipCenterList.getModuleName(), this.vipCenterList.getDetailList(), this.vipCenterList.getRemainTime());
        }
    }
    /**
     * mStoreBookList is cleared and refilled in place with one StoreBook per non-null detail. Each
     * StoreBook is built by passing the detail's name, cover URL and id through a JSONObject to
     * parseStoreBook, and a detail whose put throws is skipped after its stack trace is printed.
     */
    public void setData(String moduleName, List<VipCenterDetail> detailList, String time) {
        tvLimitFreeTitle.setText(moduleName);
        limitFreeList = detailList;
        mStoreBookList.clear();
        if (null != limitFreeList && limitFreeList.size() > 0) {
            for (VipCenterDetail vipCenterDetail : limitFreeList) {
                if (null != vipCenterDetail) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("bookName", vipCenterDetail.getDetailName());
                        jsonObject.put("bookCoverURL", vipCenterDetail.getDetailImage());
                        jsonObject.put("bookGUID", vipCenterDetail.getDetailId());
                        StoreBook storeBook = ARUtil.getInstance().parseStoreBook(jsonObject);
                        // Entries are appended to mStoreBookList, which is cleared above. It is the
                        // same list instance the adapter was built with.
                        mStoreBookList.add(storeBook);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Database state is read before the adapter is notified, so rows for earlier or running
        // downloads show their saved state and percent straight away.
        if (mStoreBookList.size() > 0) {
            refreshBookState();
        }
        vipLimitFreeAdapter.myNotify(limitFreeList, mStoreBookList);
        // A null or empty time leaves time_long and all countdown views untouched.
        if (null != time && !"".equals(time)) {
            try {
                time_long = Long.parseLong(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Zero or a negative value shows 00 in all four fields and marks the adapter as ended
            // without registering on EventBus.
            if (time_long > 0) {
                // The isRegistered check stops a repeated setData from registering twice, which
                // EventBus rejects with an exception.
                if (!EventBus.getDefault().isRegistered(this)) {
                    //获取事件总线，并注册
                    EventBus.getDefault().register(this);
                }
                isLimitFreeOver = false;
                tv_title.setText(mContext.getText(R.string.vip_limit_free_over_msg));
                //心跳传递数据
                LimitFreeMsg limitFreeMsg = new LimitFreeMsg();
                limitFreeMsg.tv_title = tv_title;
                limitFreeMsg.tvDay = tvDay;
                limitFreeMsg.tvH = tvH;
                limitFreeMsg.tvM = tvM;
                limitFreeMsg.tvS = tvS;
                limitFreeMsg.time_remaining = time_long;
                EventBus.getDefault().post(limitFreeMsg);
            } else {
                //限免时间已经结束
                isLimitFreeOver = true;
                tv_title.setText(mContext.getText(R.string.vip_limit_free_had_over_msg));
                tvDay.setText("00");
                tvH.setText("00");
                tvM.setText("00");
                tvS.setText("00");
                vipLimitFreeAdapter.setLimitFreeOver(isLimitFreeOver);
            }
        }
    }
    /**
     * 限免结束，更新UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void limitFreeEnd(LimitFreeEndMsg limitFreeEndMsg) {
        isLimitFreeOver = true;
        tv_title.setText(mContext.getText(R.string.vip_limit_free_had_over_msg));
        tvDay.setText("00");
        tvH.setText("00");
        tvM.setText("00");
        tvS.setText("00");
        vipLimitFreeAdapter.setLimitFreeOver(isLimitFreeOver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    /**
     * 注销事件总线和下载监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void back(LimitFreeBackMsg limitFreeBackMsg) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        MXRDownloadManager.getInstance(mContext).unregisterDownloadListener(this.getClass().getName());
    }
    @Override
    public void onClick(View v) {
        // Repeat taps are dropped before anything is logged or opened.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.floorMore3) {
            DataStatistics.getInstance(mContext).addUmengAction("x_arkw_vip_xsmf");
            ARouter.getInstance().build("/oldApp/LimitedTimeFreeActivity").navigation();
        }
    }
    @Override
    public void onCoverClicked(VipCenterDetail vipCenterDetail, StoreBook storeBook) {
        if (null != storeBook) {
            ARUtil.getInstance().goBookDetailActivity(mContext, storeBook, 7, false);
        }
    }
    @Override
    public void onDownLoadClicked(VipCenterDetail vipCenterDetail, StoreBook storeBook, int position) {
        MobclickAgent.onEvent(mContext, "x_arkw_vip_mfxz");//免费下载按钮
        if (null != storeBook) {
            if (DBUserManager.getInstance().getVipFlag(mContext) == 1) {
                downloadPress(storeBook);
            } else {
                if (position == 0) {
                    vipLimitedTipDialog = new VipLimitedTipDialog(mContext);
                    vipLimitedTipDialog.setClickListener(new VipLimitedTipDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {//去开通vip
                            ARouter.getInstance().build("/userinfo/VipPackageActivity").navigation();
                            vipLimitedTipDialog.dismiss();
                        }

                        @Override
                        public void doClose() {
                            vipLimitedTipDialog.dismiss();
                        }
                    });
                    vipLimitedTipDialog.show();
                } else {
                    downloadPress(storeBook);
                }
            }
        }
    }
    /**
     * Pauses the download this item started, if any, and reports whether the pressed book is that
     * same book. Example: book A is downloading and A is pressed again, so A is paused and true is
     * returned, and downloadPress stops there. If B is pressed instead, A is still paused, false
     * is returned and B goes on to start. With no started download, or a null GUID on either side,
     * nothing is paused.
     */
    private boolean pauseDownload(StoreBook storeBook) {
        if (mStoreBook != null && storeBook != null && download_start) {
            String guid = mStoreBook.getGUID();
            String guid2 = storeBook.getGUID();
            if (guid != null && guid2 != null) {
                MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(mStoreBook.getGUID(), false);
                download_start = false;
                if (guid.equals(guid2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After any pause, the pressed book becomes mStoreBook. Load state -1 or 4 fetches the book
     * detail first, and the download then starts in onDetailSuccess. Any other state unlocks and
     * downloads at once.
     */
    public void downloadPress(StoreBook storeBook) {
        if (pauseDownload(storeBook)) {
            return;
        }
        mStoreBook = storeBook;
        // A book that needs a newer app and has a download path only shows the update dialog, and
        // no download starts.
        if (storeBook.isAppNeedUpdate()   && !TextUtils.isEmpty(storeBook.getAppDownloadPath())) {
            showDownloadAppDialog(storeBook.getAppDownloadPath(), false);
            return;
        }
        if (storeBook.getLoadState() == -1 || storeBook.getLoadState() == 4) {
            BookDetailUtils.getBookDetail(storeBook.getGUID(), this, false);
            DataStatistics.getInstance(mContext).Reading_page_pressDownload();
        } else {
            // The cast requires the item's context to be a FragmentActivity.
            mUnlockBook = new UnlockBook((FragmentActivity) mContext, storeBook);
            mUnlockBook.unLockAndDownload(6);
            download_start = true;
        }
    }
    /**
     * 展示更新App对话框
     *
     * @param url:         更新App的URL
     * @param hasPatchFile 为true时不显示对话框内容
     */
    public void showDownloadAppDialog(final String url, boolean hasPatchFile) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(mContext);
        String content = "";
        if (!hasPatchFile) {
            content = mContext.getResources().getString(com.syviria.oldapp.dreambook.R.string.download_app_content);
        }
        ((MaterialDialog) mCurrentDialog).getBuilder()
                .cancelable(false).title(mContext.getResources().getString(com.syviria.oldapp.dreambook.R.string.update_message)).titleGravity(GravityEnum.CENTER).content(content).positiveText(mContext.getResources().getString(com.syviria.oldapp.dreambook.R.string.update_now)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                Intent server = new Intent(mContext, UpdateService.class);
                server.putExtra("url", url);
                server.putExtra("startActivity", 1);
                mContext.startService(server);
            }
        }).negativeText(mContext.getResources().getString(com.syviria.oldapp.dreambook.R.string.update_later)).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }
    /**
     * Second half of the state -1/4 path in downloadPress. The fetched Book is converted, given
     * state 4 when mStoreBook has it, then unlocked and downloaded like the direct path. A null
     * book starts nothing.
     */
    @Override
    public void onDetailSuccess(Book book) {
        if (book != null) {
            StoreBook storeBook = ConversionUtils.bookToStoreBook(book);
            if(mStoreBook!=null && mStoreBook.getLoadState() ==4 ){
                storeBook.setLoadState(4);
            }
            mUnlockBook = new UnlockBook((FragmentActivity) mContext, storeBook);
            mUnlockBook.unLockAndDownload(6);
            download_start = true;
        }
    }

    @Override
    public void onDetailFailed(VolleyError error) {
        Toast.makeText(mContext, mContext.getString(com.syviria.oldapp.dreambook.R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onUpdateQueueView() {
        Log.i("DownLoadBook", "111111----onUpdateQueueView = 暂停-------");
        refreshBookState();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        if (loadInfor == null) {
            return;
        }
        long downloadSize = DownloadHelper.getInstance().getCachedProgressData(loadInfor.getBookGUID());
        if (downloadSize > loadInfor.getBookSize()) {
            downloadSize = loadInfor.getBookSize();
        }
        float percent = (downloadSize * 100.0f) / loadInfor.getBookSize();
        if (percent > 99.9F) {
            percent = 99.9F;
        }
        // With no rows there is nothing to update, so no redraw is sent either.
        if (mStoreBookList.isEmpty()) {
            return;
        }
        // Only the first unfinished row with the matching GUID gets the percent and state 2, both
        // in memory and in the database.
        for (int i = 0; i < mStoreBookList.size(); i++) {
            StoreBook book = mStoreBookList.get(i);
            // 3: 已下载完成
            if (book.getLoadState() == 3) {
                continue;
            }
            if (loadInfor.getBookGUID().equals(book.getGUID())) {
                // 2: 下载中
                book.setDownloadPercent(percent);
                book.setLoadState(2);
                MXRDBManager.getInstance(mContext).updateDownloadPercentForBook(book.getGUID(), percent);
                MXRDBManager.getInstance(mContext).updateDownloadStateForBook(book.getGUID(), 2);
                break;
            }
        }
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        Log.i("DownLoadBook", "onDownloadSuccessful = ok");
        if (loadInfor != null && mStoreBook != null && mStoreBook.getGUID().equals(loadInfor.getBookGUID())) {
            mStoreBook.setDownloadPercent(100.0f);
            mStoreBook.setLoadState(3);
        }
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Copies each row's state and percent from the database, treating a percent of 100 or more, or
     * state 3, as state 3 at 100%. Rows without a database record keep their values. The final
     * write stores the database's own percent, so a state-3 record at 80% keeps 80 in the database
     * while its row shows 100.
     */
    private void refreshBookState() {
        for (int j = 0; j < mStoreBookList.size(); j++) {
            StoreBook book = mStoreBookList.get(j);
            Book bookFromDB = MXRDBManager.getInstance(mContext).getBook(book.getGUID());
            if (bookFromDB != null) {
                {
                    Log.i("DownLoadBook", "dbBook.getLoadState() = " + bookFromDB.getLoadState() + "----" + bookFromDB.getBookName() + "---" + bookFromDB.getDownloadPercent());
                    // mStoreBook moves only to the entry with its own GUID, so pauseDownload and
                    // onDownloadSuccessful keep acting on the same book.
                    if (mStoreBook != null && TextUtils.equals(mStoreBook.getGUID(), book.getGUID())) {
                        mStoreBook = book;
                    }
                    if (bookFromDB.getDownloadPercent() >= 100.0F || bookFromDB.getLoadState() == 3) {
                        MXRDBManager.getInstance(mContext).updateDownloadStateForBook(book.getGUID(), 3);
                        book.setLoadState(3);
                        book.setDownloadPercent(100.0F);
                    } else {
                        MXRDBManager.getInstance(mContext).updateDownloadStateForBook(book.getGUID(), bookFromDB.getLoadState());
                        book.setLoadState(bookFromDB.getLoadState());
                        book.setDownloadPercent(bookFromDB.getDownloadPercent());
                    }
                    MXRDBManager.getInstance(mContext).updateDownloadPercentForBook(book.getGUID(), bookFromDB.getDownloadPercent());
                }

            }
        }
    }

    /**
     * Below 100%, the percent is recomputed from the cached bytes clamped to the book size, giving
     * 0 when either size is 0; at 100% or more it is set to exactly 100. Example: 3,000 cached
     * bytes of 12,000 gives 25.0.
     */
    private void resetDownloadPercent(Book book) {
        if (book.getDownloadPercent() < 100.0f) {
            long downloadSize = DownloadHelper.getInstance().getCachedProgressData(book.getGUID());
            if (downloadSize > book.getBookSize()) {
                downloadSize = book.getBookSize();
            }
            if (downloadSize == 0 || book.getBookSize() == 0) {
                book.setDownloadPercent(0);
            } else {
                float percent = (downloadSize * 100.0f) / book.getBookSize();
                book.setDownloadPercent(percent);
            }
        } else {
            book.setDownloadPercent(100.0f);
        }
    }

    /**
     * Built without a Looper argument, so messages run on the thread that constructs the item. The
     * download callbacks send message 0 here instead of touching the adapter directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    vipLimitFreeAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
}
