/*
 * Shows a module's StoreBook list as cover-and-name cells, loading each cover through
 * LoadImageHelper with shape_bg as the placeholder. Every cell uses the same layout. The
 * constructor also takes the module's position in the enclosing list. Each tap hands the listener
 * the cell, the tapped view, the book's index and that module position, so one listener can serve
 * many module rows. Taps flagged by MoreClickPreventUtil are dropped.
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
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;

import java.util.List;

/**
 * The books of a store module in a horizontal row (module types 1 and 3): cover and name. A tap is
 * handed on with the row, the tapped view, the book's index and the module's position.
 */
public class BookStoreItemRvAdapter extends RecyclerView.Adapter<BookStoreItemRvAdapter.ItemHolder> {

    public interface RecyclerViewItemClickListener {
        /**
         * item and view are the same row view here, because the click listener sits on the row
         * itself. pos is the book's index and postion is the module's position.
         */
        void recyclerViewItemClick(View item, View view, int pos, int postion);
    }

    private final Context mContext;
    private final List<StoreBook> mBooks;
    /**
     * Returned for every position by getItemViewType; onCreateViewHolder does not use it to pick a
     * layout.
     */
    private final int mViewType;
    private final int mPosition;
    private RecyclerViewItemClickListener mListener;

    public BookStoreItemRvAdapter(Context context, List<StoreBook> books, int viewType, int position) {
        mContext = context;
        mBooks = books;
        mViewType = viewType;
        mPosition = position;
    }

    public void setOnRecyclerViewItemClickListener(RecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mViewType;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_book_store_module_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int pos) {
        StoreBook book = mBooks.get(pos);
        holder.name.setText(book.getBookName());
        LoadImageHelper.loadURLImage(holder.icon, book.getBookIconRealPath(), R.drawable.shape_bg);
        // A new listener is set on each bind and captures pos as it was at bind time. If the list
        // changes without a rebind, the reported index is that earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                if (mListener != null) {
                    mListener.recyclerViewItemClick(holder.itemView, v, pos, mPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mBooks == null ? 0 : mBooks.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
