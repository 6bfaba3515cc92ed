/*
 * Fetches two things for one course, its banner list and its detail, each in a separate request
 * made on an IO thread and answered on the main thread. Each result goes straight to the view, and
 * a failed request reaches the view as null.
 */
package com.syviria.classroom.presenter;

import android.content.Context;

import com.syviria.classroom.api.CourseApi;
import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.entity.CourseInfo;
import com.syviria.classroom.iview.IClassInfoView;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a course's banners and its detail (price, purchase state) for the course screen.
 */
public class ClassInfoPresenter extends BasePresenter {
    private IClassInfoView view;

    public ClassInfoPresenter(Context context, IClassInfoView view) {
        super(context);
        this.view = view;
    }

    /**
     * The two requests are independent; each answer updates only its own part of the screen.
     */
    public void getCourseBanners(int courseId) {
        RetrofitClient.get().create(CourseApi.class).getBanners(courseId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CourseBanner>>(context) {
                    @Override
                    public void onNext(List<CourseBanner> banners) {
                        view.showBanner(banners);
                    }

                    @Override
                    public void onException(ServerException exception) {
                        // The view receives null in place of the banner list.
                        view.showBanner(null);
                    }

                    @Override
                    public void onSocketTimeOutError() {
                        view.showBanner(null);
                    }
                });
    }

    public void getCourseInfo(int courseId) {
        RetrofitClient.get().create(CourseApi.class).getCourseInfo(courseId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CourseInfo>(context) {
                    @Override
                    public void onNext(CourseInfo courseInfo) {
                        view.onCourse(courseInfo);
                    }

                    @Override
                    public void onException(ServerException exception) {
                        // The base observer's handling runs first, then null tells the view the
                        // detail is unavailable.
                        super.onException(exception);
                        view.onCourse(null);
                    }

                    @Override
                    public void onSocketTimeOutError() {
                        super.onSocketTimeOutError();
                        view.onCourse(null);
                    }
                });
    }
}
