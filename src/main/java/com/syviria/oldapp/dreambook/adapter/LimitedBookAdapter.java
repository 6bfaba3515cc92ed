/*
 * Shows LimitedTimeBook rows and pairs each one with the StoreBook whose GUID equals its book
 * GUID, found by findStoreBook. The store book supplies the download control's state and progress.
 * When download is tapped, it is handed to the listener together with the limited book.
 * setLimitFreeOver switches every row's price between struck-through and plain, then redraws. The
 * holder keeps the bound LimitedTimeBook itself, so clicks act on the book shown rather than on a
 * position. Both lists are held by reference, so changes to either appear only after the adapter
 * is notified.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.model.LimitedTimeBook;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;

import java.util.List;

/**
 * The limited-time free books: cover, name, description, price and a download button that
 * follows the matching store book's load state. While the free period runs the price is struck
 * through; once it is over the price shows plainly.
 */
public class LimitedBookAdapter extends RecyclerView.Adapter<LimitedBookAdapter.ViewHolder> {

    public interface VipLimitFreeViewHolderInterface {
        void onCoverClicked(LimitedTimeBook limitedTimeBook);

        void onDownLoadClicked(LimitedTimeBook limitedTimeBook, StoreBook storeBook);
    }

    private final Context mContext;
    private final List<LimitedTimeBook> mLimitedBooks;
    private final List<StoreBook> mStoreBooks;
    /**
     * Starts false, so prices are struck through until setLimitFreeOver(true) is called.
     */
    private boolean mLimitFreeOver = false;
    private VipLimitFreeViewHolderInterface mListener;

    public LimitedBookAdapter(Context context, List<LimitedTimeBook> limitedBooks, List<StoreBook> storeBooks) {
        mContext = context;
        mLimitedBooks = limitedBooks;
        mStoreBooks = storeBooks;
    }

    public void setVipLimitFreeViewHolderInterface(VipLimitFreeViewHolderInterface listener) {
        mListener = listener;
    }

    public void setLimitFreeOver(boolean limitFreeOver) {
        mLimitFreeOver = limitFreeOver;
        notifyDataSetChanged();
    }

    /**
     * A linear scan that returns the first store book with a matching GUID, or null if none
     * matches. Store books with a null GUID are skipped. With n limited books and m store books,
     * binding every row makes up to n times m comparisons.
     */
    private StoreBook findStoreBook(LimitedTimeBook limitedBook) {
        for (StoreBook storeBook : mStoreBooks) {
            if (storeBook.getGUID() != null && storeBook.getGUID().equals(limitedBook.getBookGUID())) {
                return storeBook;
            }
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_limited_book, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LimitedTimeBook book = mLimitedBooks.get(position);
        holder.book = book;
        holder.name.setText(book.getBookName());
        holder.desc.setText(book.getBookDesc());
        holder.price.setText(String.valueOf(book.getBookPrice()));
        int flags = holder.price.getPaintFlags();
        // Reads the current flags and changes only the strike-through bit, because a recycled row
        // may carry either state and the other paint flags must be kept. For example, flags 0x01
        // become 0x11 when the bit is set and return to 0x01 when it is cleared.
        holder.price.setPaintFlags(mLimitFreeOver ? flags & ~Paint.STRIKE_THRU_TEXT_FLAG : flags | Paint.STRIKE_THRU_TEXT_FLAG);
        PicassoManager.getInstance().displayBookIcon(book.getBookCoverURL(), holder.cover);
        StoreBook storeBook = findStoreBook(book);
        // With no matching store book, the control gets -1 as its state and its progress is not
        // touched.
        if (storeBook != null) {
            holder.download.setStateType(storeBook.getLoadState());
            holder.download.setProgress((int) storeBook.getDownloadPercent());
        } else {
            holder.download.setStateType(-1);
        }
    }

    @Override
    public int getItemCount() {
        return mLimitedBooks == null ? 0 : mLimitedBooks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView cover;
        final TextView name;
        final TextView desc;
        final TextView price;
        final TextProgressBar download;
        // The list view may put headers in front, so the holder keeps the book it shows.
        LimitedTimeBook book;

        ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            name = (TextView) itemView.findViewById(R.id.tv_book_name);
            desc = (TextView) itemView.findViewById(R.id.tv_book_desc);
            price = (TextView) itemView.findViewById(R.id.tv_book_price);
            download = (TextProgressBar) itemView.findViewById(R.id.tpb_download);
            cover.setOnClickListener(this);
            download.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil.isDoubleClick() || mListener == null) {
                return;
            }
            // The holder's book stays null until the holder is first bound.
            if (book == null) {
                return;
            }
            if (v == download) {
                // Looked up again at tap time, so the store list's current contents decide; with
                // no match, the download tap does nothing.
                StoreBook storeBook = findStoreBook(book);
                if (storeBook != null) {
                    mListener.onDownLoadClicked(book, storeBook);
                }
            } else {
                mListener.onCoverClicked(book);
            }
        }
    }
}
