/*
 * Binds a list of Book search results to grid cells in a RecyclerView. Each cell shows a cover, a
 * title, a BookProgressGroup for download or upload state, and a subtitle with read progress or
 * status text. onBindViewHolder calls showBookItem, which loads the cover, sets the title and
 * stores the Book as the cell's tag. downloadState and uploadState then set the progress view and
 * subtitle, and the update, centring and collect-marker rules apply after them. onClick reads the
 * tag back and hands the Book to the listener from setOnItemClickListener, which has to be
 * registered before taps arrive.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.fragment.ShelfFragment;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.ImageCache;
import com.syviria.oldapp.dreambook.util.RoundRectangleTransform;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.view.widget.BookProgressGroup;

import java.util.List;

public class ShelfSearchAdapter extends RecyclerView.Adapter<ShelfSearchAdapter.ViewHolder> implements View.OnClickListener {


    private Context context;
    /**
     * Held by reference, not copied, so getItemCount and binding always read the caller's current
     * list; changes to it need a notify call on the adapter.
     */
    private List<Book> mShelfItems;//搜索出来的数据
    /**
     * Used only to measure title width in showBookItem; its text size is set once in the
     * constructor.
     */
    private Paint mPaint;
    /**
     * Set through setOnItemClickListener and called from onClick with the tapped Book.
     */
    private ClickItemInterface clickItemInterface;
    private final int DURATION_TIME=500;//延时跳转的时间


    public ShelfSearchAdapter(Context context, List<Book> datas) {
        this.context = context;
        this.mShelfItems = datas;
        mPaint = new Paint();
        // applyDimension turns 13dp into pixels for this display, e.g. 13 × density 2.0 gives a
        // 26px text size.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Caches each cell's child views and registers the adapter itself as the cell's click
     * listener, so every cell's taps go through the one onClick below.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView mBookName, mSubTitle;//书名，读完多少
        protected ImageView mBookIcon, bookNew;//封面，新上架标识
        public ViewGroup mFolderConent;
        protected ImageView mUpdateView;
        protected BookProgressGroup mProgress;
        private ImageView bookCollect;//收藏标识
        public ViewHolder(View itemView) {
            super(itemView);
            mBookName = (TextView) itemView.findViewById(R.id.tv_name);
            mSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            mBookIcon = (ImageView) itemView.findViewById(R.id.iv_content);
            bookNew = (ImageView) itemView.findViewById(R.id.icon_new);
            bookCollect = (ImageView) itemView.findViewById(R.id.book_collect);

            mFolderConent = (ViewGroup) itemView.findViewById(R.id.rl_content);
            mUpdateView = (ImageView) itemView.findViewById(R.id.iv_update);
            mProgress = (BookProgressGroup) itemView.findViewById(R.id.book_progress);
            itemView.setOnClickListener(ShelfSearchAdapter.this);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Inflated against the parent with attachToRoot false, so the cell gets the parent's
        // layout params while RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.shelf_search_grid_item,
                viewGroup, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ShelfSearchAdapter.ViewHolder viewHolder, int position) {
        // Position indexes straight into the shared list, so the list must not shrink without a
        // notify call.
        Book detail = mShelfItems.get(position);
        showBookItem(viewHolder, detail);
        // The new badge shows only for an unread book that is fully downloaded (percent at least
        // 100) while the shelf is not in edit mode. Both branches set visibility because holders
        // are reused for other books.
        if (!detail.hasRead() && !ShelfFragment.sIsEdit && detail.getDownloadPercent() >= 100) {
            viewHolder.bookNew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bookNew.setVisibility(View.GONE);
        }
    }

    private void showBookItem(ViewHolder holder, Book detail) {
        //封面图，每个都需要显示
        displayIcon(holder.mBookIcon, detail, R.drawable.book_shelf_cover);
        holder.mBookName.setText(detail.getBookName());
        // onClick reads this tag to find which Book the tapped cell shows.
        holder.itemView.setTag(detail);//保存tag

        //下载进度
        downloadState(holder, detail);
        // LOAD_TYPE_UPLOAD applies the upload state after the download state above, so the upload
        // state's progress type and subtitle are the ones that remain.
        if (detail.getLoadType() == Book.LOAD_TYPE_UPLOAD) {//上传的本地文件
            uploadState(holder, detail);
        } else {
            downloadState(holder, detail);
        }
        //更新状态
        if (detail.isNeedUpdate()) {
            // This writes -2 into the Book model itself, not just the view, so the changed state
            // stays with the Book after binding.
            detail.setLoadState(-2);
            holder.mProgress.setVisibility(View.VISIBLE);
            holder.mProgress.setLoadState(-2, detail.getLoadType()); //Update的状态，无论原来是下载完了还是没下载，都要改为需要更新的状态
            if (detail.getLoadState() == 2) {
                detail.setLoadState(1);
            }
        }
        //设置书名是否居中
        if (mPaint.measureText(detail.getBookName()) < context.getResources().getDimension(R.dimen.login_register_100)) {
            // Titles whose measured width is below the login_register_100 dimension get a centred
            // subtitle, and wider ones get a left-aligned subtitle.
            holder.mSubTitle.setGravity(Gravity.CENTER);
        } else {
            holder.mSubTitle.setGravity(Gravity.LEFT);
        }

        //设置收藏标识
        if (detail.getBookCategory() == 6666) {
            // Category 6666 never shows the collect marker. For other books it shows only when
            // nothing is downloaded (0 percent) and the load state is 4.
            holder.bookCollect.setVisibility(View.GONE);
        } else if (detail.getDownloadPercent() == 0 && detail.getLoadState() == 4) {
            holder.bookCollect.setVisibility(View.VISIBLE);
        } else {
            holder.bookCollect.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the subtitle and sets progress type 2, then chooses by load state. States -5 and -3
     * only show the progress view, and -4 also shows the audit text. Any other state shows
     * progress while the percent is below 100 and hides the view at 100 or more.
     */
    private void uploadState(ViewHolder holder, Book detail) {
        int ld = detail.getLoadState();
        float mProgressState = detail.getDownloadPercent();
        // Starts invisible so that only the -4 branch reveals the subtitle.
        holder.mSubTitle.setVisibility(View.INVISIBLE);
        holder.mProgress.setLoadType(2);
        switch (ld) {
            case -5:
                holder.mProgress.setVisibility(View.VISIBLE);
                holder.mProgress.setLoadState(-5, detail.getLoadType());
                break;
            case -4:
                holder.mProgress.setVisibility(View.VISIBLE);
                holder.mProgress.setLoadState(-4, detail.getLoadType());
                holder.mSubTitle.setText(context.getString(R.string.state_audit));
                holder.mSubTitle.setVisibility(View.VISIBLE);
                break;
            case -3:
                holder.mProgress.setVisibility(View.VISIBLE);
                holder.mProgress.setLoadState(-3, detail.getLoadType());
                break;
            default:
                if (mProgressState < 100) {
                    holder.mProgress.setVisibility(View.VISIBLE);
                    // A book in state 2 that needs an update is moved to state 1, and its download
                    // is paused through MXRDownloadManager by GUID before the progress is drawn.
                    if (detail.getLoadState() == 2 && detail.isNeedUpdate()) {
                        detail.setLoadState(1);
                        MXRDownloadManager.getInstance(context).ctrlDownloadToPause(detail.getGUID(), true);
                    }
                    holder.mProgress.setProgress(mProgressState);
                    holder.mProgress.setLoadState(detail.getLoadState(), detail.getLoadType());
                } else {
                    holder.mProgress.setVisibility(View.GONE);
                    // At 100 percent or more the view is hidden but still given state 3, so a
                    // later setVisibility(VISIBLE) shows the finished state.
                    holder.mProgress.setLoadState(3, detail.getLoadType());
                }
                break;
        }
        // Runs last, so category 6666 keeps its subtitle hidden whichever branch ran.
        if (detail.getBookCategory() == 6666) {
            holder.mSubTitle.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Sets progress type 1. Below 100 percent it shows the bar with the book's load state.
     * Otherwise it hides the bar, unless the state is -2, and fills the subtitle with audit,
     * unread or read-rate text.
     */
    private void downloadState(ViewHolder holder, Book detail) {
        float mProgressState = detail.getDownloadPercent();
        holder.mProgress.setLoadType(1);
        if (mProgressState < 100) {
            //如果未下载
            holder.mProgress.setVisibility(View.VISIBLE);
            holder.mSubTitle.setVisibility(View.INVISIBLE);
            holder.mProgress.setProgress(mProgressState);
            //根据loadState改变下载icon
            holder.mProgress.setLoadState(detail.getLoadState(), detail.getLoadType());
        } else {
            int doneRate = 0; //完成率
            if (detail.getHotPoints() != 0) {
                // Integer percent of hot points read, truncated. For example, 3 read of 8 gives
                // 300/8 = 37.5, which becomes 37. The zero check above keeps the rate at 0 for
                // books with no hot points.
                doneRate = (int) (detail.getReadedHotPoints() * 100f / detail.getHotPoints());
            }
            //如果已下载
            if (detail.getLoadState() == -2) {
                holder.mProgress.setVisibility(View.VISIBLE);
                holder.mProgress.setLoadState(detail.getLoadState(), detail.getLoadType());
            } else {
                holder.mProgress.setVisibility(View.GONE);
            }
            holder.mSubTitle.setVisibility(View.VISIBLE);
            // Audit text is shown only to books in state -4 that have been read. An unread book in
            // state -4 falls through to the not_read text.
            if (detail.getLoadState() == -4&&detail.hasRead()){//审核中且已读过
                holder.mBookName.setText(detail.getBookName());
                holder.mSubTitle.setText(context.getString(R.string.state_audit));
            }else if (!detail.hasRead()) {
                holder.mSubTitle.setText(context.getString(R.string.not_read));
            } else {
                if (StringKit.isNotEmpty(detail.getBookType()) && "0".equals(detail.getBookType())) { //显示完成进度
                    // Only book types "0" and "5" keep the rate visible. Other types still get the
                    // text set below, but it stays invisible.
                    holder.mSubTitle.setVisibility(View.VISIBLE);
                } else if (StringKit.isNotEmpty(detail.getBookType()) && "5".equals(detail.getBookType())) {
                    holder.mSubTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.mSubTitle.setVisibility(View.INVISIBLE);
                }
                holder.mBookName.setText(detail.getBookName());
                // For example, read_finish followed by "37%".
                holder.mSubTitle.setText(context.getString(R.string.read_finish) + doneRate + "%");
            }
        }
        // Applied after every branch, so category 6666 never shows a subtitle from this method.
        if (detail.getBookCategory() == 6666) {
            holder.mSubTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 异步加载图片
     *
     * @param imageView view
     * @param book      detail
     * @param defImage  default image id
     */
    private void displayIcon(final ImageView imageView, Book book, int defImage) {
        // Without a cover path, any PicassoManager request on this view is cancelled and the
        // default drawable is shown.
        if (!TextUtils.isEmpty(book.getCoverImagePath())) {
            // A book whose tag list is exactly "10000" and whose cover path is not an http URL
            // loads bookCover.png from that book's user picture folder. It does so synchronously
            // through getCoverBitmap, after cancelling any PicassoManager request on the view.
            if (StringKit.isNotEmpty(book.getBookTagList()) &&
                    book.getBookTagList().equals(String.valueOf(10000)) && !book.getCoverImagePath().startsWith("http")) {
                PicassoManager.getInstance().cancelRequest(imageView);
                imageView.setImageBitmap(getCoverBitmap(ARUtil.getInstance().getUserPicture(book.getGUID()) + "bookCover.png"));
            } else {
                // This branch loads getBookIconRealPath, not the cover path tested above.
                PicassoManager.getInstance().displayBookIcon(book.getBookIconRealPath(), imageView);
            }
        } else {//没有封面路径，就用default的显示
            PicassoManager.getInstance().cancelRequest(imageView);
            imageView.setImageResource(defImage);
        }
    }

    /**
     * 课程书设置封面的时候需要设置圆角的
     *
     * @param path 封面图片路径
     * @return 圆角处理后的封面，可能为null
     */
    public Bitmap getCoverBitmap(String path) {
        // Looks the path up in the shared memory cache first. On a miss, it decodes the image
        // through ARUtil, rounds the corners with the login_register_5 radius and stores the
        // result under the same path, so a later bind of the same book skips decoding.
        Bitmap mPic = ImageCache.getInstance().getBitmapFromMemCache(path);
        if (mPic == null) {
            mPic = ARUtil.getInstance().createChangedImage(path);
            if (mPic != null) {
                RoundRectangleTransform roundRectangleTransform = new RoundRectangleTransform(context.getResources().getDimension(R.dimen.login_register_5));
                mPic = roundRectangleTransform.transform(mPic);
            }
            ImageCache.getInstance().addBitmapToCache(path, mPic);
        }
        return mPic;
    }

    public interface ClickItemInterface {
        void onItemClick(Book bean);
    }

    public void setOnItemClickListener(ClickItemInterface listener) {
        this.clickItemInterface = listener;
    }

    @Override
    public int getItemCount() {
        return mShelfItems.size();
    }

    @Override
    public void onClick(final View v) {
        // Taps that come too soon after the previous one are dropped by MoreClickPreventUtil.
        if(MoreClickPreventUtil.isDoubleClick()){
            return;
        }
        // Only a view whose id is shelf_item_root is handled, and a view with no Book tag yet is
        // ignored.
        if (v.getId() == R.id.shelf_item_root) {
            if (v.getTag() == null) {
                return;
            }
            final Book detail = (Book) v.getTag();
            clickItemInterface.onItemClick(detail);
        }
    }
}
