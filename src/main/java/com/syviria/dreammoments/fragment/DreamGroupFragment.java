package com.syviria.dreammoments.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syviria.dreambook.R;
import com.syviria.dreammoments.model.Dynamic;

import java.util.ArrayList;

/**
 * The "found" tab of the main screen: the dream-moments feed. It shows the list that
 * MainManageActivity hands in and fills from the cached feed; the host calls refresh() once the
 * list has changed and scrollToTop() on a double tap of the tab.
 */
public class DreamGroupFragment extends Fragment {

    private ArrayList<Dynamic> dynamics = new ArrayList<Dynamic>();
    private ListView listView;
    private ArrayAdapter<Dynamic> adapter;

    public static DreamGroupFragment newInstance(ArrayList<Dynamic> dynamics) {
        DreamGroupFragment fragment = new DreamGroupFragment();
        if (dynamics != null) {
            fragment.dynamics = dynamics;
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dream_group, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv_dynamic);
        listView.setEmptyView(rootView.findViewById(R.id.tv_dynamic_empty));
        adapter = new ArrayAdapter<Dynamic>(getActivity(), android.R.layout.simple_list_item_1, dynamics);
        listView.setAdapter(adapter);
        return rootView;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }
}
