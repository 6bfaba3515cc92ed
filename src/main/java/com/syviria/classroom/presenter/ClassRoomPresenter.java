/*
 * Drives the classroom pages over two server APIs. Header rows are filled straight into a
 * ClassRoomAdapter passed with each call: banners, recommended courses and the user's courses. The
 * video list is paged: initVideoClassList hands over the list and adapter, the filter setters and
 * refreshVideoClass load page 1 and replace the contents, and nextVideoPage appends the next page.
 * gradeType, courseType, videoPage, hasNextVideoPage and loadingVideos hold the state of that
 * paging; they are read when a request is built and updated in its callback on the main thread.
 */
package com.syviria.classroom.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.syviria.classroom.adapter.ClassRoomAdapter;
import com.syviria.classroom.api.CourseApi;
import com.syviria.classroom.api.VideoCourseApi;
import com.syviria.classroom.api.model.ConditionListModel;
import com.syviria.classroom.api.model.CoursePageModel;
import com.syviria.classroom.api.model.VideoClassModel;
import com.syviria.classroom.api.model.VideoClassPageModel;
import com.syviria.classroom.entity.Course;
import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.iview.IClassRoomView;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The classroom pages: the header rows (banners, my courses, recommendations) and the paged video
 * course list, filtered by grade and course type (0 for all).
 */
public class ClassRoomPresenter extends BasePresenter {
    private static final int VIDEO_PAGE_SIZE = 20;
    /**
     * The user's courses are read in a single request of this size, so courses beyond the first
     * 100 are not shown.
     */
    private static final int MY_COURSE_SIZE = 100;
    private IClassRoomView view;
    private RecyclerView.Adapter videoAdapter;
    private List<VideoClassModel> videoList;
    private int gradeType;
    private int courseType;
    /**
     * The last page put into videoList; it changes only when a page arrives, so the next
     * nextVideoPage asks again for a page that failed.
     */
    private int videoPage = 1;
    private boolean hasNextVideoPage;
    /**
     * Set while a page request is open so that scrolling cannot start a second one; it is cleared
     * in onComplete.
     */
    private boolean loadingVideos;

    public ClassRoomPresenter(Context context, IClassRoomView view) {
        super(context);
        this.view = view;
    }

    private CourseApi courseApi() {
        return RetrofitClient.get().create(CourseApi.class);
    }

    private VideoCourseApi videoApi() {
        return RetrofitClient.get().create(VideoCourseApi.class);
    }

    /**
     * Runs the request on an IO thread and delivers its result on the main thread, where adapters
     * and views may be touched.
     */
    private <T> Observable<T> onMain(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void getCourseBanners(final ClassRoomAdapter adapter) {
        onMain(courseApi().getBanners(0)).subscribe(new BaseObserver<List<CourseBanner>>(context) {
            @Override
            public void onNext(List<CourseBanner> banners) {
                adapter.setList(banners);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void getRecommendCourseList(final ClassRoomAdapter adapter) {
        onMain(courseApi().getRecommendCourses()).subscribe(new BaseObserver<List<Course>>(context) {
            @Override
            public void onNext(List<Course> courses) {
                adapter.setRecommendCourseList(courses);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void getMyCourseList(final ClassRoomAdapter adapter) {
        onMain(courseApi().getMyCourses("", 1, MY_COURSE_SIZE)).subscribe(new BaseObserver<CoursePageModel>(context) {
            @Override
            public void onNext(CoursePageModel model) {
                adapter.setMyCourseList(model.getList());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds the course to the user's courses; with afterChoose the view then reloads its lists.
     */
    public void addCourse(String courseId, final boolean afterChoose, final ClassRoomAdapter adapter) {
        onMain(courseApi().addCourse(courseId)).subscribe(new BaseObserver<String>(context) {
            @Override
            public void onNext(String s) {
                // With afterChoose the view decides what to reload; otherwise only the my-courses
                // row is fetched again.
                if (afterChoose) {
                    view.afterChooseCourse();
                } else {
                    getMyCourseList(adapter);
                }
            }
        });
    }

    public void getConditionList() {
        onMain(videoApi().getConditions()).subscribe(new BaseObserver<ConditionListModel>(context) {
            @Override
            public void onNext(ConditionListModel model) {
                view.getCondition(model);
            }

            @Override
            public void onException(ServerException exception) {
                super.onException(exception);
                view.fail();
            }

            @Override
            public void onSocketTimeOutError() {
                super.onSocketTimeOutError();
                view.fail();
            }
        });
    }

    /**
     * The list and adapter that the video pages go into.
     */
    public void initVideoClassList(RecyclerView.Adapter adapter, List<VideoClassModel> list) {
        // This must be called before any page load, because the callbacks write into this list and
        // notify this adapter.
        this.videoAdapter = adapter;
        this.videoList = list;
    }

    public void setSortGradeType(int gradeType) {
        this.gradeType = gradeType;
        // Changing a filter restarts from page 1, so pages of the old filter are not mixed in.
        refreshVideoClass();
    }

    public void setSortCourseType(int courseType) {
        this.courseType = courseType;
        refreshVideoClass();
    }

    /**
     * Loads the first page again with the current filters.
     */
    public void refreshVideoClass() {
        // This is not guarded by loadingVideos: a refresh is sent even while another page is on
        // its way.
        loadVideoPage(1);
    }

    /**
     * Loads the next page, if there is one and none is on its way.
     */
    public void nextVideoPage() {
        // Example: after page 2 arrived with hasNextPage true and no request open, page 3 is
        // requested; if the server reported no further pages, nothing happens.
        if (hasNextVideoPage && !loadingVideos) {
            loadVideoPage(videoPage + 1);
        }
    }

    private void loadVideoPage(final int page) {
        loadingVideos = true;
        onMain(videoApi().getVideoCourses(gradeType, courseType, page, VIDEO_PAGE_SIZE))
                .subscribe(new BaseObserver<VideoClassPageModel>(context) {
                    @Override
                    public void onNext(VideoClassPageModel model) {
                        videoPage = page;
                        hasNextVideoPage = model.isHasNextPage();
                        // Page 1 replaces the list and later pages append to it; a null page list
                        // adds nothing but still notifies the view.
                        if (page == 1) {
                            videoList.clear();
                        }
                        if (model.getList() != null) {
                            videoList.addAll(model.getList());
                        }
                        videoAdapter.notifyDataSetChanged();
                        view.getVideoSuccess();
                    }

                    @Override
                    public void onException(ServerException exception) {
                        super.onException(exception);
                        view.fail();
                    }

                    @Override
                    public void onSocketTimeOutError() {
                        super.onSocketTimeOutError();
                        view.fail();
                    }

                    @Override
                    public void onComplete() {
                        loadingVideos = false;
                    }
                });
    }
}
