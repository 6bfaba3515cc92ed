/*
 * Pages through the user's courses, 20 at a time, for one type filter. refreshData sets the filter
 * and loads page 1, which replaces the shared list; loadData appends the next page when the last
 * answer said there is one. page, hasNextPage and loading are updated in the callbacks on the main
 * thread and read when the next load is chosen.
 */
package com.syviria.classroom.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.syviria.classroom.api.CourseApi;
import com.syviria.classroom.api.model.CoursePageModel;
import com.syviria.classroom.entity.Course;
import com.syviria.classroom.iview.IMyClassListView;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Pages through the user's courses into the list and adapter the screen hands over in initTask.
 */
public class MyClassListPresenter extends BasePresenter {
    private static final int PAGE_SIZE = 20;
    private IMyClassListView view;
    private RecyclerView.Adapter adapter;
    private List<Course> courses;
    /**
     * The filter of the last refresh, reused by refreshData() and by every later page.
     */
    private String type = "";
    private int page = 1;
    private boolean hasNextPage;
    private boolean loading;

    public MyClassListPresenter(Context context, IMyClassListView view) {
        super(context);
        this.view = view;
    }

    /**
     * This must run before any load, because the callbacks clear and fill this list and notify
     * this adapter.
     */
    public void initTask(RecyclerView.Adapter adapter, List<Course> courses) {
        this.adapter = adapter;
        this.courses = courses;
    }

    /**
     * Loads the first page again with the last filter.
     */
    public void refreshData() {
        refreshData(type);
    }

    /**
     * Loads the first page of the courses of this type ("" all, "1" AR, "2" video).
     */
    public void refreshData(String type) {
        // A null type is stored as the empty string, so later requests never send null.
        this.type = type == null ? "" : type;
        load(1);
    }

    /**
     * Loads the next page, if there is one and no page is on its way.
     */
    public void loadData() {
        if (hasNextPage && !loading) {
            // Example: with page 2 loaded and hasNextPage true, page 3 is requested; page stays 2
            // until that answer arrives, so after a failure the next call asks for page 3 again.
            load(page + 1);
        }
    }

    private void load(final int pageToLoad) {
        loading = true;
        RetrofitClient.get().create(CourseApi.class).getMyCourses(type, pageToLoad, PAGE_SIZE)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CoursePageModel>(context) {
                    @Override
                    public void onNext(CoursePageModel model) {
                        page = pageToLoad;
                        hasNextPage = model.isHasNextPage();
                        // A first page replaces the old entries, such as those of a previous
                        // filter; later pages append.
                        if (pageToLoad == 1) {
                            courses.clear();
                        }
                        if (model.getList() != null) {
                            courses.addAll(model.getList());
                        }
                        adapter.notifyDataSetChanged();
                        view.onGetListSuccess();
                    }

                    @Override
                    public void onException(ServerException exception) {
                        super.onException(exception);
                        view.onGetListFail();
                    }

                    @Override
                    public void onSocketTimeOutError() {
                        super.onSocketTimeOutError();
                        view.onGetListFail();
                    }

                    @Override
                    public void onComplete() {
                        loading = false;
                    }
                });
    }
}
