/*
 * Shows the signed-in user's VIP page: avatar, name, expiry date, coupon and task counts, and a
 * four-column grid of privileges. onCreate binds the views and fills the header from the stored
 * user record and the cached user JSON. It then asks the presenter for privileges, which are
 * appended to privilegeModels, the list the grid adapter reads. initData runs from onCreate and
 * again from every onResume; each run sends two GET requests whose decrypted bodies fill the
 * welfare and task texts and refresh the cached user JSON. Clicks lead to the purchase record,
 * package, welfare and task screens.
 */
package com.syviria.user.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.BaseObserver;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.oldapp.dreambook.activity.personal.MyVipRecordActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.user.adapter.VipPrivilegeAdapter;
import com.syviria.user.model.entity.VipPrivilegeModel;
import com.syviria.user.presenter.VipPrivilegesPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under this route path so other screens can open it through ARouter's
 * build(path).navigation(), the same way onClick opens its own targets.
 */
@Route(path = "/userinfo/MyVipActivity")
public class MyVipActivity extends ToolbarActivity implements View.OnClickListener {
    protected ImageButton ivBack;
    protected CircleImageView ivUserImage;
    protected TextView tvNickname;
    protected TextView tvVipTime;
    protected TextView tvVipDesc;
    protected TextView tvGo;
    protected TextView tvVipWelfareTitle;
    protected TextView tvVipWelfareContent;
    protected RelativeLayout rlVipWelfare;
    protected TextView tvVipTaskTitle;
    protected TextView tvVipTaskContent;
    protected RelativeLayout rlVipTask;
    protected TextView tvBuyVip;
    protected LinearLayout llBuyVip;
    protected TextView tvRecord;
    private RecyclerView recyclerView;
    private VipPrivilegeAdapter adapter;
    /**
     * The adapter is built over this exact list and is only notified of changes afterwards, so
     * getPrivileges must append to it rather than assign a new list.
     */
    public List<VipPrivilegeModel> privilegeModels;
    private VipPrivilegesPresenter presenter;

    @Override
    public int getStatusBarViewColor() {
        // 顶部状态栏颜色
        return R.color.color_vip_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because initView looks up every view by id and
        // initUser then writes into those views.
        super.setContentView(R.layout.activity_my_vip);
        initView();
        initUser();

        privilegeModels = new ArrayList<>();
        adapter = new VipPrivilegeAdapter(this, privilegeModels);
        // A span count of 4 puts four privileges in each row; for example, 6 items give a first
        // row of 4 and a second row of 2.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so the grid does not take part in nested scrolling with
        // its parent.
        recyclerView.setNestedScrollingEnabled(false);

        //初始化请求类
        presenter = new VipPrivilegesPresenter(this);
        // This runs only after the presenter, list and adapter exist, because onNext appends to
        // privilegeModels and notifies the adapter.
        getPrivileges();

        // onResume calls initData as well, so on first start both calls send their requests.
        initData();
    }

    @Override
    public void onClick(View v) {
        // Taps that MoreClickPreventUtil reports as repeated are dropped, so a fast double tap
        // does not open a target screen twice.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_record) {
            startActivity(new Intent(this, MyVipRecordActivity.class));
        } else if (v.getId() == R.id.tv_go) {
            // tv_go and ll_buy_vip open the same package screen and differ only in the statistics
            // event they record.
            DataStatistics.getInstance(this).addUmengAction("x_arw_wdhy_ljxf");
            ARouter.getInstance().build("/userinfo/VipPackageActivity").navigation();
        } else if (v.getId() == R.id.rl_vip_welfare) {
            DataStatistics.getInstance(this).addUmengAction("x_arw_wdhy_ck");
            ARouter.getInstance().build("/userinfo/MyWelfareActivity").navigation();
        } else if (v.getId() == R.id.rl_vip_task) {
            // The welfare and task entries record the same event name and differ only in the
            // screen they open.
            DataStatistics.getInstance(this).addUmengAction("x_arw_wdhy_ck");
            ARouter.getInstance().build("/userinfo/VipTaskActivity").navigation();
        } else if (v.getId() == R.id.ll_buy_vip) {
            DataStatistics.getInstance(this).addUmengAction("x_arw_wdhy_kthy");
            ARouter.getInstance().build("/userinfo/VipPackageActivity").navigation();
        }
    }

    private void initView() {
        ivBack = (ImageButton) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        ivUserImage = (CircleImageView) findViewById(R.id.iv_user_image);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvVipTime = (TextView) findViewById(R.id.tv_vip_time);
        tvVipDesc = (TextView) findViewById(R.id.tv_vip_desc);
        tvGo = (TextView) findViewById(R.id.tv_go);
        tvGo.setOnClickListener(this);
        tvVipWelfareTitle = (TextView) findViewById(R.id.tv_vip_welfare_title);
        tvVipWelfareContent = (TextView) findViewById(R.id.tv_vip_welfare_content);
        rlVipWelfare = (RelativeLayout) findViewById(R.id.rl_vip_welfare);
        rlVipWelfare.setOnClickListener(this);
        tvVipTaskTitle = (TextView) findViewById(R.id.tv_vip_task_title);
        tvVipTaskContent = (TextView) findViewById(R.id.tv_vip_task_content);
        rlVipTask = (RelativeLayout) findViewById(R.id.rl_vip_task);
        rlVipTask.setOnClickListener(this);
        tvBuyVip = (TextView) findViewById(R.id.tv_buy_vip);
        llBuyVip = (LinearLayout) findViewById(R.id.ll_buy_vip);
        llBuyVip.setOnClickListener(this);

        tvRecord = (TextView) findViewById(R.id.tv_record);
        tvRecord.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    /**
     * Sends two independent GET requests through the VolleyManager queue: the first fills the
     * coupon and task summary texts, the second refreshes the cached user JSON and redraws the
     * header.
     */
    private void initData() {
        String url = URLS.BASIC_URL + "/coin/vip/user";
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On an error response the callback returns early, so the texts keep
                        // whatever they showed before.
                        if (ResponseHelper.isErrorResponse(response)) {// 错误检查
                            return;
                        }
                        String body = response.optString("Body");
                        // The Body field arrives encrypted, and Cryption.decryption turns it into
                        // the JSON text that is parsed below.
                        String data = Cryption.decryption(body);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // optInt returns 0 for a missing key, so an absent count is shown as 0
                            // instead of throwing.
                            int couponNum = jsonObject.optInt("couponNum");
                            int days = jsonObject.optInt("days");
                            int unCompletionTaskNum = jsonObject.optInt("unCompletionTaskNum");

                            // Html.fromHtml colours only the number red; for example, couponNum 3
                            // shows as "3张专属优惠券可用" with the 3 in red.
                            Spanned span1 = Html.fromHtml("<font color='red'>" + couponNum + "</font>张专属优惠券可用");
                            tvVipWelfareContent.setText(span1);
                            // With unCompletionTaskNum 2 and days 7, this reads "2项未完成，
                            // 完成可获得7天VIP", with 2 and 7 in red.
                            Spanned span2 = Html.fromHtml("<font color='red'>" + unCompletionTaskNum + "</font>项未完成， " +
                                    "完成可获得<font color='red'>" + days + "</font>天VIP");
                            tvVipTaskContent.setText(span2);

                        } catch (JSONException e) {
                            // If the decrypted text is not valid JSON, the stack trace is printed
                            // and both texts stay unchanged.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        VolleyManager.getInstance().addRequest(request);


        String url2 = URLS.GET_USER_INFO_NEW;
        MxrRequest request2 = new MxrRequest(Request.Method.GET, url2, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {// 错误检查
                            return;
                        }
                        String body = response.optString("Body");
                        String data = Cryption.decryption(body);
                        // The cache must be written before initUser runs, because initUser reads
                        // the expiry date from this cached string and not from the response.
                        UserCacheManage.get().setUserStr(data);
                        initUser();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print(error.getMessage());
                    }
                });
        VolleyManager.getInstance().addRequest(request2);
    }

    /**
     * Takes the name and avatar from the database user, the expiry date from the cached user JSON
     * parsed by Gson, and the VIP level from DBUserManager. It runs once in onCreate, before any
     * response arrives, and again after each successful user-info response.
     */
    private void initUser() {
        User user = MXRDBManager.getInstance(this).getUserIfExist();
        tvNickname.setText(user.getName());
        LoadImageHelper.loadURLImage(ivUserImage, user.getImagePath(), R.drawable.head_default_new);

        Gson gd = new Gson();
        String userStr = UserCacheManage.get().getUserStr();
        // The anonymous TypeToken subclass passes the User type to Gson so it can build a User
        // from the cached string.
        User userInfo = gd.fromJson(userStr, new TypeToken<User>() {
        }.getType());
        String endDate = userInfo.getEndDate();
        // Turns an expiry value in "yyyy-MM-dd HH:mm:ss" form into "yyyy-MM-dd", dropping the time
        // of day before " 到期" is appended.
        String date = DateUtil.format(endDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        tvVipTime.setText(date + " 到期");

        // 获取等级
        int vipLevel = DBUserManager.getInstance().getVipFlag(this);
        // The VIP level read from DBUserManager is passed to the avatar view through setVip.
        ivUserImage.setVip(vipLevel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * The BaseObserver is bound to this activity, and onNext appends to the existing items instead
     * of replacing them; onCreate is the only caller shown.
     */
    private void getPrivileges() {
        presenter.getPrivileges(new BaseObserver<List<VipPrivilegeModel>>(this) {
            @Override
            public void onNext(List<VipPrivilegeModel> vipPackageListModel) {
                // The new items are added to the list the adapter already holds, and a full
                // data-set notification then redraws the grid.
                privilegeModels.addAll(vipPackageListModel);
                adapter.notifyDataSetChanged();
            }
        });
    }

}
