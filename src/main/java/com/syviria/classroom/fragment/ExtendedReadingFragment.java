/*
 * Shows the extended reading of a course as a vertical list with one row per unit, filled from the
 * server each time the fragment resumes. onCreateView wires the list to an adapter that reads
 * extendReadList, onResume requests the course's units and replaces that list's contents, and
 * onDestroyView detaches the adapter before the view goes away.
 */
package com.syviria.classroom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.adapter.ExtendReadListAdapter;
import com.syviria.classroom.api.ExtendReadingApi;
import com.syviria.classroom.model.ExtendReadInfo;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 延展阅读: the books recommended by each unit of the course given as "courseId".
 */
public class ExtendedReadingFragment extends Fragment {
    /**
     * Created once and kept for the fragment's life; each adapter made in onCreateView is handed
     * this same list, and onNext only clears and refills it.
     */
    private final List<ExtendReadInfo> extendReadList = new ArrayList<>();
    private ExtendReadListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extended_reading, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_extend_read);
        tvEmpty = (TextView) view.findViewById(R.id.tv_extend_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ExtendReadListAdapter(extendReadList, getActivity());
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Recycles the rows, so each unit's book adapter leaves the download managers.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so download states of the books are current.
        int courseId = getArguments() == null ? 0 : getArguments().getInt("courseId");
        RetrofitClient.get().create(ExtendReadingApi.class).getExtendReading(courseId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<ExtendReadInfo>>(getActivity()) {
                    @Override
                    public void onNext(List<ExtendReadInfo> list) {
                        // The response can arrive after the fragment has left its activity; then
                        // the views are left alone.
                        if (!isAdded()) {
                            return;
                        }
                        extendReadList.clear();
                        extendReadList.addAll(list);
                        adapter.notifyDataSetChanged();
                        // The empty-state text shows only when the server returned no units.
                        tvEmpty.setVisibility(extendReadList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
