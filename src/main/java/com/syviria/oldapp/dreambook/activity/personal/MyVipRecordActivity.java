/*
 * Fetches the user's VIP records once, through the Retrofit UserApi, with the call made on the io
 * scheduler and the results handled on the main thread. onNext refills mRecords, which the inner
 * RecordAdapter reads directly for both counting and binding. The empty view shows for an empty
 * result, a server exception or a socket timeout. The status bar color comes from the override
 * that ToolbarActivity asks for.
 */
package com.syviria.oldapp.dreambook.activity.personal;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.personal.VipRecord;
import com.syviria.oldapp.dreambook.webapi.UserApi;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 开通记录: the VIP plans the user bought (name, days, price and time), opened from "my VIP".
 */
public class MyVipRecordActivity extends ToolbarActivity {

    /**
     * Written only in onNext and read by the adapter. observeOn keeps both of them on the main
     * thread.
     */
    private final List<VipRecord> mRecords = new ArrayList<>();
    private RecordAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    public int getStatusBarViewColor() {
        // Returns a color resource id, not a resolved color value.
        return R.color.color_vip_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vip_record);
        if (mToolbar != null) {
            mToolbar.setTitle(R.string.rest2_vip_record_title);
        }
        mEmptyView = (TextView) findViewById(R.id.tv_vip_record_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_vip_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecordAdapter();
        recyclerView.setAdapter(mAdapter);
        loadRecords();
    }

    private void loadRecords() {
        // The request runs on the io scheduler and the results are observed on the main thread, so
        // the callbacks below can touch views.
        RetrofitClient.get().create(UserApi.class).loadVipRecords()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<VipRecord>>(this) {
                    @Override
                    public void onNext(List<VipRecord> records) {
                        // Cleared before the null check, so a null result leaves the list empty
                        // and shows the empty view.
                        mRecords.clear();
                        if (records != null) {
                            mRecords.addAll(records);
                        }
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onException(ServerException exception) {
                        // super runs first so BaseObserver's own error handling still happens. The
                        // list is left unchanged and the empty view is shown over it.
                        super.onException(exception);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSocketTimeOutError() {
                        // A timeout is treated the same way as a server exception.
                        super.onSocketTimeOutError();
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Non-static, so it reads the activity's mRecords and resources without holding its own copy.
     */
    private class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {
        @Override
        public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecordHolder(LayoutInflater.from(MyVipRecordActivity.this).inflate(R.layout.item_vip_record, parent, false));
        }

        @Override
        public void onBindViewHolder(RecordHolder holder, int position) {
            VipRecord record = mRecords.get(position);
            // The format string receives the plan's name and its number of days, in that order.
            holder.name.setText(getString(R.string.rest2_vip_record_name, record.getName(), record.getDays()));
            holder.time.setText(record.getCreateTime());
            holder.price.setText(getString(R.string.rest2_vip_record_price, record.getPrice()));
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared list, so it stays in step only because every change
            // to the list is followed by notifyDataSetChanged.
            return mRecords.size();
        }
    }

    /**
     * Caches the three row views, which are looked up once for each inflated row.
     */
    private static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView price;

        RecordHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_vip_record_name);
            time = (TextView) itemView.findViewById(R.id.tv_vip_record_time);
            price = (TextView) itemView.findViewById(R.id.tv_vip_record_price);
        }
    }
}
