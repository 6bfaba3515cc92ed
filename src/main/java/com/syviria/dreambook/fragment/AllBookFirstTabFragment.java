/*
 * Shows the first tab's display-setting details as a two-column grid. Tapping one fetches its
 * second-level tags from the server, turns them into leaf categories and opens the book list with
 * them. The setting must arrive in the fragment arguments under "data" before onCreate, since the
 * grid is built straight from its detail list. The network reply hands over to handleMessage
 * through the handler. The two sides share the parsed list in detailList and the tapped item in
 * selectedDetail.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BooksActivity;
import com.syviria.dreambook.adapter.BookGridAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AllBookFirstTabFragment extends Fragment implements BookGridAdapter.ItemClickListener, MxrSafeHandler.HandlerUser{

    private RecyclerView recyclerView;
    private BookGridAdapter adapter;
    /**
     * Replaced on each successful reply; handleMessage reads it, so it holds the sub-tags of the
     * most recent answer.
     */
    private List<BookDisplaySettingDetail> detailList;
    private BookDisplaySetting displaySetting = null;

    private MxrSafeHandler handler;

    /**
     * Set on each tap before the request is sent, and read in handleMessage to name and identify
     * the opened book list.
     */
    private BookDisplaySettingDetail selectedDetail;

    public static AllBookFirstTabFragment newInstance() {
        return new AllBookFirstTabFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailList = new ArrayList<>();
        displaySetting = new BookDisplaySetting();
        handler = new MxrSafeHandler(this);
        // getArguments must return a bundle holding a serialized setting under "data", as the page
        // fragment supplies in setupTabs.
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

        // The adapter gets the setting's own detail list, not detailList, so the grid content
        // stays the same after a fetch.
        adapter = new BookGridAdapter(getActivity(), displaySetting.getDetailList());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BookDisplaySettingDetail view) {
        // The statistics action is recorded on every tap, whether or not the follow-up request
        // succeeds.
        DataStatistics.getInstance(getContext()).addUmengAction("trackFirstTabItemClick");
        selectedDetail = view;
        loadSubCategories(view);
    }

    public void loadSubCategories(final BookDisplaySettingDetail categories){
        // The URL is GET_ALL_TAG followed by the item id and "/secondTag"; for item id 12 it ends
        // in "12/secondTag".
        String url = URLS.GET_ALL_TAG + categories.getItemId() + "/secondTag";
        JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // isAdded drops replies that arrive after the fragment has left its activity,
                // because the follow-up step needs getActivity to build the intent.
                if (!ResponseChecker.isFailed(response) && isAdded()) {
                    // The payload sits encoded in the "Body" field and must be decoded into JSON
                    // text before parsing.
                    String result = ResponseDecoder.decode(response.optString("Body"));

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        detailList = BookDisplaySettingDetail.parseList(jsonObject, "list");
                        // Message 1 makes handleMessage build the category list and open
                        // BooksActivity. On a failed response, a parse error or an answer after
                        // the user left, no activity is opened.
                        handler.sendEmptyMessage(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the user gets no feedback, and no activity
                // opens.
                MXRDebug.print("error");
            }
        });

        // The request runs through the app-wide queue, and the listener fires later.
        RequestQueueManager.getInstance().addRequest(jsonRequest);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // Each sub-tag becomes a category whose parent id equals its own id and whose leaf
                // flag is 1; a sub-tag with id 30 gives id 30 and parentId 30.
                ArrayList<BookCategory> categories = new ArrayList<>();
                for (BookDisplaySettingDetail detail : detailList) {
                    BookCategory category = new BookCategory();
                    category.setId(detail.getItemId());
                    category.setIcon(detail.getIcon());
                    category.setName(detail.getName());
                    category.setParentId(detail.getItemId());
                    category.setLeaf(1);

                    categories.add(category);
                }
                Intent intent = new Intent(getActivity(), BooksActivity.class);
                // The tapped first-level item supplies the list's id and title, and its converted
                // sub-tags travel as "subCategories".
                intent.putExtra("tagId", selectedDetail.getItemId());
                intent.putExtra("tagName", selectedDetail.getName());
                intent.putParcelableArrayListExtra("subCategories", categories);
                // Started with request code 1, with download_source_type 4 and from_interest true
                // passed unchanged to BooksActivity.
                intent.putExtra("download_source_type", 4);
                intent.putExtra("from_interest",true);
                startActivityForResult(intent,1);
                break;
            default:
                break;
        }
    }
}
