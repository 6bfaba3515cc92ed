/*
 * Builds the classroom home list: a banner row at position 0, rows of the user's own courses from
 * position 1, and a recommended-courses row when that list is non-empty. setMyCourseList merges
 * locally stored study times into the courses, sorts them by the stored sort type and computes
 * myCourseCount, which both getItemViewType and getItemCount depend on. The shared click listener,
 * handed to course rows and the recommended row, records study time for the user's own courses,
 * re-sorts them, opens the matching course page and refreshes the list.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.classroom.adapter.itemview.BannerItemView;
import com.syviria.classroom.adapter.itemview.EmptyItem;
import com.syviria.classroom.adapter.itemview.MyClassItemView;
import com.syviria.classroom.adapter.itemview.RecommendClassItemView;
import com.syviria.classroom.entity.Course;
import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.util.ClassRoomSharePreference;
import com.syviria.common.base.BaseItem;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.util.MethodUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ClassRoomAdapter extends RecyclerView.Adapter<BaseItem> {
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_MYCLASS_COLUMN = 1;
    public static final int TYPE_MYCLASS = 2;
    public static final int TYPE_RECOMMEND_COLUMN = 4;
    public static final int TYPE_RECOMMEND = 5;

    Context mContext;
    List<Course> recommendCourseList;//推荐课程列表
    List<Course> myCourseList;//我的课程
    /**
     * Banners passed to the banner row on each bind.
     */
    List<CourseBanner> list;

    /**
     * 我的课程占用的条目数
     */
    int myCourseCount = 1;
    /**
     * 我的课程超过2个时是否只显示前2个
     */
    boolean hasmore = true;

    public ClassRoomAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Add-course listener handed to recommended rows both at creation and on every bind.
     */
    RecommendClassItemView.OnClickAddCourseListener listener;

    public void setAddListener(RecommendClassItemView.OnClickAddCourseListener listener) {
        this.listener = listener;
    }

    public void setList(List<CourseBanner> list) {
        this.list = list;
    }

    public void setMyCourseList(List<Course> myCourseList) {
        this.myCourseList = myCourseList;
        if (myCourseList != null) {
            Map<Integer,Long> map = ClassRoomSharePreference.readCourseTime(UserCacheManage.get().getUserId());
            // Each course's study time becomes the stored time when that is newer; otherwise both
            // the course and the map get the course's creation time. Stored 500 with course 300
            // gives 500, while stored 200 with course 300, or no stored time, gives the creation
            // time.
            for (Course c : myCourseList) {
                Long studyDateLong = map.get(c.getCourseId());
                if (studyDateLong!=null && studyDateLong > c.getStudyDateLong()) {
                    c.setStudyDateLong(studyDateLong);
                } else {
                    map.put(c.getCourseId(), c.getCreateDateLong());
                    c.setStudyDateLong(c.getCreateDateLong());
                }
            }

            //排序
            if (myCourseList.size() > 1) {
                int type = ClassRoomSharePreference.readCourseSortType(UserCacheManage.get().getUserId());//0 学习时间  1 购买时间
                // Both sort types order newest first, and any other value keeps the incoming
                // order; times 10, 30, 20 sort to 30, 20, 10.
                if (type == 0) {
                    Collections.sort(this.myCourseList, new Comparator<Course>() {
                        @Override
                        public int compare(Course o1, Course o2) {
                            return o1.getStudyDateLong() < o2.getStudyDateLong() ? 1 : (o1.getStudyDateLong() > o2.getStudyDateLong() ? -1 : 0);
                        }
                    });
                } else if (type == 1) {
                    Collections.sort(this.myCourseList, new Comparator<Course>() {
                        @Override
                        public int compare(Course o1, Course o2) {
                            return o1.getCreateDateLong() < o2.getCreateDateLong() ? 1 : (o1.getCreateDateLong() > o2.getCreateDateLong() ? -1 : 0);
                        }
                    });
                }
            }

            // With hasmore set, at most MY_COURSE_COUNT rows are used: five courses give 2 rows,
            // one course gives 1, and an empty list is raised to 1 so the row can show the no-data
            // state.
            myCourseCount = myCourseList.size() > MY_COURSE_COUNT && hasmore ? MY_COURSE_COUNT:myCourseList.size();
            if (myCourseCount == 0) {
                myCourseCount = 1;
            }

            // Writes the map back, including creation times seeded above for courses without a
            // newer stored time.
            ClassRoomSharePreference.writeCourseTime(UserCacheManage.get().getUserId(), map);
        } else {
            // A null list still takes one row, bound to the no-data state.
            myCourseCount = 1;
        }
    }

    public void setRecommendCourseList(List<Course> recommendCourseList) {
        this.recommendCourseList = recommendCourseList;
    }

    private static final int MY_COURSE_COUNT = 2;

    @Override
    public int getItemViewType(int i) {
        // Positions follow myCourseCount: with 2 and recommendations, positions 0 to 3 are banner,
        // column, course row and recommended; with 1 they are banner, column and recommended. Both
        // column and course types build a MyClassItemView, so position 1 also shows a course.
        if (i == 0) {
            //banner
            return TYPE_BANNER;

        } else if (i == 1) {
            //我的课程栏目
            return TYPE_MYCLASS_COLUMN;

        } else if (i < myCourseCount) {
            //我的课程的前2个
            return TYPE_MYCLASS;
        } else {
            if (myCourseCount > MY_COURSE_COUNT && hasmore) {
                if (i == myCourseCount) {
                    //我的课程显示更多
                    return TYPE_MYCLASS;
                }

            } else {
                if (i == myCourseCount) {
                    return TYPE_MYCLASS;
                }
            }

            // The recommended row sits right after the last course row and exists only when the
            // list is non-empty; any other position gets -1.
            if (i == myCourseCount + 1 && recommendCourseList != null && recommendCourseList.size() > 0) {
                //推荐课程
                return TYPE_RECOMMEND;
            }
        }
        return -1;
    }

    @Override
    public BaseItem onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_BANNER:
                return new BannerItemView(mContext, parent, null);

            case TYPE_MYCLASS_COLUMN:
            case TYPE_MYCLASS:
                return new MyClassItemView(mContext, parent);

            case TYPE_RECOMMEND_COLUMN:
            case TYPE_RECOMMEND:
                return new RecommendClassItemView(mContext, parent, listener);
        }
        // Unknown types, such as -1, get an empty placeholder item.
        return new EmptyItem(mContext, parent);
    }

    @Override
    public void onBindViewHolder(BaseItem holder, int position) {
        if (holder instanceof BannerItemView) {
            ((BannerItemView) holder).bindData(list);

        } else if (holder instanceof MyClassItemView) {
            // Course rows start at position 1, so position - 1 is the course index: position 2
            // binds the second course.
            if (myCourseList != null && !myCourseList.isEmpty()) {
                ((MyClassItemView) holder).bindView(myCourseList.get(position - 1), click, myCourseList.size() > 1);
            } else {
                ((MyClassItemView) holder).noData();
            }

        } else if (holder instanceof RecommendClassItemView) {
            // A null recommended list leaves the row unbound; getItemCount does not count that row
            // in that case.
            if (recommendCourseList != null) {
                ((RecommendClassItemView) holder).bindView(recommendCourseList, click);
                ((RecommendClassItemView) holder).setListener(listener);
            }
        }
    }



    /**
     * Shared handler for course taps; it expects the tapped view's tag to hold a Course.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (MoreClickPreventUtil.isDoubleClick()) {
                // 防止多次点击
                return;
            }
            Course course = (Course) view.getTag();

            // Logged-out users go to login with no time update, navigation or refresh.
            if (!MethodUtil.getInstance().isUserLogin(mContext)) {
                MethodUtil.getInstance().goLogin(mContext);
                return;
            } else {
                //修改时间
                if (null != myCourseList && myCourseList.size() > 0 && myCourseList.contains(course)) {
                    //修改时间
                    Map<Integer,Long> map = ClassRoomSharePreference.readCourseTime(UserCacheManage.get().getUserId());
                    // Only courses in the user's own list get a new study time, stored by course
                    // id so the next setMyCourseList keeps it as the newer value.
                    long time = System.currentTimeMillis();
                    course.setStudyDateLong(time);
                    map.put(course.getCourseId(), time);
                    ClassRoomSharePreference.writeCourseTime(UserCacheManage.get().getUserId(), map);

                    //排序
                    if (myCourseList.size() > 1) {
                        int type = ClassRoomSharePreference.readCourseSortType(UserCacheManage.get().getUserId());//0 学习时间  1 购买时间
                        // Re-sorts in place with the same rules as setMyCourseList, so under sort
                        // type 0 the tapped course moves to the top.
                        if (type == 0) {
                            Collections.sort(myCourseList, new Comparator<Course>() {
                                @Override
                                public int compare(Course o1, Course o2) {
                                    return o1.getStudyDateLong() < o2.getStudyDateLong() ? 1 : (o1.getStudyDateLong() > o2.getStudyDateLong() ? -1 : 0);
                                }
                            });
                        } else if (type == 1) {
                            Collections.sort(myCourseList, new Comparator<Course>() {
                                @Override
                                public int compare(Course o1, Course o2) {
                                    return o1.getCreateDateLong() < o2.getCreateDateLong() ? 1 : (o1.getCreateDateLong() > o2.getCreateDateLong() ? -1 : 0);
                                }
                            });
                        }
                    }
                }
            }

            if (!MethodUtil.getInstance().isUserLogin(mContext)) {
                MethodUtil.getInstance().goLogin(mContext);
                return;
            } else {
                // Course type 2 opens the video list; every other type opens the course info page
                // with price and purchase flag.
                if (course.getCourseType() == 2) {
                    //视频课程的视频列表页

                    ARouter.getInstance().build("/classroom/VideoClassListActivity")
                            .withInt("courseId", course.getCourseId())
                            .withString("courseUrl", course.getCourseImageUrl())
                            .withString("courseName", course.getCourseName())
                            .navigation();

                } else {
                    //打开课程详情页

                    ARouter.getInstance().build("/classroom/ClassInfoActivity")
                            .withInt("courseId", course.getCourseId())
                            .withInt("price", course.getCoinNum())
                            .withString("courseName", course.getCourseName())
                            .withInt("isBuy", course.getIsBuy())
                            .navigation();
                }
            }

            // Redraws after navigation so the rows show the re-sorted course order.
            notifyDataSetChanged();
        }
    };


    @Override
    public int getItemCount() {
        // One banner row, myCourseCount course rows and one optional recommended row: two course
        // rows plus recommendations give 2 + 1 + 1 = 4.
        int hasRecommend = (recommendCourseList != null && recommendCourseList.size() > 0) ? 1 : 0;
        return myCourseCount + 1 + hasRecommend;
    }
}
