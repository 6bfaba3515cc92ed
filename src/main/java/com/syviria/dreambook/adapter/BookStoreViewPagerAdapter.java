/*
 * Builds one book card per module for a ViewPager. Each card shows the name, description, a
 * formatted read count, a star rating and a rounded cover picture. The read button and the card's
 * root view both report taps to one action listener. It gets the whole card, the tapped view, the
 * page position and the item type fixed at construction, so a single listener can tell which
 * control fired and which adapter it came from. Pages are the inflated views themselves, added on
 * instantiate and removed on destroy. With the no-argument constructor the list stays null, so
 * getCount reports zero pages.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.BookStoreModuleInfo;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.syviria.oldapp.dreambook.view.widget.StarView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BookStoreViewPagerAdapter extends PagerAdapter {
    
    private Context context;
    private List<BookStoreModuleInfo> moduleInfos;
    private OnItemActionListener actionListener;
    /**
     * Passed unchanged with every action callback, so a listener shared by adapters built with
     * different types can tell them apart.
     */
    private int itemType;

    public BookStoreViewPagerAdapter() {
    }

    public BookStoreViewPagerAdapter(Context context, List<BookStoreModuleInfo> moduleInfos,
            OnItemActionListener actionListener, int itemType) {
        this.context = context;
        this.moduleInfos = moduleInfos;
        this.actionListener = actionListener;
        this.itemType = itemType;
    }
    
	@Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Loads the cover from the path when it is present, using the default picture as both
     * placeholder and error image. A null or empty path shows the default picture directly.
     */
    private void loadIcon(RoundedImageView roundedImageView,String path){
    	if(!TextUtils.isEmpty(path)){
    		Picasso.with(context)  
			.load(path)
			.placeholder(R.drawable.default_pic)
			.error(R.drawable.default_pic).into(roundedImageView);
    	}else{
    		Picasso.with(context).load(R.drawable.default_pic).into(roundedImageView);
    	}
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
    	final BookStoreModuleInfo moduleInfo=moduleInfos.get(position);
        // Inflated with no parent, so the layout root's layout params are not resolved against the
        // container. The view is attached by addView below.
        final View view = LayoutInflater.from(context).inflate(R.layout.book_store_first_type_item, null);
        RoundedImageView ivFirstTypeLogo = (RoundedImageView) view.findViewById(R.id.iv_first_type_pic);
        ImageView ivBookType=(ImageView) view.findViewById(R.id.iv_book_type);
        TextView tvBookName=(TextView) view.findViewById(R.id.tv_first_type_name);
        StarView sRatingBar=(StarView) view.findViewById(R.id.star_first_type);
        TextView tvBookDetail=(TextView) view.findViewById(R.id.tv_first_type_desc);
        TextView tvBookReadTime=(TextView) view.findViewById(R.id.tv_first_type_read_time);
        Button btnBookRead=(Button) view.findViewById(R.id.btn_first_type_read);
        View rootView=view.findViewById(R.id.root_view);
        tvBookName.setText(moduleInfo.getItemName());
        tvBookDetail.setText(moduleInfo.getItemDesc());
        // The read count is inserted into the read_time string resource with String.format, so
        // that resource must hold a format specifier that matches the value's type.
        tvBookReadTime.setText(String.format(context.getString(R.string.read_time), moduleInfo.getItemReadTimes()));
        // The stored star value is halved for display, so a value of 7 shows as 3.5 stars.
        sRatingBar.setRating(context,(moduleInfo.getItemStar())/2.0f);
        loadIcon(ivFirstTypeLogo, moduleInfo.getItemIcon());
        // Both the button and the card root call the same method. The tapped view v lets the
        // listener tell them apart, while view identifies the whole card.
        btnBookRead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every tap calls the listener directly, so a non-null listener must be passed to
				// the constructor.
				actionListener.onItemAction(view, v, position, itemType);
			}
		});
        rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionListener.onItemAction(view, v, position,itemType);
			}
		});
        container.addView(view);
        return view;
    }
    

    @Override
    public int getCount() {
    	return moduleInfos == null ? 0 : moduleInfos.size();
    } 

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

	/**
	 * Keeps the superclass default, which reports existing pages as unchanged, so
	 * notifyDataSetChanged does not rebuild pages already created.
	 */
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	
	/**
	 * actionView is the control that was tapped: either the read button or the card root.
	 */
	public interface OnItemActionListener{
		public void onItemAction(View convertView,View actionView,int position,int itemType);
	}
	
	
}
