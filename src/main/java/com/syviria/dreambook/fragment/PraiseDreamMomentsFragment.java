/*
 * Shows a paged, pull-to-refresh list of praise records for dream-moment posts inside a
 * PraiseActivity. Each row shows the praiser's avatar, name and relative time, an optional own
 * comment, a highlighted title and up to three images. The list starts from a file cache, keyed by
 * praiseCount, whose entries count as read, and initViews then triggers a refresh. onRefresh and
 * onLoadMore both go through loadPraiseDreamMoments, which prepends newer records as unread or
 * appends older ones as read, saves the whole list back to the cache and updates the adapter.
 * PraiseActivity's getNewMessageCounts()[1] rises for each newly fetched record and falls when an
 * unread row is clicked, with the tab badges redrawn both times.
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
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.PraiseActivity;
import com.syviria.dreambook.image.AvatarLoader;
import com.syviria.dreambook.model.CommentModel;
import com.syviria.dreambook.model.PraiseModel;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.DensityUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.net.comment.CommentLoader;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.dreammoments.activity.DynamicDetailActivity;
import com.syviria.dreammoments.view.widget.PartialClickTextView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PraiseDreamMomentsFragment extends Fragment implements XRecyclerView.LoadingListener {

    /**
     * Set in onAttach by casting the host context, so the fragment must be attached to a
     * PraiseActivity; its praiseCount is part of both the cache file name and the load request.
     */
    private PraiseActivity activity;

    private XRecyclerView recyclerView;

    private PraiseDreamMomentsAdapter adapter;

    private LinearLayout loadFailedLayout;
    private TextView loadFailedText;

    /**
     * Kept newest first: refreshes insert at index 0 and load-more appends at the end, which
     * onRefresh and onLoadMore rely on when they read the first and last entries' times.
     */
    private List<PraiseModel> praiseModels = new ArrayList<PraiseModel>();

    /**
     * Page number passed to CommentLoader, starting at 1 and incremented after every successful
     * load that does not report the end of older records.
     */
    private int pageIndex = 1;
    /**
     * Read in each view holder's constructor to size the images, so it must be set in onCreateView
     * before any holder is created.
     */
    public int screenWidth = 0;
    /**
     * Shared by all holders: each new holder overwrites it with its first image's params and
     * assigns that same object to all three images.
     */
    public LinearLayout.LayoutParams imageLayoutParams;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PraiseActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_praise_dream_moments_layout, container, false);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        initViews(view);
        return view;
    }

    private void initViews(View view) {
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

        // The cache file name ends in praiseCount, so each count value has its own file; a null or
        // empty cache leaves the adapter unset until the first successful load creates it.
        List<PraiseModel> cacheList = (List<PraiseModel>) FileKit.getObject(activity, ".file_parise_dreamoments_list" + activity.praiseCount);
        if (cacheList != null && !cacheList.isEmpty()) {
            for (PraiseModel model : cacheList) {
                // 缓存中的记录都视为已读
                model.setReadStatus(2);
            }
            praiseModels.addAll(cacheList);
            adapter = new PraiseDreamMomentsAdapter();
            recyclerView.setAdapter(adapter);
        }
        // Starts the initial refresh in code rather than waiting for the user to pull, with this
        // fragment registered above as the listener that handles it.
        recyclerView.setRefreshing(true);
    }


    /**
     * 梦想时刻高亮内容句子
     */
    private void highlightDreamText(TextView textView) {
        try {
            String content = textView.getText().toString();
            SpannableString sp = new SpannableString(content);

            // Colors every range PartialClickTextView reports as clickable, then everything before
            // the first occurrence of the dream_text string.
            List<int[]> textList = new ArrayList<int[]>();
            textList.addAll(PartialClickTextView.getClickRanges(content));
            if (textList != null && textList.size() > 0) {
                for (int i = 0; i < textList.size(); i++) {
                    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), textList.get(i)[0], textList.get(i)[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // If dream_text is absent, indexOf gives -1 and setSpan throws; at index 0 the
            // zero-length exclusive span also throws. The catch then drops the whole update, so
            // the view keeps plain text with no ranges colored.
            int dreamTextIndex = content.indexOf(getResources().getString(R.string.dream_text));
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 0, dreamTextIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(sp);
        } catch (Exception ignored) {
        }
    }

    /**
     * 将第一个字符高亮
     */
    private void highlightFirstCharacter(TextView textView) {
        SpannableString sp = new SpannableString(textView.getText().toString());
        // Colors only the first character, and only when the text has at least two characters;
        // shorter text is left as it is.
        if (sp.length() >= 2) {
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#06779A")), 0,
                    1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(sp);
        }
    }


    class PraiseDreamMomentsAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return praiseModels.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns this holder type.
            PraiseDreamMomentsViewHolder viewHolder = (PraiseDreamMomentsViewHolder) holder;
            PraiseModel model = praiseModels.get(position);
            String priseTime = model.getPriseTime();
            // A praise time must match yyyy-MM-dd HH:mm:ss.SSS to be turned into epoch
            // milliseconds and formatted by MethodUtil; on a parse failure the raw string is
            // shown, and an empty time shows as empty.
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

            // The own-comment row is hidden when there is no comment; otherwise the text is
            // prefixed with me_text and its first character colored.
            if (TextUtils.isEmpty(model.getMyComment())) {
                viewHolder.commentLayout.setVisibility(View.GONE);
            } else {
                viewHolder.commentLayout.setVisibility(View.VISIBLE);
                viewHolder.myCommentText.setText(getResources().getString(R.string.me_text) + model.getMyComment());
                highlightFirstCharacter(viewHolder.myCommentText);
            }
            // Title is the poster's name, the dream_texts string and the content name, then passed
            // to highlightDreamText.
            viewHolder.titleText.setText(model.dynamicUserName + getResources().getString(R.string.dream_texts) + model.getContentName());

            highlightDreamText(viewHolder.titleText);

            AvatarLoader.loadAvatar(activity, model.getPriseUserIcon(), model.getPriseUserId(), viewHolder.avatar);

            // Only status 2 counts as read; status 1, set on freshly refreshed records, or any
            // other value shows the red dot.
            if (model.getReadStatus() != 2) {
                viewHolder.redDot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.redDot.setVisibility(View.GONE);
            }
            String images = model.getContentImage();
            if (StringKit.isNotEmpty(images)) {
                viewHolder.imagesLayout.setVisibility(View.VISIBLE);
                // Images are comma-separated URLs, and at most the first three are used. For "a,b"
                // the first two slots load and the third is INVISIBLE, so the row keeps its
                // three-slot width. Picasso shows default_pic while loading and on error.
                String[] pics = images.split(",");
                if (pics == null) {
                    return;
                }
                viewHolder.dreamImage1.setVisibility(pics.length >= 1 ? View.VISIBLE : View.INVISIBLE);
                viewHolder.dreamImage2.setVisibility(pics.length >= 2 ? View.VISIBLE : View.INVISIBLE);
                viewHolder.dreamImage3.setVisibility(pics.length >= 3 ? View.VISIBLE : View.INVISIBLE);
                if (pics.length >= 1) {
                    Picasso.with(activity).load(pics[0])
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.default_pic).into(viewHolder.dreamImage1);
                }
                if (pics.length >= 2) {
                    Picasso.with(activity).load(pics[1])
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.default_pic).into(viewHolder.dreamImage2);
                }

                if (pics.length >= 3) {
                    Picasso.with(activity).load(pics[2])
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.default_pic).into(viewHolder.dreamImage3);
                }

            } else {
                viewHolder.imagesLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(activity).inflate(R.layout.praise_dream_moments_item, parent, false);
            return new PraiseDreamMomentsViewHolder(mView);
        }

    }

    class PraiseDreamMomentsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View commentLayout;

        private LinearLayout imagesLayout;// 3条状态动态的图片父layout
        private ImageView dreamImage1;// 第1张梦想图片
        private ImageView dreamImage2; // 第2张梦想图片
        private ImageView dreamImage3; // 第3张梦想图片
        private CircleImageView avatar;
        private TextView userName;
        private TextView timeText;
        private TextView myCommentText;
        private TextView titleText;                // 标题内容
        private ImageView redDot;
        private LinearLayout parentLayout;

        public PraiseDreamMomentsViewHolder(View itemView) {
            super(itemView);
            commentLayout = itemView.findViewById(R.id.ll_my_comment);
            imagesLayout =  (LinearLayout) itemView.findViewById(R.id.iv_dream_moments_layout);
            dreamImage1 =  (ImageView) itemView.findViewById(R.id.iv_dream_moments_1);
            dreamImage2 =  (ImageView) itemView.findViewById(R.id.iv_dream_moments_2);
            dreamImage3 = (ImageView) itemView.findViewById(R.id.iv_dream_moments_3);

            dreamImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            dreamImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            dreamImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLayoutParams = (LinearLayout.LayoutParams) dreamImage1.getLayoutParams();
            // With a 1080 px screen, and if dip2px yields 234 for 78 and 30 for 10, each square
            // image is (1080 - 234 - 150) / 3 = 232 px.
            int mImageWidth = (screenWidth - DensityUtil.dip2px(getActivity(), (48 + 30)) - DensityUtil.dip2px(getActivity(), 10) * 5) / 3;
            imageLayoutParams.width = mImageWidth;
            imageLayoutParams.height = mImageWidth;
            dreamImage1.setLayoutParams(imageLayoutParams);
            dreamImage2.setLayoutParams(imageLayoutParams);
            dreamImage3.setLayoutParams(imageLayoutParams);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            myCommentText = (TextView) itemView.findViewById(R.id.tv_my_comment);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            redDot = (ImageView) itemView.findViewById(R.id.iv_red_comment);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.ll_parent_view);
            // Only the row's parent layout listens for clicks, so onClick sees that view id.
            parentLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Ignores clicks while the row has no adapter position, for example during removal.
            if (view == null || getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            switch (view.getId()) {
                case R.id.ll_parent_view:
                    if (praiseModels != null) {
                        // The adapter position counts one leading row before the data, so the
                        // record index is the position minus one; the record's contentIdLong opens
                        // DynamicDetailActivity.
                        PraiseModel model = praiseModels.get(getAdapterPosition() - 1);
                        Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
                        intent.putExtra("dynamicId", model.contentIdLong);
                        startActivity(intent);
                    }
                    break;
            }

            // After the detail screen starts, an unread record is marked read, the activity's
            // unread count at index 1 drops by one with badges redrawn, and the row is rebound to
            // hide its red dot.
            if (praiseModels.get(getAdapterPosition() - 1).getReadStatus() != 2) {
                if (PraiseActivity.getInstance() != null){
                    PraiseActivity.getInstance().getNewMessageCounts()[1]--;
                    PraiseActivity.getInstance().getTabAdapter().updateBadges();
                }
                praiseModels.get(getAdapterPosition() - 1).setReadStatus(2);
                adapter.notifyItemChanged(getAdapterPosition());
            }
        }

    }

    /**
     * Requests one page for praiseCount with the fixed argument 2 and the current pageIndex;
     * onRefresh passes type 0 with the newest time, onLoadMore type 1 with the oldest.
     */
    public void loadPraiseDreamMoments(String lastFeedTime, final int type) {
        CommentLoader.loadPraise(activity, activity.praiseCount, 2, lastFeedTime, pageIndex, type, new CommentLoader.CommentLoadCallback() {
            @Override
            public void onFailure() {
                // On failure both the refresh and load-more indicators are stopped and the empty
                // view is rechecked; the list, page number and cache stay unchanged.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                updateEmptyView();
            }

            @Override
            public void onSuccess(int flag, List<CommentModel> commentModels, List<PraiseModel> praiseModels, int commentType) {
                // The parameter praiseModels shadows the field, hence the qualified references to
                // the fragment's own list.
                if (commentType == 0) {
                    // 新的记录标记为未读
                    for (PraiseModel model : praiseModels) {
                        model.setReadStatus(1);
                    }
                    // New records go on top as one block in server order, and each one adds one to
                    // the unread count.
                    PraiseDreamMomentsFragment.this.praiseModels.addAll(0, praiseModels);
                    recyclerView.refreshComplete();
                    if (PraiseActivity.getInstance() != null){
                        PraiseActivity.getInstance().getNewMessageCounts()[1] += praiseModels.size();
                        PraiseActivity.getInstance().getTabAdapter().updateBadges();
                    }
                } else if (commentType == 1) {
                    // Older pages are appended as already read and leave the unread count alone.
                    for (PraiseModel model : praiseModels) {
                        model.setReadStatus(2);
                    }
                    PraiseDreamMomentsFragment.this.praiseModels.addAll(praiseModels);
                }

                // Whenever the list is non-empty, the activity's dreamTimestamp takes the newest
                // record's time and the whole list is written to the same cache file that
                // initViews reads.
                if (PraiseDreamMomentsFragment.this.praiseModels != null && PraiseDreamMomentsFragment.this.praiseModels.size() > 0) {
                    if (PraiseActivity.getInstance() != null){
                        PraiseActivity.getInstance().dreamTimestamp = PraiseDreamMomentsFragment.this.praiseModels.get(0).getPriseTime();
                    }
                    FileKit.save(activity, PraiseDreamMomentsFragment.this.praiseModels, ".file_parise_dreamoments_list" + activity.praiseCount);
                }

                updateEmptyView();

                // Flag 0 on an older-records load means nothing older remains, so load-more is
                // switched off; in every other case the footer is reset and pageIndex advances,
                // refreshes included.
                if (flag == 0 && commentType == 1) {
                    recyclerView.setNoMore(true);
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.loadMoreComplete();
                    pageIndex++;
                }
                // The adapter is created here on the first success when the cache gave none;
                // otherwise all rows are rebound.
                if (adapter == null) {
                    adapter = new PraiseDreamMomentsAdapter();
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
        // An empty list sends an empty lastFeedTime.
        String lastFeedTime = "";
        if (!praiseModels.isEmpty()) {
            lastFeedTime = praiseModels.get(0).getPriseTime();
        }
        loadPraiseDreamMoments(lastFeedTime, 0);
    }

    // 上拉加载更早的记录
    @Override
    public void onLoadMore() {
        // Nothing is requested while the list is empty, since there is no oldest time to page
        // from.
        if (!praiseModels.isEmpty()) {
            loadPraiseDreamMoments(praiseModels.get(praiseModels.size() - 1).getPriseTime(), 1);
        }
    }

    private void updateEmptyView() {
        // Shows the load_failed layout, whose text initViews sets to no_text, only when there are
        // no records.
        if (praiseModels != null && praiseModels.size() > 0) {
            loadFailedLayout.setVisibility(View.GONE);
        } else {
            loadFailedLayout.setVisibility(View.VISIBLE);
        }
    }
}
