package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.view.CircleProgress;
import com.syviria.oldapp.dreambook.R;

import java.util.List;

/**
 * Book rows of the search screens: cover, name, size, publisher, description, a lock for locked
 * serial books and the download state. A tap on the row opens the book's detail page, a tap on
 * the download state goes to the host (IClick), which downloads, pauses or opens the book.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    /** Download source of books found by search (as the search screens count it). */
    private static final int DOWNLOAD_SOURCE_SEARCH = 3;

    public interface IClick {
        void downloadPress(StoreBook storeBook);

        void goBookDetailActivity(StoreBook storeBook, int downloadType);

        /** A newer app is needed for the book: offer its download (forced or not). */
        void showDownloadAppDialog(String url, boolean isForceUpdate);

        /** The grades the search is filtered by. */
        List<String> getBookGrade();
    }

    private final Context mContext;
    private final List<StoreBook> mList;
    private final IClick mClick;
    private MXRConstant.ACCOUNT2_TYPE mAccount2Type;

    public SearchAdapter(Context context, List<StoreBook> list, IClick click) {
        mContext = context;
        mList = list;
        mClick = click;
        mAccount2Type = MainApplication.getApplication().getAccountType();
    }

    /** Takes effect on the next notifyDataSetChanged. */
    public void resetAccountType(MXRConstant.ACCOUNT2_TYPE account2Type) {
        mAccount2Type = account2Type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.scan_listview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final StoreBook book = mList.get(position);
        holder.title.setText(ARUtil.getInstance().stringFilter(book.getBookName()));
        if (book.getBookSize() > 0) {
            holder.size.setText(String.format("%.2f", book.getBookSize() / Math.pow(1024, 2)) + "MB");
        } else {
            holder.size.setText("");
        }
        holder.press.setText(book.getPublisher());
        holder.desc.setText(TextUtils.isEmpty(book.getBookDesc()) ? "" : book.getBookDesc());
        // ECNU accounts read press "1" books freely; otherwise a serial-locked book shows the lock
        boolean locked = book.isSerialLock() && !("1".equals(book.getPressID())
                && (mAccount2Type == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT
                || mAccount2Type == MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT));
        holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        if (book.getLoadState() == 2) {
            holder.progress.setProgress(book.getDownloadPercent());
        } else {
            holder.progress.setStateType(book.getLoadState());
        }
        ((MainApplication) mContext.getApplicationContext()).getFinalBitmap().display(holder.cover,
                MethodUtil.getInstance().encode(book.getBookIconPath())
                        + ARUtil.getInstance().getDateString(book.getCreateDate()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a book that needs a newer app offers the app download instead, unless one runs
                if (book.isAppNeedUpdate() && !TextUtils.isEmpty(book.getAppDownloadPath())
                        && !ARUtil.getInstance().getIsUpdating(mContext)) {
                    mClick.showDownloadAppDialog(book.getAppDownloadPath(), false);
                } else {
                    mClick.goBookDetailActivity(book, DOWNLOAD_SOURCE_SEARCH);
                }
            }
        });
        holder.progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClick.downloadPress(book);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView size;
        final TextView press;
        final TextView desc;
        final View lock;
        final CircleProgress progress;

        ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.scan_book_icon);
            title = (TextView) itemView.findViewById(R.id.scan_book_title);
            size = (TextView) itemView.findViewById(R.id.scan_book_size);
            press = (TextView) itemView.findViewById(R.id.scan_book_press);
            desc = (TextView) itemView.findViewById(R.id.scan_book_desc);
            lock = itemView.findViewById(R.id.iv_lock);
            progress = (CircleProgress) itemView.findViewById(R.id.cp_download_state);
        }
    }
}
