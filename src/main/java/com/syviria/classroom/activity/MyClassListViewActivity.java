/*
 * Lists the user's courses in a vertical list that MyClassListPresenter loads and pages into the
 * shared myClassList, and keeps the list sorted by last study time or by creation time. The sort
 * choice and each course's study time are stored per user id through ClassRoomSharePreference.
 * onGetListSuccess merges the stored times into the loaded courses and then sorts. Tapping a
 * course stamps the current time on it, opens its page and re-sorts one second later. Changing the
 * radio choice in the sort popup saves the new type and re-sorts at once.
 */
package com.syviria.classroom.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.classroom.R;
import com.syviria.classroom.adapter.itemview.MyClassItemView;
import com.syviria.classroom.entity.Course;
import com.syviria.classroom.iview.IMyClassListView;
import com.syviria.classroom.presenter.MyClassListPresenter;
import com.syviria.classroom.util.ClassRoomSharePreference;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.CommonPopupWindow;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.common.utils.DensityUtil;
import com.syviria.dreambook.util.MethodUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MyClassListViewActivity extends BaseActivity<MyClassListPresenter> implements IMyClassListView {
    protected TextView titleText;
    protected RecyclerView rvMyClassList;
    protected ImageButton titleRight;
    private MyClassListAdapter classAdapter;
    /**
     * Given to the presenter in initTask; the adapter binds from it and sortClassList reorders it
     * in place.
     */
    private List<Course> myClassList = new ArrayList<>();
    CommonPopupWindow popWindow;

    /**
     * The rb_study id stores 0 (study time), any other checked id stores 1 (added time);
     * sortClassList reads this value back.
     */
    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
            if (checkId == R.id.rb_study) {
                //按学习时间排序
                ClassRoomSharePreference.writeCourseSortType(UserCacheManage.get().getUserId(), 0);
            } else {
                //按添加时间排序
                ClassRoomSharePreference.writeCourseSortType(UserCacheManage.get().getUserId(), 1);
            }
            sortClassList();
        }
    };

    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            Course course = (Course) v.getTag();
            if (myClassList != null && myClassList.size() > 0) {
                // The time is stamped only for courses in the list, and before the login check, so
                // a logged-out tap still saves a new study time.
                if (myClassList.contains(course)) {
                    // The whole stored map is read, one entry is updated and the map is written
                    // back.
                    Map<Integer, Long> readCourseTime = ClassRoomSharePreference.readCourseTime(UserCacheManage.get().getUserId());
                    long currentTimeMillis = System.currentTimeMillis();
                    course.setStudyDateLong(currentTimeMillis);
                    readCourseTime.put(course.getCourseId(), currentTimeMillis);
                    ClassRoomSharePreference.writeCourseTime(UserCacheManage.get().getUserId(), readCourseTime);
                }
            }
            if (!MethodUtil.getInstance().isUserLogin(context)) {
                MethodUtil.getInstance().goLogin(context);
                return;
            }
            // Type 2 opens the video lesson list with the cover image; every other type opens the
            // info page with its price and purchase state.
            if (course.getCourseType() == 2) {
                ARouter.getInstance().build("/classroom/VideoClassListActivity")
                        .withInt("courseId", course.getCourseId())
                        .withString("courseUrl", course.getCourseImageUrl())
                        .withString("courseName", course.getCourseName()).navigation();
            } else {
                ARouter.getInstance().build("/classroom/ClassInfoActivity").withInt("courseId",
                        course.getCourseId()).withInt("price", course.getCoinNum()).withString("courseName", course.getCourseName())
                        .withInt("isBuy", course.getIsBuy()).navigation();
            }
            // The Handler is created on the UI thread, so the re-sort runs there one second after
            // navigation starts, using the time just stamped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sortClassList();
                }
            }, 1000);
        }
    };

    @Override
    public int initView(Bundle bundle) {
        return R.layout.activity_my_class_list;
    }

    @Override
    public void initData(Bundle bundle) {
        titleText = findViewById(R.id.title_text);
        titleRight = findViewById(R.id.title_right);
        titleRight.setVisibility(View.VISIBLE);
        titleText.setText("我的课程");
        titleRight.setImageResource(R.drawable.btn_sort);
        rvMyClassList = findViewById(R.id.rv_my_class_list);
        rvMyClassList.setLayoutManager(new LinearLayoutManager(context));
        classAdapter = new MyClassListAdapter();
        rvMyClassList.setAdapter(classAdapter);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 1dp gap under every row.
                outRect.bottom = DensityUtil.dip2px(context, 1);
            }
        };
        rvMyClassList.addItemDecoration(itemDecoration);
        // initTask must come before refreshData so the presenter has the list and adapter to fill.
        getPresenter().initTask(classAdapter, myClassList);
        getPresenter().refreshData();
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                showSortPop();
            }
        });
    }

    private void showSortPop() {
        // Built once and reused, so the listeners inside are wired only on the first show.
        if (popWindow == null) {
            popWindow = new CommonPopupWindow(context, new CommonPopupWindow.PopCallback() {
                @Override
                public View getPopWindowChildView(View v) {
                    RadioGroup rgStateType = v.findViewById(R.id.rg_class_sort);
                    RadioButton rbStudy = v.findViewById(R.id.rb_study);
                    RadioButton rbAdd = v.findViewById(R.id.rb_add);
                    // Tapping either button only closes the popup; the sort change comes from the
                    // group's checked-change listener, which does not fire when the already
                    // checked button is tapped.
                    rbAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MoreClickPreventUtil.isDoubleClick()) {
                                return;
                            }
                            popWindow.dismiss();
                        }
                    });
                    rbStudy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MoreClickPreventUtil.isDoubleClick()) {
                                return;
                            }
                            popWindow.dismiss();
                        }
                    });
                    rgStateType.setOnCheckedChangeListener(changeListener);
                    return v;
                }
            }, R.layout.popupwindow_class_sort);
        }
        // Opens below the sort button, shifted 10dp left and 5dp up.
        popWindow.showAsDropDown(titleRight, -DensityUtil.dip2px(context, 10),
                -DensityUtil.dip2px(context, 5));
    }

    @Override
    public MyClassListPresenter obtainPresenter() {
        return new MyClassListPresenter(context, this);
    }

    @Override
    public void onGetListSuccess() {
        // A stored time wins only if it is later than the course's own study date; otherwise both
        // the map entry and the study date take the creation date. Example: stored 5000, study
        // 3000 gives 5000; stored 2000 or none with study 3000 and created 1000 gives 1000.
        Map<Integer, Long> readCourseTime = ClassRoomSharePreference.readCourseTime(UserCacheManage.get().getUserId());
        for (Course course : myClassList) {
            final Long time = readCourseTime.get(course.getCourseId());
            if (time != null && time > course.getStudyDateLong()) {
                course.setStudyDateLong(time);
            } else {
                readCourseTime.put(course.getCourseId(), course.getCreateDateLong());
                course.setStudyDateLong(course.getCreateDateLong());
            }
        }
        sortClassList();
    }

    private void sortClassList() {
        // An empty list returns without notifying the adapter.
        if (myClassList.size() < 1) {
            return;
        }
        // Any stored value other than 0 or 1 leaves the order unchanged but still refreshes the
        // list.
        int sortType = ClassRoomSharePreference.readCourseSortType(UserCacheManage.get().getUserId());
        if (sortType == 0) {
            Collections.sort(myClassList, new Comparator<Course>() {
                @Override
                public int compare(Course o1, Course o2) {
                    // Newest first: with o1 at 200 and o2 at 100 it returns -1, so o1 comes first.
                    // Comparing the values directly avoids the overflow of casting a long
                    // difference to int.
                    return o1.getStudyDateLong() < o2.getStudyDateLong() ? 1 : (o1.getStudyDateLong() > o2.getStudyDateLong() ? -1 : 0);
                }
            });
        } else if (sortType == 1) {
            Collections.sort(myClassList, new Comparator<Course>() {
                @Override
                public int compare(Course o1, Course o2) {
                    return o1.getCreateDateLong() < o2.getCreateDateLong() ? 1 : (o1.getCreateDateLong() > o2.getCreateDateLong() ? -1 : 0);
                }
            });
        }
        classAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetListFail() {

    }

    private class MyClassListAdapter extends RecyclerView.Adapter<MyClassItemView> {
        @NonNull
        @Override
        public MyClassItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyClassItemView(context, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull MyClassItemView holder, int position) {
            holder.bindView(myClassList.get(position), onItemClick, false);
            // Runs on every bind of the last row, so scrolling back to the end asks the presenter
            // for more again.
            if (position == myClassList.size() - 1) {
                getPresenter().loadData();
            }
        }

        @Override
        public int getItemCount() {
            return myClassList.size();
        }
    }
}
