package com.syviria.classroom.api;

import com.syviria.classroom.api.model.CourseModulePageModel;
import com.syviria.classroom.api.model.CoursePageModel;
import com.syviria.classroom.api.model.UnitDetailModel;
import com.syviria.classroom.entity.Course;
import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.entity.CourseInfo;
import com.syviria.classroom.entity.Courseparams;
import com.syviria.classroom.entity.CourseNavigation;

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
     * A page of the user's courses; type "" all, "1" AR courses, "2" video courses.
     */
    @GET("core/course/my")
    Observable<CoursePageModel> getMyCourses(@Query("type") String type, @Query("page") int page, @Query("size") int size);

    /**
     * The filters of the AR course list.
     */
    @GET("core/course/params")
    Observable<Courseparams> getCourseParams();

    /**
     * A page of AR courses; 0 for a filter means all.
     */
    @GET("core/course/list")
    Observable<CoursePageModel> getCourses(@Query("page") int page, @Query("size") int size, @Query("gradeId") int gradeId,
                                           @Query("subjectId") int subjectId, @Query("versionId") int versionId);

    /**
     * Subscribes the signed-in user to a course.
     */
    @POST("core/course/add")
    Observable<String> addCourse(@Query("courseId") String courseId);

    /**
     * The courses recommended to the signed-in user.
     */
    @GET("core/course/recommend")
    Observable<List<Course>> getRecommendCourses();

    /**
     * A unit of an AR course: its resources, books and test.
     */
    @GET("core/course/unit/detail")
    Observable<UnitDetailModel> getUnitDetail(@Query("courseId") int courseId, @Query("unitId") int unitId);

    /**
     * Records what the user did in a unit: actionType 2 opened; objectType 2 an AR resource, 4 a
     * book (objectId its id or GUID).
     */
    @POST("core/course/unit/behavior")
    Observable<String> behavior(@Query("courseId") int courseId, @Query("unitId") int unitId, @Query("objectId") String objectId,
                                @Query("actionType") int actionType, @Query("objectType") int objectType);
}
