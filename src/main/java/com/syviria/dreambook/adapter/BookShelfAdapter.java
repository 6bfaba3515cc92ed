/*
 * Binds a list of books to the cells of a draggable shelf grid and handles taps on them. getView
 * shows the cover, an update badge, a delete icon in edit state, and either download state with
 * circle progress or reading progress. onClick handles the delete icon, while the caller passes
 * the tapped view and position to clickDownloadEvent and clickItemEvent. All three share one
 * timestamp, so an accepted tap blocks taps on any of them for one second. Network actions show a
 * toast with no connection, act at once on Wi-Fi, and otherwise ask through NoWifiDownloadDialog
 * first.
 */
package com.syviria.dreambook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.DownloadInterface;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.CircleProgress;
import com.syviria.dreambook.view.NoWifiDownloadDialog;
import com.syviria.dreambook.view.dynamicgrid.BaseDynamicGridAdapter;
import com.syviria.dreambook.view.dynamicgrid.DynamicGridView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 书架列表适配器
 *
 */
public class BookShelfAdapter extends BaseDynamicGridAdapter implements View.OnClickListener {
    private Context			mContext		= null;						// 当前上下文对象
    private List<Book>		mBookList		= null;						// 书籍列表
    private FinalBitmap		mFinalBitmap	= null;						// FinalBitmap对象
    /**
     * Time of the last accepted tap; onClick, clickDownloadEvent and clickItemEvent all read and
     * reset it, and its start value of 0 lets the first tap through.
     */
    private long			mCurrentTime	= 0;							// 当前时间缓存，用于防止按钮连续点击(双击)、界面跳转
    private final int		DURATION_TIME	= 1000;						// 按钮连续点击的间隔时长
    /**
     * Set through setIsEditState and read in getView and clickItemEvent, so cells only change when
     * they are next bound.
     */
    private boolean			mIsEditState	= false;						// 是否在编辑状态
    private int				mImagePadding	= 0;							// 图片阴影Padding

    /**
     * 构造方法
     *
     * @param context
     * @param items
     * @param columnCount
     * @param gridView
     */
    public BookShelfAdapter(Context context, List<?> items, int columnCount, DynamicGridView gridView) {
        super(context, items, columnCount);
        mContext = context;
        // The list is cast, not copied, so clearData and getBookList work on the very list the
        // caller passed in.
        mBookList = (List<Book>) items;
        mFinalBitmap = ((MainApplication) mContext.getApplicationContext()).getFinalBitmap();
        // Both the loading and the failure image are set on the FinalBitmap taken from the
        // application, so they apply to later display calls made through it.
        mFinalBitmap.configLoadingImage(R.drawable.book_disable_cover);
        mFinalBitmap.configLoadfailImage(R.drawable.book_disable_cover);
        mImagePadding = (int) mContext.getResources().getDimension(R.dimen.bookshelf_shadow_padding);
    }

    /**
     * 改变界面状态
     *
     * @param isEditState
     */
    public void setIsEditState(final boolean isEditState) {
        mIsEditState = isEditState;
    }

    @Override
    public int getCount() {
        // A null list counts as an empty shelf.
        if (mBookList == null) {
            return 0;
        } else {
            return mBookList.size();
        }
    }

    @Override
    public Book getItem(int position) {
        // Positions at or past the end give null instead of an exception.
        if(position >= mBookList.size()) {
            return null;
        }else {
            return mBookList.get(position);
        }
    }

    /**
     * A ViewHolder is built only when a view is newly inflated, but binding runs every time, so
     * each branch below must set every visibility an earlier book in a recycled cell may have
     * changed.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 首次创建视图
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_bookshelf_item, null);
            // 将控件信息封装到ViewHolder内
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mBookIcon = (ImageView) convertView.findViewById(R.id.iv_content);
            viewHolder.mContentParent = convertView.findViewById(R.id.fl_content_parent);
            viewHolder.mDeleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHolder.mReadPercentProgress = (ProgressBar) convertView.findViewById(R.id.pb_read_precent);
            viewHolder.mReadPercentView = (TextView) convertView.findViewById(R.id.tv_read_percent);
            viewHolder.mReadPercentParentView = convertView.findViewById(R.id.ll_read_precent_parent);
            viewHolder.mBookName = (TextView) convertView.findViewById(R.id.tv_book_name);
            viewHolder.mBookState = (TextView) convertView.findViewById(R.id.tv_book_state);
            viewHolder.mBookMask = (ImageView) convertView.findViewById(R.id.iv_book_mask);
            viewHolder.mLoadProgressParent = convertView.findViewById(R.id.fl_circle_parent);
            viewHolder.mCircleProgress = (CircleProgress) convertView.findViewById(R.id.progressBar1);
            viewHolder.mUpdateView = (ImageView) convertView.findViewById(R.id.iv_update);
            convertView.setTag(viewHolder);
        }
        // 获取列表数据，填充控件
        if (mBookList != null && mBookList.size() > position) {
            Book book = mBookList.get(position);
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (book.isNeedUpdate()) {
                viewHolder.mUpdateView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mUpdateView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(book.getCoverImagePath())) {
                viewHolder.mBookName.setVisibility(View.GONE);
                // A path under the app root is a local file and is loaded as is; any other path is
                // taken as a remote address and gets the book's create-date string appended, so
                // the address changes when that date changes.
                if (book.getCoverImagePath().contains(MXRConstant.APP_ROOT_PATH)) {
                    mFinalBitmap.display(viewHolder.mBookIcon, MethodUtil.getInstance().encode(book.getCoverImagePath()));
                } else {
                    mFinalBitmap.display(viewHolder.mBookIcon,
                            MethodUtil.getInstance().encode(book.getCoverImagePath()) + ARUtil.getInstance().getDateString(book.getCreateDate()));
                }
            } else {
                // Without a cover path, the book name is written over the generic shelf cover.
                viewHolder.mBookName.setText(book.getBookName());
                viewHolder.mBookName.setVisibility(View.VISIBLE);
                viewHolder.mBookIcon.setImageResource(R.drawable.book_shelf_cover);
            }
            if ("4".equals(book.getBookType())) { // 背景为透明
                viewHolder.mContentParent.setBackgroundResource(R.drawable.alpha);
            } else {
                viewHolder.mContentParent.setBackgroundResource(R.drawable.bookshelf_book_shadow);
            }
            // setBackgroundResource can replace a view's padding with the drawable's own, so the
            // shadow padding is set again after it.
            viewHolder.mContentParent.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
            // These position tags are read back by onClick, which turns the tag's text into an
            // index.
            viewHolder.mBookIcon.setTag(position);
            viewHolder.mBookMask.setTag(position);
            viewHolder.mDeleteView.setTag(position);
            // 处理删除图标是否显示、以及相应的事件的添加
            if (mIsEditState) {
                viewHolder.mDeleteView.setVisibility(View.VISIBLE);
                // The listener is attached only in edit state; outside it the icon is GONE, so a
                // listener left from before receives no taps.
                viewHolder.mDeleteView.setOnClickListener(this);
            } else {
                viewHolder.mDeleteView.setVisibility(View.GONE);
            }
            float percent = book.getDownloadPercent();
            // Any percent under 100 counts as not downloaded, whatever the load state.
            if (percent < 100) { // 该图书处于下载状态，各个显示需改变
                setViewStateInDownload(viewHolder, false);
                viewHolder.mBookName.setVisibility(View.GONE);
                // The labels map load state 2 to downloading, 1 to paused, and any other value,
                // such as 0, to waiting.
                if (book.getLoadState() == 2) {
                    viewHolder.mBookState.setText(mContext.getString(R.string.state_downloading));
                    // 当本地图书状态为下载状态，并且需要更新，则需暂停下载
                    if (book.isNeedUpdate()) {
                        // A book that needs an update is not left downloading: binding itself sets
                        // its state to paused and tells the download manager to pause it.
                        book.setLoadState(1);
                        viewHolder.mBookState.setText(mContext.getString(R.string.state_paused));
                        MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(book.getGUID(), true);
                    }
                } else if (book.getLoadState() == 1) {
                    viewHolder.mBookState.setText(mContext.getString(R.string.state_paused));
                } else {
                    viewHolder.mBookState.setText(mContext.getString(R.string.state_waiting));
                }
                viewHolder.mCircleProgress.setProgress(percent);
            } else { // 该图书处于完成状态，各个显示需改变
                int readPercent = 0;
                // A book with no hot points keeps 0 percent, which also avoids dividing by zero;
                // with 3 of 8 read, 300 / 8 = 37.5 is cut to 37.
                if (book.getHotPoints() != 0) {
                    readPercent = (int) ((book.getReadedHotPoints() * 100f) / book.getHotPoints());
                }
                // This makes the reading progress visible, so the type check that hides it again
                // must come after this call.
                setViewStateInDownload(viewHolder, true);
                // 以下类型的图书隐藏阅读进度
                if ("1".equals(book.getBookType())
                        || "3".equals(book.getBookType())
                        || "4".equals(book.getBookType())
                        || "100".equals(book.getBookType())
                        || "101".equals(book.getBookType())
                        || "102".equals(book.getBookType())) {
                    viewHolder.mReadPercentParentView.setVisibility(View.GONE);
                }
                // The text and bar are still filled for the hidden types.
                viewHolder.mReadPercentView.setText(mContext.getString(R.string.read_percent, readPercent));
                viewHolder.mReadPercentProgress.setProgress(readPercent);
            }
        }
        return convertView;
    }

    /**
     * 清空数据
     */
    public void clearData() {
        if (mBookList != null) {
            // This empties the caller's list as well, since it is the same object; the grid only
            // shows the change once the adapter is notified.
            mBookList.clear();
        }
    }

    /**
     * 获取书籍列表
     *
     * @return
     */
    public List<Book> getBookList() {
        return mBookList;
    }

    /**
     * 修改Item中对应控件的可见性
     *
     * @param viewHolder
     * @param isBookDownloaded true表示该图书已经下载完成，否则表示正在下载
     */
    private void setViewStateInDownload(ViewHolder viewHolder, boolean isBookDownloaded) {
        // Downloaded and downloading show opposite sets of views: the mask, state text and circle
        // progress against the reading progress block. A null holder does nothing.
        if (viewHolder != null) {
            if (isBookDownloaded) {
                viewHolder.mBookMask.setVisibility(View.GONE);
                viewHolder.mBookState.setVisibility(View.GONE);
                viewHolder.mLoadProgressParent.setVisibility(View.GONE);
                viewHolder.mReadPercentParentView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mBookMask.setVisibility(View.VISIBLE);
                viewHolder.mBookState.setVisibility(View.VISIBLE);
                viewHolder.mLoadProgressParent.setVisibility(View.VISIBLE);
                viewHolder.mReadPercentParentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Item中每个控件的封装信息
     *
     */
    private class ViewHolder {
        /**
         * The holder is created once per inflated cell and kept as its tag, so findViewById runs
         * only on first inflation.
         */
        private ImageView	mBookIcon;					// 封面图片
        private View		mContentParent;				// 每Item的背景
        private TextView	mBookName;					// 图书名称
        private TextView	mBookState;					// 该图书的状态; 如下载中、进入下载队列、已中止
        private ImageView	mDeleteView;				// 删除view
        private CircleProgress mCircleProgress;			// 圆形进度条
        private ImageView	mBookMask;					// 图书遮罩
        private View		mLoadProgressParent;		// 加载进度布局
        private TextView	mReadPercentView;			// 阅读百分比text
        private ProgressBar mReadPercentProgress;		// 阅读百分比
        private View		mReadPercentParentView;		// 阅读百分比parent
        private ImageView	mUpdateView;				// 更新图标
    }

    @Override
    public void onClick(View v) {
        // 更改点击此次数，并对多次连续进行判断，若连续两次时间较短，则不作响应，防止多次频繁点击
        if (System.currentTimeMillis() - mCurrentTime >= DURATION_TIME) {
            // Example: a tap at 5000 ms is taken and stored; one at 5600 ms is only 600 ms later
            // and is ignored; one at 6000 ms is taken. A skipped tap does not move the timestamp.
            mCurrentTime = System.currentTimeMillis();
            if (v != null) {
                switch (v.getId()) {
                case R.id.iv_delete:
                    if (v.getTag() != null) {
                        // The tag holds the position set in getView. The book goes to the
                        // activity's delete dialog only if the context is that activity and the
                        // index is still in range.
                        int position = Integer.valueOf(v.getTag().toString());
                        if (mContext instanceof MainManageActivity && mBookList != null && mBookList.size() > position) {
                            ((MainManageActivity) mContext).showDeleteBookDialog(mBookList.get(position));
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * 封面区域单击事件，根据下载状态分不同情况进行处理
     * 
     * @param view
     * @param currentPos Item所在位置
     */
    public void clickDownloadEvent(final View view, int currentPos) {
        // The debounce check comes first, so a rejected tap does nothing at all.
        if (System.currentTimeMillis() - mCurrentTime >= DURATION_TIME) {
            mCurrentTime = System.currentTimeMillis();
            final Book book = mBookList.get(currentPos);
            if (book != null) {
                // A book that needs an update goes to the update dialog instead of any download
                // control; the network checks only decide whether a mobile-data warning comes
                // first.
                if (mContext instanceof MainManageActivity && book.isNeedUpdate()) { // 需要更新
                    NetworkInfo netInfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
                    if (netInfo == null) {
                        MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) { // WIFI网络
                        ((MainManageActivity) mContext).showNeedUpdateBookDialog(book);
                    } else {
                        ((MainManageActivity) mContext).dismissDialog();
                        NoWifiDownloadDialog d = new NoWifiDownloadDialog(mContext, new DownloadInterface() {
                            @Override
                            public void clickConfirmButton() {
                                ((MainManageActivity) mContext).showNeedUpdateBookDialog(book);
                            }

                            @Override
                            public void clickCancelButton() {
                            }
                        });
                        d.show();
                    }
                } else {
                    switch (book.getLoadState()) {
                    // Waiting or paused: on Wi-Fi the download is started or resumed at once, on
                    // another connection only after the user confirms, and with no connection a
                    // toast is shown and nothing changes.
                    case 0:
                    case 1:
                        NetworkInfo netInfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
                        if (netInfo == null) {
                            MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
                            return;
                        } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) { // WIFI网络
                            MXRDownloadManager.getInstance(mContext).ctrlPauseOrWaitToDownload(book.getGUID(), true);
                        } else {
                            ((MainManageActivity) mContext).dismissDialog();
                            NoWifiDownloadDialog d = new NoWifiDownloadDialog(mContext, new DownloadInterface() {
                                @Override
                                public void clickConfirmButton() {
                                    MXRDownloadManager.getInstance(mContext).ctrlPauseOrWaitToDownload(book.getGUID(), true);
                                }

                                @Override
                                public void clickCancelButton() {
                                }
                            });
                            d.show();
                        }
                        break;
                    case 2:
                        // Downloading: the state and the label in the tapped cell switch to paused
                        // before the manager is asked to pause, so the cell does not wait for a
                        // rebind. Other load states are ignored.
                        book.setLoadState(1);
                        TextView stateTextView = (TextView) view.findViewById(R.id.tv_book_state);
                        stateTextView.setText(mContext.getString(R.string.state_paused));
                        MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(book.getGUID(), true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Item的单击事件处理
     *
     * @param view
     * @param currentPos Item所在位置
     */
    public void clickItemEvent(View view, int currentPos) {
        // After the debounce check, the position is checked against the list size before the book
        // is read.
        if (System.currentTimeMillis() - mCurrentTime >= DURATION_TIME) {
            mCurrentTime = System.currentTimeMillis();
            if (currentPos < mBookList.size()) {
                final Book book = mBookList.get(currentPos);
                if (book != null) {
                    // The update check runs even in edit state; only the opening path below is
                    // blocked there.
                    if (mContext instanceof MainManageActivity && book.isNeedUpdate()) { // 检测更新
                        NetworkInfo netInfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
                        if (netInfo == null) {
                            MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
                        } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) { // WIFI网络
                            ((MainManageActivity) mContext).showNeedUpdateBookDialog(book);
                        } else {
                            ((MainManageActivity) mContext).dismissDialog();
                            NoWifiDownloadDialog d = new NoWifiDownloadDialog(mContext, new DownloadInterface() {
                                @Override
                                public void clickConfirmButton() {
                                    ((MainManageActivity) mContext).showNeedUpdateBookDialog(book);
                                }

                                @Override
                                public void clickCancelButton() {
                                }
                            });
                            d.show();
                        }
                    } else if (!mIsEditState) { // 如果当前在编辑状态下游览，则不作任何实现
                        // Types 1, 3 and 4 show the activity's memory dialog only when the
                        // application reports too little memory and the tip may still be shown; in
                        // every other case the book is opened.
                        if (("1".equals(book.getBookType())
                                || "3".equals(book.getBookType())
                                || "4".equals(book.getBookType()))
                                && !((MainApplication) mContext.getApplicationContext()).hasEnoughMemory()
                                && ARUtil.getInstance().canShowNotTipDialog(mContext)) {
                            if (mContext instanceof MainManageActivity) {
                                ((MainManageActivity) mContext).showBookNotEnoughMemDialog(book);
                            }
                        } else {
                            ARUtil.getInstance().openBook(book, mContext);
                        }
                    }
                }
            }
        }
    }
}
