/*
 * Lists one tag's books in a three-column grid, PAGE_SIZE at a time. onViewCreated builds the
 * adapter over mBooks and loads page 1 through reloadBookDatas, and the more view requests the
 * page after mPageIndex. Each answer's Body is decrypted and turned into StoreBook entries by the
 * static parseBooks, which ClassificationDetailsNewPageFragment also uses. getMxz separately
 * fetches the logged-in user's record, using an encrypted and Base64-encoded id, and keeps its
 * userMXZ value in mUserMxz.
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
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.CategoryBooksNewAdapter;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * One category tab of ClassificationDetailsActivity: the books of the tag, a page at a time
 * (tag/books/{id}); "more" loads the next page. getMxz fetches the user's current diamond
 * balance.
 */
public class ClassificationDetailsPageFragment extends Fragment {

    /**
     * Rows per page. The more view stays visible while fewer than total books are held, for
     * example 20 of 45.
     */
    private static final int PAGE_SIZE = 20;

    private final List<StoreBook> mBooks = new ArrayList<>();
    private CategoryBooksNewAdapter mAdapter;
    private TextView mMoreView;
    private TextView mTipView;
    private int mTagId;
    private String mTagName;
    /**
     * The highest page whose answer has arrived; a click on more asks for mPageIndex + 1.
     */
    private int mPageIndex = 1;
    /** The diamonds the user had at the last getMxz. */
    private int mUserMxz;

    public static ClassificationDetailsPageFragment newInstance() {
        return new ClassificationDetailsPageFragment();
    }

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
        int downloadSourceType = getArguments() == null ? 0 : getArguments().getInt("download_source_type");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_classification_books);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new CategoryBooksNewAdapter(getActivity(), mBooks, downloadSourceType);
        recyclerView.setAdapter(mAdapter);
        mTipView = (TextView) view.findViewById(R.id.tv_classification_tip);
        mMoreView = (TextView) view.findViewById(R.id.tv_classification_more);
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(mPageIndex + 1);
            }
        });
        reloadBookDatas();
    }

    /** Loads the tag's books again from the first page. */
    public void reloadBookDatas() {
        // mAdapter exists only after onViewCreated, so a reload requested before the view is built
        // does nothing; onViewCreated then loads page 1 itself.
        if (mAdapter != null) {
            loadPage(1);
        }
    }

    private void loadPage(final int page) {
        // For tag 7 and page 2 the path ends in /7?page=2&rows=20.
        String url = URLS.GET_BOOKS_BY_TAGID + "/" + mTagId + "?page=" + page + "&rows=" + PAGE_SIZE;
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded() || ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                // Only page 1 clears the list, so a reload replaces the books while later pages
                // append to them. The clear waits for the answer, so the old list stays on screen
                // until then.
                if (page == 1) {
                    mBooks.clear();
                }
                int total = parseBooks(Cryption.decryption(response.optString("Body")), mBooks);
                // mPageIndex moves only after a good answer, so after a failure more retries the
                // same page.
                mPageIndex = page;
                mAdapter.notifyDataSetChanged();
                mMoreView.setVisibility(mBooks.size() < total ? View.VISIBLE : View.GONE);
                // The tip shows when the tag has no books.
                mTipView.setVisibility(mBooks.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    mTipView.setText(R.string.network_error);
                    mTipView.setVisibility(View.VISIBLE);
                }
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /** Adds the books of one answer page ({total, list}) to books and gives the total. */
    static int parseBooks(String data, List<StoreBook> books) {
        try {
            JSONObject page = new JSONObject(data);
            JSONArray list = page.optJSONArray("list");
            // A missing list adds nothing, because the list != null check in the condition ends
            // the loop at once.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                StoreBook book = new StoreBook();
                book.setBookCategory(item.optInt("bookCategory"));
                book.setCoverImagePath(item.optString("bookCoverURL"));
                book.setGUID(item.optString("bookGUID"));
                book.setBookName(item.optString("bookName"));
                book.setVipFlag(item.optInt("vipFlag"));
                books.add(book);
            }
            // Without a total field the list size is used. On page 2, with 20 earlier books and 20
            // new ones, that is 40, so the caller hides more.
            return page.optInt("total", books.size());
        } catch (JSONException e) {
            e.printStackTrace();
            // new JSONObject is the only call here that throws, so unparseable data adds nothing
            // and returns the current size, which makes the caller hide more.
            return books.size();
        }
    }

    /** Fetches the user's current diamond (MXZ) balance. */
    public void getMxz() {
        int uid = MXRDBManager.getInstance(getActivity()).getLoginUserID();
        // The id is encrypted, Base64-encoded and stripped of carriage returns and newlines,
        // because it is appended straight to the URL.
        String encryUid = Base64.encode(Cryption.encryption(String.valueOf(uid), true)).replace("\r", "").replace("\n", "");
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_USER_INFO + encryUid, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Unlike the book loads, this answer is handled without an isAdded check; it only
                // sets a field.
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                try {
                    // A missing userMXZ gives 0, and invalid JSON leaves the previous value in
                    // place.
                    mUserMxz = new JSONObject(Cryption.decryption(response.optString("Body"))).optInt("userMXZ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
