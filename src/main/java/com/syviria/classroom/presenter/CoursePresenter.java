/*
 * Feeds the course home and the template pages. Banners and navigation entries go straight into
 * the home fragment's adapter and refresh only their own row, while module pages go through the
 * ICourseView. Every request runs on an IO thread and is answered on the main thread; banner taps
 * are reported to the server and its answer is dropped.
 */
package com.syviria.classroom.presenter;

import android.content.Context;

import com.syviria.classroom.api.CourseApi;
import com.syviria.classroom.api.model.CourseModulePageModel;
import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.entity.CourseNavigation;
import com.syviria.classroom.fragment.CourseHomeFragment;
import com.syviria.classroom.iview.ICourseView;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the course home (banners, navigation, modules) and the module pages of a template.
 */
public class CoursePresenter extends BasePresenter {
    private ICourseView view;

    public CoursePresenter(Context context, ICourseView view) {
        super(context);
        this.view = view;
    }

    private CourseApi api() {
        return RetrofitClient.get().create(CourseApi.class);
    }

    /**
     * The home's banners go into the adapter's banner row.
     */
    public void getCourseBanners(final CourseHomeFragment.CourseAdapter adapter) {
        api().getBanners(0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CourseBanner>>(context) {
                    @Override
                    public void onNext(List<CourseBanner> banners) {
                        adapter.setList(banners);
                        // Position 0 is refreshed, so the adapter must keep its banner row first.
                        adapter.notifyItemChanged(0);
                    }
                });
    }

    /**
     * The navigation entries go into the adapter's navigation row.
     */
    public void getCourseNavigators(final CourseHomeFragment.CourseAdapter adapter) {
        api().getNavigations().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CourseNavigation>>(context) {
                    @Override
                    public void onNext(List<CourseNavigation> navigations) {
                        adapter.setNavigation(navigations);
                        // Position 1 is refreshed, so the navigation row must stay directly after
                        // the banners.
                        adapter.notifyItemChanged(1);
                    }
                });
    }

    /**
     * Asks for one page of the template's modules and hands it to the view.
     */
    public void getCourseModulesById(int templateId, int page, int size) {
        // Paging is left to the caller, which passes the page and size and learns from hasNextPage
        // whether to ask again.
        api().getModules(templateId, page, size).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CourseModulePageModel>(context) {
                    @Override
                    public void onNext(CourseModulePageModel model) {
                        // Hiding the loading state on success is left to the view; the presenter
                        // hides it only on failure.
                        view.loadCourses(model.getList(), model.isHasNextPage());
                    }

                    @Override
                    public void onException(ServerException exception) {
                        // The base error handling is not run here; the view both hides its loading
                        // state and receives the server's code and message.
                        view.dismissLoading();
                        view.fail(exception.getErrorCode(), exception.getMessage());
                    }

                    @Override
                    public void onSocketTimeOutError() {
                        // On a timeout the view only hides its loading state and gets no fail
                        // call.
                        super.onSocketTimeOutError();
                        view.dismissLoading();
                    }
                });
    }

    /**
     * Tells the server that a banner was tapped.
     */
    public void clickBanner(int bannerId) {
        // There is no failure handling beyond the base observer; a lost tap report changes nothing
        // on screen.
        api().clickBanner(bannerId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onNext(String s) {
                        // The server only counts the tap; there is nothing to show.
                    }
                });
    }
}
