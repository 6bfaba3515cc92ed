/*
 * Builds one equal-width TextView tab per adapter page inside a horizontal LinearLayout and keeps
 * currentPosition in step with the pager through a page-change listener. Each selection recolours
 * the tabs, scrolls to centre the chosen one, and redraws so that onDraw paints the underline
 * under the tab at currentPosition. setViewPager must come before notifyDataSetChanged, because
 * the rebuild reads the pager's adapter. Call notifyDataSetChanged again whenever the adapter's
 * page count or titles change.
 */
package com.syviria.dreambook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of tabs, one per page of the ViewPager (titled by the adapter's page titles), with a line
 * under the selected one. A tapped tab selects its page. When a page is selected, its fragment from
 * the list handed in by setmFragmentsList is told to load its data (BaseBookFragment.refreshData).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	/**
	 * ARGB colours: the selected tab's text and the underline share SELECTED_COLOR, and the other
	 * tabs use NORMAL_COLOR.
	 */
	private static final int SELECTED_COLOR = 0xFFFF6A00;
	private static final int NORMAL_COLOR = 0xFF666666;

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int indicatorHeight;
	private ViewPager pager;
	private List<Fragment> mFragmentsList;
	private int currentPosition = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With fillViewport, the container is stretched to the strip's width, so the weighted tabs
		// fill it when their content is narrower.
		setFillViewport(true);
		// A ViewGroup is flagged to skip onDraw by default; clearing the flag lets onDraw paint
		// the underline.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		// 3 dp in pixels for this screen, e.g. 3 × density 3.0 = 9 px.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		indicatorPaint.setColor(SELECTED_COLOR);
	}

	public void setmFragmentsList(List<Fragment> fragmentsList) {
		this.mFragmentsList = fragmentsList;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// An adapter is required because notifyDataSetChanged reads its count and titles.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				updateTabStyles();
				scrollToTab(position);
				invalidate();
				// refreshData is skipped when no fragment list was set or it is shorter than the
				// page count; fragments of other classes are ignored.
				if (mFragmentsList != null && position < mFragmentsList.size()) {
					Fragment fragment = mFragmentsList.get(position);
					if (fragment instanceof BaseBookFragment) {
						((BaseBookFragment) fragment).refreshData();
					}
				}
			}
		});
		// Read before the rebuild so the first colours and underline match the page already shown,
		// since the new listener only hears later selections.
		currentPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A final copy lets each anonymous click listener keep its own index.
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					getResources().getDisplayMetrics());
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the width equally, e.g. 3 tabs in 1080 px get 360 px
			// each.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// currentPosition is not clamped, so when it is past the last tab no tab gets
		// SELECTED_COLOR.
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == currentPosition ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}

	private void scrollToTab(int position) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Scrolls so the tab's centre sits mid-strip. For example, a tab at 720 px that is 200
			// px wide, in a 1080 px strip, gives 720 − (1080 − 200) / 2 = 280. smoothScrollTo
			// clamps values outside the scroll range.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getChildAt returns null before tabs exist or when currentPosition is past the last tab,
		// and then no underline is drawn.
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		int height = getHeight();
		// The tab's left and right are content coordinates, the same space onDraw draws in, so the
		// underline moves with the scrolled tabs.
		canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, indicatorPaint);
	}
}
