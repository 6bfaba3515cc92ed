/*
 * Lists one tag's books in a three-column grid, PAGE_SIZE at a time. onViewCreated builds the
 * adapter over mBooks and loads page 1. The more view asks for the page after mPageIndex, and
 * reloadBookDatasFromSpinner changes the free filter and starts over. Each answer's decrypted body
 * is parsed into mBooks by ClassificationDetailsPageFragment.parseBooks. The more and tip views
 * then follow the list's size against the reported total. The tag id must be set before the view
 * is created, because the first load reads it there.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.CategoryBooksNewestAdapter;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of one tag in ClassificationDetailNewActivity, a page at a time, all of them
 * (mIsFree 1, the screen's "全部") or only the free ones (0).
 */
public class ClassificationDetailsNewPageFragment extends Fragment {

    /**
     * Rows per request. With 20, a tag of 45 books takes pages 1, 2 and 3: more shows after 20 and
     * after 40 books and hides at 45.
     */
    private static final int PAGE_SIZE = 20;

    /** 1: all books of the tag; 0: only the free ones. */
    public int mIsFree = 1;

    private final List<StoreBook> mBooks = new ArrayList<>();
    private CategoryBooksNewestAdapter mAdapter;
    private TextView mMoreView;
    private TextView mTipView;
    private int mTagId;
    private String mTagName;
    /**
     * The last page whose answer arrived. It advances only in onResponse, so after a failed
     * request more asks for the same page again.
     */
    private int mPageIndex = 1;

    public void setTagId(int tagId) {
        this.mTagId = tagId;
    }

    public void setmTagName(String name) {
        this.mTagName = name;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classification_books, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // download_source_type is passed to the adapter; with no arguments it is 0.
        int downloadSourceType = getArguments() == null ? 0 : getArguments().getInt("download_source_type");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_classification_books);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new CategoryBooksNewestAdapter(getActivity(), mBooks, downloadSourceType);
        recyclerView.setAdapter(mAdapter);
        mTipView = (TextView) view.findViewById(R.id.tv_classification_tip);
        mMoreView = (TextView) view.findViewById(R.id.tv_classification_more);
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(mPageIndex + 1);
            }
        });
        loadPage(1);
    }

    /** The screen's filter changed: 1 shows all books again, 0 only the free ones. */
    public void reloadBookDatasFromSpinner(int isFree) {
        // Page 1 clears the list only when its answer arrives, so books of the old filter stay on
        // screen until then.
        mIsFree = isFree;
        loadPage(1);
    }

    private void loadPage(final int page) {
        // isFree=1 is added only when mIsFree is 0. For tag 7, page 2, free only, the path ends in
        // /7?page=2&rows=20&isFree=1.
        String url = URLS.GET_BOOKS_BY_TAGID + "/" + mTagId + "?page=" + page + "&rows=" + PAGE_SIZE
                + (mIsFree == 0 ? "&isFree=1" : "");
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Answers that arrive after the fragment has left its activity, or that are marked
                // as errors, are dropped without touching the views.
                if (!isAdded() || ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                if (page == 1) {
                    mBooks.clear();
                }
                int total = ClassificationDetailsPageFragment.parseBooks(Cryption.decryption(response.optString("Body")), mBooks);
                mPageIndex = page;
                mAdapter.notifyDataSetChanged();
                // If the body is not valid JSON, parseBooks returns the list size as the total, so
                // more hides.
                mMoreView.setVisibility(mBooks.size() < total ? View.VISIBLE : View.GONE);
                mTipView.setVisibility(mBooks.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the tip shows the network error; books already listed stay.
                if (isAdded()) {
                    mTipView.setText(R.string.network_error);
                    mTipView.setVisibility(View.VISIBLE);
                }
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
