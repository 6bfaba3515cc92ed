/*
 * Stateless wrapper over TaskApi's task calls. Each call creates the service, subscribes on an IO
 * thread, observes on the main thread and hands the TaskList to the caller's observer, which does
 * its own error and completion handling.
 */
package com.syviria.oldapp.dreambook.webapi.presenter;

import android.content.Context;

import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.oldapp.dreambook.webapi.TaskApi;
import com.syviria.oldapp.dreambook.webapi.model.TaskList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 每日任务: 取任务列表, 提交完成的任务
 */
public class EveryTaskPresenter extends BasePresenter {

    public EveryTaskPresenter(Context context) {
        super(context);
    }

    public void getTasks(BaseObserver<TaskList> observer) {
        RetrofitClient.get().create(TaskApi.class).getTasks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * json goes out unchanged as the body; the reply is a TaskList, like the one getTasks returns.
     */
    public void subTasks(String json, BaseObserver<TaskList> observer) {
        RetrofitClient.get().create(TaskApi.class).subTasks(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
