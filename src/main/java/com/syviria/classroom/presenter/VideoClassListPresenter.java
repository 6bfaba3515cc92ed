/*
 * Drives the video-course screen through IVideoClassListView: loading the course, adding a free
 * course, checking the balance, buying, getting a playable lesson and sending view and watch-time
 * records. Every request goes through onMain, so the call runs on the IO scheduler and each view
 * callback arrives on the main thread. getUserInfo passes the balance to onCheckBuyType so the
 * view can choose before calling buyClass. showVideo and videoPlayTime go through report and never
 * reach the view.
 */
package com.syviria.classroom.presenter;

import android.content.Context;
import android.util.Log;

import com.syviria.classroom.api.VideoCourseApi;
import com.syviria.classroom.api.model.UserCoinModel;
import com.syviria.classroom.api.model.VideoCourseModel;
import com.syviria.classroom.api.model.VideoInfoModel;
import com.syviria.classroom.iview.IVideoClassListView;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A video course: its lessons, the user's balance, buying, playing and the watch records.
 */
public class VideoClassListPresenter extends BasePresenter {
    private static final String TAG = "VideoClassListPresenter";
    private IVideoClassListView view;

    public VideoClassListPresenter(Context context, IVideoClassListView view) {
        super(context);
        this.view = view;
    }

    private VideoCourseApi api() {
        return RetrofitClient.get().create(VideoCourseApi.class);
    }

    /**
     * Generic so every request type gets the same thread switch, which keeps each view callback on
     * the main thread where Android views may be touched.
     */
    private <T> Observable<T> onMain(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void initDetailData(int courseId) {
        onMain(api().getDetail(courseId)).subscribe(new BaseObserver<VideoCourseModel>(context) {
            @Override
            public void onNext(VideoCourseModel model) {
                view.onLoadDetail(model);
            }

            @Override
            public void onException(ServerException exception) {
                // Server errors and timeouts both give the view null, which is its cue that the
                // course could not be loaded.
                view.onLoadDetail(null);
            }

            @Override
            public void onSocketTimeOutError() {
                super.onSocketTimeOutError();
                view.onLoadDetail(null);
            }
        });
    }

    public void addFreeCourses(int courseId, int purchaseType) {
        onMain(api().addFreeCourse(courseId, purchaseType)).subscribe(new BaseObserver<String>(context) {
            @Override
            public void onNext(String s) {
                // 0 marks success; on refusal the server's error code is passed instead, so the
                // view tells the cases apart by comparing with 0.
                view.onAddFreeCourse(0);
            }

            @Override
            public void onException(ServerException exception) {
                view.onAddFreeCourse(exception.getErrorCode());
            }
        });
    }

    /**
     * Reads the user's balance, then lets the view offer the whole course or the one lesson.
     */
    public void getUserInfo(final boolean isWholeCourse, final VideoInfoModel model) {
        onMain(api().getUserInfo()).subscribe(new BaseObserver<UserCoinModel>(context) {
            @Override
            public void onNext(UserCoinModel user) {
                // Both arguments come back untouched along with the balance from getUserMXZ, so
                // the view can choose between the whole course and the single lesson without
                // keeping its own state.
                view.onCheckBuyType(isWholeCourse, model, user.getUserMXZ());
            }
        });
    }

    public void buyClass(final int itemId, final int itemType) {
        onMain(api().buy(itemId, itemType)).subscribe(new BaseObserver<String>(context) {
            @Override
            public void onNext(String s) {
                // The ids are echoed from the closure because the answer string is not used; the
                // view learns from them which item was bought.
                view.onBuyClass(itemId, itemType);
            }
        });
    }

    /**
     * Asks for the lesson's address; the view plays it once the server allows it.
     */
    public void playVideo(int courseId, VideoInfoModel info) {
        // Only the course detail id of info is sent, and info must not be null; the view receives
        // the server's VideoInfoModel, not the one passed in.
        onMain(api().play(courseId, info.getCourseDetailId())).subscribe(new BaseObserver<VideoInfoModel>(context) {
            @Override
            public void onNext(VideoInfoModel playable) {
                view.onPlayVideo(playable);
            }
        });
    }

    public void showVideo(int courseDetailId, int courseId) {
        // The parameters arrive as courseDetailId then courseId, but the API takes courseId first,
        // so the order is swapped here and in videoPlayTime.
        report(api().show(courseId, courseDetailId));
    }

    public void videoPlayTime(int courseDetailId, int courseId, int playTime, int progress) {
        report(api().playTime(courseId, courseDetailId, playTime, progress));
    }

    /**
     * A record whose answer shows nothing; failures only reach the log.
     */
    private void report(Observable<String> request) {
        onMain(request).subscribe(new BaseObserver<String>(context) {
            @Override
            public void onNext(String s) {
                Log.d(TAG, "recorded " + s);
            }

            @Override
            public void onException(ServerException exception) {
                Log.w(TAG, "record refused: " + exception.getMessage());
            }

            @Override
            public void onSocketTimeOutError() {
                Log.w(TAG, "record not sent");
            }
        });
    }
}
