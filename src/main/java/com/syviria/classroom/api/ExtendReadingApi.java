package com.syviria.classroom.api;

import com.syviria.classroom.model.ExtendReadInfo;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The extended reading of a course (path relative to RetrofitClient's base address).
 */
public interface ExtendReadingApi {
    /**
     * The books each unit of the course recommends.
     */
    @GET("core/course/extend/reading")
    Observable<List<ExtendReadInfo>> getExtendReading(@Query("courseId") int courseId);
}
