// Small replacement for XRecyclerView: a RecyclerView with a pull-to-refresh header (adapter position 0), added header views, and a load-more footer that calls LoadingListener.onLoadMore at the list's end.
package com.jcodecraeer.xrecyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 2;
    private static final float DRAG_RATE = 3;

    private final List<View> headerViews = new ArrayList<>();
    private RefreshHeader refreshHeader;
    private LoadingFooter footer;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData;
    private boolean isNoMore;
    private float lastY = -1;

    private final AdapterDataObserver innerObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Every change of the caller's adapter redraws the whole list: the caller's positions and
            // the wrapped ones (header in front) both stay right.
            if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new RefreshHeader(context);
        footer = new LoadingFooter(context);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) footer.setState(LoadingFooter.STATE_COMPLETE);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    /** -1 draws the platform's spinner; any other style its small spinner. */
    public void setRefreshProgressStyle(int style) {
        // Styles other than -1 fall back to the small platform spinner here, unlike the library,
        // where those other styles draw its own animated loading indicators.
        refreshHeader.setProgressStyle(style);
    }

    /** -1 draws the platform's spinner; any other style its small spinner. */
    public void setLoadingMoreProgressStyle(int style) {
        footer.setProgressStyle(style);
    }

    /** The text the footer shows once there is no more to load. */
    public void setLoadingMoreFooterText(String noMoreText) {
        footer.setNoMoreText(noMoreText);
    }

    public void setArrowImageView(int resId) {
        refreshHeader.arrow.setImageResource(resId);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    /** Shows the refresh header and, when turned on with a listener, calls onRefresh. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && pullRefreshEnabled && loadingListener != null) {
            refreshHeader.setState(RefreshHeader.STATE_REFRESHING);
            refreshHeader.smoothTo(refreshHeader.contentHeight());
            loadingListener.onRefresh();
        } else if (!refreshing) {
            refreshComplete();
        }
    }

    public void refreshComplete() {
        refreshHeader.refreshComplete();
    }

    /** Ends a refresh that is shown, the same as refreshComplete. */
    public void stopRefresh() {
        refreshHeader.refreshComplete();
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        footer.setState(isNoMore ? LoadingFooter.STATE_NOMORE : LoadingFooter.STATE_COMPLETE);
    }

    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        footer.setState(noMore ? LoadingFooter.STATE_NOMORE : LoadingFooter.STATE_COMPLETE);
    }

    public void smoothToHideFooterView() {
        footer.smoothHide();
    }

    /** Back to the first state: more can be loaded and neither a refresh nor a load is shown. */
    public void reset() {
        setNoMore(false);
        loadMoreComplete();
        refreshComplete();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.inner.unregisterAdapterDataObserver(innerObserver);
        }
        if (adapter == null) {
            wrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        wrapAdapter = new WrapAdapter(adapter);
        adapter.registerAdapterDataObserver(innerObserver);
        super.setAdapter(wrapAdapter);
        applySpans();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        applySpans();
    }

    /** In a grid the refresh header, the added headers and the footer take a whole row. */
    private void applySpans() {
        if (wrapAdapter == null || !(getLayoutManager() instanceof GridLayoutManager)) return;
        final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
        final GridLayoutManager.SpanSizeLookup callers = grid.getSpanSizeLookup();
        if (callers instanceof FullRowLookup) return;
        grid.setSpanSizeLookup(new FullRowLookup(grid, callers));
    }

    private class FullRowLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup callers;

        FullRowLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup callers) {
            this.grid = grid;
            this.callers = callers;
        }

        @Override
        public int getSpanSize(int position) {
            if (wrapAdapter == null || wrapAdapter.isSpecial(position)) return grid.getSpanCount();
            return callers.getSpanSize(position - wrapAdapter.offset());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) lastY = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (canPull()) {
                    refreshHeader.onMove(dy / DRAG_RATE);
                    if (refreshHeader.visibleHeight() > 0) return false;
                }
                break;
            default:
                lastY = -1;
                if (canPull() && refreshHeader.releaseAction() && loadingListener != null) {
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canPull() {
        return pullRefreshEnabled && refreshHeader.getParent() != null
                && refreshHeader.state != RefreshHeader.STATE_REFRESHING;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || wrapAdapter == null) return;
        if (isLoadingData || !loadingMoreEnabled || isNoMore
                || refreshHeader.state == RefreshHeader.STATE_REFRESHING) return;
        LayoutManager lm = getLayoutManager();
        int last = -1;
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        }
        // the caller's last item (the footer after it is 0 px high while idle, so never counts as shown)
        if (lm != null && lm.getChildCount() > 0 && last >= wrapAdapter.getItemCount() - 2) {
            isLoadingData = true;
            footer.setState(LoadingFooter.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    private static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
    }

    private static ProgressBar progressBar(Context context, int style) {
        return style == -1 ? new ProgressBar(context)
                : new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
        }

        int offset() {
            return 1 + headerViews.size();
        }

        boolean isFooter(int position) {
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        boolean isSpecial(int position) {
            return position < offset() || isFooter(position);
        }

        @Override
        public int getItemCount() {
            return offset() + inner.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_REFRESH_HEADER;
            if (position < offset()) return TYPE_HEADER_BASE + position - 1;
            if (isFooter(position)) return TYPE_FOOTER;
            return inner.getItemViewType(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return isSpecial(position) ? NO_ID : inner.getItemId(position - offset());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View special = null;
            if (viewType == TYPE_REFRESH_HEADER) {
                special = refreshHeader;
            } else if (viewType == TYPE_FOOTER) {
                special = footer;
            } else if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
                special = headerViews.get(viewType - TYPE_HEADER_BASE);
            }
            if (special == null) return inner.onCreateViewHolder(parent, viewType);
            detach(special);
            return new ViewHolder(special) {
            };
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isSpecial(position)) inner.onBindViewHolder(holder, position - offset());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isSpecial(position)) inner.onBindViewHolder(holder, position - offset(), payloads);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            int position = holder.getLayoutPosition();
            if (isSpecial(position)) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!isSpecialView(holder.itemView)) inner.onViewDetachedFromWindow(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!isSpecialView(holder.itemView)) inner.onViewRecycled(holder);
        }

        private boolean isSpecialView(View view) {
            return view == refreshHeader || view == footer || headerViews.contains(view);
        }
    }

    /** The pull-down header: arrow, spinner and state text inside a box whose height follows the finger. */
    private static class RefreshHeader extends LinearLayout {
        static final int STATE_NORMAL = 0;
        static final int STATE_RELEASE_TO_REFRESH = 1;
        static final int STATE_REFRESHING = 2;
        static final int STATE_DONE = 3;

        final ImageView arrow;
        private final LinearLayout content;
        private ProgressBar progress;
        private final TextView status;
        int state = STATE_NORMAL;

        RefreshHeader(Context context) {
            super(context);
            setGravity(Gravity.BOTTOM);
            content = new LinearLayout(context);
            content.setGravity(Gravity.CENTER);
            int pad = dp(context, 12);
            content.setPadding(pad, pad, pad, pad);
            arrow = new ImageView(context);
            arrow.setImageResource(android.R.drawable.arrow_down_float);
            progress = progressBar(context, -1);
            progress.setVisibility(GONE);
            status = new TextView(context);
            status.setPadding(pad, 0, 0, 0);
            content.addView(arrow);
            content.addView(progress);
            content.addView(status);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            setState(STATE_NORMAL);
        }

        void setProgressStyle(int style) {
            int index = content.indexOfChild(progress);
            int visibility = progress.getVisibility();
            content.removeView(progress);
            progress = progressBar(getContext(), style);
            progress.setVisibility(visibility);
            content.addView(progress, index);
        }

        void setState(int newState) {
            state = newState;
            arrow.setVisibility(newState == STATE_NORMAL || newState == STATE_RELEASE_TO_REFRESH ? VISIBLE : GONE);
            arrow.setRotation(newState == STATE_RELEASE_TO_REFRESH ? 180 : 0);
            progress.setVisibility(newState == STATE_REFRESHING ? VISIBLE : GONE);
            switch (newState) {
                case STATE_RELEASE_TO_REFRESH:
                    status.setText("释放立即刷新");
                    break;
                case STATE_REFRESHING:
                    status.setText("正在刷新...");
                    break;
                case STATE_DONE:
                    status.setText("刷新完成");
                    break;
                default:
                    status.setText("下拉刷新");
                    break;
            }
        }

        int contentHeight() {
            content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return content.getMeasuredHeight();
        }

        int visibleHeight() {
            ViewGroup.LayoutParams lp = getLayoutParams();
            return lp == null ? 0 : lp.height;
        }

        void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp == null) return;
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }

        void onMove(float delta) {
            if (visibleHeight() <= 0 && delta <= 0) return;
            setVisibleHeight(visibleHeight() + (int) delta);
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(visibleHeight() > contentHeight() ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }

        /** On release: true when pulled far enough to refresh (the header then stays open while refreshing). */
        boolean releaseAction() {
            boolean refresh = state == STATE_RELEASE_TO_REFRESH && visibleHeight() > contentHeight();
            if (refresh) {
                setState(STATE_REFRESHING);
                smoothTo(contentHeight());
            } else if (state != STATE_REFRESHING) {
                smoothTo(0);
            }
            return refresh;
        }

        void refreshComplete() {
            if (state == STATE_REFRESHING) setState(STATE_DONE);
            smoothTo(0);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state == STATE_DONE) setState(STATE_NORMAL);
                }
            }, 300);
        }

        void smoothTo(int height) {
            ValueAnimator animator = ValueAnimator.ofInt(visibleHeight(), height);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setVisibleHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    /** The footer: a spinner with "loading" while more loads, the no-more text at the end, else nothing. */
    private static class LoadingFooter extends LinearLayout {
        static final int STATE_LOADING = 0;
        static final int STATE_COMPLETE = 1;
        static final int STATE_NOMORE = 2;

        private ProgressBar progress;
        private final TextView text;
        private String noMoreText = "没有更多了";
        private int state = STATE_COMPLETE;

        LoadingFooter(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int pad = dp(context, 10);
            setPadding(pad, pad, pad, pad);
            progress = progressBar(context, -1);
            text = new TextView(context);
            text.setPadding(pad, 0, 0, 0);
            addView(progress);
            addView(text);
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            setState(STATE_COMPLETE);
        }

        void setProgressStyle(int style) {
            removeView(progress);
            progress = progressBar(getContext(), style);
            addView(progress, 0);
            setState(state);
        }

        void setNoMoreText(String noMoreText) {
            this.noMoreText = noMoreText;
            if (state == STATE_NOMORE) text.setText(noMoreText);
        }

        void setState(int newState) {
            state = newState;
            progress.setVisibility(newState == STATE_LOADING ? VISIBLE : GONE);
            text.setText(newState == STATE_LOADING ? "正在加载..." : newState == STATE_NOMORE ? noMoreText : "");
            setHeight(newState == STATE_COMPLETE ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        private void setHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp == null) return;
            lp.height = height;
            setLayoutParams(lp);
        }

        void smoothHide() {
            int from = getHeight();
            if (from <= 0) {
                setHeight(0);
                return;
            }
            ValueAnimator animator = ValueAnimator.ofInt(from, 0);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setHeight(0);
                }
            });
            animator.start();
        }
    }
}
