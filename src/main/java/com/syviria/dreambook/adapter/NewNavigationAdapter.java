/*
 * Shows a list of drawable resources as ViewPager pages, one page per resource id. Each page is
 * inflated from the advert page layout, and its adv_image view shows the image. Pages are the
 * inflated views, added on instantiate and removed on destroy, and a null list gives zero pages.
 */
package com.syviria.dreambook.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syviria.dreambook.R;

import java.util.ArrayList;
import java.util.List;

public class NewNavigationAdapter extends PagerAdapter {
	/**
	 * The constructor replaces this empty list with its argument, which may be null.
	 */
	private List<Integer> imageResIds = new ArrayList<Integer>();
	private Activity activity;

	public NewNavigationAdapter(Activity activity,
			List<Integer> imageResIds) {
		this.activity = activity;
		this.imageResIds = imageResIds;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return imageResIds == null ? 0 : imageResIds.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final int resId = imageResIds.get(position);
		final View itemView = LayoutInflater.from(activity).inflate(
				R.layout.advert_viewpage_layout, container, false);
		ImageView ivNew = (ImageView) itemView.findViewById(R.id.adv_image);
		ivNew.setImageResource(resId);
		container.addView(itemView);
		return itemView;
	}
}
