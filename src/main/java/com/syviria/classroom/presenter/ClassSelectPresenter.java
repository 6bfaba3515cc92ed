/*
 * Serves the AR course list screen: the filter options, pages of courses for the chosen grade,
 * subject and version, a reload of what is already shown, and subscribing to a course. Each call
 * is one request made on an IO thread whose answer goes to the view on the main thread. The
 * presenter keeps no paging state, so the caller tracks the page number and the filters. Failures
 * reach the view as null, except in addCourse, which reports only success.
 */
package com.syviria.classroom.presenter;

import android.content.Context;

import com.syviria.classroom.api.CourseApi;
import com.syviria.classroom.api.model.CoursePageModel;
import com.syviria.classroom.entity.Courseparams;
import com.syviria.classroom.iview.ISelectClassView;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The AR course list: its filters, its pages (30 courses each) and subscribing to a course.
 */
public class ClassSelectPresenter extends BasePresenter {
    /**
     * Public; every request here asks for the page size or a multiple of it.
     */
    public static final int PAGE_SIZE = 30;
    private ISelectClassView view;

    public ClassSelectPresenter(Context context, ISelectClassView view) {
        super(context);
        this.view = view;
    }

    private CourseApi api() {
        return RetrofitClient.get().create(CourseApi.class);
    }

    public void getParams() {
        api().getCourseParams().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Courseparams>(context) {
                    @Override
                    public void onNext(Courseparams courseparams) {
                        view.showParams(courseparams);
                    }

                    @Override
                    public void onException(ServerException exception) {
                        super.onException(exception);
                        // The base handling runs first, then null tells the view the options are
                        // unavailable.
                        view.showParams(null);
                    }

                    @Override
                    public void onSocketTimeOutError() {
                        super.onSocketTimeOutError();
                        view.showParams(null);
                    }
                });
    }

    /**
     * One page of the courses matching the filters (0 for "all").
     */
    public void getRecommendCourseList(int page, int gradeId, int subjectId, int versionId) {
        api().getCourses(page, PAGE_SIZE, gradeId, subjectId, versionId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CoursePageModel>(context) {
                    @Override
                    public void onNext(CoursePageModel model) {
                        // The page's courses and whether the server has more go to the view
                        // unchanged.
                        view.loadCourses(model.getList(), model.isHasNextPage());
                    }

                    @Override
                    public void onException(ServerException exception) {
                        super.onException(exception);
                        // hasMore is false on failure, so the view gets no signal to ask for a
                        // further page.
                        view.loadCourses(null, false);
                    }

                    @Override
                    public void onSocketTimeOutError() {
                        super.onSocketTimeOutError();
                        view.loadCourses(null, false);
                    }
                });
    }

    /**
     * The first pages pages again in one request, to refresh the numbers of the courses shown.
     */
    public void getRefreshCourseList(int pages, int gradeId, int subjectId, int versionId) {
        // One request replaces the pages read so far: with pages 3 it asks for page 1 with 90
        // courses, the same courses as three pages of 30 in a single answer.
        api().getCourses(1, pages * PAGE_SIZE, gradeId, subjectId, versionId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CoursePageModel>(context) {
                    @Override
                    public void onNext(CoursePageModel model) {
                        view.loadCourses(model.getList());
                    }

                    @Override
                    public void onException(ServerException exception) {
                        super.onException(exception);
                        view.loadCourses(null);
                    }

                    @Override
                    public void onSocketTimeOutError() {
                        super.onSocketTimeOutError();
                        view.loadCourses(null);
                    }
                });
    }

    /**
     * Subscribes the user to the course (adds it to "my courses").
     */
    public void addCourse(final String courseId) {
        // courseId is final so that the callback can report which course was added; a failed
        // subscription produces no view call here.
        api().addCourse(courseId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onNext(String s) {
                        view.addCourseSuccess(courseId);
                    }
                });
    }
}
