/*
 * Lists the third tab's display-setting details vertically; tapping an item opens the publisher
 * screen with that item and the tab's setting type. Unlike the other two tabs, it makes no network
 * request, and all data comes from the setting passed under "data" before onCreate.
 */
package com.syviria.dreambook.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.PublishingCompanyActivity;
import com.syviria.dreambook.adapter.BookListAdapter;
import com.syviria.dreambook.model.BookDisplaySetting;
import com.syviria.dreambook.model.BookDisplaySettingDetail;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;

import java.util.ArrayList;
import java.util.List;

public class AllBookThTabFragment extends Fragment implements BookListAdapter.ItemClickListener, MxrSafeHandler.HandlerUser{

    private RecyclerView recyclerView;
    private BookListAdapter adapter;
    private List<BookDisplaySettingDetail> detailList;
    private BookDisplaySetting displaySetting = null;

    private MxrSafeHandler handler;

    public static AllBookThTabFragment newInstance() {
        return new AllBookThTabFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailList = new ArrayList<>();
        displaySetting = new BookDisplaySetting();
        handler = new MxrSafeHandler(this);
        // getArguments must return a bundle with a serialized setting under "data"; the type read
        // on each tap also comes from it.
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

        // A single-column vertical list, unlike the two-column grids of the other tabs.
        adapter = new BookListAdapter(getActivity(), displaySetting.getDetailList());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BookDisplaySettingDetail category) {
        // The statistics action is recorded before the publisher screen opens, once per tap.
        DataStatistics.getInstance(getContext()).addUmengAction("trackThirdTabItemClick");
        Intent intent = new Intent(getActivity(), PublishingCompanyActivity.class);
        Bundle bd = new Bundle();
        // The detail travels as a Serializable under "bookCategory", so its class must stay
        // serializable for this call to compile.
        bd.putSerializable("bookCategory", category);
        //进入选集页面时把当前TAB页的Type值带入
        bd.putInt("type", displaySetting.getType());
        intent.putExtras(bd);
        startActivity(intent);
    }

    @Override
    public void handleMessage(Message message) {
    }
}
