/*
 * Fetches one unit of a course for IUnitDetailView and sends the user's actions in it to the
 * server. Both go through CourseApi requests that run on the IO scheduler and deliver results on
 * the main thread. getUnitDetail always ends by handing the view either the loaded model or null.
 * behavior only writes to the log, so the screen never waits on it. The two methods share nothing
 * but the view and context given at construction.
 */
package com.syviria.classroom.presenter;

import android.content.Context;
import android.util.Log;

import com.syviria.classroom.api.CourseApi;
import com.syviria.classroom.api.model.UnitDetailModel;
import com.syviria.classroom.iview.IUnitDetailView;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a unit of an AR course and records what the user opens in it.
 */
public class UnitDetailPresenter extends BasePresenter {
    private static final String TAG = "UnitDetailPresenter";
    private IUnitDetailView view;

    public UnitDetailPresenter(Context context, IUnitDetailView view) {
        super(context);
        this.view = view;
    }

    /**
     * A new CourseApi proxy is built from the shared RetrofitClient for each request; the
     * presenter keeps none.
     */
    private CourseApi api() {
        return RetrofitClient.get().create(CourseApi.class);
    }

    public void getUnitDetail(int courseId, int unitId) {
        api().getUnitDetail(courseId, unitId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UnitDetailModel>(context) {
                    @Override
                    public void onNext(UnitDetailModel detail) {
                        view.onUnitDetail(detail);
                    }

                    @Override
                    public void onException(ServerException exception) {
                        // A server error and a timeout both end with a null detail after the base
                        // observer's own handling, so the view must treat null as a failed load.
                        super.onException(exception);
                        view.onUnitDetail(null);
                    }

                    @Override
                    public void onSocketTimeOutError() {
                        super.onSocketTimeOutError();
                        view.onUnitDetail(null);
                    }
                });
    }

    /**
     * Fire-and-forget: objectId, actionType and objectType pass through unchanged, and success,
     * refusal and timeout are only logged.
     */
    public void behavior(int courseId, int unitId, String objectId, int actionType, int objectType) {
        api().behavior(courseId, unitId, objectId, actionType, objectType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onNext(String s) {
                        Log.d(TAG, "behavior recorded " + s);
                    }

                    @Override
                    public void onException(ServerException exception) {
                        Log.w(TAG, "behavior refused: " + exception.getMessage());
                    }

                    @Override
                    public void onSocketTimeOutError() {
                        Log.w(TAG, "behavior not sent");
                    }
                });
    }
}
