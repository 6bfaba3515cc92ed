package com.syviria.dreambook.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.CommentActivity;
import com.syviria.oldapp.dreambook.activity.MessagePushContentActivity;
import com.syviria.dreambook.image.AvatarLoader;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.CommentModel;
import com.syviria.dreambook.model.PraiseModel;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.net.comment.CommentLoader;
import com.syviria.oldapp.dreambook.view.dialog.MessageComment;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论和文章Fragment
 */

public class CommentArticleFragment extends Fragment implements XRecyclerView.LoadingListener, MessageComment.CommentResultListener {

    private XRecyclerView recyclerView;
    private CommentActivity activity;
    private CommentAdapter adapter;
    private LinearLayout loadFailedView;
    private List<CommentModel> comments = new ArrayList<>();
    private int pageIndex = 1;
    private MessageComment commentDialog;
    private int selectedIndex = -1;

    /**
     * Maps a report dialog position to the same strings the report list shows. Positions 0 to 3
     * follow that list, and any other value falls back to others_error.
     */
    private String getErrorText(int id){
        String strInfo=getString(R.string.others_error);
        switch (id) {
            case 0:
                strInfo = getString(R.string.opinion_error);
                break;
            case 1:
                strInfo = getString(R.string.attack_error);
                break;
            case 2:
                strInfo = getString(R.string.sexy_error);
                break;
            case 3:
                strInfo = getString(R.string.others_error);
                break;
        }
        return strInfo;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must be CommentActivity. Any other activity makes this cast throw.
        activity  = (CommentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_comment_article_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView)
    {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerView);
        loadFailedView = (LinearLayout) rootView.findViewById(R.id.load_failed);
        recyclerView.setLoadingMoreFooterText("");
        recyclerView.setLoadingListener(this);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Cached comments are keyed by user id and shown as read (status 2) before any network
        // load, so old items never show a red dot.
        List<CommentModel> comments = (List<CommentModel>) FileKit.getObject(activity, ".file_comment_article_list" + activity.userId);
        if(comments != null && !comments.isEmpty()){
            for(CommentModel model : comments){
                model.setReadStatus(2);
            }
            this.comments.addAll(comments);
            adapter = new CommentAdapter();
            recyclerView.setAdapter(adapter);
        }
        // Starting the refresh fires onRefresh, which does the first load.
        recyclerView.setRefreshing(true);
    }

    @Override
    public void onRefresh()
    {
        //重加载
        String timestamp = comments.isEmpty() ? "" : comments.get(0).getReplyTime();
        loadComments(timestamp,0);
    }

    @Override
    public void onLoadMore()
    {
        // Older pages are keyed on the last, oldest comment, so nothing is asked for while the
        // list is empty.
        if (!comments.isEmpty())
        {

            loadComments(comments.get(comments.size() - 1).getReplyTime(), 1);
        }
    }

    public void loadComments(String timestamp, final int direction)
    {

        CommentLoader.load(activity, activity.userId, timestamp, 1, pageIndex, direction, new CommentLoader.CommentLoadCallback()
        {
            @Override
            public void onFailure()
            {
                // A failed load changes no data. It stops the indicator and shows the failure view
                // again if the list is still empty.
                if (direction == 0)
                {
                    recyclerView.refreshComplete();
                } else
                {
                    recyclerView.loadMoreComplete();
                }
                updateEmptyView();
            }

            @Override
            public void onLoaded(int responseDirection, List<CommentModel> commentList, List<PraiseModel> praiseList, int loadDirection)
            {
                // Direction 0 is a refresh. New comments go at the top, count as unread (status
                // 1), and add their number to the unread count at slot 2.
                if (loadDirection == 0)
                {
                    for(CommentModel model : commentList){
                        model.setReadStatus(1);
                    }
                    comments.addAll(0, commentList);
                    recyclerView.refreshComplete();
                    if (CommentActivity.getInstance() != null){
                        CommentActivity.getInstance().getUnreadCounts()[2] += commentList.size();
                        CommentActivity.getInstance().getTabAdapter().updateBadges();
                    }
                }else if (loadDirection == 1)
                {
                    for(CommentModel model : commentList){
                        model.setReadStatus(2);
                    }
                    comments.addAll(commentList);
                }

                // The cache and the stored newest timestamp are written only when the list is not
                // empty, so an empty result never wipes an earlier cache.
                if (comments != null && comments.size() > 0)
                {
                    if (CommentActivity.getInstance() != null)
                    {
                        // Keeps the reply time of the newest comment, which always sits at index
                        // 0.
                        CommentActivity.getInstance().thirdTimestamp = comments.get(0).getReplyTime();
                    }

                    FileKit.save(activity, comments, ".file_comment_article_list" + activity.userId);
                }

                updateEmptyView();
                // An older-page request that comes back with direction 0 means nothing older is
                // left, so paging stops for good. Any other result moves on to the next page.
                if (responseDirection == 0 && loadDirection == 1)
                {
                    recyclerView.setNoMore(true);
                    recyclerView.setLoadingMoreEnabled(false);
                } else
                {
                    recyclerView.loadMoreComplete();
                    pageIndex++;
                }

                if (adapter == null)
                {
                    adapter = new CommentAdapter();
                    recyclerView.setAdapter(adapter);
                } else
                {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows the load-failed view whenever the list is empty, after a failure or after a load that
     * returned nothing.
     */
    private void updateEmptyView()
    {
        if (comments != null && comments.size() > 0)
        {
            loadFailedView.setVisibility(View.GONE);
        } else
        {
            loadFailedView.setVisibility(View.VISIBLE);
        }
    }

    public void showReplyDialog(CommentModel comment, int commentType)
    {
        commentDialog = MessageComment.newInstance();
        Bundle args = new Bundle();

        // Only msgType 2 carries a book GUID to the reply dialog.
        if (comment.getMsgType() == 2) {
            args.putString("guid", comment.getBookGUID());
        }

        args.putLong("dynamic_id", comment.getDynamicId());
        args.putInt("commentType", commentType);
        args.putString("replyedUserName", comment.getReplyerNickName());
        // The key name is read by MessageComment, so it must keep this exact spelling.
        args.putString("conentId", "" + comment.getCommentId());
        args.putInt("msgType", comment.getMsgType());
        args.putInt("mMsgID", comment.getMsgId());
        args.putInt("mReplyeredID", comment.replierUserId);
        commentDialog.setArguments(args);
        commentDialog.setCommentResultListener(this);
        commentDialog.show(activity.getSupportFragmentManager(), "comment");
    }

    @Override
    public void onCommentSuccess(int notifyType, String message)
    {
        // Acts only while this fragment still holds the dialog. Clearing it makes a repeated
        // callback do nothing.
        if(commentDialog != null){
            commentDialog.dismiss();
            commentDialog = null;
            Toast.makeText(activity, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCommentFailure(int notifyType, String responseMessage)
    {
        // An empty server message is shown as a network failure. Otherwise the server's own text
        // is shown.
        if (commentDialog != null){
            commentDialog.dismiss();
            if(TextUtils.isEmpty(responseMessage)){
                Toast.makeText(activity, R.string.comment_failed_check_network, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, responseMessage, Toast.LENGTH_SHORT).show();
            }
            commentDialog = null;
        }
    }


                class CommentAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View rootView = LayoutInflater.from(activity).inflate(R.layout.comment_article_item, parent, false);
            return new CommentViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            CommentViewHolder vh = (CommentViewHolder) holder;
            CommentModel model = comments.get(position);
            String timeString = model.getReplyTime();
            // Reply times must match this pattern. If parsing fails, the raw string is shown as it
            // is.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            if (!TextUtils.isEmpty(timeString))
            {
                try
                {
                    Date date = simpleDateFormat.parse(timeString);
                    long time = date.getTime();
                    timeString = MethodUtil.getInstance().formatTime(time);
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            highlightText(vh.replyMessageView);
            vh.userNameView.setText(model.getReplyerNickName());
            vh.timeView.setText(timeString);
            vh.titleView.setText(getString(R.string.zixun_text_two) + model.getNoticeName());
            vh.replyMessageView.setText(getString(R.string.reply_you)+ model.getReplyedContent());
            highlightText(vh.replyMessageView);
            AvatarLoader.loadAvatar(activity, model.getUserIcon(),model.getReplayerID(), vh.avatarView);

            // Any status other than 2 (read) shows the red dot, including the status 1 given to
            // fresh refresh results.
            if(model.getReadStatus() != 2){
                vh.redDotView.setVisibility(View.VISIBLE);
            } else {
                vh.redDotView.setVisibility(View.GONE);
            }

            // When a reply target name exists, the text is the my_reply prefix, the name, a
            // full-width colon and the content, and the name part is highlighted. Otherwise only
            // the first character of the me_text prefix is highlighted.
            if (!TextUtils.isEmpty(model.getMyReplyToOtherName())){
                vh.myCommentView.setText(getString(R.string.my_reply) + model.getMyReplyToOtherName() + "："  + model.getContent());
                highlightAfterColon(vh.myCommentView);
            } else {
                vh.myCommentView.setText(getString(R.string.me_text) + model.getContent());
                highlightFirstChar(vh.myCommentView);
            }
        }

        @Override
        public int getItemCount()
        {
            return comments.size();
        }
    }


    private void highlightFirstChar(TextView textView) {
        SpannableString msp=new SpannableString(textView.getText().toString());

        // Texts shorter than two characters are left unstyled.
        if(msp.length() >= 2) {
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(msp);
        }
    }

    private void highlightText(TextView textView){
        SpannableString msp=new SpannableString(textView.getText().toString());

        // Colours only the third character (index 2). The text must have at least three
        // characters, or setSpan throws.
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")),2,3 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(msp);
    }

    private void highlightAfterColon(TextView textView){
        String message = textView.getText().toString();
        // The span runs from index 3 up to the first full-width colon. The colon must be there,
        // after index 3, or setSpan throws on the bad range. The text built in onBindViewHolder
        // always contains it.
        if(message.length() >= 7) {

            int index = message.indexOf("：");

            SpannableString msp=new SpannableString(message);

            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")),3,index , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(msp);
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private CircleImageView avatarView;
        private TextView userNameView;
        private TextView timeView;
        private TextView titleView;
        private TextView replyMessageView;
        private TextView myCommentView;
        private ImageView replyButton;
        private ImageView redDotView;

        private LinearLayout parentLayout;
        private RelativeLayout mainLayout;

        public CommentViewHolder(View itemView){
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.comment_main);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            myCommentView = (TextView) itemView.findViewById(R.id.tv_my_comment);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            replyMessageView = (TextView) itemView.findViewById(R.id.tv_reply_message);
            replyButton = (ImageView) itemView.findViewById(R.id.iv_replay);
            redDotView = (ImageView) itemView.findViewById(R.id.iv_red_comment);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.ll_parent_view);
            replyButton.setOnClickListener(this);
            mainLayout.setOnClickListener(this);
            parentLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v){
            if(v != null && this.getAdapterPosition() != RecyclerView.NO_POSITION){
                // the list has a refresh header, so adapter positions are shifted by one
                selectedIndex = this.getAdapterPosition() - 1;
                switch (v.getId()) {
                    case R.id.iv_replay:
                        showReplyDialog(comments.get(this.getAdapterPosition() - 1), 2);
                        break;
                    case R.id.comment_main:
                        showReplyOptions();
                        break;
                    case R.id.ll_parent_view: {
                        if (comments != null) {
                            CommentModel commentModel = comments.get(this.getAdapterPosition() - 1);
                            // Rows whose detail URL fails the check do not open the detail page.
                            if (StringKit.isUrl(commentModel.getDetailUrl())) {
                                Intent intent = new Intent(activity, MessagePushContentActivity.class);
                                String userName = "";
                                int userId = 0;
                                // With no CommentActivity instance, the detail URL is built with
                                // user id 0 and an empty name.
                                if (CommentActivity.getInstance() != null) {
                                    userId = CommentActivity.getInstance().userId;
                                    userName = CommentActivity.getInstance().userName;
                                }
                                // user_id is added after the built URL. The result is then signed,
                                // so the signature covers this extra parameter too.
                                String url = ConnectServerFacade.getInstance().getFinalUrl(commentModel.getDetailUrl(), userId, userName, 0, "") + "&user_id=" + userId;
                                url = UrlHelper.addVersionAndType(activity, url);
                                intent.putExtra("MessageUrl", url);
                                intent.putExtra("mMsgId", "" + commentModel.getMsgId());
                                intent.putExtra("mCurrentPage", 4);
                                intent.putExtra("mTitleName", getString(R.string.message_detail));
                                startActivity(intent);
                            }
                        }
                    }
                    default: {
                        break;
                    }
                }
                // Every click on a row, whichever view was hit, marks that comment read and takes
                // one off the unread count at slot 2.
                if(comments.get(selectedIndex).getReadStatus() != 2){
                    if (CommentActivity.getInstance() != null){
                        CommentActivity.getInstance().getUnreadCounts()[2] --;
                        CommentActivity.getInstance().getTabAdapter().updateBadges();
                    }
                    comments.get(selectedIndex).setReadStatus(2);
                    // Uses the raw adapter position, not selectedIndex, because the refresh header
                    // counts as a row in the adapter.
                    adapter.notifyItemChanged(this.getAdapterPosition());
                }
            }
        }
    }

    public void showReplyOptions()
    {
        String[] items;
        items = new String[]{getResources().getString(R.string.huifu_pinglun), getResources().getString(R.string.jubaopinglun)};
        MaterialDialogUtil.getDialogCtrlView(activity).getBuilder()
                .cancelable(true).canceledOnTouchOutside(true)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback()
                {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text)
                    {
                        // selectedIndex was set by the row click that opened this menu.
                        CommentModel commentModel = comments.get(selectedIndex);
                        if (position == 0)
                        {
                            showReplyDialog(commentModel, 2);
                        } else if (position == 1)
                        {
                            showReportDialog();
                        }
                    }
                })
                .show();
    }

    public void showReportDialog()
    {
        String[] items;
        items = new String[]{getResources().getString(R.string.opinion_error), getResources().getString(R.string.attack_error),
                getResources().getString(R.string.sexy_error), getResources().getString(R.string.others_error)};
        MaterialDialogUtil.getDialogCtrlView(activity).getBuilder()
                .cancelable(true).canceledOnTouchOutside(true)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback()
                {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text)
                    {
                        CommentModel commentModel = comments.get(selectedIndex);
                        // Comments with msgType 5 are reported through the dynamic-comment
                        // endpoint; every other type goes through the reply report.
                        if(commentModel.getMsgType() == 5) {
                            reportDynamicComment(getErrorText(position));
                        }else {
                            reportReply(getErrorText(position));
                        }
                    }
                })
                .show();
    }

    private void reportDynamicComment(final String reason)
    {
        // If the user is not logged in, checkLogin returns false and no report is sent.
        if(MethodUtil.getInstance().checkNetAndLogin(activity)){
            JsonRequest request = new JsonRequest(Request.Method.POST, URLS.INFORM_DYNAMIC_COMMENT, null, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject jsonObject)
                {
                    if (!ResponseChecker.hasError(jsonObject, activity))
                    {
                        Toast.makeText(activity, getString(R.string.report_success),Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    MXRDebug.print(volleyError.toString());
                }
            })
            {
                // Volley builds the body only when it sends the request, so this reads
                // selectedIndex at that moment, not when the reason was picked.
                @Override
                public byte[] getBody()
                {
                    CommentModel commentModel = comments.get(selectedIndex);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", CommentActivity.getInstance().userId);
                    params.put("reportId", commentModel.getCommentId());
                    params.put("reportReason", reason);
                    return encodeParams(params);
                }
            };
            RequestQueueManager.getInstance().addRequest(request);
        }
    }

    private void reportReply(final String reason)
    {
        if(MethodUtil.getInstance().checkNetAndLogin(activity)){
            JsonRequest request = new JsonRequest(Request.Method.POST, URLS.COMMENT_REPLY_REPORT, null, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject jsonObject)
                {
                    if (!ResponseChecker.hasError(jsonObject, activity))
                    {
                        Toast.makeText(activity, R.string.accusation_success, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    MXRDebug.print("error");
                }
            })
            {
                // Built at send time like the dynamic report body, so selectedIndex is read when
                // the request goes out.
                @Override
                public byte[] getBody()
                {
                    CommentModel commentModel = comments.get(selectedIndex);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("msgId", commentModel.getCommentId());
                    params.put("userId", CommentActivity.getInstance().userId);
                    params.put("repType", commentModel.getMsgType());
                    params.put("repReason", reason);
                    return encodeParams(params);
                }
            };
            RequestQueueManager.getInstance().addRequest(request);
        }
    }
}
