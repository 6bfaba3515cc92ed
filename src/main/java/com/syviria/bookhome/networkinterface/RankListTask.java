/*
 * Fetches the book ranking one page at a time and appends each page to the list held by the
 * Task_Base superclass. post and onGetResult override Task_Base. post subscribes the given
 * observer to the ranking request, which runs on an io thread and is delivered on the main thread.
 * onGetResult appends the page, sets totalPage when the page is short, then passes the page to
 * onSuccess.
 */
package com.syviria.bookhome.networkinterface;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.syviria.bookhome.networkinterface.response.BookRankModel;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.pagination.BaseTaskListener;
import com.syviria.pagination.Task_Base;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Pages through the book ranking into the shared list. A page shorter than countPerPage is the
 * last one.
 */
public class RankListTask extends Task_Base<List<BookRankModel>> {

    public RankListTask(Context context, List list, RecyclerView.Adapter adapter, BaseTaskListener listener) {
        super(context, list, adapter, listener);
    }

    @Override
    public void onGetResult(List<BookRankModel> result) {
        // With countPerPage 20, a page of 12 rows or a null page sets totalPage to the current
        // pageNumber, so this page counts as the last. A full page of 20 leaves totalPage
        // unchanged.
        if (result == null || result.size() < countPerPage) {
            totalPage = pageNumber;
        }
        if (result != null) {
            list.addAll(result);
        }
        // onSuccess gets the page exactly as received, so it can be null here.
        onSuccess(result);
    }

    @Override
    public void post(BaseObserver<List<BookRankModel>> observer, int pageNum) {
        RetrofitClient.get().create(IBookCity.class).getRankList(pageNum, countPerPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
