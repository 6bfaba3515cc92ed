/*
 * Each call of initData makes one request for the top-level categories, run on an io thread and
 * delivered on the main thread, and writes the result into the adapter passed in.
 */
package com.syviria.bookhome.present;

import android.content.Context;

import com.syviria.bookhome.itemview.adapter.ClassifyAdapter;
import com.syviria.bookhome.networkinterface.IBookCity;
import com.syviria.bookhome.networkinterface.response.BookBigClassifyModel;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the top-level book categories into the classify adapter.
 */
public class BookClassifyPresenter extends BasePresenter {

    public BookClassifyPresenter(Context context) {
        super(context);
    }

    /**
     * The adapter parameter is final so the anonymous observer can use it. No error handling is
     * added beyond what BaseObserver does.
     */
    public void initData(final ClassifyAdapter classifyAdapter) {
        RetrofitClient.get().create(IBookCity.class).getClassifyList()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<BookBigClassifyModel>>(context) {
                    @Override
                    public void onNext(List<BookBigClassifyModel> list) {
                        // The whole list is replaced, then notifyDataSetChanged makes the adapter
                        // redraw every row.
                        classifyAdapter.setModeList(list);
                        classifyAdapter.notifyDataSetChanged();
                    }
                });
    }
}
