/*
 * Shows a given list of books in a three-column grid through ShelfHeaderAdapter, passing on the
 * shelf type and two listeners. newInstance writes the books, type and listeners straight into
 * fields rather than into the arguments bundle. When the framework recreates the fragment these
 * fields start out null, and onViewCreated then leaves the recycler without an adapter.
 */
package com.syviria.dreambook.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.dreambook.R;
import com.syviria.dreambook.adapter.ShelfBookAdapter;
import com.syviria.dreambook.adapter.ShelfHeaderAdapter;
import com.syviria.dreambook.model.Book;

import java.util.List;

public class ShelfHeaderPageFragment extends Fragment {
    private ShelfHeaderAdapter headerAdapter;
    private RecyclerView headerRecycler;
    private List<Book> headerBooks;
    /**
     * Stays 0 when the fragment is built without newInstance.
     */
    private int headerType = 0;
    private ShelfHeaderAdapter.ShelfHeaderListener headerListener;
    private ShelfBookAdapter.ShelfBookListener bookListener;

    public static ShelfHeaderPageFragment newInstance(List<Book> books, int type,
            ShelfHeaderAdapter.ShelfHeaderListener headerListener, ShelfBookAdapter.ShelfBookListener bookListener) {
        ShelfHeaderPageFragment f = new ShelfHeaderPageFragment();
        f.headerBooks = books;
        f.headerType = type;
        f.headerListener = headerListener;
        f.bookListener = bookListener;
        return f;
    }

    /**
     * headerRecycler must already be bound, which is why this is called from onViewCreated after
     * findViewById.
     */
    private void setupAdapter() {
        headerAdapter = new ShelfHeaderAdapter(getActivity(), headerBooks);
        headerAdapter.setShelfType(headerType);
        headerAdapter.setHeaderListener(headerListener);
        headerAdapter.setBookListener(bookListener);
        headerRecycler.setAdapter(headerAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        headerRecycler.setLayoutManager(layoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shelf_header_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerRecycler = (RecyclerView) view.findViewById(R.id.shelf_head_recycler);
        if (headerBooks != null) {
            setupAdapter();
        }
    }
}
