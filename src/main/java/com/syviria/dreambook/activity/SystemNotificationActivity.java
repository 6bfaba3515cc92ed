/*
 * Shows the logged-in user's system notices in a list, backed by a file cache named
 * ".file_system_list" plus the user id. onCreate builds the views, then loadNotices reads the
 * user's credentials, shows cached notices marked as read, and calls fetchNotices. fetchNotices
 * asks the server for notices relative to the newest known send time, puts the results at the
 * front of the list and saves the whole list back to the cache. A tap marks a notice read and
 * opens either a dynamic's detail page or the notice's URL; a long press offers open or delete.
 * finish marks every notice read and saves the list once more.
 */
package com.syviria.dreambook.activity;

import com.syviria.oldapp.dreambook.activity.MessagePushContentActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.dreambook.R;
import com.syviria.dreambook.adapter.NoticeAdapter;
import com.syviria.dreambook.model.Notice;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.net.comment.CommentLoader;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;
import com.syviria.dreammoments.activity.DynamicDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * description 系统消息界面
 */
public class SystemNotificationActivity extends ToolbarActivity implements XRecyclerView.LoadingListener, NoticeAdapter.OnItemClickListener {

    private XRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Newest notices sit at index 0. The adapter is given this same list, so every change here is
     * followed by notifyDataSetChanged, and most changes are also saved to the file cache.
     */
    private List<Notice> notices = new ArrayList<>();
    private NoticeAdapter noticeAdapter;

    /**
     * These four credentials are filled in by loadNotices and reused by fetchNotices and
     * openNotice.
     */
    private int userId = 0;//网络获取动态需要的参数，用户id
    private String userKey;//网络获取动态需要的参数，用户key
    private String accessToken = null;
    private int clientType = 0;
    /**
     * Created on the UI thread, so delayed runnables posted to it can touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notification_layout);
        initViews();
        loadNotices();
    }


    private void initViews() {
        //动态列表
        recyclerView = (XRecyclerView)this.findViewById(R.id.xrv_dynamic);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Only pull-to-refresh is enabled on the list; paging is off, and the empty onLoadMore
        // matches that.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(SystemNotificationActivity.this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLoadingMoreProgressStyle(2);
        recyclerView.setRefreshProgressStyle(-1);

        recyclerView.reset();

        //下拉刷新布局
        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.sfl_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.text_blue_color));
        swipeRefreshLayout.setEnabled(true);
        // With a network, fetchNotices stops the spinner in both of its callbacks. Without one,
        // the spinner is left running for 2000 ms, then stopped, and a network error toast is
        // shown.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (MethodUtil.getInstance().checkNetwork(SystemNotificationActivity.this)) {
                    fetchNotices();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            MethodUtil.getInstance().showToast(SystemNotificationActivity.this, getString(R.string.network_error), 0);
                        }
                    }, 2000);
                }

            }
        });
    }

    /**
     * 从缓存加载系统消息列表
     */
    private void loadNotices() {
        // Credentials must be read before the fetch below, because the request and the cache key
        // both use userId.
        MXRDBManager userManager = MXRDBManager.getInstance(SystemNotificationActivity.this);
        this.userId = userManager.getLoginUserID();
        this.userKey = DBUserManager.getInstance().getDeviceId(SystemNotificationActivity.this, String.valueOf(userId));
        this.accessToken = userManager.getToken();
        this.clientType = userManager.getLoginAccountType();


        // A null or empty cache adds nothing, and the list then starts empty.
        List<Notice> cachelist = (List<Notice>) FileKit.getObject(SystemNotificationActivity.this, ".file_system_list" + this.userId);
        if (cachelist != null && cachelist.size() > 0) {
            for (Notice elem : cachelist
                 ) {
                // 2 is the read mark used throughout this class, so anything restored from the
                // cache is shown as already read.
                elem.setmHasread(2);
            }
            notices.addAll(0, cachelist);
        }

        noticeAdapter = new NoticeAdapter(SystemNotificationActivity.this, this.notices);
        noticeAdapter.setOnItemClickListener(SystemNotificationActivity.this);
        recyclerView.setAdapter(noticeAdapter);

        // Runs after the adapter is attached so that onSuccess can refresh it.
        this.fetchNotices();
    }

    @Override
    public void onRefresh() {

    }

    /**
     * 打开此系统消息
     */
    public void openNotice(int position) {
        // position is an index into notices, already shifted down by one by the callers.
        Notice notice = notices.get(position);
        if (notice != null) {
            Intent intent = new Intent(SystemNotificationActivity.this, MessagePushContentActivity.class);
            String url = null;
            //msgurl含有参数时添加用户参数
            if (notice.getmMessageURL().indexOf("?") != -1) {
                url = ConnectServerFacade.getInstance().getFinalUrl(notice.getmMessageURL(), userId, userKey, clientType, accessToken) + "&user_id=" + userId;
            } else {
                url = notice.getmMessageURL();
            }

            if(null != url) {
                intent.putExtra("MessageUrl", UrlHelper.addVersionAndType(SystemNotificationActivity.this, url));
                intent.putExtra("mMsgId", notice.getmMessageID() + "");
                intent.putExtra("mCurrentPage", 4);
                intent.putExtra("shareTitle", notice.getmMessageTitle());
                intent.putExtra("comeFrom", "just_url");
                intent.putExtra("msgType", notice.getMsgType());
                // Request code 0 is matched in onActivityResult, which refreshes the list when the
                // page returns RESULT_OK.
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 显示条目操作选项
     */
    public void showItemOptions(final int position) {
        // The callback depends on this order: index 0 opens the notice and index 1 asks to delete
        // it.
        String[] options = new String[] {
                getResources().getString(R.string.check_comments),
                getResources().getString(R.string.str_delete)
        };

        MaterialDialogUtil.getDialogBuilder(SystemNotificationActivity.this)
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .items(options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 0) {
                            openNotice(position);
                        } else if (which == 1) {
                            confirmDelete(position);
                        }
                    }
                }).show();
    }

    /**
     * 刷新动态
     */
    public void fetchNotices() {
        // The newest cached send time is the reference for the request. With nothing cached, the
        // reference is one month before now, in the format yyyy-MM-dd HH:mm:ss.SSS.
        String sendTime = "";
        if (notices != null && notices.size() > 0)
        {
            sendTime = notices.get(0).getmSendTime();
        }
        else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -1);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            sendTime = format.format(calendar.getTime());
        }

        CommentLoader.fetchSystemNotices(SystemNotificationActivity.this, userId, userKey, sendTime, new CommentLoader.ColorEggCallback() {

            @Override
            public void onFailure() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Object response) {
                List<Notice> newAllNotices = (List<Notice>) response;
                // The server result is put at the front, and the full list is then written to the
                // cache file.
                notices.addAll(0, newAllNotices);//从头追加

                //缓存内容
                FileKit.save(SystemNotificationActivity.this, notices, ".file_system_list" + userId);

                noticeAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 确认删除该条目
     */
    public void confirmDelete(final int position) {
        // The dialog cannot be dismissed by back or by an outside tap; only the confirm button
        // deletes.
        MaterialDialogUtil.getDialogBuilder(SystemNotificationActivity.this)
                .cancelable(false)
                .content(getResources().getString(R.string.delete_message_confirm))
                .positiveText(getResources().getString(R.string.confirm_message))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction action) {
                        deleteNotice(position);
                    }
                })
                .negativeText(getResources().getString(R.string.cancel_message))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction action) {
                        materialDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 删除此条动态
     */
    public void deleteNotice(int position) {
        // Removes by index, then rewrites the cache so the deletion survives the next load.
        this.notices.remove(position);
        FileKit.save(SystemNotificationActivity.this, notices, ".file_system_list" + userId);
        noticeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int i) {
        //标记为已读
        notices.get(i-1).setmHasread(2);
        FileKit.save(SystemNotificationActivity.this, notices, ".file_system_list" + userId);
        // A nonzero dynamic id opens its detail page. Otherwise a non-empty message URL opens
        // through openNotice. Failing both, the list is only redrawn to show the read mark.
        if(!String.valueOf(notices.get(i-1).getDynamicId()).equals("0"))
        {
            Intent intent = new Intent(SystemNotificationActivity.this, DynamicDetailActivity.class);
            intent.putExtra("dynamicId", notices.get(i-1).getDynamicId());
            startActivity(intent);
        }
        else if (StringKit.isNotEmpty(notices.get(i-1).getmMessageURL()))
            { openNotice(i - 1); }
        else
            { noticeAdapter.notifyDataSetChanged(); }

    }

    @Override
    public void onItemLongClick(int i) {
        // Applies the same one-position shift as onItemClick.
        showItemOptions(i - 1);
    }

    @Override
    public void finish() {
        // Only a non-empty list is marked read, saved and reported as RESULT_OK; an empty one
        // leaves the result unset.
        if (notices != null && notices.size() != 0) {
            for (int i = 0; i < notices.size(); i++) {
                if (notices.get(i).getmHasread()!=2) {
                    notices.get(i).setmHasread(2);
                }
            }

            FileKit.save(SystemNotificationActivity.this, notices, ".file_system_list" + userId);
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code 0 sent by openNotice, returning RESULT_OK, triggers a redraw.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                noticeAdapter.notifyDataSetChanged();
            }
        }
    }
}
