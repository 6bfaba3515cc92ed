/*
 * Shows the comments other users left on the current user's dream-moment posts in a
 * pull-to-refresh, load-more list, and lets the user reply to, report or open each post. On
 * creation a per-user cache is shown as already read, then the list goes into its refreshing
 * state, and onRefresh and onLoadMore feed loadComments with the newest or oldest reply time. Each
 * load result is merged into the shared comments list, re-cached, and adjusts the host activity's
 * unread badge. Item clicks record selectedPosition, which the later options, reply and report
 * dialogs and the report request body all read.
 */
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
import com.syviria.dreambook.image.AvatarLoader;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.CommentModel;
import com.syviria.dreambook.model.PraiseModel;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.DensityUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.net.comment.CommentLoader;
import com.syviria.oldapp.dreambook.view.dialog.MessageComment;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.dreammoments.activity.DynamicDetailActivity;
import com.syviria.dreammoments.view.widget.PartialClickTextView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommentDreamMomentsFragment extends Fragment implements XRecyclerView.LoadingListener, MessageComment.CommentResultListener {

    /**
     * Set in onAttach and used for the user id, the fragment manager and as the context for
     * images, toasts and dialogs.
     */
    private CommentActivity activity;
    private XRecyclerView recyclerView;
    private CommentAdapter adapter;
    private LinearLayout failedView;

    /**
     * Index 0 is the reference for refresh and the last index for load-more: new refresh results
     * are inserted at the front and older ones appended at the back.
     */
    private List<CommentModel> comments = new ArrayList<>();

    /**
     * Starts at 1 and is sent with every load. It goes up by one after each load, except when a
     * refresh returns result code 1.
     */
    private int page = 1;

    /**
     * The reply dialog that is open now. Both comment callbacks clear it, so a second callback for
     * the same dialog does nothing.
     */
    private MessageComment messageComment;
    /**
     * Holds the thumbnail size. Every view holder constructor overwrites it, and all three
     * thumbnails of a row share this one object.
     */
    public LinearLayout.LayoutParams layoutParams;

    /** 屏幕宽度（像素） */
    public int itemWidth = 0;

    /**
     * List index, not adapter position, of the last clicked item. It stays -1 until the first
     * click.
     */
    private int selectedPosition = -1;

    /**
     * The index is the option picked in showReportDialog, so cases 0 to 2 follow that dialog's
     * order. Index 3 or any other value gives the generic "others" reason.
     */
    private String getErrorReason(int index){
        String errorReason = getString(R.string.others_error);
        switch (index){
            case 0:
                errorReason = getString(R.string.opinion_error);
                break;
            case 1:
                errorReason = getString(R.string.attack_error);
                break;
            case 2:
                errorReason = getString(R.string.sexy_error);
                break;
            default:
                errorReason = getString(R.string.others_error);
        }
        return errorReason;
    }

    /**
     * The adapter is only created here when the cache holds items. Otherwise the first load result
     * creates it in loadComments.
     */
    private void initView(View view){
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
        failedView = (LinearLayout) view.findViewById(R.id.load_failed);
        // An empty footer text leaves only the progress indicator in the load-more footer.
        recyclerView.setLoadingMoreFooterText("");
        recyclerView.setLoadingListener(this);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The key is a fixed name plus the user id, so each user has a separate cache.
        // loadComments writes back under the same key.
        Object obj = FileKit.getObject(activity, ".file_comment_dreamoments_list" + activity.userId);
        if (obj != null){
            // The cached object must be a List<CommentModel>, or iterating it fails with
            // ClassCastException.
            List<CommentModel> cache = (List<CommentModel>) obj;
            if (!cache.isEmpty()){
                for (CommentModel comment : cache){
                    // Read status 2 is the read state, so cached items never show the unread red
                    // dot.
                    comment.setReadStatus(2);
                }
                comments.addAll(cache);
                adapter = new CommentAdapter();
                recyclerView.setAdapter(adapter);
            }
        }
        // Opens on the refreshing state. The actual loading runs through onRefresh, which is
        // registered above as the loading listener.
        recyclerView.setRefreshing(true);
    }

    /**
     * Binds the comments list directly, so the item count always equals its size.
     */
    class CommentAdapter extends RecyclerView.Adapter{

        @Override
        public int getItemCount() {
            return comments.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            CommentModel commentModel = comments.get(position);
            String timeStr = commentModel.getReplyTime();
            // Reply times are expected in this millisecond pattern. If parsing fails, the raw
            // string is shown unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            if (!TextUtils.isEmpty(timeStr)){
                try {
                    long time = sdf.parse(timeStr).getTime();
                    timeStr = MethodUtil.getInstance().formatTime(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            viewHolder.userName.setText(commentModel.getReplyerNickName());
            viewHolder.time.setText(timeStr);
            // The title is the post owner's name, a resource text and the post name.
            // highlightDreamText then colours it.
            viewHolder.title.setText(commentModel.dynamicUserName + getResources().getString(R.string.dream_text_two) + commentModel.getDynamicName());
            highlightDreamText(viewHolder.title);
            viewHolder.replyMessage.setText(getResources().getString(R.string.reply_you)+commentModel.getReplyedContent());
            highlightFirstSegment(viewHolder.replyMessage);
            AvatarLoader.loadAvatar(activity, commentModel.getUserIcon(), commentModel.getReplayerID(), viewHolder.avatar);

            // The post's images come as one comma-separated string, and at most the first three
            // are shown. For example "a,b" loads slots one and two and clears slot three.
            // Cancelling and clearing unused slots stops a recycled row from keeping or receiving
            // a previous row's picture.
            String urls = commentModel.getDynamicImage();
            if(StringKit.isNotEmpty(urls)){
                viewHolder.dreamMomentsLayout.setVisibility(View.VISIBLE);
                String[] imageUrls = urls.split(",");
                if(imageUrls != null){
                    if(imageUrls.length >= 1){
                        Picasso.with(activity).load(imageUrls[0]).placeholder(R.drawable.default_pic).error(R.drawable.default_pic).into(viewHolder.dreamMoments1);
                    }else{
                        Picasso.with(activity).cancelRequest(viewHolder.dreamMoments1);
                        viewHolder.dreamMoments1.setImageDrawable(null);
                    }
                    if(imageUrls.length >= 2){
                        Picasso.with(activity).load(imageUrls[1]).placeholder(R.drawable.default_pic).error(R.drawable.default_pic).into(viewHolder.dreamMoments2);
                    }else{
                        Picasso.with(activity).cancelRequest(viewHolder.dreamMoments2);
                        viewHolder.dreamMoments2.setImageDrawable(null);
                    }
                    if(imageUrls.length >= 3){
                        Picasso.with(activity).load(imageUrls[2]).placeholder(R.drawable.default_pic).error(R.drawable.default_pic).into(viewHolder.dreamMoments3);
                    }else{
                        Picasso.with(activity).cancelRequest(viewHolder.dreamMoments3);
                        viewHolder.dreamMoments3.setImageDrawable(null);
                    }
                }
            }else{
                viewHolder.dreamMomentsLayout.setVisibility(View.GONE);
            }

            // Any read status other than 2, such as the 1 that loadComments gives new items, shows
            // the red dot.
            if (commentModel.getReadStatus() != 2){
                viewHolder.redComment.setVisibility(View.VISIBLE);
            }else{
                viewHolder.redComment.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(commentModel.getContent())){
                viewHolder.myCommentLayout.setVisibility(View.GONE);
            }else{
                viewHolder.myCommentLayout.setVisibility(View.VISIBLE);
                // When the reply was aimed at someone else, the text is prefix, name, full-width
                // colon, content. highlightNameAndReply locates the name through that colon.
                if(!TextUtils.isEmpty(commentModel.getMyReplyToOtherName())){
                    viewHolder.myComment.setText(getResources().getString(R.string.my_reply) + commentModel.getMyReplyToOtherName() + "："+commentModel.getContent());
                    highlightNameAndReply(viewHolder.myComment);
                }else{
                    viewHolder.myComment.setText(getResources().getString(R.string.me_text) +commentModel.getContent());
                    highlightFirstChar(viewHolder.myComment);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.comment_dream_comments_item, parent, false);
            return new CommentViewHolder(view);
        }
    }

    /**
     * Looks up the row views once, sizes the three thumbnails as squares, and sends clicks from
     * the reply button, post area and main area to onClick.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView replyButton;
        private TextView title;
        private TextView replyMessage;
        private TextView time;
        private TextView userName;
        private TextView myComment;
        private CircleImageView avatar;

        private LinearLayout parentView;

        private View myCommentLayout;

        private LinearLayout dreamMomentsLayout;
        private ImageView dreamMoments1,dreamMoments2,dreamMoments3;

        private ImageView redComment;

        private RelativeLayout commentMain;

        public CommentViewHolder(View itemView) {
            super(itemView);
            commentMain = (RelativeLayout) itemView.findViewById(R.id.comment_main);
            myCommentLayout = itemView.findViewById(R.id.ll_my_comment);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            myComment = (TextView) itemView.findViewById(R.id.tv_my_comment);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            replyMessage = (TextView) itemView.findViewById(R.id.tv_reply_message);
            replyButton = (ImageView) itemView.findViewById(R.id.iv_replay);

            dreamMomentsLayout = (LinearLayout) itemView.findViewById(R.id.iv_dream_moments_layout);

            parentView = (LinearLayout)itemView.findViewById(R.id.ll_parent_view);
            dreamMoments1 = (ImageView) itemView.findViewById(R.id.iv_dream_moments_1);
            dreamMoments2 = (ImageView) itemView.findViewById(R.id.iv_dream_moments_2);
            dreamMoments3 = (ImageView) itemView.findViewById(R.id.iv_dream_moments_3);
            dreamMoments1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            dreamMoments2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            dreamMoments3.setScaleType(ImageView.ScaleType.CENTER_CROP);

            layoutParams = (LinearLayout.LayoutParams) dreamMoments1.getLayoutParams();
            // Screen width less 78dp and five 10dp gaps, split three ways with integer division.
            // For example, on a 1080px screen where 78dp is 234px and 10dp is 30px: (1080 - 234 -
            // 150) / 3 = 232px per side. itemWidth must already be set, which onCreateView does
            // before any holder exists.
            int width = (itemWidth - DensityUtil.dip2px(getActivity(), 78f) - DensityUtil.dip2px(getActivity(), 10f)* 5)/3;
            layoutParams.width = width;
            layoutParams.height = width;
            dreamMoments1.setLayoutParams(layoutParams);
            dreamMoments2.setLayoutParams(layoutParams);
            dreamMoments3.setLayoutParams(layoutParams);
            redComment = (ImageView) itemView.findViewById(R.id.iv_red_comment);

            replyButton.setOnClickListener(this);
            parentView.setOnClickListener(this);
            commentMain.setOnClickListener(this);
        }

        /**
         * Every branch also marks the item read. For unread items the shared unread counter at
         * index 1 is lowered once, because the status becomes 2 right after.
         */
        @Override
        public void onClick(View v) {
            // A holder that has left the adapter reports NO_POSITION, and such clicks are ignored.
            if (v == null || getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The adapter position is one higher than the comment's list index, so 1 is
            // subtracted. For example, the first comment sits at adapter position 1 and list index
            // 0.
            selectedPosition = getAdapterPosition()-1;
            switch (v.getId()){
                case R.id.iv_replay:
                    selectedPosition = getAdapterPosition()-1;
                    showReplyDialog(comments.get(getAdapterPosition()-1), 6);
                    break;
                case R.id.ll_parent_view:
                    if (comments != null){
                        CommentModel commentModel = comments.get(getAdapterPosition()-1);
                  		Intent intent = new Intent(getActivity(),DynamicDetailActivity.class);
                  		intent.putExtra("dynamicId", commentModel.getDynamicId());
                      	startActivity(intent);
                    }
                    break;
                case R.id.comment_main:
                    // The options dialog does not take the comment. It reads selectedPosition, set
                    // just above.
                    showCommentOptions();
                    break;
            }
            if (comments.get(selectedPosition).getReadStatus() != 2) {
                if (CommentActivity.getInstance() != null) {
                    CommentActivity.getInstance().getUnreadCounts()[1]--;
                    CommentActivity.getInstance().getTabAdapter().updateBadges();
                }
                comments.get(selectedPosition).setReadStatus(2);
                // The notify call uses the holder's adapter position, not the list index.
                adapter.notifyItemChanged(getAdapterPosition());
            }
        }
    }

    /**
     * Colours only the character at index 2. The text needs at least three characters, or setSpan
     * throws.
     */
    private void highlightFirstSegment(TextView textView) {
        SpannableString spannableString = new SpannableString(textView.getText().toString());
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Colours the first character and the span from index 3 up to the first full-width colon.
     * Texts under 7 characters stay plain. For example, a colon at index 8 colours characters 3 to
     * 7.
     */
    private void highlightNameAndReply(TextView textView) {
        String str = textView.getText().toString();
        if (str.length() < 7){
            return;
        }
        int partIndex = str.indexOf("：");
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 3, partIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
    /**
     * Colours only the first character, and only when the text has at least two characters.
     */
    private void highlightFirstChar(TextView textView) {
        SpannableString spannableString = new SpannableString(textView.getText().toString());
        if (spannableString.length() >= 2){
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }
    }

    /**
     * Colours every range returned by findHighlightRanges, each as [start, end), then everything
     * before the first occurrence of the dream_text resource. Any exception, such as from an
     * invalid range, leaves the view's text as it was, without these spans.
     */
    private void highlightDreamText(TextView textView) {
        try{
            String str = textView.getText().toString();
            SpannableString spannableString = new SpannableString(str);
            List<int[]> list = new ArrayList<>();
            list.addAll(PartialClickTextView.findHighlightRanges(str));
            if(list != null && list.size() > 0){
                for(int i=0; i<list.size(); i++){
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), list.get(i)[0], list.get(i)[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            int position = str.indexOf(getResources().getString(R.string.dream_text));
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 0, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }catch (Exception e){
            return;
        }
    }

    /**
     * Shows the failure view whenever the list is empty, whether the load failed or returned
     * nothing.
     */
    private void updateEmptyView(){
        if (comments == null || comments.size() <= 0){
            failedView.setVisibility(View.VISIBLE);
        }else{
            failedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (CommentActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_dream_moments_layout, container, false);
        // The screen width is stored before initView so that every later view holder can size its
        // thumbnails.
        itemWidth = getResources().getDisplayMetrics().widthPixels;
        initView(view);
        return view;
    }

    @Override
    public void onRefresh() {
        loadComments(!comments.isEmpty() ? comments.get(0).getReplyTime() : "", 0);
    }

    @Override
    public void onLoadMore() {
        if (!comments.isEmpty()){
            loadComments(comments.get(comments.size() - 1).getReplyTime(), 1);
        }
    }

    @Override
    public void onCommentSuccess(int replyMsgId, String content) {
        if (messageComment != null) {
            messageComment.dismiss();
            messageComment = null;
            Toast.makeText(activity, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCommentFailure(int errorCode, String msg) {
        if (messageComment != null) {
            messageComment.dismiss();
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(activity, R.string.comment_failed_check_network, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
            messageComment = null;
        }
    }

    /**
     * Sends nothing unless checkNetAndLogin passes. The POST body is built when Volley asks for
     * it, so the reported comment is whichever selectedPosition points to at that moment. A
     * success toast appears only when ResponseChecker finds no error, and network errors are only
     * logged.
     */
    private void reportComment(final String errorReason) {
        if (MethodUtil.getInstance().checkNetAndLogin(activity)) {
            JsonRequest request = new JsonRequest(Request.Method.POST, URLS.INFORM_DYNAMIC_COMMENT, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject){
                    if (!ResponseChecker.hasError(jsonObject, activity)){
                        Toast.makeText(activity,getString(R.string.report_success), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error0) {
                    MXRDebug.print(error0.toString());
                }
            }) {
                @Override
                public byte[] getBody() {
                    CommentModel commentModel = comments.get(selectedPosition);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("userId", CommentActivity.getInstance().userId);
                    params.put("reportId", commentModel.getCommentId());
                    params.put("reportReason", errorReason);
                    return encodeBody(params);
                }
            };
            RequestQueueManager.getInstance().addRequest(request);
        }
    }

    /**
     * Result code 0 means newer items: they are marked unread, put at the front, and the unread
     * count rises by their number. Result code 1 means items that are appended as read. For
     * example, a refresh that brings two new items with code 0 puts them at indexes 0 and 1, adds
     * 2 to the badge count and moves page from 1 to 2.
     */
    public void loadComments(String replyTime, int direction){
        CommentLoader.load(activity, activity.userId, replyTime, 3, page, direction, new CommentLoader.CommentLoadCallback() {
            @Override
            public void onLoaded(int direction, List<CommentModel> removedComments, List<PraiseModel> removedPraises, int resultCode) {
                if (resultCode == 0) {
                    for (CommentModel commentModel : removedComments){
                        commentModel.setReadStatus(1);
                    }
                    comments.addAll(0, removedComments);
                    recyclerView.refreshComplete();
                    if (CommentActivity.getInstance() != null){
                        CommentActivity.getInstance().getUnreadCounts()[1] += removedComments.size();
                        CommentActivity.getInstance().getTabAdapter().updateBadges();
                    }
                }else if(resultCode == 1){
                    for (CommentModel commentModel : removedComments){
                        commentModel.setReadStatus(2);
                    }
                    comments.addAll(removedComments);
                    if (direction == 0) {
                        recyclerView.refreshComplete();
                    }
                }
                // After every non-empty result, the newest reply time is handed to the host
                // activity and the whole list is written back to the per-user cache.
                if (comments != null && comments.size() > 0){
                    if (CommentActivity.getInstance() != null){
                        CommentActivity.getInstance().secondTimestamp = comments.get(0).getReplyTime();
                    }
                    FileKit.save(activity, comments, ".file_comment_dreamoments_list" + activity.userId);
                }

                updateEmptyView();

                // A refresh answered with code 1 turns load-more off for good. Any other outcome
                // ends the load-more state and advances the page.
                if (direction == 0 && resultCode == 1){
                    recyclerView.setNoMore(true);
                    recyclerView.setLoadingMoreEnabled(false);
                }else{
                    recyclerView.loadMoreComplete();
                    page++;
                }
                if (adapter == null){
                    adapter = new CommentAdapter();
                    recyclerView.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEmpty() {
                recyclerView.refreshComplete();
                updateEmptyView();
            }
        });
    }

    /**
     * Packs the comment's identifiers into the dialog arguments, adding the book GUID only for
     * message type 2, and passes the comment id as a string. This fragment is registered as the
     * result listener, so the outcome arrives in onCommentSuccess or onCommentFailure.
     */
    public void showReplyDialog(CommentModel commentModel, int commentType){
        messageComment = MessageComment.newInstance();
        Bundle bundle = new Bundle();
        if(commentModel.getMsgType()==2){
            bundle.putString("guid", commentModel.getBookGUID());
        }
        bundle.putLong("dynamic_id", commentModel.getDynamicId());
        bundle.putInt("commentType", commentType);
        bundle.putString("conentId", commentModel.getCommentId() +"");
        bundle.putInt("msgType", commentModel.getMsgType());
        bundle.putInt("mMsgID", commentModel.getMsgId());
        bundle.putInt("mReplyeredID", commentModel.getReplayerID());
        messageComment.setArguments(bundle);
        messageComment.setCommentResultListener(this);
        messageComment.show(activity.getSupportFragmentManager(), "comment");
    }

    /**
     * Option 0 opens the reply dialog and option 1 the report dialog, both for the comment at
     * selectedPosition.
     */
    public void showCommentOptions() {
        String[] options = new String[] {
                getResources().getString(R.string.huifu_pinglun),
                getResources().getString(R.string.jubaopinglun)
        };

        MaterialDialogUtil.getDialogCtrlView(activity).getBuilder().cancelable(true).canceledOnTouchOutside(true)
                .items(options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int index, CharSequence charSequence){
                        CommentModel commentModel = comments.get(selectedPosition);
                        if (index == 0){
                            showReplyDialog(commentModel, 6);
                        } else if (index == 1) {
                            showReportDialog();
                        }
                    }
                })
                .show();
    }

    /**
     * The four options are in the same order as the cases in getErrorReason. The reason's text is
     * sent, not its index.
     */
    private void showReportDialog() {
        String[] options = new String[] {
                getResources().getString(R.string.opinion_error),
                getResources().getString(R.string.attack_error),
                getResources().getString(R.string.sexy_error),
                getResources().getString(R.string.others_error)
        };

        MaterialDialogUtil.getDialogCtrlView(activity).getBuilder().cancelable(true).canceledOnTouchOutside(true)
                .items(options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int index, CharSequence charSequence){
                        reportComment(getErrorReason(index));
                    }
                })
                .show();
    }

    /**
     * Valid only after a click has set selectedPosition: at its initial -1 the list lookup throws.
     */
    public CommentModel getSelectedComment(){
        return comments != null ? comments.get(selectedPosition) : null;
    }
}
