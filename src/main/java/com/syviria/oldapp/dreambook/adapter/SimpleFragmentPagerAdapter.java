/*
 * Serves three fragment pages from the caller's list and builds custom tab views labelled from
 * three string resources. getCount is fixed at 3, so the list needs at least three fragments.
 * getPageTitle returns null, so tab text comes only from getTabView.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

import java.util.ArrayList;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
	private Context mContext;
	/**
	 * Has to equal the number of tabTitles entries, because getTabView indexes that array by the
	 * same positions.
	 */
	private final int PAGE_COUNT = 3;
	private String tabTitles[] = null;
	private ArrayList<Fragment> mFragments;

	public SimpleFragmentPagerAdapter(FragmentManager fm, Context context,
			ArrayList<Fragment> fragments) {
		super(fm);
		mContext = context;
		tabTitles = new String[]{mContext.getString(R.string.sixing),
				mContext.getString(R.string.reply_text),
				mContext.getString(R.string.notification_message)};
		mFragments = fragments;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	/**
	 * 设置UI
	 * 
	 * @param position
	 * @return
	 */
	public View getTabView(int position) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.tab_item, null);
		TextView textName = (TextView) v.findViewById(R.id.tab_name);
		textName.setText(tabTitles[position]);
		// Only the first tab starts in text_blue_color, and the others keep the layout's colour.
		if (position == 0) {
			textName.setTextColor(mContext.getResources().getColor(
					R.color.text_blue_color));
		}
		ImageView imageview = (ImageView) v
				.findViewById(R.id.img_has_new_message);
		// Every tab gets icon_news. Whether it shows is left to the layout and the caller.
		imageview.setImageResource(R.drawable.icon_news);
		return v;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

}
