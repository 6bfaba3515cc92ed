/*
 * Draws a row of page-indicator dots and keeps the highlighted dot in step with a gallery's
 * selection. Binding stores the dot count and registers a selection listener. Each selection then
 * rebuilds every dot from scratch, painting the selected one blue and the rest white.
 */
package com.syviria.dreambook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syviria.dreambook.R;

/**
 * 页面控件类
 * 
 */
public class PageControlView extends LinearLayout {
	
	private Context mContext = null;
	
	/** 总数 **/
	private int mCount = 0;
	
	private int mDotPadding = 0;
	
	/** 小圆点宽高 **/
	private int mDotWidth = 0;
	
	public PageControlView(Context context) {
		super(context);
		
		init(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	/**
	 * Call this after construction, because until then mCount is 0 and no dots show; it starts
	 * with dot 0 highlighted.
	 */
	public void bindGalleryViewGroup(GuideGallery galleryViewgroup, int count){
		mCount = count;
		//加载形态页面控制器初始化
		generatePageControl(0);
		
		galleryViewgroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Wraps the gallery position into the dot range, so with 4 dots, position 9 lights
				// dot 1.
				generatePageControl(position%mCount);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}
	
	private void init(Context context) {
		mContext = context;
		// getDimension returns pixels as a float, and the cast drops the fraction, so 6.75px
		// becomes 6.
		mDotPadding = (int)getResources().getDimension(R.dimen.pagination_dot_padding);
		mDotWidth = (int)getResources().getDimension(R.dimen.pagination_dot_width);
	}
	
	private void generatePageControl(int currentIndex){
        this.removeAllViews();
        //如果当前个数大于1的时候才显示指示器
        if (mCount > 1) {
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDotWidth, mDotWidth);
	        for (int i = 0; i < mCount; i++) {
	            ImageView localImageView = new ImageView(mContext);
	            if (i == currentIndex){
	            	localImageView.setImageResource(R.drawable.pagination_dot_blue);
	            } else {
	            	localImageView.setImageResource(R.drawable.pagination_dot_white);
	            }
	            
	            // Every dot, the first included, gets the same left margin, which spaces the dots
	            // mDotPadding apart.
	            lp.leftMargin = mDotPadding;
	            localImageView.setLayoutParams(lp);
	            addView(localImageView);
	        }
        }
    }

}
