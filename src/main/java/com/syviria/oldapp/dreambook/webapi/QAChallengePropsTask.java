/*
 * Pages through the prop shop. For each page it subscribes the getProps request with the page
 * number Task_Base supplies, then appends the returned props to the list shared with the adapter
 * passed to the constructor.
 */
package com.syviria.oldapp.dreambook.webapi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.oldapp.dreambook.webapi.model.QAChallengeProp;
import com.syviria.pagination.BaseTaskListener;
import com.syviria.pagination.Task_Base;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 道具商店分页: 把每页道具加到共享的列表里. 少于一页的是最后一页
 */
public class QAChallengePropsTask extends Task_Base<List<QAChallengeProp>> {

    public QAChallengePropsTask(Context context, List list, RecyclerView.Adapter adapter, BaseTaskListener listener) {
        super(context, list, adapter, listener);
    }

    @Override
    public void onGetResult(List<QAChallengeProp> result) {
        // A short or missing page marks the end: with countPerPage 10, a page 3 holding 4 props
        // sets totalPage to 3.
        if (result == null || result.size() < countPerPage) {
            totalPage = pageNumber;
        }
        if (result != null) {
            list.addAll(result);
        }
        // onSuccess gets the page as received, which may be null.
        onSuccess(result);
    }

    @Override
    public void post(BaseObserver<List<QAChallengeProp>> observer, int pageNum) {
        // The request runs on an IO thread and the observer's callbacks run on the main thread.
        RetrofitClient.get().create(QAApi.class).getProps(pageNum, countPerPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
