package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.util.MXRDebug;

/**
 * pull view to refresh view
 * 
 */
public class PullToRefreshView extends LinearLayout {

	private Context context = null;

	/**
	 * pull header to refresh listener
	 */
	private OnHeaderRefreshListener headerListener;

	/**
	 * pull footer to refresh listener
	 */
	private OnFooterRefreshListener footerListener;

	/**
	 * header refresh view
	 */
	private View header;

	/**
	 * footer refresh view
	 */
	private View footer;

	/**
	 * refresh header view pull down state
	 */
	private static final int PULL_TO_REFRESH = 2;

	/**
	 * refresh header view release state
	 */
	private static final int RELEASE_TO_REFRESH = 3;

	/**
	 * refresh header view loading state
	 */
	private static final int REFRESHING = 4;

	/**
	 * ratio of finger movement applied to the header margin
	 */
	private static final float SCROLL_RATIO = 0.3f;

	/**
	 * up arrow rotate animation
	 */
	private RotateAnimation mRotateUpAnimation;

	/**
	 * down arrow rotate animation
	 */
	private RotateAnimation mRotateDownAnimation;

	private boolean touchLocked;

	/**
	 * pull header height
	 */
	private int headerHeight;

	/**
	 * pull footer height
	 */
	private int footerHeight;

	/**
	 * header refresh state
	 */
	private int headerState;

	/**
	 * footer load state
	 */
	private int footerState;

	/**
	 * last touch y
	 */
	private int lastY;

	/**
	 * layout inflater
	 */
	private LayoutInflater inflater;

	/**
	 * pull state. UP_PULL_DOWN | UP_PULL_UP
	 */
	private int pullDirection;

	/**
	 * pull up
	 */
	private static final int UP_PULL_UP = 0;

	/**
	 * pull down
	 */
	private static final int UP_PULL_DOWN = 1;

	/**
	 * for void error move
	 */
	private float scrollSensitive = 0.0f;

	/**
	 * is load finish
	 */
	private boolean hasNoMoreMessage = false;

	/**
	 * zero height
	 */
	private static final int ZERO = 0;
	/**
	 * refresh index
	 */
	private static final int REFRESH_INDEX = 0;

	/**
	 * content view
	 */
	private ScrollView scrollView;

	/**
	 * content view
	 */
	private AdapterView<?> adapterView;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;

	public PullToRefreshView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * init animation
	 */
	private void init() {
		// animation
		mRotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnimation.setInterpolator(new LinearInterpolator());
		mRotateUpAnimation.setDuration(250);
		mRotateUpAnimation.setFillAfter(true);
		mRotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnimation.setInterpolator(new LinearInterpolator());
		mRotateDownAnimation.setDuration(250);
		mRotateDownAnimation.setFillAfter(true);
		// layout inflater
		inflater = LayoutInflater.from(getContext());
		// header view add
		addHeader();
	}

	/**
	 * add header refresh view
	 */
	private void addHeader() {
		header = inflater.inflate(
				R.layout.letter_content_refresh_header, this, false);
		// The header is not laid out yet, so it is measured here to know its height before the
		// first layout pass.
		measureView(header);
		//get header height
		headerHeight = header.getMeasuredHeight();
		// margin
		LayoutParams topMargin = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		// The header's top margin is the single offset for both pulls: -headerHeight is rest
		// (header hidden above), 0 shows the whole header, and -(headerHeight + footerHeight)
		// reveals the footer.
		topMargin.topMargin = -(headerHeight);
		addView(header, topMargin);
	}

	/**
	 * add pull up to load footer
	 */
	private void addFooter() {
		footer = inflater.inflate(
				R.layout.letter_content_refresh_header, this, false);
		// The footer starts hidden and is shown only during a pull-up while hasNoMoreMessage is
		// false.
		footer.setVisibility(View.GONE);
		measureView(footer);
		footerHeight = footer.getMeasuredHeight();
		// margin
		LayoutParams bottomMargin = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
		addView(footer, bottomMargin);
	}

	/**
	 * find child AdapterView
	 */
	private void findChildViews() {
		int count = getChildCount();
		if (count < 2) {
			throw new IllegalArgumentException(
					"this layout must contain 3 child views,and AdapterView or "
							+ "ScrollView must in the second position!");
		}
		View view = null;
		for (int i = 0; i < count; i++) {
			view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) view;
			}
			if (view instanceof ScrollView) {
				scrollView = (ScrollView) view;
			}
			if (view instanceof RecyclerView) {
				recyclerView = (RecyclerView) view;
			}
		}
		// At least one scrollable content view is required; if several of one type exist, the last
		// one found is kept.
		if (adapterView == null && scrollView == null && recyclerView == null) {
			throw new IllegalArgumentException(
					"must contain a AdapterView or ScrollView in this layout!");
		}
	}

	/**
	 * measure view
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		// Only the measured height is read afterwards; the height spec is exact for a fixed layout
		// height and unspecified otherwise, so the content decides.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added, so the footer becomes the last child and the
		// content views are found only once every child is present.
		addFooter();
		findChildViews();
	}

	/**
	 * can pull
	 * 
	 * @param distance
	 * @return
	 */
	private boolean canPull(int distance) {
		// No new pull starts while the header refresh or the footer load is running.
		if (headerState == REFRESHING || footerState == REFRESHING) {
			return false;
		}
		/**
		 * for listview
		 */
		if (adapterView != null) {
			// can pull down
			if (distance > scrollSensitive) {
				View child = adapterView.getChildAt(REFRESH_INDEX);
				// An empty list can always be pulled down.
				if (child == null) {
					// if no children
		        	pullDirection = UP_PULL_DOWN;
		        	return true;
		        }
				if (adapterView.getFirstVisiblePosition() == REFRESH_INDEX
						&& child.getTop() == ZERO) {
					pullDirection = UP_PULL_DOWN;
					return true;
				}
				int top = child.getTop();
				int padding = adapterView.getPaddingTop();
				// Allows up to 8 px between the first child's top and the top padding to still
				// count as scrolled to the top.
				if (adapterView.getFirstVisiblePosition() == REFRESH_INDEX
						&& Math.abs(top - padding) <= 8) {
					pullDirection = UP_PULL_DOWN;
					return true;
				}
			} else if (distance < ZERO) {
				// can pull up
				View lastChild = adapterView.getChildAt(adapterView
						.getChildCount() - 1);
				if (lastChild == null) {
					return false;
				}
				// pull up when the last item is fully visible
				if (lastChild.getBottom() <= getHeight()
						&& adapterView.getLastVisiblePosition() == (adapterView
								.getCount() - 1)) {
					pullDirection = UP_PULL_UP;
					return true;
				}
			}
		}
		if (scrollView != null) {
			// for scrollview
			View scrowView = scrollView.getChildAt(REFRESH_INDEX);
			//can refresh when scrollY is to the top
			if (distance > ZERO
					&& scrollView.getScrollY() == ZERO) {
				pullDirection = UP_PULL_DOWN;
				return true;
			} else if (distance < ZERO
					&& (scrowView.getMeasuredHeight() <= getHeight()+scrollView.getScrollY())) {
				pullDirection = UP_PULL_UP;
				return true;
			}
		}
		if (recyclerView != null) {// for recyclerview
			// The layout manager must be a LinearLayoutManager or the cast throws
			// ClassCastException.
			layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			//can refresh message when pull down
			if (distance > scrollSensitive) {
				View child = layoutManager.getChildAt(REFRESH_INDEX);
				if (child == null) {
		            pullDirection = UP_PULL_DOWN;
		            return true;
		        }
				if (layoutManager.findFirstVisibleItemPosition() == REFRESH_INDEX && child.getTop() == ZERO) {
		            pullDirection = UP_PULL_DOWN;
		            return true;
		        }
				int top = child.getTop();
		        int padding = layoutManager.getPaddingTop();
		        if (layoutManager.findFirstVisibleItemPosition() == REFRESH_INDEX && Math.abs(top - padding) <= 8) {
		        	pullDirection = UP_PULL_DOWN;
		            return true;
		        }
			} else if (distance < ZERO) {
				//can load when the screen to the bottom
				View lastChild = layoutManager.getChildAt(layoutManager
						.getChildCount() - 1);
				if (lastChild == null) {
					return false;
				}
				// pull up when the last item is fully visible
				if (lastChild.getBottom() <= getHeight()
						&& layoutManager.findLastVisibleItemPosition()==(layoutManager.getItemCount() - 1)) {
					pullDirection = UP_PULL_UP;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * update header state
	 * 
	 * @param y
	 */
	private void updateHeaderState(int y) {
		int currentTop = applyPullOffset(y);
		// check state
		if (currentTop >= ZERO && headerState != RELEASE_TO_REFRESH) {
			headerState = RELEASE_TO_REFRESH;
		} else if (currentTop < ZERO && currentTop > -headerHeight) {
			headerState = PULL_TO_REFRESH;
		}
	}

	/**
	 * update footer state
	 * 
	 * @param y
	 */
	private void updateFooterState(int y) {
		// The footer is made visible on the first pull-up move unless no more messages remain.
		if (footer.getVisibility() == View.GONE && !hasNoMoreMessage) {
			footer.setVisibility(View.VISIBLE);
		}
		int currentTop = applyPullOffset(y);
		// Loading is armed once the margin has moved footerHeight past rest, e.g. header 60 and
		// footer 60 give a threshold of -120.
		if (Math.abs(currentTop) >= headerHeight + footerHeight
				&& footerState != RELEASE_TO_REFRESH) {
			footerState = RELEASE_TO_REFRESH;
		} else if (Math.abs(currentTop) < headerHeight + footerHeight) {
			footerState = PULL_TO_REFRESH;
		}
	}

	/**
	 * apply pull offset value
	 * 
	 * @param y
	 * @return
	 */
	private int applyPullOffset(int y) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		// Only 30% of finger movement moves the margin: a 200 px drag from rest at -60 moves it by
		// 60, to 0.
		float currentTop = params.topMargin + y * SCROLL_RATIO;
		// keep the margin when moving back past the resting position
		if (y > 0 && pullDirection == UP_PULL_UP
				&& Math.abs(params.topMargin) <= headerHeight) {
			return params.topMargin;
		} else if (y < 0 && pullDirection == UP_PULL_DOWN
				&& Math.abs(params.topMargin) >= headerHeight) {
			return params.topMargin;
		} else {
			// set current margin
			params.topMargin = (int) currentTop;
		}
		// header set margin
		header.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	/**
	 * get header view margin
	 * 
	 * @return
	 */
	private int getHeaderTopMargin() {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		return params.topMargin;
	}

	/**
	 * start pull to up to load
	 */
	private void startLoadMore() {
		footerState = REFRESHING;
		// Keeps the margin at the footer-revealed position so the footer stays visible while
		// loading.
		setHeaderTopMargin(-(headerHeight + footerHeight));
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	/**
	 * set new top margin
	 * 
	 * @param top
	 */
	private void setHeaderTopMargin(int top) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = top;
		header.setLayoutParams(params);
		invalidate();
	}

	/**
	 * set movable distance
	 * 
	 * @param sensitive
	 */
	public void setScrollSensitive(float sensitive) {
		scrollSensitive = sensitive;
	}

	/**
	 * pull to refresh start
	 */
	public void startRefresh() {
		headerState = REFRESHING;
		// A margin of 0 keeps the header fully visible; the listener is called after the state is
		// set to REFRESHING.
		setHeaderTopMargin(ZERO);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	/**
	 * pull to refresh finish
	 */
	public void finishRefresh() {
		// Must be called once a refresh ends; until then headerState stays REFRESHING and canPull
		// refuses every pull.
		setHeaderTopMargin(-headerHeight);
		headerState = PULL_TO_REFRESH;
	}

	/**
	 * load more finish
	 */
	public void finishLoadMore() {
		setHeaderTopMargin(-headerHeight);
		footer.setVisibility(View.GONE);
		footerState = PULL_TO_REFRESH;
	}

	public View getmFooterView() {
		return footer;
	}

	public boolean getmHasNoMoreMessage() {
		return hasNoMoreMessage;
	}

	public void setmHasNoMoreMessage(boolean hasNoMoreMessage) {
		this.hasNoMoreMessage = hasNoMoreMessage;
	}

	/**
	 * No newer messages remain: the header stays blank while pulled, as the footer does once no
	 * older messages remain.
	 */
	public void setmHasNoNewMessage(boolean hasNoNewMessage) {
		header.setVisibility(hasNoNewMessage ? View.INVISIBLE : View.VISIBLE);
	}

	public void setLastUpdated(CharSequence lastUpdated) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// get current y location
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// first click y
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// compute detail moveset
			int m = y - lastY;
			// intercept when the content can be pulled
			if (canPull(m)) {
				// Takes over the gesture only when the content cannot scroll further in the pull
				// direction.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, every event is consumed and nothing moves.
		if (!touchLocked) {
			int y = (int) event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// compute detail moveset
				int m = y - lastY;
				if (pullDirection == UP_PULL_DOWN) {
					MXRDebug.print("pull down!parent view move!");
					if (headerListener != null) {
						// The header only follows the finger when a header listener is set.
						updateHeaderState(m);
					}
				} else if (pullDirection == UP_PULL_UP) {
					MXRDebug.print("pull up!parent view move!");
					if (footerListener != null) {
						updateFooterState(m);
					}
				}
				// lastY advances after each move, so m is the step since the last event, not the
				// total drag.
				lastY = y;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				int top = getHeaderTopMargin();
				if (pullDirection == UP_PULL_DOWN) {
					// Releasing with the header fully shown starts a refresh; otherwise it returns
					// to rest.
					if (top >= 0) {
						startRefresh();
					} else {
						setHeaderTopMargin(-headerHeight);
					}
				} else if (pullDirection == UP_PULL_UP) {
					if (Math.abs(top) >= headerHeight + footerHeight) {
						startLoadMore();
					} else {
						setHeaderTopMargin(-headerHeight);
					}
				}
				// The footer stays visible only while a load is running.
				if (footerState == PULL_TO_REFRESH) {
					footer.setVisibility(View.GONE);
				}
				break;
			}
			return super.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * refresh listener
	 * 
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener) {
		this.headerListener = headerListener;
	}

	/**
	 * load listener
	 * 
	 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener) {
		this.footerListener = footerListener;
	}

}
