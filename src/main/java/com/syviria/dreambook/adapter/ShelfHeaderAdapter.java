package com.syviria.dreambook.adapter;

import android.content.Context;

import com.syviria.dreambook.fragment.ShelfFragment;
import com.syviria.dreambook.model.Book;

import java.util.List;

/**
 * The books of a shelf's header page, shown like the shelf's own books. A header listener, when
 * set, takes a click outside edit mode instead of the book opening.
 */
public class ShelfHeaderAdapter extends ShelfBookAdapter {

    public interface ShelfHeaderListener {
        void onHeaderBookClicked(Book book);
    }

    private ShelfHeaderListener headerListener;

    public ShelfHeaderAdapter(Context context, List<Book> books) {
        super(context, books, null);
    }

    public void setHeaderListener(ShelfHeaderListener headerListener) {
        this.headerListener = headerListener;
    }

    public void setBookListener(ShelfBookListener bookListener) {
        this.listener = bookListener;
    }

    @Override
    protected void onBookClicked(BookHolder holder, Book book) {
        if (headerListener != null && !ShelfFragment.shelfDeleteMode) {
            headerListener.onHeaderBookClicked(book);
        } else {
            super.onBookClicked(holder, book);
        }
    }
}
