/*
 * Binds a list of StoreBook items to RecyclerView grid tiles, each with a thumbnail cover, a new
 * badge, a lock icon, a title and a download progress bar. onBindViewHolder fills a tile through
 * initBookstoreData, which first sets the lock via judgeLock, then the cover, badge, bar
 * visibility and state and title alignment, and finally tags the cover and bar with the book. Taps
 * on those views return to this adapter's onClick, which reads the book from the tag and forwards
 * it to BooksActivity or ClassificationDetailsActivity, chosen by the context's runtime type.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.activity.ClassificationDetailsActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.MXRConstant.ACCOUNT2_TYPE;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.ZonePay;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @description 分类新adapter
 */
public class CategoryBooksNewAdapter extends RecyclerView.Adapter<CategoryBooksNewAdapter.BookViewHolder> implements OnClickListener {
    /**
     * Used for inflation, resources and analytics, and cast in onClick to the host activity; if it
     * is neither BooksActivity nor ClassificationDetailsActivity, taps reach no handler.
     */
    private final Context mContext;
    /**
     * Held by reference, so getItemCount and binding read the caller's list as it changes; the
     * caller must notify the adapter after editing it.
     */
    private final List<StoreBook> mItems;
    private final LayoutInflater mLayoutInflater;
    /**
     * Passed to downloadPress on progress-bar taps; on cover taps a value of 6 selects 8, and any
     * other value selects 16, as the second argument of goBookDetailActivity.
     */
    private final int mDownloadSourceType;
    /**
     * Used only by isTitleOneLine to measure titles; its text size is 13dp in pixels, e.g. 39px at
     * density 3.0.
     */
    private Paint mPaint;
    /**
     * Pixel width (95dp) a title may measure and still count as one line; 190px at density 2.0.
     */
    private float mTitleWidth;
    /**
     * Starts true, so every progress bar is shown until setDownloadLicence(false); also copied
     * onto each tapped book through setPurchaseType.
     */
    private boolean mDownloadLicence = true;

    /**
     * Replaced in the constructor by the application's account type and read only by judgeLock.
     */
    private ACCOUNT2_TYPE mAccount2Type = MXRConstant.ACCOUNT2_TYPE.UN_KNOW;

    /**
     * Null until setZonePay is called; forwarded only when the host is BooksActivity.
     */
    private ZonePay zonePay;

    /**
     * Caches the child views of one inflated gridview_bookstore_item tile so each rebind reuses
     * them.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mBookCover;
        private final ImageView mNewIcon;
        private final View mLockIcon;
        private final TextView mBookTitle;
        private final TextProgressBar mTextProgressBar;
        private final ImageView upperRight;

        /**
         * Together with upperRight, handed to MethodUtil.setRightConer after every bind of a
         * non-null book.
         */
        private ImageView vipUpperRight;

        public BookViewHolder(View view) {
            super(view);
            mBookCover = (ImageView) view.findViewById(R.id.iv_book_store_cover);
            mNewIcon = (ImageView) view.findViewById(R.id.iv_new_icon);
            mLockIcon = view.findViewById(R.id.iv_lock);
            mBookTitle = (TextView) view.findViewById(R.id.tv_book_title);
            mTextProgressBar = (TextProgressBar) view.findViewById(R.id.cp_book_store_download_state);
            upperRight = (ImageView) view.findViewById(R.id.upper_right_icon);
            vipUpperRight = (ImageView) view.findViewById(R.id.upper_right_vip);
        }
    }

    public CategoryBooksNewAdapter(Context context, List<StoreBook> items, int downloadSourceType) {
        mContext = context;
        mItems = items;
        this.mDownloadSourceType = downloadSourceType;
        // Requires the application object to be a MainApplication; the account type is read once
        // here, so a later change is not seen by this adapter.
        mAccount2Type = ((MainApplication) mContext.getApplicationContext()).getAccountType();
        mLayoutInflater = LayoutInflater.from(mContext);
        mPaint = new Paint();
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics()));
        mTitleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, context.getResources().getDisplayMetrics());
    }

    /**
     * Both branches redraw every tile with notifyDataSetChanged; the flag only decides whether
     * that happens now or later through a Handler posted to the calling thread's looper, which
     * that thread must have.
     */
    public void setDownloadLicence(boolean downloadLicence, boolean notifyItemRangeChanged) {
        mDownloadLicence = downloadLicence;
        if (notifyItemRangeChanged) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.gridview_bookstore_item, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        // A null entry is skipped, so a recycled holder keeps showing whatever it last displayed.
        StoreBook book = mItems.get(position);
        if (book != null) {
            initBookstoreData(holder, book);
            MethodUtil.getInstance().setRightConer(null, book, holder.vipUpperRight, holder.upperRight, mContext);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private void initBookstoreData(BookViewHolder vh, StoreBook storeBook) {
        if (vh == null) {
            return;
        }

        // Runs first so the lock icon and the book's show-lock flag are set before the rest of the
        // tile.
        judgeLock(vh, storeBook);
        // The test uses the cover image path, but the image loaded is a thumbnail built from the
        // icon real path; an empty cover path shows the disabled placeholder instead.
        if (!TextUtils.isEmpty(storeBook.getCoverImagePath())) {
            PicassoManager.getInstance().displayBookIcon(getBreviaryImgPath(storeBook.getBookIconRealPath()), vh.mBookCover);

        } else {
            vh.mBookCover.setImageResource(R.drawable.book_disable_cover);
        }

        if (storeBook.isNew()) {
            // 显示new
            vh.mNewIcon.setVisibility(ImageView.VISIBLE);
        } else {
            vh.mNewIcon.setVisibility(ImageView.GONE);
        }
        // True for any load state except -1 and 4. The bar is hidden only when all four hold:
        // licence off, state -1 or 4, unlock type non-zero and the GUID absent from the purchase
        // log; e.g. licence off, state 4, unlock type 3 and not purchased gives INVISIBLE, and a
        // purchase shows it again.
        boolean isNotSoldChecked = storeBook.getLoadState() != -1 && storeBook.getLoadState() != 4;
        // 判断是否为授权，只有授权才显示下载
        if (!mDownloadLicence && !isNotSoldChecked && (storeBook.getUnlockType() != 0) && !PurchaseLogsManager.getInstance().hasPurchased(storeBook.getGUID())) {
            // INVISIBLE keeps the bar's layout space, unlike GONE, so the tile's size does not
            // change.
            vh.mTextProgressBar.setVisibility(TextProgressBar.INVISIBLE);
        } else {
            vh.mTextProgressBar.setVisibility(TextProgressBar.VISIBLE);
        }

        // Load states -1 and 4 share bar state -1; a value outside -2 to 4 leaves the bar's
        // previous state, which on a recycled holder came from another book.
        switch (storeBook.getLoadState()) {
            case -2:
                vh.mTextProgressBar.setStateType(-2);
                break;
            case -1:
            case 4:
                vh.mTextProgressBar.setStateType(-1);
                break;
            case 0:
                vh.mTextProgressBar.setStateType(0);
                break;
            case 1:
                vh.mTextProgressBar.setStateType(1);
                break;
            case 2:
                vh.mTextProgressBar.setStateType(2);
                break;
            case 3:
                vh.mTextProgressBar.setStateType(3);
                break;
            default:
                break;
        }
        vh.mTextProgressBar.setProgress(storeBook.getDownloadPercent());
        vh.mBookTitle.setText(storeBook.getBookName());
        // Titles wider than the 95dp limit are left-aligned and wrap; narrower ones are centred.
        boolean isTitleOneLine = isTitleOneLine(storeBook.getBookName());
        if (!isTitleOneLine) {
            vh.mBookTitle.setGravity(Gravity.LEFT);
        } else {
            vh.mBookTitle.setGravity(Gravity.CENTER);
        }

        // The book itself is the tag, so onClick needs no position lookup; each rebind overwrites
        // it, keeping tag and tile in step.
        vh.mTextProgressBar.setTag(storeBook);
        vh.mTextProgressBar.setOnClickListener(this);
        // Enabled on every bind, whatever the load state or visibility.
        vh.mTextProgressBar.setEnabled(true);

        vh.mBookCover.setTag(storeBook);
        vh.mBookCover.setOnClickListener(this);

    }

    /**
     * 判断是否加锁*
     */
    private void judgeLock(BookViewHolder vh, StoreBook storeBook) {
        // For the two ECNU types, unlock type 3 hides the lock and other unlock types leave icon
        // and flag as they were; for UN_KNOW the lock shows only for unlock type 3 when
        // DBActivationManager reports the book not activated; any other account type changes
        // nothing. The result is also stored on the book through setShowLockIcon.
        switch (mAccount2Type) {
            case ECNU_ACCOUNT:
            case ECNU_RELATE_ACCOUNT:
                if (storeBook.getUnlockType() == 3) {
                    vh.mLockIcon.setVisibility(View.GONE);
                    storeBook.setShowLockIcon(false);
                }
                break;
            case UN_KNOW:
                if (storeBook.getUnlockType() == 3 && !DBActivationManager.getInstance().isBookActivated(mContext, storeBook.getGUID())) {
                    vh.mLockIcon.setVisibility(View.VISIBLE);
                    storeBook.setShowLockIcon(true);
                } else {
                    vh.mLockIcon.setVisibility(View.GONE);
                    storeBook.setShowLockIcon(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Checked before anything else, so a rapid repeated tap on either view is dropped.
        if(MoreClickPreventUtil.isDoubleClick()){
            return;
        }

        if (v == null) {
            return;
        }
        int id = v.getId();
        // The adapter listens to two views, so the view id decides between the download and detail
        // paths.
        if (id == R.id.cp_book_store_download_state) {
            if (v.getTag() == null)
                return;

            if (v.getTag() instanceof StoreBook) {
                StoreBook tag = (StoreBook) v.getTag();

                if (tag != null) {
                    try {
                        // An app-update dialog takes precedence when the book needs a newer app
                        // and has a non-empty download path; otherwise the download request goes
                        // to the host.
                        if (mContext instanceof BooksActivity) {
                            if (tag.isAppNeedUpdate() && !TextUtils.isEmpty(tag.getAppDownloadPath())) {
                                ((BooksActivity) mContext).showDownloadAppDialog(tag.getAppDownloadPath(), null, false);
                            } else {
                                ((BooksActivity) mContext).downloadPress((StoreBook) v.getTag(), mDownloadSourceType);
                            }

                        } else if (mContext instanceof ClassificationDetailsActivity) {
                            if (tag.isAppNeedUpdate() && !TextUtils.isEmpty(tag.getAppDownloadPath())) {
                                ((ClassificationDetailsActivity) mContext).showDownloadAppDialog(tag.getAppDownloadPath(), null, false);
                            } else {
                                ((ClassificationDetailsActivity) mContext).downloadPress((StoreBook) v.getTag(), mDownloadSourceType);
                            }
                        }

                    } catch (Exception e) {
                        // Any exception from the host call is printed and swallowed, so a failing
                        // download request does not end the app.
                        e.printStackTrace();
                    }
                }
            }
        } else if (id == R.id.iv_book_store_cover) {
            // Logged for every cover tap that passes the double-tap check, before the tag is
            // inspected.
            MobclickAgent.onEvent(mContext, "x_arkw_zqfm_tsfm");
            if (v.getTag() == null)
                return;

            if (v.getTag() instanceof StoreBook) {
                DataStatistics.getInstance(mContext).BookStore_SpecialItemBookCover_Click();

                // The licence flag is written onto the shared book object before it is passed on,
                // so it carries the current setting.
                StoreBook tag = (StoreBook) v.getTag();
                // 设置授权类型
                tag.setPurchaseType(mDownloadLicence);

                if (tag != null) {
                    if (mContext instanceof BooksActivity) {
                        if (tag.isAppNeedUpdate() && !TextUtils.isEmpty(tag.getAppDownloadPath())) {
                            ((BooksActivity) mContext).showDownloadAppDialog(tag.getAppDownloadPath(), null, false);
                        } else {

                            // Source type 6 maps to 8 and any other to 16; only the BooksActivity
                            // call also receives zonePay.
                            if (mDownloadSourceType == 6) {
                                ((BooksActivity) mContext).goBookDetailActivity(tag, 8, zonePay);
                            } else {
                                ((BooksActivity) mContext).goBookDetailActivity(tag, 16, zonePay);
                            }
                        }
                    } else if (mContext instanceof ClassificationDetailsActivity) {
                        if (tag.isAppNeedUpdate() && !TextUtils.isEmpty(tag.getAppDownloadPath())) {
                            ((ClassificationDetailsActivity) mContext).showDownloadAppDialog(tag.getAppDownloadPath(), null, false);
                        } else {

                            if (mDownloadSourceType == 6) {
                                ((ClassificationDetailsActivity) mContext).goBookDetailActivity(tag, 8);
                            } else {
                                ((ClassificationDetailsActivity) mContext).goBookDetailActivity(tag, 16);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Does not refresh tiles; it only changes what later cover taps pass to BooksActivity.
     */
    public void setZonePay(ZonePay pay) {
        this.zonePay = pay;
    }

    /**
     * title是否1行显示
     * <p>
     * 参数 title
     *
     * @return true 一行显示 false 两行显示
     */
    private boolean isTitleOneLine(String title) {
        // Compares the measured pixel width with mTitleWidth: at density 3.0 the limit is 285px,
        // so a title measuring 300px returns false and one of exactly 285px returns true.
        boolean isTitleOneLine = true;
        if (mPaint.measureText(title) > mTitleWidth) {
            isTitleOneLine = false;
        }
        return isTitleOneLine;
    }

    private String getBreviaryImgPath(String resourcePath) {
        // Requests a thumbnail of 112 by 157 dp rounded to pixels, e.g. 224 by 314 at density 2.0,
        // built from the source path by MethodUtil.breviaryImagePath.
        String path = "";
        int width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112, mContext.getResources().getDisplayMetrics()));
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157, mContext.getResources().getDisplayMetrics()));
        path = MethodUtil.getInstance().breviaryImagePath(resourcePath, width, height);
        return path;
    }

}
