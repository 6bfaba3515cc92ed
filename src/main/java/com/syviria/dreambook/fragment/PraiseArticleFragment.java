/*
 * Lists praises of the user's article comments, newest first, in an XRecyclerView backed by
 * praiseModels. View creation seeds the list from the cache file and starts a refresh. A refresh
 * asks for records newer than the first row; load-more asks for records older than the last row.
 * Refreshed records are put at the head as unread and raise the activity's badge, and a tap on an
 * unread row marks it read. Every successful load that leaves the list non-empty rewrites the
 * cache and the activity's timestamp.
 */
package com.syviria.dreambook.fragment;

import android.content.Context;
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
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.PraiseActivity;
import com.syviria.dreambook.image.AvatarLoader;
import com.syviria.dreambook.model.CommentModel;
import com.syviria.dreambook.model.PraiseModel;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.net.comment.CommentLoader;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Same list logic as PraiseBookFragment, for praises of the user's article (资讯) comments: it
 * passes 3 to loadPraise and uses badge counter 2, its own cache file and articleTimestamp.
 */
public class PraiseArticleFragment extends Fragment implements XRecyclerView.LoadingListener {

    /**
     * Set in onAttach by casting the context, so the host must be a PraiseActivity or attaching
     * throws ClassCastException.
     */
    private PraiseActivity activity;

    private XRecyclerView recyclerView;

    /**
     * Created lazily: in initViews when the cache has rows, otherwise on the first successful
     * load; it stays null until then.
     */
    private PraiseArticleAdapter adapter;

    private LinearLayout loadFailedLayout;
    private TextView loadFailedText;

    /**
     * Index 0 is the newest praise. The callback's parameter of the same name shadows this field,
     * hence PraiseArticleFragment.this inside it.
     */
    private List<PraiseModel> praiseModels = new ArrayList<PraiseModel>();

    /**
     * Sent with every request. It is raised after every successful load, refreshes included,
     * except the load-more that reports the end of the list.
     */
    private int pageIndex = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PraiseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_praise_article_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
        loadFailedLayout = (LinearLayout) view.findViewById(R.id.load_failed);
        loadFailedText = (TextView) view.findViewById(R.id.load_failed_text);
        // This layout doubles as the empty-list view that updateEmptyView toggles.
        loadFailedText.setText(getString(R.string.no_text));
        recyclerView.setLoadingMoreFooterText("");
        recyclerView.setLoadingListener(this);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The cache file name ends with activity.praiseCount. A missing or empty cache leaves the
        // list empty and the adapter unset.
        List<PraiseModel> cacheList = (List<PraiseModel>) FileKit.getObject(activity, ".file_parise_article_list" + activity.praiseCount);
        if (cacheList != null && !cacheList.isEmpty()) {
            for (PraiseModel model : cacheList) {
                // 缓存中的记录都视为已读
                model.setReadStatus(2);
            }
            praiseModels.addAll(cacheList);
            adapter = new PraiseArticleAdapter();
            recyclerView.setAdapter(adapter);
        }
        // The loading listener is set above, so this refresh reaches onRefresh and fetches records
        // newer than the newest cached one.
        recyclerView.setRefreshing(true);
    }

    /**
     * 将第一个字符高亮
     */
    private void highlightFirstCharacter(TextView textView) {
        SpannableString sp = new SpannableString(textView.getText().toString());
        // Only text of two or more characters gets the span, and only its first character is
        // coloured; here that is the first character of the me_text prefix.
        if (sp.length() >= 2) {
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 0,
                    1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(sp);
        }
    }

    class PraiseArticleAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return praiseModels.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PraiseArticleViewHolder viewHolder = (PraiseArticleViewHolder) holder;
            PraiseModel model = praiseModels.get(position);
            String priseTime = model.getPriseTime();
            // The pattern carries milliseconds. If parsing fails, the exception is printed and the
            // raw string from the server is shown unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            if (!TextUtils.isEmpty(priseTime)) {
                try {
                    long praiseTimestamp = sdf.parse(priseTime).getTime();
                    priseTime = MethodUtil.getInstance().formatTime(praiseTimestamp);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            viewHolder.userName.setText(model.getPriseUserName());
            viewHolder.timeText.setText(priseTime);

            // A null or empty comment hides the whole quoted-comment row.
            if (TextUtils.isEmpty(model.getMyComment())) {
                viewHolder.commentLayout.setVisibility(View.GONE);
            } else {
                viewHolder.commentLayout.setVisibility(View.VISIBLE);
                viewHolder.myCommentText.setText(getString(R.string.me_text) + model.getMyComment());
                highlightFirstCharacter(viewHolder.myCommentText);
            }
            viewHolder.titleText.setText(getString(R.string.zixun_text_two) + model.getContentName());

            // The praiser's id is passed so AvatarLoader can tag the request.
            AvatarLoader.loadAvatar(activity, model.getPriseUserIcon(), model.getPriseUserId(), viewHolder.avatar);

            // Status 2 counts as read. Cached and loaded-more rows are set to 2 and refreshed rows
            // to 1, so only rows from a refresh show the dot until tapped.
            if (model.getReadStatus() != 2) {
                viewHolder.redDot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.redDot.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(activity).inflate(R.layout.praise_article_item, parent, false);
            return new PraiseArticleViewHolder(mView);
        }
    }

    class PraiseArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View commentLayout;
        private CircleImageView avatar;             // 点赞人的头像
        private TextView userName;                  // 点赞人的昵称
        private TextView timeText;                  // 点赞的时间
        private TextView myCommentText;             // 评论内容
        private TextView titleText;                 // 资讯标题
        private ImageView redDot;                   // 未读消息的小红点
        private LinearLayout parentLayout;

        public PraiseArticleViewHolder(View itemView) {
            super(itemView);
            commentLayout = itemView.findViewById(R.id.ll_my_comment);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            myCommentText = (TextView) itemView.findViewById(R.id.tv_my_comment);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            redDot = (ImageView) itemView.findViewById(R.id.iv_red_comment);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.ll_parent_view);
            parentLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The refresh header takes adapter position 0. Only the first tap on an unread row
            // lowers badge counter 2.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            PraiseModel model = praiseModels.get(getAdapterPosition() - 1);
            if (model.getReadStatus() != 2) {
                if (PraiseActivity.getInstance() != null) {
                    // The counter array is changed in place, then the tab badges redraw from it.
                    PraiseActivity.getInstance().getNewMessageCounts()[2]--;
                    PraiseActivity.getInstance().getTabAdapter().updateBadges();
                }
                model.setReadStatus(2);
                adapter.notifyItemChanged(getAdapterPosition());
            }
        }
    }

    /**
     * type 0 is a refresh and 1 a load-more; lastFeedTime is the anchor record's praise time, and
     * the current pageIndex goes along.
     */
    public void loadPraiseArticle(String lastFeedTime, final int type) {
        CommentLoader.loadPraise(activity, activity.praiseCount, 3, lastFeedTime, pageIndex, type, new CommentLoader.CommentLoadCallback() {
            @Override
            public void onFailure() {
                // Which indicator was running is not tracked, so a failure ends both; the list
                // itself is unchanged.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                updateEmptyView();
            }

            @Override
            public void onSuccess(int flag, List<CommentModel> commentModels, List<PraiseModel> praiseModels, int commentType) {
                // Branches on the commentType the callback reports; any value other than 0 or 1
                // adds no rows but still runs the bookkeeping below.
                if (commentType == 0) {
                    // 新的记录标记为未读
                    for (PraiseModel model : praiseModels) {
                        model.setReadStatus(1);
                    }
                    // addAll at 0 keeps the batch's own order at the head. Example: list [C,B] and
                    // batch [E,D] give [E,D,C,B].
                    PraiseArticleFragment.this.praiseModels.addAll(0, praiseModels);
                    recyclerView.refreshComplete();
                    if (PraiseActivity.getInstance() != null) {
                        // Raised by the batch size, matching the unread rows just added; taps
                        // lower it one row at a time.
                        PraiseActivity.getInstance().getNewMessageCounts()[2] += praiseModels.size();
                        PraiseActivity.getInstance().getTabAdapter().updateBadges();
                    }
                } else if (commentType == 1) {
                    for (PraiseModel model : praiseModels) {
                        model.setReadStatus(2);
                    }
                    PraiseArticleFragment.this.praiseModels.addAll(praiseModels);
                }

                if (PraiseArticleFragment.this.praiseModels.size() > 0) {
                    if (PraiseActivity.getInstance() != null) {
                        // After the merge, row 0 holds the newest praise, so its time becomes the
                        // activity's articleTimestamp, and the whole list is saved as the next
                        // cache.
                        PraiseActivity.getInstance().articleTimestamp = PraiseArticleFragment.this.praiseModels.get(0).getPriseTime();
                    }
                    FileKit.save(activity, PraiseArticleFragment.this.praiseModels, ".file_parise_article_list" + activity.praiseCount);
                }

                updateEmptyView();

                // The end of the list is taken only from a load-more that returns flag 0.
                // Load-more is then switched off, and later refreshes do not switch it back on.
                if (flag == 0 && commentType == 1) {
                    recyclerView.setNoMore(true);
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.loadMoreComplete();
                    pageIndex++;
                }
                // Reached when the cache was empty: the first successful load attaches the
                // adapter.
                if (adapter == null) {
                    adapter = new PraiseArticleAdapter();
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 下拉刷新，加载最新的记录
    @Override
    public void onRefresh() {
        // With no rows there is no anchor time, so an empty string is passed.
        String lastFeedTime = "";
        if (!praiseModels.isEmpty()) {
            lastFeedTime = praiseModels.get(0).getPriseTime();
        }
        loadPraiseArticle(lastFeedTime, 0);
    }

    // 上拉加载更早的记录
    @Override
    public void onLoadMore() {
        // With an empty list load-more sends no request.
        if (!praiseModels.isEmpty()) {
            loadPraiseArticle(praiseModels.get(praiseModels.size() - 1).getPriseTime(), 1);
        }
    }

    private void updateEmptyView() {
        // Called after every load and failure, so the empty view tracks the list size.
        if (praiseModels.size() > 0) {
            loadFailedLayout.setVisibility(View.GONE);
        } else {
            loadFailedLayout.setVisibility(View.VISIBLE);
        }
    }
}
