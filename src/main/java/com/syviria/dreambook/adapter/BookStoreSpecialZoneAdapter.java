/*
 * Supplies ViewPager pages for a list of book-store modules. Each page is inflated from a layout
 * and filled with the module's icon, name and description, and the module object is stored as the
 * view's tag. Pages are added to the container when instantiated and removed when destroyed. The
 * page view itself is the key object, so isViewFromObject is an identity check. One optional click
 * listener receives the whole page view when its root frame is tapped, and it can read the module
 * back from the view's tag.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.BookStoreModuleInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BookStoreSpecialZoneAdapter extends PagerAdapter {
	private final Context context;
	private final List<BookStoreModuleInfo> moduleInfos;
	private OnZoneClickListener zoneClickListener;
	
	public BookStoreSpecialZoneAdapter(Context context, List<BookStoreModuleInfo> moduleInfos){
		this.context=context;
		this.moduleInfos=moduleInfos;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null list yields zero pages, so the pager shows nothing instead of failing.
		return moduleInfos==null?0:moduleInfos.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}

	public interface OnZoneClickListener {
		public void onZoneClick(View absoluteView);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final BookStoreModuleInfo moduleInfo=moduleInfos.get(position);
		// Inflating with attachToRoot false leaves attaching to container.addView below, so the
		// view is added only once.
		final View itemView=LayoutInflater.from(context).inflate(R.layout.book_store_special_zone_item,container, false);
		FrameLayout rootView=(FrameLayout) itemView.findViewById(R.id.ll_root);
		ImageView ivZone=(ImageView) itemView.findViewById(R.id.iv_zone);
		TextView tvName=(TextView) itemView.findViewById(R.id.tv_name);
		TextView tvDesc=(TextView) itemView.findViewById(R.id.tv_desc);
		// A null or empty icon URL shows the default picture directly. Otherwise the default
		// picture is the placeholder while loading and stays if the load fails.
		if(TextUtils.isEmpty(moduleInfo.getItemIcon())){
			Picasso.with(context).load(R.drawable.default_pic).into(ivZone);
		}else {
			Picasso.with(context)  
			.load(moduleInfo.getItemIcon())
			.placeholder(R.drawable.default_pic)
			.error(R.drawable.default_pic).into(ivZone);
		}
		tvName.setText(moduleInfo.getItemName());
		tvDesc.setText(moduleInfo.getItemDesc());
		// The listener only receives the view, so the module is kept on it to let the caller tell
		// which module was tapped.
		itemView.setTag(moduleInfo);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after the page was built
				// still applies. With none set, taps are ignored.
				if(zoneClickListener!=null){
					zoneClickListener.onZoneClick(itemView);
				}
			}
		});
		container.addView(itemView);
		return itemView;
	}
	
	public void setZoneClickListener(OnZoneClickListener zoneClickListener){
		this.zoneClickListener=zoneClickListener;
	}
	
}
