/*
 * A RecyclerView adapter that shows a list of store books, each with cover, "new" badge, lock
 * icon, title, corner badges and a download progress bar, and turns taps into downloads, detail
 * pages or an app-update prompt. Binding reads each StoreBook in mItems. Download, delete, update
 * and color-egg callbacks change the load state and percent of those same objects, then post
 * LOAD_BOOKDATA to mHandler so the list is redrawn on the handler's thread. A download tap on a
 * not-downloaded or failed book first fetches the book detail, and the download continues in
 * onDetailSuccess, which reads mStoreBook saved by downloadPress.
 */
package com.syviria.classroom.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.syviria.classroom.R;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.IBookDeleteListener;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Besides adapting the list, the adapter itself is the click listener for every bound cover and
 * progress bar, and the callback target for the book-detail request and the download, delete,
 * update and color-egg managers.
 */
public class UnitBookAdapter extends RecyclerView.Adapter<UnitBookAdapter.BookViewHolder> implements View.OnClickListener, MXRCaiDanManager.IColorEggListener, IDownloadListener, IBookDeleteListener, BookDetailUtils.BookDetail, MXRBookUpdateManager.IBookUpdateListener {
    /**
     * The only message code mHandler acts on. Callbacks send it instead of calling
     * notifyDataSetChanged directly, so the redraw runs on the handler's thread.
     */
    private static final int LOAD_BOOKDATA = 1;
    private final Context mContext;//上下文
    private final List<StoreBook> mItems;//数据
    private final LayoutInflater mLayoutInflater;
    private final int mDownloadSourceType;//下载来源类型
    private UnlockBook mUnlockBook;
    /**
     * The book last passed to downloadPress. onDetailSuccess reads its load state to carry an
     * error state (4) over to the freshly converted book.
     */
    private StoreBook mStoreBook;
    private MXRConstant.ACCOUNT2_TYPE mAccount2Type = MXRConstant.ACCOUNT2_TYPE.UN_KNOW;//表示当前账号类型
    /**
     * Guards the loops over mItems in refreshBookState, onBookHasUpdate and onDeleteCompleted.
     * onDownLoading and onDownloadSuccessful walk the list without taking it.
     */
    private Object mListLock = new Object();
    /**
     * mPaint and mTitleWidth measure a title at 13dp text size against a 95dp line; isTitleOneLine
     * uses them to choose the title gravity.
     */
    private Paint mPaint;
    private float mTitleWidth;
    private int mIsUnitFree = 0;//是否是课程内免费图书
    /**
     * Time of the last click that passed both guards in onClick, used for its 300 ms window.
     */
    private long mCurrentTime;
    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that constructs
     * the adapter. LOAD_BOOKDATA redraws therefore run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }

            switch (msg.what) {
                case LOAD_BOOKDATA:
                    // An empty or null list skips the redraw entirely.
                    if (mItems != null && mItems.size() > 0) {
                        UnitBookAdapter.this.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The context is later cast to Activity (runOnUiThread) and to FragmentActivity (UnlockBook).
     * Its application context is cast to MainApplication here to read the account type once for
     * judgeLock.
     */
    public UnitBookAdapter(Context context, List<StoreBook> mItems, int downloadSourceType, int isUnitFree) {
        this.mContext = context;
        this.mItems = mItems;
        this.mIsUnitFree = isUnitFree;
        this.mDownloadSourceType = downloadSourceType;
        mAccount2Type = ((MainApplication) mContext.getApplicationContext()).getAccountType();
        mLayoutInflater = LayoutInflater.from(mContext);
        mPaint = new Paint();
        // Both values are pixels. For example, at density 2.0 the text size is 26px and the title
        // width is 190px.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, mContext.getResources().getDisplayMetrics()));
        mTitleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.unit_book_item_layout, parent, false);
        // Registers this adapter with the download, delete, update and color-egg managers so their
        // callbacks reach it. This runs each time a holder is created; onDetachedFromRecyclerView
        // unregisters it.
        MXRDownloadManager.getInstance(mContext).registerDownloadListener(this);
        MXRDownloadManager.getInstance(mContext).registerBookDeleteListener(this);
        MXRBookUpdateManager.getInstance().registerListener(this);
        MXRCaiDanManager.getInstance().registerColorEggListener(this);
        return new BookViewHolder(itemView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        MXRDownloadManager.getInstance(mContext).unregisterDownloadListener(toString());
        MXRDownloadManager.getInstance(mContext).unregisterBookDeleteListener(toString());
        MXRBookUpdateManager.getInstance().unregisterListener(toString());
        MXRCaiDanManager.getInstance().unregisterColorEggListener(toString());
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        // A null entry binds nothing, so a recycled holder keeps whatever the previous book put
        // into its views.
        StoreBook storeBook = mItems.get(position);
        if (storeBook != null) {
            initBookstoreData(holder, storeBook);
            MethodUtil.getInstance().setRightConer(null, storeBook , holder.vipUpperRight, holder.upperRight, mContext);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private void initBookstoreData(BookViewHolder holder, StoreBook storeBook) {
        if (holder == null) {
            return;
        }

        // judgeLock runs first because it also records the lock result on the StoreBook through
        // setShowLockIcon.
        judgeLock(holder, storeBook);
        //初始化封面
        if (!TextUtils.isEmpty(storeBook.getCoverImagePath())) {
            PicassoManager.getInstance().displayBookIcon(getBreviaryImgPath(storeBook.getBookIconRealPath()), holder.mBookCover);
        } else {
            holder.mBookCover.setImageResource(R.drawable.book_disable_cover);
        }

        if (storeBook.isNew()) {
            holder.mNewIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mNewIcon.setVisibility(View.GONE);

        }

        // Load states map onto the progress bar's state types one-to-one, except error (4), which
        // is shown as not downloaded (-1). Any other value leaves the state from the holder's
        // previous binding.
        switch (storeBook.getLoadState()) {
            case -2://need_update
                holder.mTextProgressBar.setStateType(-2);
                break;

            case 0://等待中
                holder.mTextProgressBar.setStateType(0);
                break;

            case 1:
                holder.mTextProgressBar.setStateType(1);
                break;

            case 2://下载中
                holder.mTextProgressBar.setStateType(2);
                break;

            case -1://未下载
                holder.mTextProgressBar.setStateType(-1);
                break;

            case 3://下载完毕
                holder.mTextProgressBar.setStateType(3);
                break;

            case 4://下载出错
                holder.mTextProgressBar.setStateType(-1);
                break;

            default:
                break;
        }
        holder.mTextProgressBar.setProgress(storeBook.getDownloadPercent());
        holder.mBookTitle.setText(storeBook.getBookName());
        // A title wider than mTitleWidth wraps and is left-aligned; a title that fits on one line
        // is centered.
        if (!isTitleOneLine(storeBook.getBookName())) {
            holder.mBookTitle.setGravity(Gravity.LEFT);
        } else {
            holder.mBookTitle.setGravity(Gravity.CENTER);
        }
        // Tags carry the StoreBook to onClick, which tells the two views apart by view id.
        holder.mTextProgressBar.setTag(storeBook);
        holder.mTextProgressBar.setOnClickListener(this);
        holder.mTextProgressBar.setEnabled(true);
        holder.mBookCover.setTag(storeBook);
        holder.mBookCover.setOnClickListener(this);
    }

    /**
     * With an unknown account type, unlock type 3 shows the lock unless DBActivationManager
     * reports the book as activated, and every other unlock type is shown unlocked. For the two
     * ECNU account types, only unlock type 3 is set to unlocked; other unlock types and other
     * account types leave the icon and flag unchanged.
     */
    private void judgeLock(BookViewHolder holder, StoreBook storeBook) {
        switch (mAccount2Type) {
            case UN_KNOW:
                if (storeBook.getUnlockType() == 3) {
                    if (!DBActivationManager.getInstance().isBookActivated(
                            mContext, storeBook.getGUID())) {
                        //锁定
                        holder.mLockIcon.setVisibility(View.VISIBLE);
                        storeBook.setShowLockIcon(true);
                    } else {
                        //不锁定
                        holder.mLockIcon.setVisibility(View.GONE);
                        storeBook.setShowLockIcon(false);
                    }
                } else {
                    //不锁定
                    holder.mLockIcon.setVisibility(View.GONE);
                    storeBook.setShowLockIcon(false);
                }

                break;
            case ECNU_ACCOUNT:
            case ECNU_RELATE_ACCOUNT:
                if (storeBook.getUnlockType() == 3) {
                    //不锁定
                    holder.mLockIcon.setVisibility(View.GONE);
                    storeBook.setShowLockIcon(false);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if(MoreClickPreventUtil.isDoubleClick()){
            return;
        }
        if (System.currentTimeMillis() - mCurrentTime < 300) {
            return;
        }

        mCurrentTime = System.currentTimeMillis();
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Progress-bar tap. Any exception from the update dialog or from downloadPress is printed
        // and swallowed, so a failed start leaves the list as it was.
        if (id == R.id.bi_cp_book_store_download_state) {
            if (v.getTag() == null) {
                return;
            }
            if (v.getTag() instanceof StoreBook) {
                MobclickAgent.onEvent(mContext, "x_arkt_yzydfm");
                StoreBook storeBook = (StoreBook) v.getTag();
                if (storeBook != null) {
                    try {
                        // An app-update requirement with a non-empty download URL takes priority
                        // over downloading the book. With an empty URL the download goes ahead.
                        if (storeBook.isAppNeedUpdate() && !TextUtils.isEmpty(storeBook.getAppDownloadPath())) {
                            showDownloadAppDialog(storeBook.getAppDownloadPath(), null, false);
                        } else {
                            downloadPress(storeBook, mDownloadSourceType);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (id == R.id.bi_book_store_cover) {
            if (v.getTag() == null) {
                return;
            }
            if (v.getTag() instanceof StoreBook) {
                DataStatistics.getInstance(mContext).BookStore_SpecialItemBookCover_Click();
                StoreBook storeBook = (StoreBook) v.getTag();
                if (storeBook != null) {

                    // The cover follows the same app-update check before opening the detail page.
                    if (storeBook.isAppNeedUpdate() && !TextUtils.isEmpty(storeBook.getAppDownloadPath())) {
                        showDownloadAppDialog(storeBook.getAppDownloadPath(), null, false);
                    } else {
                        //to detail activity
                        if (mDownloadSourceType == 6) {
                            ARUtil.getInstance().goBookDetailActivity(mContext, storeBook, 8, false);
                        } else {
                            ARUtil.getInstance().goBookDetailActivity(mContext, storeBook, 16, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Not-downloaded (-1) and error (4) books have no download address yet, so the detail is
     * requested asynchronously with this adapter as callback and the download resumes in
     * onDetailSuccess. Other states go straight to UnlockBook with the caller's source type.
     */
    public void downloadPress(StoreBook storeBook, int downloadSourceType) {
        mStoreBook = storeBook;
        if (storeBook.getLoadState() == -1 || storeBook.getLoadState() == 4) {//未下载与错误状态都需要先获取详情从而得到
            //下载的地址
            BookDetailUtils.getBookDetail(storeBook.getGUID(), this, false);
            DataStatistics.getInstance(mContext).Reading_page_pressDownload();
        } else {
            mUnlockBook = new UnlockBook((FragmentActivity) mContext, storeBook);
            mUnlockBook.unLockAndDownload(downloadSourceType);
        }
    }

    /**
     * Nothing is shown for an empty URL. When isApkUrl is false the content argument is replaced
     * by a fixed string, which is why callers here pass null. The positive button starts
     * UpdateService with the URL under the "url" extra, and the dialog cannot be cancelled except
     * by its buttons.
     */
    public void showDownloadAppDialog(final String url, String content, boolean isApkUrl) {
        if (!TextUtils.isEmpty(url)) {
            // The returned dialog is stored in mCurrentDialog, so dismissDialog can close it, and
            // it is cast to MaterialDialog to reach its builder.
            mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(mContext);
            if (!isApkUrl) {
                content = mContext.getResources().getString(R.string.download_app_content);
            }

            ((MaterialDialog) mCurrentDialog).getBuilder()
                    .cancelable(false)
                    .title(mContext.getResources().getString(R.string.update_message))
                    .titleGravity(GravityEnum.CENTER)
                    .content(content)
                    .positiveText(mContext.getResources().getString(R.string.update_now))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            materialDialog.dismiss();
                            Intent intent = new Intent(mContext, UpdateService.class);
                            intent.putExtra("url", url);
                            mContext.startService(intent);
                        }
                    }).negativeText(mContext.getResources().getString(R.string.update_later))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            materialDialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * A title measuring exactly mTitleWidth still counts as one line; only a strictly wider one
     * returns false.
     */
    private boolean isTitleOneLine(String title) {
        if (mPaint.measureText(title) > mTitleWidth) {
            return false;
        }
        return true;
    }

    /**
     * 获取书略图展示所需路径
     */
    private String getBreviaryImgPath(String path) {
        // The thumbnail request is sized to 112×157dp in pixels. For example, at density 3.0 this
        // asks for 336×471.
        int width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112.0f, mContext.getResources().getDisplayMetrics()));
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157.0f, mContext.getResources().getDisplayMetrics()));
        return MethodUtil.getInstance().breviaryImagePath(path, width, height);
    }

    @Override
    public void onDetailSuccess(Book book) {
        if (book != null) {
            StoreBook storeBook = ConversionUtils.bookToStoreBook(book);
            if (mStoreBook != null && mStoreBook.getLoadState() == 4) {
                storeBook.setLoadState(4);//错误状态需要一起传过去
            }
            storeBook.setIsUnitFree(mIsUnitFree);
            mUnlockBook = new UnlockBook((FragmentActivity) mContext, storeBook);
            mUnlockBook.unLockAndDownload(3);
        }
    }

    @Override
    public void onDetailFailed(VolleyError error) {
        Toast.makeText(mContext, mContext.getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateQueueView() {
        refreshBookState();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(LOAD_BOOKDATA);
        }
    }

    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        if (mItems == null) {
            return;
        }
        if (loadInfor != null) {
            //利用缓存的下载进度
            long nProgress = DownloadHelper.getInstance().getCachedProgressData(loadInfor.getBookGUID());
            if (nProgress > loadInfor.getBookSize()) {
                nProgress = loadInfor.getBookSize();
            }
            float downloadPercent = (nProgress * 100.0f) / loadInfor.getBookSize();
            if (downloadPercent > 99.9f) {//下载中最多显示99.9%
                downloadPercent = 99.9f;
            }
            // Only the first item with a matching GUID is updated, and a redraw is posted only
            // when one matches.
            for (StoreBook storeBook : mItems) {
                if (storeBook.getGUID().equals(loadInfor.getBookGUID())) {
                    storeBook.setDownloadPercent(downloadPercent);
                    storeBook.setLoadState(2);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(LOAD_BOOKDATA);
                    }
                    break;
                }
            }
        }

    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        if (loadInfor != null && mItems != null) {
            for (StoreBook storeBook : mItems) {
                if (storeBook.getGUID().equals(loadInfor.getBookGUID())) {
                    storeBook.setDownloadPercent(100);
                    storeBook.setLoadState(3);
                    break;
                }
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    UnitBookAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 根据数据库中的图书状态同步列表中图书的下载状态
     */
    private void refreshBookState() {
        if (mItems == null || mItems.size() == 0) {
            return;
        }

        List<Book> books = MXRDBManager.getInstance(mContext).getAllBooks();
        if (books == null || books.size() == 0) {
            return;
        }

        for (Book book : books) {
            if (book.isNeedUpdate()) {
                // This only changes the in-memory Book object for this pass, so later checks in
                // the loop see -2.
                book.setLoadState(-2);
            }

            synchronized (mListLock) {
                for (StoreBook storeBook : mItems) {
                    if (book.getGUID().equals(storeBook.getGUID())) {
                        if (book.isNeedUpdate()) {
                            storeBook.setLoadState(-2);
                        } else {
                            if (book.getDownloadPercent() >= 100 || book.getLoadState() == 3) {
                                storeBook.setLoadState(3);
                                storeBook.setDownloadPercent(100);
                            } else {
                                resetDownloadPercent(book);
                                storeBook.setLoadState(book.getLoadState());
                                storeBook.setDownloadPercent(book.getDownloadPercent());

                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * 处理下载出错，但是下载百分比不为0的情况
     */
    private void resetDownloadPercent(Book book) {
        if (book.getDownloadPercent() >= 100) {
            book.setDownloadPercent(100);
            return;
        }

        long nProgress = DownloadHelper.getInstance().getCachedProgressData(book.getGUID());
        if (nProgress > book.getBookSize()) {
            nProgress = book.getBookSize();
        }
        if (nProgress == 0 || book.getBookSize() == 0) {
            book.setDownloadPercent(0);
        } else {
            book.setDownloadPercent(nProgress * 100.0f / book.getBookSize());
        }
    }

    @Override
    public void onBookHasUpdate(List<String> books) {
        if (mItems == null || books == null) {
            return;
        }

        for (String guid : books) {
            synchronized (mListLock) {
                for (StoreBook storeBook : mItems) {
                    if (storeBook.getGUID().equals(guid) && storeBook.getLoadState() == 2) {
                        MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(storeBook.getGUID(), false);//暂停要更新的书籍
                        storeBook.setLoadState(-2);
                        break;
                    } else if (storeBook.getGUID().equals(guid)) {
                        storeBook.setLoadState(-2);
                        break;
                    }
                }
            }

        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(LOAD_BOOKDATA);
        }
    }

    @Override
    public void onDeleteCompleted(String guid) {
        if (mItems == null || TextUtils.isEmpty(guid)) {
            return;
        }

        synchronized (mListLock) {
            for (StoreBook storeBook : mItems) {
                if (storeBook.getGUID().equals(guid)) {
                    storeBook.setLoadState(-1);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(LOAD_BOOKDATA);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onGetColorEgg(int type, List<Book> books) {
        if (books != null && books.size() > 0) {
            //允许直接进入书架
            MethodUtil.getInstance().enableGo2ShelfDirectly(mContext, true);
        }
    }

    @Override
    public void onOpenColorEgg(Book book) {
        if (book != null && mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    dismissDialog();
                    showToastDialog(mContext.getString(R.string.getted_egg_later), 5000);
                }
            });
        }
    }

    /**
     * The one dialog this adapter tracks, shared by the update prompt and the toast dialog;
     * dismissDialog closes it and clears the field.
     */
    private Dialog mCurrentDialog;

    public void showToastDialog(String text, long time) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // When called on the UI thread, runOnUiThread runs the dismissal at once, so the old
        // dialog is closed and the field cleared before the new dialog is stored.
        dismissDialog();
        mCurrentDialog = MethodUtil.getInstance().showToast(mContext, text, time);
    }

    /**
     * Always goes through runOnUiThread, so it can be called from callbacks on any thread as long
     * as the context is an Activity.
     */
    public void dismissDialog() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
                    mCurrentDialog.dismiss();
                }
                mCurrentDialog = null;
            }
        });
    }

    /**
     * Looks up each row's views once by id. upperRight and vipUpperRight are handed to
     * MethodUtil.setRightConer during binding, and the cover and progress bar also act as click
     * targets.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mBookCover;
        private final ImageView mNewIcon;
        private final View mLockIcon;
        private final TextView mBookTitle;
        private final TextProgressBar mTextProgressBar;
        private final ImageView upperRight;//右上角推荐
        private ImageView vipUpperRight;

        public BookViewHolder(View itemView) {
            super(itemView);
            mBookCover = (ImageView) itemView.findViewById(R.id.bi_book_store_cover);
            mNewIcon = (ImageView) itemView.findViewById(R.id.bi_new_icon);
            mLockIcon = itemView.findViewById(R.id.bi_lock);
            mBookTitle = (TextView) itemView.findViewById(R.id.bi_book_title);
            mTextProgressBar = (TextProgressBar) itemView.findViewById(R.id.bi_cp_book_store_download_state);
            upperRight = (ImageView) itemView.findViewById(R.id.bi_upper_right_icon);
            vipUpperRight = (ImageView) itemView.findViewById(R.id.bi_upper_right_vip);
        }
    }
}
