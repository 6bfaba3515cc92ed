/*
 * Category lists come from two sources that feed the same path. onCreate either shows the
 * parcelled list at once or calls loadCategories for the level's id. Every list is drawn by
 * showCategories, which fills mCategories and the adapter in the same order. A tap calls
 * loadCategories again with the tapped category as opened, so the one response handler either
 * redraws this list or passes the fetched sub-categories to openCategory, which picks the next
 * screen and starts it.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BookCategory;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses the book categories under "tagName": the sub-categories handed in ("subCategories"),
 * else those the server lists for "tagId" (0, the top level, with "firstRank"). Opening a category
 * asks for its own sub-categories: where one of them has no further level the books of the
 * category open (BooksActivity with those sub-categories as tabs), else the next level opens here.
 */
public class BookCategoriesActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    /**
     * Parallel to the adapter's rows: index i here is the category behind row i, which onItemClick
     * relies on.
     */
    private final List<BookCategory> mCategories = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_categories);
        Intent intent = getIntent();
        // The toolbar may be absent, so the title is set only when there is one; a missing tagName
        // gives an empty title.
        if (mToolbar != null) {
            String tagName = intent.getStringExtra("tagName");
            mToolbar.setTitle(tagName == null ? "" : tagName);
        }
        ListView listView = (ListView) findViewById(R.id.lv_book_categories);
        mTipView = (TextView) findViewById(R.id.tv_book_categories_tip);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        ArrayList<BookCategory> given = intent.getParcelableArrayListExtra("subCategories");
        if (given != null && !given.isEmpty()) {
            showCategories(given);
        } else {
            // firstRank wins over tagId: with it set, id 0 is loaded whatever tagId holds; with
            // neither extra, tagId also falls back to 0.
            int tagId = intent.getBooleanExtra("firstRank", false) ? 0 : intent.getIntExtra("tagId", 0);
            loadCategories(tagId, null);
        }
    }

    private void showCategories(List<BookCategory> categories) {
        mCategories.clear();
        mCategories.addAll(categories);
        mAdapter.clear();
        for (BookCategory category : categories) {
            mAdapter.add(category.getName());
        }
        // The tip doubles as the empty and error message and shows only when the list has no rows.
        mTipView.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** opened: the category whose sub-categories these are, or null for this screen's own list. */
    private void loadCategories(int tagId, final BookCategory opened) {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_BOOK_CATEGORY + "?id=" + tagId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            mTipView.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Body is decrypted before parsing; a body that parses to null counts as
                        // an empty level, so a tapped category with no children still reaches
                        // openCategory.
                        List<BookCategory> categories = JSON.parseArray(Cryption.decryption(response.optString("Body")), BookCategory.class);
                        if (categories == null) {
                            categories = new ArrayList<>();
                        }
                        // Without a tapped category the reply redraws this screen; with one it
                        // only decides where to go next, and this screen's rows stay as they are.
                        if (opened == null) {
                            showCategories(categories);
                        } else {
                            openCategory(opened, categories);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This rewrites the tip text, so a later empty list on this screen also
                        // shows the network error text.
                        mTipView.setText(R.string.network_error);
                        mTipView.setVisibility(View.VISIBLE);
                    }
                });
        VolleyManager.getInstance().addRequest(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookCategory category = mCategories.get(position);
        loadCategories(category.getId(), category);
    }

    private void openCategory(BookCategory category, List<BookCategory> subCategories) {
        // Copied into an ArrayList, the type putParcelableArrayListExtra takes, so the single-tab
        // case can add to it without touching the parsed list.
        ArrayList<BookCategory> tabs = new ArrayList<>(subCategories);
        if (tabs.isEmpty()) {
            // A category with no level below is its own single tab.
            BookCategory leaf = new BookCategory();
            leaf.setId(category.getId());
            leaf.setIcon(category.getIcon());
            leaf.setName(category.getName());
            leaf.setParentId(category.getId());
            leaf.setLeaf(1);
            tabs.add(leaf);
        }
        // Any one tab failing hasLeaf sends the user to the books screen; only when every tab
        // passes does another category level open. The single tab built above, with leaf set to 1,
        // goes through the same test.
        boolean allHaveLevelBelow = true;
        for (BookCategory sub : tabs) {
            if (!sub.hasLeaf()) {
                allHaveLevelBelow = false;
                break;
            }
        }
        Intent intent;
        if (allHaveLevelBelow) {
            intent = new Intent(this, BookCategoriesActivity.class);
        } else {
            intent = new Intent(this, BooksActivity.class);
            // Only the books screen gets a download source type, here 4.
            intent.putExtra("download_source_type", 4);
        }
        intent.putExtra("tagId", category.getId());
        intent.putExtra("tagName", category.getName());
        // The tabs become the next screen's subCategories, so a category level opened here shows
        // them at once without a request.
        intent.putParcelableArrayListExtra("subCategories", tabs);
        startActivity(intent);
    }
}
