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
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.dreambook.activity.PraiseActivity;
import com.syviria.dreambook.image.AvatarLoader;
import com.syviria.dreambook.model.CommentModel;
import com.syviria.dreambook.model.PraiseModel;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.net.comment.CommentLoader;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.syviria.oldapp.dreambook.view.widget.StarView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows book praise records in a pull-to-refresh list with the newest record at index 0. Rows are
 * cached per praiseCount, and unread rows feed badge counter 0 of PraiseActivity.
 */
public class PraiseBookFragment extends Fragment implements XRecyclerView.LoadingListener {

    private PraiseActivity activity;

    private XRecyclerView recyclerView;

    private PraiseBookAdapter adapter;

    private LinearLayout loadFailedLayout;
    private TextView loadFailedText;

    /**
     * Ordered newest first. Refresh results go in at index 0 and older pages are appended, and
     * both the request times and bookTimestamp rely on that order.
     */
    private List<PraiseModel> praiseModels = new ArrayList<PraiseModel>();

    /**
     * Starts at 1. It grows after every successful load, refreshes included, except the final
     * older page.
     */
    private int pageIndex = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PraiseActivity, or this cast throws ClassCastException. praiseCount
        // and the cache key both come from it.
        activity = (PraiseActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_praise_book_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view){
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
        loadFailedLayout = (LinearLayout) view.findViewById(R.id.load_failed);
        loadFailedText = (TextView) view.findViewById(R.id.load_failed_text);
        loadFailedText.setText(getString(R.string.no_text));
        recyclerView.setLoadingMoreFooterText("");
        recyclerView.setLoadingListener(this);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The file name includes activity.praiseCount, so it must match the name used when saving
        // in loadPraiseBook, or the cache is never found.
        List<PraiseModel> cacheList = (List<PraiseModel>) FileKit.getObject(activity, ".file_parise_book_list" + activity.praiseCount);
        if (cacheList != null && !cacheList.isEmpty()) {
            for (PraiseModel model : cacheList){
                // 缓存中的记录都视为已读
                model.setReadStatus(2);
            }
            praiseModels.addAll(cacheList);
            // Created only when the cache has rows. Otherwise adapter stays null until the first
            // successful load.
            adapter = new PraiseBookAdapter();
            recyclerView.setAdapter(adapter);
        }
        // Kept last so that a refresh request finds the cached newest record in praiseModels and
        // sends its time as lastFeedTime.
        recyclerView.setRefreshing(true);
    }

    /**
     * 将第一个字符高亮
     */
    private void highlightFirstCharacter(TextView textView) {
        SpannableString sp = new SpannableString(textView.getText().toString());
        // Texts shorter than two characters are left unchanged. For "AB", only "A" is colored.
        if (sp.length() >= 2) {
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 0,
                    1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(sp);
        }
    }


    /**
     * Reads praiseModels directly, so every change to that list must be followed by a notify call
     * or setAdapter.
     */
    class PraiseBookAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return praiseModels.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PraiseBookViewHolder viewHolder = (PraiseBookViewHolder) holder;
            PraiseModel model = praiseModels.get(position);
            String priseTime = model.getPriseTime();
            // Times are expected as "yyyy-MM-dd HH:mm:ss.SSS". A string that fails to parse is
            // shown raw, and an empty one stays empty.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            if (!TextUtils.isEmpty(priseTime)) {
                long commentTimestamp = 0;
                try {
                    commentTimestamp = sdf.parse(priseTime).getTime();
                    String comment = MethodUtil.getInstance().formatTime(commentTimestamp);
                    priseTime = comment;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            viewHolder.userName.setText(model.getPriseUserName());
            viewHolder.timeText.setText(priseTime);

            // Rows are recycled, so both branches set the visibility explicitly.
            if (TextUtils.isEmpty(model.getMyComment())) {
                viewHolder.commentLayout.setVisibility(View.GONE);
            }else {
                viewHolder.commentLayout.setVisibility(View.VISIBLE);
                viewHolder.myCommentText.setText(getString(R.string.me_text) + model.getMyComment());
                highlightFirstCharacter(viewHolder.myCommentText);
            }
            viewHolder.titleText.setText(model.getContentName());

            String imageUrl = model.getPriseUserIcon();
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.with(activity).load(imageUrl).placeholder(R.drawable.head_default).error(R.drawable.head_default).into(viewHolder.avatar);
            } else {
                viewHolder.avatar.setImageResource(R.drawable.head_default);
            }
            AvatarLoader.loadAvatar(activity,model.getPriseUserIcon(),model.getPriseUserId(),viewHolder.avatar);
            String bookImage = model.getContentImage();
            if (!TextUtils.isEmpty(bookImage)) {
                Picasso.with(activity).load(bookImage).placeholder(R.drawable.book_defalt).error(R.drawable.book_defalt).into(viewHolder.bookIcon);
            }

            if (0 == model.getBookStar()) {
                viewHolder.starRating.setStar(activity, 5f);
            } else {
                viewHolder.starRating.setStar(activity, model.getBookStar() / 2);
            }
            // Status 2 means read. Any other value, such as the 1 given to refreshed records,
            // shows the red dot.
            if (model.getReadStatus() != 2) {
                viewHolder.redDot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.redDot.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(activity).inflate(R.layout.praise_book_item, parent, false);
            return new PraiseBookViewHolder(mView);
        }

    }


    class PraiseBookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private StarView starRating;                // 书籍评分
        private View commentLayout;
        private RoundedImageView bookIcon;          // 评论书籍的书籍的icon

        private CircleImageView avatar;             // 点赞人的头像

        private TextView userName;                  // 点赞人的昵称
        private TextView timeText;                  // 点赞的时间
        private TextView myCommentText;                // 评论内容
        private TextView titleText;                // 标题内容
        private ImageView redDot;                   // 未读消息的小红点
        private LinearLayout parentLayout;          // 点击进入书籍详情

        public PraiseBookViewHolder(View itemView) {
            super(itemView);
            starRating = (StarView) itemView.findViewById(R.id.rb_heart);
            commentLayout = itemView.findViewById(R.id.ll_my_comment);
            bookIcon = (RoundedImageView) itemView.findViewById(R.id.iv_book_icon);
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
            if (view == null || getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            switch (view.getId()) {
                case R.id.ll_parent_view:
                    if (praiseModels != null) {
                        // XRecyclerView's refresh header takes adapter position 0, so the row
                        // index is one less than getAdapterPosition().
                        PraiseModel model = praiseModels.get(getAdapterPosition() - 1);
                        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                        intent.putExtra("bookGUID", model.contentIdStr);
                        intent.putExtra("download_source_type", 0);
                        startActivity(intent);
                    }
                    break;
            }

            // Only the first tap on an unread row lowers badge counter 0. Setting status 2
            // afterwards stops a second decrement.
            if (praiseModels.get(getAdapterPosition() - 1).getReadStatus() != 2) {
                if (PraiseActivity.getInstance() != null) {
                    PraiseActivity.getInstance().getNewMessageCounts()[0]--;
                    PraiseActivity.getInstance().getTabAdapter().updateBadges();
                }
                praiseModels.get(getAdapterPosition() - 1).setReadStatus(2);
                adapter.notifyItemChanged(getAdapterPosition());
            }
        }

    }

    /**
     * type 0 asks for records newer than lastFeedTime and type 1 for older ones. The callback
     * reports which kind arrived in commentType.
     */
    public void loadPraiseBook(String lastFeedTime, final int type) {
        CommentLoader.loadPraise(activity, activity.praiseCount, 1, lastFeedTime, pageIndex, type, new CommentLoader.CommentLoadCallback() {
            @Override
            public void onFailure() {
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                updateEmptyView();
            }

            @Override
            public void onSuccess(int flag, List<CommentModel> commentModels, List<PraiseModel> praiseModels, int commentType) {
                // New records are unread and prepended. The badge grows by their count, and taps
                // later take it back one at a time.
                if (commentType == 0) {
                    // 新的记录标记为未读
                    for (PraiseModel model : praiseModels) {
                        model.setReadStatus(1);
                    }
                    PraiseBookFragment.this.praiseModels.addAll(0, praiseModels);
                    recyclerView.refreshComplete();
                    if (PraiseActivity.getInstance() != null) {
                        PraiseActivity.getInstance().getNewMessageCounts()[0] += praiseModels.size();
                        PraiseActivity.getInstance().getTabAdapter().updateBadges();
                    }
                } else if (commentType == 1) {
                    // Older pages count as already read, so they never add to the badge.
                    for (PraiseModel model : praiseModels) {
                        model.setReadStatus(2);
                    }
                    PraiseBookFragment.this.praiseModels.addAll(praiseModels);
                }

                // Skipped for an empty list, so an empty response never overwrites an earlier
                // cache and bookTimestamp keeps its last value.
                if (PraiseBookFragment.this.praiseModels != null && PraiseBookFragment.this.praiseModels.size() > 0) {
                    if (PraiseActivity.getInstance() != null) {
                        PraiseActivity.getInstance().bookTimestamp = PraiseBookFragment.this.praiseModels.get(0).getPriseTime();
                    }
                    // The whole list is written with its read flags, and initViews marks every
                    // cached row read again on the next start.
                    FileKit.save(activity, PraiseBookFragment.this.praiseModels, ".file_parise_book_list" + activity.praiseCount);
                }

                // Also runs on failure. The empty layout appears only when no rows exist, so
                // cached rows stay visible after a failed request.
                updateEmptyView();

                // flag 0 on an older-page load marks the end. Load-more is switched off and
                // pageIndex stops growing.
                if (flag == 0 && commentType == 1) {
                    recyclerView.setNoMore(true);
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.loadMoreComplete();
                    pageIndex++;
                }
                // Still null when the cache was empty at start.
                if (adapter == null) {
                    adapter = new PraiseBookAdapter();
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
        String lastFeedTime = "";
        if (!praiseModels.isEmpty()) {
            PraiseModel model = praiseModels.get(0);
            lastFeedTime = model.getPriseTime();
        }
        loadPraiseBook(lastFeedTime, 0);
    }

    // 上拉加载更早的记录
    @Override
    public void onLoadMore() {
        // With no rows there is no oldest time to page from, so no request is sent.
        if (!praiseModels.isEmpty()) {
            PraiseModel model = praiseModels.get(praiseModels.size() - 1);
            loadPraiseBook(model.getPriseTime(), 1);
        }
    }

    private void updateEmptyView() {
        if (praiseModels != null && praiseModels.size() > 0) {
            loadFailedLayout.setVisibility(View.GONE);
        } else {
            loadFailedLayout.setVisibility(View.VISIBLE);
        }
    }
}
