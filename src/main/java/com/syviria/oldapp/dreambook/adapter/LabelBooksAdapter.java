/*
 * Shows StoreBook rows with a cover, name, description and a TextProgressBar download control. The
 * control's state and progress are copied from the book on each bind. Taps on the cover or the
 * download control go to one onClick in the holder. It sends download taps to onDownloadItemClick
 * and all others to onBookCoverItemClick, each with the holder's adapter position. The list is
 * held by reference, so a caller that changes a book's load state or percent must notify the
 * adapter before the row shows it.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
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
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;

import java.util.List;

/**
 * The books of one tag: cover, name, description and a download button showing the book's load
 * state. Taps report the row's position in the list view (which counts its refresh header).
 */
public class LabelBooksAdapter extends RecyclerView.Adapter<LabelBooksAdapter.ViewHolder> {

    public interface LabelBooksItemClickListener {
        void onDownloadItemClick(int position);

        void onBookCoverItemClick(int position);
    }

    private final Context mContext;
    private final List<StoreBook> mBooks;
    private LabelBooksItemClickListener mListener;

    public LabelBooksAdapter(Context context, List<StoreBook> books) {
        mContext = context;
        mBooks = books;
    }

    public void setOnLabelBooksItemClickListener(LabelBooksItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_label_books, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StoreBook book = mBooks.get(position);
        holder.name.setText(book.getBookName());
        holder.desc.setText(book.getBookDesc());
        PicassoManager.getInstance().displayBookIcon(book.getBookIconRealPath(), holder.cover);
        holder.download.setStateType(book.getLoadState());
        // The percent is cut to an int, not rounded, so 99.9 shows as 99.
        holder.download.setProgress((int) book.getDownloadPercent());
    }

    @Override
    public int getItemCount() {
        return mBooks == null ? 0 : mBooks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView cover;
        final TextView name;
        final TextView desc;
        final TextProgressBar download;

        ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            name = (TextView) itemView.findViewById(R.id.tv_book_name);
            desc = (TextView) itemView.findViewById(R.id.tv_book_desc);
            download = (TextProgressBar) itemView.findViewById(R.id.tpb_download);
            // The row itself has no listener; only these two views respond to taps.
            cover.setOnClickListener(this);
            download.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read at tap time so it matches the row's current place even after insertions or
            // removals.
            int position = getAdapterPosition();
            // Any one of these ends the tap: isDoubleClick flags it, no listener is set, or the
            // row has no position.
            if (MoreClickPreventUtil.isDoubleClick() || mListener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            // Compared by identity; any view that is not the download control counts as a cover
            // tap.
            if (v == download) {
                mListener.onDownloadItemClick(position);
            } else {
                mListener.onBookCoverItemClick(position);
            }
        }
    }
}
