/*
 * Shows FreeBook items as cover-and-name rows, loading each cover through PicassoManager's
 * displayBookIcon from the book's icon URL. The adapter handles no clicks, so any interaction has
 * to be wired by the caller.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.model.FreeBook;

import java.util.List;

/**
 * The free starter books: cover and name of each.
 */
public class FreeBookAdapter extends RecyclerView.Adapter<FreeBookAdapter.ViewHolder> {

    private final Context mContext;
    private final List<FreeBook> mBooks;

    public FreeBookAdapter(Context context, List<FreeBook> books) {
        mContext = context;
        mBooks = books;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_free_book, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FreeBook book = mBooks.get(position);
        // A null entry is skipped and nothing is set, so the row's views keep whatever they
        // already hold.
        if (book == null) {
            return;
        }
        holder.name.setText(book.getBookName());
        PicassoManager.getInstance().displayBookIcon(book.getBookIconUrl(), holder.cover);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mBooks == null ? 0 : mBooks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            name = (TextView) itemView.findViewById(R.id.tv_book_name);
        }
    }
}
