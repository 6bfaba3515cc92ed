/*
 * Shows the user's courses in a RecyclerView, lets the user filter them by course type or sort
 * them by study or creation time, and opens a course screen when an item is tapped. The presenter
 * gets the adapter and the shared course list in initData, fills that list, and then calls
 * onGetListSuccess or onGetListFail. On success the fragment merges per-user study times from
 * ClassRoomSharePreference into the courses, sorts the list in place and notifies the adapter. The
 * filter state lives in the type and sortType fields, which the inline buttons, the popup's radio
 * group and onResume all pass to refreshData. An EventBus subscription can trigger a delayed
 * one-time dialog.
 */
package com.syviria.classroom.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.syviria.classroom.R;
import com.syviria.classroom.adapter.itemview.MyClassItemView;
import com.syviria.classroom.entity.Course;
import com.syviria.classroom.iview.IMyClassListView;
import com.syviria.classroom.presenter.MyClassListPresenter;
import com.syviria.classroom.util.ClassRoomSharePreference;
import com.syviria.common.base.BaseFragment;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.CommonPopupWindow;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.DreamInfo;
import com.syviria.oldapp.dreambook.model.MyRed;
import com.syviria.common.utils.DensityUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.UiUtils;
import com.syviria.oldapp.dreambook.view.dialog.ToastDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyClassListViewFragment extends BaseFragment<MyClassListPresenter> implements
        IMyClassListView, View.OnClickListener {
    private RecyclerView rvMyClassList;
    private TextView goARClassText;
    private LinearLayout emptyView;

    private MyClassListAdapter classAdapter;
    /**
     * The same list object is handed to the presenter in initTask and read by the adapter by
     * position, and sorting reorders it in place rather than replacing it. Here type "" means no
     * type filter, "1" and "2" select AR and video, and sortType 1 or 2 selects the creation-time
     * or study-time order.
     */
    private List<Course> myClassList = new ArrayList<>();

    /**
     * Rebuilt on every showSortPop call; the popup's button listeners dismiss it through this
     * field.
     */
    CommonPopupWindow popWindow;
    // 排序标题按钮
    private TextView titleRight;
    // 类型
    String type = "";
    // 排序规则
    int sortType = 1;
    // 排序条目控件
    RadioButton selectRadioButton;
    /**
     * Remembers the highlighted inline button so setSelectButton can reset its colours before
     * highlighting another.
     */
    Button selectButton;
    Button rbAdd;
    Button rbStudy;
    Button rbAr;
    Button rbVedio;

    private ToastDialog toastDialog;


    /**
     * handleMessage ignores the message contents and shows the dialog only when none is showing,
     * so repeated messages don't stack dialogs; showToast posts to it after one second.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (toastDialog == null || !toastDialog.isShowing()) {
                toastDialog = new ToastDialog(getContext(), "购买的视频课程和AR课程搬到这里啦！");
                toastDialog.show();
            }

        }
    };

    private LinearLayout sortView;
    /**
     * Filled by casting context in initData, so the host must be a MainManageActivity or the cast
     * throws.
     */
    private MainManageActivity activity;
    /**
     * 设置排序规则
     */
    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Each popup option stores a code from 0 to 3 in the per-user sort preference, which
            // showSortPop reads back to choose the highlighted option. Study and add also clear
            // type and set sortType to 2 or 1, while AR and video keep the earlier sortType, so
            // sortClassList still orders the filtered list by it. Every branch ends in a refresh
            // with the current type.
            if (i == R.id.rb_study) {
                titleRight.setText("最近学习");
                ClassRoomSharePreference.writeCourseSortType(UserCacheManage.get().getUserId(), 0);
                sortType = 2;
                type = "";
            } else if (i == R.id.rb_add) {
                titleRight.setText("最近添加");
                ClassRoomSharePreference.writeCourseSortType(UserCacheManage.get().getUserId(), 1);
                sortType = 1;
                type = "";
            } else if (i == R.id.rb_ar) {
                titleRight.setText("AR课程");
                ClassRoomSharePreference.writeCourseSortType(UserCacheManage.get().getUserId(), 2);
                type = "1";
            } else if (i == R.id.rb_vedio) {
                titleRight.setText("视频课程");
                ClassRoomSharePreference.writeCourseSortType(UserCacheManage.get().getUserId(), 3);
                type = "2";
            }
            mPresenter.refreshData(type);
        }
    };

    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil
                    .isDoubleClick()) {
                return;
            }
            Course course = (Course) v.getTag();
            // The tapped course gets the current time as its study time, both on the object and in
            // the stored per-user map, but only while it is still in the list. For example, a tap
            // at 1000 makes it sort first under sortType 2.
            if (myClassList != null && myClassList.size() > 0 && myClassList.contains(course)) {
                Map<Integer, Long> map = ClassRoomSharePreference.readCourseTime(UserCacheManage.get().getUserId());
                long time = System.currentTimeMillis();
                course.setStudyDateLong(time);
                map.put(course.getCourseId(), time);
                ClassRoomSharePreference.writeCourseTime(UserCacheManage.get().getUserId(), map);
            }
            // The login check runs after the study time is saved, so a signed-out tap still
            // records the time before redirecting and returning.
            if (!MethodUtil.getInstance().isUserLogin(context)) {
                MethodUtil.getInstance().goLogin(context);
                return;
            } else {
                // Course type 2 opens the video lesson list only when its status is 0, and any
                // other status shows a centred custom toast instead. All other types open the
                // course info screen with the price and the purchase flag.
                if (course.getCourseType() == 2) {
                    if (course.getStatus() == 0) {
                        ARouter.getInstance().build("/classroom/VideoClassListActivity")
                                .withInt("courseId", course.getCourseId())
                                .withString("courseUrl", course.getCourseImageUrl())
                                .withString("courseName", course.getCourseName())
                                .navigation();
                    } else {
                        Toast toast = new Toast(UiUtils.getContext());
                        View view = LayoutInflater.from(UiUtils.getContext()).inflate(com.syviria.oldapp.dreambook.R.layout.toast_suggestion_error_tip, null);
                        toast.setView(view);
                        TextView tv = (TextView) view.findViewById(com.syviria.oldapp.dreambook.R.id.tv_toast_content);
                        tv.setText("抱歉，该内容已下架");
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    ARouter.getInstance()
                            .build("/classroom/ClassInfoActivity")
                            .withInt("courseId", course.getCourseId())
                            .withInt("price",course.getCoinNum())
                            .withString("courseName", course.getCourseName())

// 是否已购买
                            .withInt("isBuy",course.getIsBuy())
                            .navigation();
                }
            }
            // Reached only on the signed-in path, since the login branch returns earlier; after
            // one second the list is re-sorted so the new study time takes effect under the
            // study-time order.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sortClassList();
                }
            }, 1000);

        }

    };

    @Override
    public int initView() {
        return R.layout.fragment_my_class_list_view;
    }

    @Override
    public void onResume() {
        // Reloads with the current type each time the fragment resumes, so data changed on a
        // course screen appears on return.
        super.onResume();
        // 页面恢复时刷新列表
        mPresenter.refreshData(type);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleRight = (TextView) findViewById(R.id.title_right);
        titleRight.setVisibility(View.VISIBLE);

        rvMyClassList = (RecyclerView) findViewById(R.id.rv_my_class_list);
        goARClassText = (TextView) findViewById(R.id.empty_button);

        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        sortView = (LinearLayout) findViewById(R.id.sort_linear);
        rbAdd = (Button) findViewById(R.id.rb_add);
        rbStudy = (Button) findViewById(R.id.rb_study);
        rbAr = (Button) findViewById(R.id.rb_ar);
        rbVedio = (Button) findViewById(R.id.rb_vedio);
        rbAdd.setOnClickListener(this);
        rbStudy.setOnClickListener(this);
        rbAr.setOnClickListener(this);
        rbVedio.setOnClickListener(this);

        // The initial highlight checks type first and sortType second; with the defaults "" and 1
        // the add button is highlighted.
        if (type.equals("2")) {
            setSelectButton(rbVedio);
        } else if (type.equals("1")) {
            setSelectButton(rbAr);
        } else if (sortType == 2) {
            setSelectButton(rbStudy);
        } else if (sortType == 1) {
            setSelectButton(rbAdd);
        }

        if (activity == null) {
            activity = (MainManageActivity) context;
        }
        goARClassText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil
                        .isDoubleClick()) {
                    return;
                }
                // The empty-state button switches the host activity to its AR course tab.
                activity.showARCourseTab();
            }
        });

        rvMyClassList.setLayoutManager(new LinearLayoutManager(context));
        classAdapter = new MyClassListAdapter();
        rvMyClassList.setAdapter(classAdapter);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 1dp gap below every item.
                outRect.bottom = DensityUtil.dip2px(context, 1);
            }
        };
        rvMyClassList.addItemDecoration(itemDecoration);

        // Called after the adapter is created and attached, because the presenter receives both it
        // and the shared list.
        mPresenter.initTask(classAdapter, myClassList);
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                showSortPop();

            }
        });
        // The isRegistered check keeps register from running twice for this subscriber, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Mirrors the popup listener for the inline buttons, but these highlight themselves and do
        // not write the sort preference.
        if (MoreClickPreventUtil.isDoubleClick())
            return;

        if (v.getId() == R.id.rb_study) {
            setSelectButton(rbStudy);
            titleRight.setText("最近学习");
            sortType = 2;
            type = "";
        } else if (v.getId() == R.id.rb_add) {
            titleRight.setText("最近添加");
            setSelectButton(rbAdd);
            type = "";
            sortType = 1;
        } else if (v.getId() == R.id.rb_ar) {
            titleRight.setText("AR课程");
            setSelectButton(rbAr);
            type = "1";
        } else if (v.getId() == R.id.rb_vedio) {
            titleRight.setText("视频课程");
            setSelectButton(rbVedio);
            type = "2";
        }
        mPresenter.refreshData(type);
    }

    /**
     * Reads straight from myClassList, so every change to that list needs a notify call to show.
     */
    private class MyClassListAdapter extends RecyclerView.Adapter<MyClassItemView> {

        @Override
        public MyClassItemView onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyClassItemView(context, parent);
        }

        @Override
        public void onBindViewHolder(MyClassItemView holder, int position) {
            holder.bindView(myClassList.get(position), onItemClick, false);
            // Binding the last row asks the presenter for more data; this repeats each time that
            // row is bound again, for example after notifyDataSetChanged.
            if (position == myClassList.size() - 1) {
                mPresenter.loadData();
            }
        }

        @Override
        public int getItemCount() {
            return myClassList.size();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData so the destroyed fragment stops getting events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 根据消息响应显示toast弹框
     *
     * @param red
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showRed(MyRed red) {
        // Only an event with isShow set leads to the dialog check.
        if (red != null && red.isShow) {
            showToast();
        }
    }

    /**
     * 读取本地标记决定是否显示toast气泡
     */
    private void showToast() {
        // Reads a JSON marker file under the app root. A flag of "1" is first replaced on disk by
        // a marker whose flag is "2", and then a message goes to the handler with a one-second
        // delay, so the dialog appears once until the flag returns to "1". A missing file,
        // unparsable content or any other flag shows nothing.
        String s = FileKit.read2file(MXRConstant.APP_ROOT_PATH + ".dreaminfo");
        DreamInfo dreamInfo = null;
        Gson gson = new Gson();
        if (s != null) {
            dreamInfo = gson.fromJson(s, DreamInfo.class);
        }
        if (dreamInfo != null) {
            if (dreamInfo.flag != null && dreamInfo.flag.equals("1")) {
                DreamInfo dream = new DreamInfo();
                dream.flag = "2";
                FileKit.save2File(MXRConstant.APP_ROOT_PATH + ".dreaminfo", gson.toJson(dream), false);
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }


    /**
     * 修改选择的排序按钮背景色
     */
    private void setSelectRadioButton(RadioButton newRadioButton) {
        // Resets the earlier popup button's background and text colour before highlighting the new
        // one.
        if (selectRadioButton != null) {
            selectRadioButton.setBackgroundResource(R.drawable.shape_course_sort_radio_button_normal_bg);
            selectRadioButton.setTextColor(getResources().getColor(R.color.black_1));
        }
        // newRadioButton must not be null, because it is styled right after being stored.
        this.selectRadioButton = newRadioButton;
        selectRadioButton.setTextColor(getResources().getColor(R.color.shelf_course_sort_radio_text_blue));
        selectRadioButton.setBackgroundResource(R.drawable.shape_course_sort_radio_button_selected_bg);
    }

    /**
     * 修改选择的排序按钮背景色
     */
    private void setSelectButton(Button newRadioButton) {
        // Same highlight swap as for the popup buttons, applied to the inline buttons.
        if (selectButton != null) {
            selectButton.setBackgroundResource(R.drawable.shape_course_sort_radio_button_normal_bg);
            selectButton.setTextColor(getResources().getColor(R.color.black_1));
        }
        this.selectButton = newRadioButton;
        selectButton.setTextColor(getResources().getColor(R.color.shelf_course_sort_radio_text_blue));
        selectButton.setBackgroundResource(R.drawable.shape_course_sort_radio_button_selected_bg);
    }

    /**
     * 显示排序popwindow
     */
    private void showSortPop() {

        // The popup is inflated from its layout, and the callback wires up its child view before
        // the popup is shown.
        popWindow = new CommonPopupWindow(context, new CommonPopupWindow.PopCallback() {
            @Override
            public View getPopWindowChildView(View childView) {
                RadioGroup radioGroup = (RadioGroup) childView.findViewById(R.id.rg_class_sort);
                final RadioButton rbStudy = (RadioButton) childView.findViewById(R.id.rb_study);
                final RadioButton rbAdd = (RadioButton) childView.findViewById(R.id.rb_add);
                final RadioButton rbAr = (RadioButton) childView.findViewById(R.id.rb_ar);
                final RadioButton rbVedio = (RadioButton) childView.findViewById(R.id.rb_vedio);
                // This local sortType hides the field and holds the stored preference code (0
                // study, 1 add, 2 AR, 3 video), which is a different scale from the field's 1 and
                // 2. A stored 0 highlights the study button, and any value outside 0 to 3
                // highlights nothing.
                int sortType = ClassRoomSharePreference.readCourseSortType(UserCacheManage.get().getUserId());
                if (sortType == 0) {
                    setSelectRadioButton(rbStudy);
                } else if (sortType == 1) {
                    setSelectRadioButton(rbAdd);
                } else if (sortType == 2) {
                    setSelectRadioButton(rbAr);
                } else if (sortType == 3) {
                    setSelectRadioButton(rbVedio);

                }

                // These click listeners only dismiss the popup; the selection itself reaches
                // changeListener through the group listener set below.
                rbAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MoreClickPreventUtil.isDoubleClick())
                            return;
                        popWindow.dismiss();

                    }
                });
                rbStudy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MoreClickPreventUtil.isDoubleClick())
                            return;
                        popWindow.dismiss();

                    }
                });

                rbAr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MoreClickPreventUtil.isDoubleClick())
                            return;
                        popWindow.dismiss();

                    }
                });

                rbVedio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MoreClickPreventUtil.isDoubleClick())
                            return;
                        popWindow.dismiss();

                    }
                });

                radioGroup.setOnCheckedChangeListener(changeListener);


                return childView;
            }
        }, R.layout.popupwindow_class_sort);


        // Anchored under the title text, 5dp lower.
        popWindow.showAsDropDown(titleRight, 0, DensityUtil.dip2px(context, 5));
    }

    @Override
    public MyClassListPresenter obtainPresenter() {
        return new MyClassListPresenter(context, this);
    }

    @Override
    public void onGetListSuccess() {
        // For each course a stored time later than its study date wins. Otherwise the study date
        // falls back to the creation date and the map entry is overwritten with it. Example:
        // stored 500 and study 300 gives 500, while stored 200 or none with study 300 gives the
        // creation date.
        Map<Integer, Long> map = ClassRoomSharePreference.readCourseTime(UserCacheManage.get().getUserId());
        for (Course bean : myClassList) {
            Long time = map.get(bean.getCourseId());
            if (time != null && time > bean.getStudyDateLong()) {
                bean.setStudyDateLong(time);
            } else {
                map.put(bean.getCourseId(), bean.getCreateDateLong());
                bean.setStudyDateLong(bean.getCreateDateLong());
            }
        }
        sortClassList();
    }

    /**
     * 空列表
     */
    @Override
    public void onGetListFail() {
        // Shows the empty view and leaves sortView as it was.
        rvMyClassList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 对列表进行排序
     */
    private void sortClassList() {
        // With an empty list the empty view shows and sorting is skipped, and sortView keeps its
        // earlier visibility.
        if (myClassList.size() < 1) {
            rvMyClassList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            sortView.setVisibility(View.VISIBLE);
        }
        rvMyClassList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Both orders are newest first and use comparisons rather than subtraction, so large long
        // differences can't overflow an int. For study times 100 and 200, the course with 200
        // comes first. Ties return 0 and keep their order, because Collections.sort is stable. Any
        // sortType other than 1 or 2 leaves the loaded order.
        if (sortType == 2) {
            Collections.sort(myClassList, new Comparator<Course>() {
                @Override
                public int compare(Course c1, Course c2) {
                    return c1.getStudyDateLong() < c2.getStudyDateLong() ? 1 : (c1.getStudyDateLong() > c2.getStudyDateLong() ? -1 : 0);
                }
            });
        } else if (sortType == 1) {
            Collections.sort(myClassList, new Comparator<Course>() {
                @Override
                public int compare(Course c1, Course c2) {
                    return c1.getCreateDateLong() < c2.getCreateDateLong() ? 1 : (c1.getCreateDateLong() > c2.getCreateDateLong() ? -1 : 0);
                }
            });
        }
        // A full refresh, because the sort can move any row.
        classAdapter.notifyDataSetChanged();
    }
}
