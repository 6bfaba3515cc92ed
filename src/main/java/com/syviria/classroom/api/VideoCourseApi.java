package com.syviria.classroom.api;

import com.syviria.classroom.api.model.ConditionListModel;
import com.syviria.classroom.api.model.UserCoinModel;
import com.syviria.classroom.api.model.VideoClassPageModel;
import com.syviria.classroom.api.model.VideoCourseModel;
import com.syviria.classroom.api.model.VideoInfoModel;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Video course requests (paths relative to RetrofitClient's base address). Buying is paid from
 * the user's 美学值 by the server, and a lesson's address is only handed out when the lesson is
 * free or bought.
 */
public interface VideoCourseApi {
    @GET("core/course/video/detail")
    Observable<VideoCourseModel> getDetail(@Query("courseId") int courseId);

    /**
     * Adds a free course (purchaseType 2) to the user's courses.
     */
    @POST("core/course/video/add")
    Observable<String> addFreeCourse(@Query("courseId") int courseId, @Query("purchaseType") int purchaseType);

    /**
     * itemType 1: the whole course (itemId the course id); 2: one lesson (its courseDetailId).
     */
    @POST("core/course/video/buy")
    Observable<String> buy(@Query("itemId") int itemId, @Query("itemType") int itemType);

    @GET("core/course/video/play")
    Observable<VideoInfoModel> play(@Query("courseId") int courseId, @Query("courseDetailId") int courseDetailId);

    /**
     * Counts one showing of the lesson.
     */
    @POST("core/course/video/show")
    Observable<String> show(@Query("courseId") int courseId, @Query("courseDetailId") int courseDetailId);

    /**
     * Where the user stopped (seconds, 0 when watched to the end) and how far (percent).
     */
    @POST("core/course/video/playtime")
    Observable<String> playTime(@Query("courseId") int courseId, @Query("courseDetailId") int courseDetailId,
                                @Query("playTime") int playTime, @Query("progress") int progress);

    @GET("user/info/new")
    Observable<UserCoinModel> getUserInfo();

    /**
     * The filter options of the video course list.
     */
    @GET("core/course/video/conditions")
    Observable<ConditionListModel> getConditions();

    /**
     * A page of video courses; 0 for a filter means all.
     */
    @GET("core/course/video/list")
    Observable<VideoClassPageModel> getVideoCourses(@Query("gradeType") int gradeType, @Query("courseType") int courseType,
                                                    @Query("page") int page, @Query("size") int size);
}
