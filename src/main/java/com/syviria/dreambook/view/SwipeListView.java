/*
 * Touch handling runs through onInterceptTouchEvent and onTouchEvent. Both record the press with
 * startTouch, then ask checkSwipe on each move whether the gesture is a horizontal swipe, a
 * vertical scroll or still undecided. While swiping, onTouchEvent drags the pressed row's front
 * view between closed and the open translation. On release the view snaps open or closed at the
 * halfway mark, and the adapter position is recorded in openedPositions. layoutChildren reapplies
 * that set to recycled rows, so open state follows positions rather than row views.
 */
package com.syviria.dreambook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.syviria.dreambook.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A ListView whose rows slide their front view (R.id.front_view) sideways to show what lies behind
 * it (e.g. a delete button). An opened front view stays offsetLeft pixels from the row's left
 * edge. A tap on a front view that is not open is reported to the SwipeListViewListener; a tap on
 * an open one closes it.
 */
public class SwipeListView extends ListView {
	/**
	 * Only SWIPE_MODE_RIGHT opens rightwards (see openTranslation); NONE blocks every swipe in
	 * checkSwipe, and BOTH lets a drag go either way.
	 */
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	private int swipeMode = SWIPE_MODE_BOTH;
	private boolean swipeCloseAllItemsWhenMoveList = true;
	/**
	 * Example: in a list 1080 px wide with offsetLeft 200, an open front view is moved 880 px.
	 */
	private float offsetLeft = 0;
	/**
	 * With the default 0, every open and close animation is given zero duration.
	 */
	private long animationTime = 0;
	private SwipeListViewListener swipeListViewListener;

	/** Adapter positions whose front view is open. */
	private final Set<Integer> openedPositions = new HashSet<Integer>();
	/**
	 * Pixels a finger must travel before a move counts as a swipe or a scroll, taken from the
	 * system's view configuration.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;
	/**
	 * List position of the pressed row, headers included, as pointToPosition reports it;
	 * INVALID_POSITION when the press missed every row.
	 */
	private int downPosition = INVALID_POSITION;
	private View downFrontView;
	/**
	 * Translation at the press, so a drag on an open row continues from where the row already
	 * sits.
	 */
	private float downTranslation;
	/**
	 * Once either flag is set the gesture stays decided until the next ACTION_DOWN clears both in
	 * startTouch.
	 */
	private boolean swiping;
	private boolean scrolling;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeCloseAllItemsWhenMoveList(boolean swipeCloseAllItemsWhenMoveList) {
		this.swipeCloseAllItemsWhenMoveList = swipeCloseAllItemsWhenMoveList;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	/** Slides every open front view back. */
	public void closeOpenedItems() {
		// Only visible children are animated here; rows scrolled off pick up the closed state in
		// layoutChildren, because the set is cleared below.
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.front_view);
			if (front != null && front.getTranslationX() != 0) {
				front.animate().translationX(0).setDuration(animationTime);
			}
		}
		openedPositions.clear();
	}

	/** Forgets the open rows (after the list changed) and puts every front view back in place. */
	public void resetItems() {
		openedPositions.clear();
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.front_view);
			if (front != null) {
				// The running animation is cancelled first, so it cannot carry on and move the
				// view away from 0 after the direct set.
				front.animate().cancel();
				front.setTranslationX(0);
			}
		}
	}

	/** How far an open front view is moved: to the left for left swipes, to the right otherwise. */
	private float openTranslation() {
		// Example: width 1080 and offsetLeft 200 give 880, returned as -880 in every mode but
		// RIGHT.
		float distance = getWidth() - offsetLeft;
		return swipeMode == SWIPE_MODE_RIGHT ? distance : -distance;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Recycled rows take the open state of the position they now show.
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.front_view);
			// The row being dragged is skipped, so a layout pass in mid-drag does not snap it back
			// to its stored state.
			if (front != null && (front != downFrontView || !swiping)) {
				// Child i shows list position firstVisible + i; subtracting the headers gives the
				// adapter position that openedPositions stores.
				boolean open = openedPositions.contains(getFirstVisiblePosition() + i - getHeaderViewsCount());
				front.setTranslationX(open ? openTranslation() : 0);
			}
		}
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		scrolling = false;
		downPosition = pointToPosition((int) downX, (int) downY);
		downFrontView = null;
		if (downPosition != INVALID_POSITION) {
			// getChildAt takes an index among the visible children, hence the first visible
			// position is subtracted.
			View child = getChildAt(downPosition - getFirstVisiblePosition());
			if (child != null) {
				downFrontView = child.findViewById(R.id.front_view);
				if (downFrontView != null) {
					downTranslation = downFrontView.getTranslationX();
				}
			}
		}
	}

	/** Decides from a move whether the row is being swiped; true once it is. */
	private boolean checkSwipe(MotionEvent ev) {
		if (swiping || scrolling) {
			return swiping;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Vertical wins when dy passes the slop and outweighs dx: with slop 16, dx 5 and dy 20
		// mark a scroll, which also closes open rows if the flag is set.
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
			scrolling = true;
			if (swipeCloseAllItemsWhenMoveList) {
				closeOpenedItems();
			}
			return false;
		}
		if (swipeMode == SWIPE_MODE_NONE || downFrontView == null || Math.abs(dx) <= touchSlop) {
			return false;
		}
		// In LEFT mode a rightward drag is allowed only on a row already open (downTranslation
		// below 0), so it can be dragged shut; RIGHT mirrors this.
		boolean allowed = swipeMode == SWIPE_MODE_BOTH
				|| (swipeMode == SWIPE_MODE_LEFT && (dx < 0 || downTranslation < 0))
				|| (swipeMode == SWIPE_MODE_RIGHT && (dx > 0 || downTranslation > 0));
		if (allowed) {
			swiping = true;
			// Keeps ancestors from taking over the gesture while the row is dragged.
			requestDisallowInterceptTouchEvent(true);
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child row, so later moves
			// reach onTouchEvent below.
			if (checkSwipe(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkSwipe(ev)) {
				float open = openTranslation();
				// Example: with open = -880, a row pressed at -880 and dragged 300 px right gives
				// -580, kept inside [-880, 0] in LEFT mode.
				float t = downTranslation + ev.getX() - downX;
				if (swipeMode == SWIPE_MODE_LEFT) {
					t = Math.max(open, Math.min(0, t));
				} else if (swipeMode == SWIPE_MODE_RIGHT) {
					t = Math.min(open, Math.max(0, t));
				} else {
					// BOTH allows the full open distance on either side of 0.
					t = Math.max(-Math.abs(open), Math.min(Math.abs(open), t));
				}
				downFrontView.setTranslationX(t);
				// super is skipped while swiping, so the list neither scrolls nor presses the row
				// during the drag.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				float t = downFrontView.getTranslationX();
				int position = downPosition - getHeaderViewsCount();
				// Halfway rule: with an open distance of 880, a release at 500 opens the row and a
				// release at 400 closes it.
				if (Math.abs(t) > Math.abs(openTranslation()) / 2) {
					downFrontView.animate().translationX(t < 0 ? -Math.abs(openTranslation())
							: Math.abs(openTranslation())).setDuration(animationTime);
					openedPositions.add(position);
				} else {
					downFrontView.animate().translationX(0).setDuration(animationTime);
					openedPositions.remove(position);
				}
				swiping = false;
				// A copied ACTION_CANCEL goes to ListView instead of the up, so the swipe is not
				// also taken as a press or click on the row; the copy is recycled afterwards.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			// A tap needs no scroll and the lift on the same row as the press.
			if (!scrolling && downPosition != INVALID_POSITION && downPosition == pointToPosition((int) ev.getX(), (int) ev.getY())) {
				int position = downPosition - getHeaderViewsCount();
				// Tapping an open row closes it instead of reporting a click.
				if (openedPositions.contains(position)) {
					if (downFrontView != null) {
						downFrontView.animate().translationX(0).setDuration(animationTime);
					}
					openedPositions.remove(position);
				} else if (swipeListViewListener != null && position >= 0) {
					swipeListViewListener.onClickFrontView(position);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// The view is not moved here; the next layoutChildren puts it back to the state in
			// openedPositions.
			swiping = false;
			break;
		default:
			break;
		}
		// Presses, taps and undecided moves still reach ListView, so ordinary scrolling and item
		// handling keep working.
		return super.onTouchEvent(ev);
	}
}
