/*
 * Binds a shelf's books into a draggable grid and implements the touch-helper callbacks that move,
 * remove and renumber them. Edit mode is the static ShelfFragment.shelfDeleteMode, read at bind
 * and click time, so the list has to be redrawn (refresh) after that flag changes. The selection
 * map is shared by reference through setSelectedBooks; clicks and dismissals change it in place
 * and report it through the listener. Moves reorder the backing list directly, and moveDone writes
 * the final order into each book.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.dreambook.R;
import com.syviria.dreambook.fragment.ShelfFragment;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.view.drag.ItemDragListener;
import com.syviria.oldapp.dreambook.view.touchhelper.ItemTouchHelperAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A shelf tab's books in a grid: cover, name and download state. A click opens a downloaded book;
 * a long click enters edit mode (ShelfFragment.shelfDeleteMode) and starts a drag, and in edit
 * mode a click selects or unselects the book in the map the shelf hands over, keyed by GUID.
 */
public class ShelfBookAdapter extends RecyclerView.Adapter<ShelfBookAdapter.BookHolder>
        implements ItemTouchHelperAdapter {

    /** Load state of a book that is downloading; 3 is downloaded. */
    public static final int LOAD_STATE_DOWNLOADING = 2;
    public static final int LOAD_STATE_DOWNLOADED = 3;

    public interface ShelfBookListener {
        /** The selection changed; the delete bar shows while it is not empty. */
        void updateDeleteBar(HashMap<String, Book> selectedBooks);

        void onEditModeChanged(boolean on);

        void onBookRemoved(Book book);
    }

    protected final Context context;
    protected final List<Book> books;
    protected ShelfBookListener listener;
    /**
     * Keyed by GUID, so books with the same GUID share one selection entry. Until setSelectedBooks
     * is called, the adapter uses its own empty map.
     */
    private HashMap<String, Book> selectedBooks = new HashMap<>();
    protected int shelfType;
    private ItemDragListener dragListener;

    public ShelfBookAdapter(Context context, List<Book> books, ShelfBookListener listener) {
        this.context = context;
        this.books = books;
        this.listener = listener;
    }

    public void setSelectedBooks(HashMap<String, Book> selectedBooks) {
        this.selectedBooks = selectedBooks;
    }

    public void setShelfType(int shelfType) {
        this.shelfType = shelfType;
    }

    public void setDragListener(ItemDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(context).inflate(R.layout.item_shelf_book, parent, false));
    }

    @Override
    public void onBindViewHolder(final BookHolder holder, int position) {
        final Book book = books.get(position);
        holder.nameView.setText(book.getBookName());
        if (!TextUtils.isEmpty(book.getCoverImagePath())) {
            Glide.with(context).load(book.getCoverImagePath()).into(holder.coverView);
        } else {
            // Without a cover path the shelf's default cover drawable is shown.
            holder.coverView.setImageResource(R.drawable.book_shelf_cover);
        }
        bindState(holder, book);
        holder.updateView.setVisibility(book.isNeedUpdate() ? View.VISIBLE : View.GONE);
        if (ShelfFragment.shelfDeleteMode) {
            holder.selectView.setVisibility(View.VISIBLE);
            // The checked state comes from the shared map, so a selection survives scrolling and
            // rebinding.
            holder.selectView.setChecked(selectedBooks.containsKey(book.getGUID()));
        } else {
            holder.selectView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBookClicked(holder, book);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Edit mode is requested only when it is not already on. The drag starts either
                // way, and returning true keeps the click handler from firing for the same press.
                if (!ShelfFragment.shelfDeleteMode && listener != null) {
                    listener.onEditModeChanged(true);
                }
                if (dragListener != null) {
                    dragListener.onStartDrag(holder);
                }
                return true;
            }
        });
    }

    private void bindState(BookHolder holder, Book book) {
        // The downloading state wins even at 100 percent and shows the bar and the downloading
        // label.
        if (book.getLoadState() == LOAD_STATE_DOWNLOADING) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress((int) book.getDownloadPercent());
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText(context.getString(R.string.downloading));
        } else if (book.getLoadState() == LOAD_STATE_DOWNLOADED || book.getDownloadPercent() >= 100f) {
            holder.progressBar.setVisibility(View.GONE);
            holder.stateView.setVisibility(View.GONE);
        } else {
            // Any other case shows only the not-downloaded label.
            holder.progressBar.setVisibility(View.GONE);
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText(context.getString(R.string.not_downlaod));
        }
    }

    /**
     * In edit mode the book joins or leaves the selection; otherwise a downloaded book opens.
     */
    protected void onBookClicked(BookHolder holder, Book book) {
        if (ShelfFragment.shelfDeleteMode) {
            if (selectedBooks.containsKey(book.getGUID())) {
                selectedBooks.remove(book.getGUID());
            } else {
                selectedBooks.put(book.getGUID(), book);
            }
            // The box is updated directly, because a click does not rebind the row.
            holder.selectView.setChecked(selectedBooks.containsKey(book.getGUID()));
            if (listener != null) {
                listener.updateDeleteBar(selectedBooks);
            }
        } else if (book.getLoadState() == LOAD_STATE_DOWNLOADED || book.getDownloadPercent() >= 100f) {
            ARUtil.getInstance().openBook(book, context);
        }
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Out-of-range positions are refused with false, and the list stays unchanged.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= books.size() || toPosition >= books.size()) {
            return false;
        }
        // Neighbour swaps shift every book in between by one place. Moving 1 to 3 swaps 1 with 2,
        // then 2 with 3, so the book at 1 lands at 3 and the books at 2 and 3 move up to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(books, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(books, i, i - 1);
            }
        }
        // The notification describes the one move already made in the list, so the grid stays in
        // step with it.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        Book book = books.remove(position);
        // The dismissed book is also dropped from the selection before the grid and the listener
        // hear of the removal.
        selectedBooks.remove(book.getGUID());
        notifyItemRemoved(position);
        if (listener != null) {
            listener.onBookRemoved(book);
        }
    }

    /**
     * A drag ended: each book keeps its new place as its order index.
     */
    @Override
    public void moveDone() {
        // The order index becomes the list position; after moving 1 to 3, the books now at 1, 2
        // and 3 get indexes 1, 2 and 3 for their new places.
        for (int i = 0; i < books.size(); i++) {
            books.get(i).setOrderIndex(i);
        }
    }

    public static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView nameView;
        final TextView stateView;
        final ProgressBar progressBar;
        final CheckBox selectView;
        final ImageView updateView;

        BookHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_shelf_book_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_shelf_book_name);
            stateView = (TextView) itemView.findViewById(R.id.tv_shelf_book_state);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_shelf_book_download);
            selectView = (CheckBox) itemView.findViewById(R.id.cb_shelf_book_select);
            updateView = (ImageView) itemView.findViewById(R.id.iv_shelf_book_update);
        }
    }
}
