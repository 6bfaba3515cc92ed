package com.syviria.classroom.api;

import com.syviria.classroom.api.model.CourseModulePageModel;
import com.syviria.classroom.api.model.CoursePageModel;
import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.entity.CourseInfo;
import com.syviria.classroom.entity.CourseNavigation;
import com.syviria.classroom.model.ExtendReadInfo;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Course home requests (paths relative to RetrofitClient's base address).
 */
public interface CourseApi {
    /**
     * The banners of the course home (courseId 0) or of one course.
     */
    @GET("core/course/banners")
    Observable<List<CourseBanner>> getBanners(@Query("courseId") int courseId);

    @POST("core/course/banner/click")
    Observable<String> clickBanner(@Query("bannerId") int bannerId);

    @GET("core/course/navigations")
    Observable<List<CourseNavigation>> getNavigations();

    /**
     * A page of the modules of a template; template 0 is the course home.
     */
    @GET("core/course/template/modules")
    Observable<CourseModulePageModel> getModules(@Query("templateId") int templateId, @Query("page") int page, @Query("size") int size);

    /**
     * A course's detail for the signed-in user.
     */
    @GET("core/course/info")
    Observable<CourseInfo> getCourseInfo(@Query("courseId") int courseId);

    /**
     * The extended reading of a course, unit by unit.
     */
    @GET("core/course/extend/reading")
    Observable<List<ExtendReadInfo>> getExtendReading(@Query("courseId") int courseId);

    /**
     * A page of the user's courses; type "" all, "1" AR courses, "2" video courses.
     */
    @GET("core/course/my")
    Observable<CoursePageModel> getMyCourses(@Query("type") String type, @Query("page") int page, @Query("size") int size);
}
