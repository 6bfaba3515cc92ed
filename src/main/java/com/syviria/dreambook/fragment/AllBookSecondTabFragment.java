/*
 * Shows the second tab's display-setting details in a two-column category grid. Tapping one asks
 * the server for that tag's categories and picks where to go next. With no categories, the book
 * list opens with the tapped tag as its single leaf category. If any category lacks children, the
 * book list opens with all of them, and otherwise the category browser opens. The setting comes
 * from the "data" argument, and selectedDetail links the tap to the reply handled in the request
 * callback.
 */
package com.syviria.dreambook.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookCategoriesActivity;
import com.syviria.dreambook.activity.BooksActivity;
import com.syviria.dreambook.adapter.BookCategoryGridAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BookCategory;
import com.syviria.dreambook.model.BookDisplaySetting;
import com.syviria.dreambook.model.BookDisplaySettingDetail;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.util.ResponseDecoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllBookSecondTabFragment extends Fragment implements BookCategoryGridAdapter.ItemClickListener, MxrSafeHandler.HandlerUser{

    private RecyclerView recyclerView;
    private BookCategoryGridAdapter adapter;
    private List<BookDisplaySettingDetail> detailList;
    private BookDisplaySetting displaySetting = null;
    private MxrSafeHandler handler;
    private BookDisplaySettingDetail selectedDetail;

    private boolean loaded = false;

    public static AllBookSecondTabFragment newInstance() {
        return new AllBookSecondTabFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailList = new ArrayList<>();
        displaySetting = new BookDisplaySetting();
        handler = new MxrSafeHandler(this);
        // getArguments must return a bundle with a serialized setting under "data", as the page
        // fragment supplies.
        displaySetting = (BookDisplaySetting)getArguments().getSerializable("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_interest, container, false);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // The grid is filled once from the setting's detail list and does not change on later
        // taps.
        adapter = new BookCategoryGridAdapter(getActivity(), displaySetting.getDetailList());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BookDisplaySettingDetail view) {
        DataStatistics.getInstance(getContext()).addUmengAction("trackSecondTabItemClick");
        selectedDetail = view;
        loadCategories(view.getItemId(), view.getName());
    }

    private void loadCategories(final int tagId, final String tagName) {
        // For item id 7 the URL is GET_BOOK_CATEGORY followed by "?id=7".
        String url = URLS.GET_BOOK_CATEGORY + "?id="+tagId;
        JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // isAdded drops replies that arrive after the fragment has left its activity,
                // since opening a screen needs getActivity.
                if (!ResponseChecker.isFailed(response) && isAdded()) {
                    String result = ResponseDecoder.decode(response.optString("Body"));
                    // The decoded text is mapped onto a list of BookCategory; a null result is
                    // handled below like an empty one.
                    List<BookCategory> categories = JSON.parseArray(result, BookCategory.class);

                    if(categories == null || categories.size()==0){
                        // The fallback makes the tapped item its own single category, with parent
                        // id equal to its id and leaf flag 1, so BooksActivity gets a one-entry
                        // list.
                        List<BookCategory> newCategories = new ArrayList<>();
                        BookCategory category = new BookCategory();
                        category.setId(selectedDetail.getItemId());
                        category.setIcon(selectedDetail.getIcon());
                        category.setName(selectedDetail.getName());
                        category.setParentId(selectedDetail.getItemId());
                        category.setLeaf(1);

                        newCategories.add(category);
                        openBooks(tagId, tagName, (ArrayList<BookCategory>) newCategories);
                    }else {

                        // 只要有一个分类没有子分类，就直接进入书籍列表
                        for (BookCategory category : categories) {
                            if (!category.hasLeaf()) {
                                openBooks(tagId, tagName, (ArrayList<BookCategory>) categories);
                                return;
                            }
                        }

                        // Reached only when every category reports hasLeaf as true; a single false
                        // sends the user to the book list instead.
                        openCategories(tagId, tagName, (ArrayList<BookCategory>) categories);
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged with the base URL, without the id, and the user gets no
                // message.
                MXRDebug.printServerError(error,URLS.GET_BOOK_CATEGORY);
            }
        });

        RequestQueueManager.getInstance().addRequest(jsonRequest);
    }

    /**
     * A plain start with no result expected; openBooks below uses request code 1 and
     * download_source_type 4, like the first tab but without from_interest.
     */
    private void openCategories(int tagId, String tagName, ArrayList<BookCategory> categories) {
        Intent intent = new Intent(getActivity(), BookCategoriesActivity.class);
        intent.putExtra("tagId", tagId);
        intent.putExtra("tagName", tagName);
        intent.putParcelableArrayListExtra("subCategories", categories);
        startActivity(intent);
    }

    private void openBooks(int tagId, String tagName, ArrayList<BookCategory> categories) {
        Intent intent = new Intent(getActivity(), BooksActivity.class);
        intent.putExtra("tagId", tagId);
        intent.putExtra("tagName", tagName);
        intent.putParcelableArrayListExtra("subCategories", categories);
        intent.putExtra("download_source_type", 4);
        startActivityForResult(intent,1);
    }


    /**
     * Required by the handler interface; nothing in this class posts a message, so the body is
     * empty.
     */
    @Override
    public void handleMessage(Message message) {

    }
}
