/*
 * Pages through a fixed array of PhotoView instances supplied by the caller, one per image path,
 * so each zoomable view is reused instead of recreated. A view is loaded only when it is
 * instantiated with no drawable. Paths containing http: or https: are loaded as URLs with RGB_565
 * decoding, and other paths are loaded as files. Both kinds are shrunk by an inner transformation
 * to fit limits read from two dimension resources. The tap listener is reattached to each page as
 * it is instantiated. The two arrays are indexed together, so paths needs at least as many entries
 * as photoViews, whose length sets the page count.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.dreambook.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 信件
 */
public class LetterImageViewPagerAdapter extends PagerAdapter{
	/**
	 * The caller creates these views and keeps them. The adapter only adds them to and removes
	 * them from the container, so loaded drawables survive paging.
	 */
	private PhotoView[] photoViews;
	private Context context;
	private PhotoViewAttacher.OnPhotoTapListener tapListener;
	private String[] paths;
	
	public LetterImageViewPagerAdapter(Context context,PhotoView[] photoViews, String[] paths) {
		this.context = context;
		this.photoViews = photoViews;
		this.paths=paths;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private void loadImage(String path,PhotoView photoView){
    	// A path containing http: or https: anywhere is treated as a URL. Everything else is
    	// treated as a local file path.
    	if(path.contains("http:") || path.contains("https:")){
    		Picasso.with(context).load(path).config(Bitmap.Config.RGB_565).
    		error(R.drawable.mis_default_error).transform(new LetterImageScaleTransformation()).into(photoView);
    	}else{
    		Picasso.with(context).load(new File(path)).error(R.drawable.mis_default_error).transform(new LetterImageScaleTransformation()).into(photoView);
    	}
    }
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view that already holds a drawable, from an earlier visit or set by the caller, is not
		// reloaded.
		if(photoViews[position].getDrawable()==null){
			String imagePath=paths[position];
			loadImage(imagePath,photoViews[position]);
		}
		
		container.addView(photoViews[position], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Set on each instantiation, so a listener given later reaches a page the next time that
        // page is instantiated.
        photoViews[position].setOnPhotoTapListener(tapListener);
		return photoViews[position];
	}
	
	public void setTapListener(PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener){
		this.tapListener=onPhotoTapListener;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return photoViews.length;
	}
	
	
	/**
	 * Downscales decoded letter images so that the longer side fits its own limit, keeping the
	 * aspect ratio.
	 */
	private class LetterImageScaleTransformation implements Transformation{
    	
		@Override
		public Bitmap transform(Bitmap source) {
			/**
			 * 目标最大宽度
			 */
			int desiredWidth=(int) context.getResources().getDimension(R.dimen.login_register_530);
			/**
			 * 目标最大高度
			 */
			int desiredHeight=(int) context.getResources().getDimension(R.dimen.login_register_1200);
			Bitmap result=source;
			// A zero-sized bitmap is returned unchanged, which avoids dividing by zero in the
			// ratios below.
			if (source.getWidth() == 0 || source.getHeight() == 0) {
		    	return source;
		    }
			// A bitmap within both limits is returned untouched.
			if(source.getHeight()>desiredHeight || source.getWidth()>desiredWidth){
				// For a landscape image only the width is checked against desiredWidth. For
				// example, 2000x1000 with a 1000 limit gives mScale 2.0 and a 1000x500 result. If
				// the width fits, the size stays the same even when the height is over its limit.
				if(source.getWidth() > source.getHeight()) {
					int width, height;
		    		double mScale = (double)source.getWidth() / (double)source.getHeight();
		    		width = source.getWidth();
		    		if(width > desiredWidth) {
		    			width = desiredWidth;
		    			height = (int)((double)width / mScale);
		    		}else {
		    			height = source.getHeight();
		    		}
		    		// When the ratio is so extreme that the short side truncates to zero, scaling
		    		// is skipped and the source is returned.
		    		if (width != 0 && height != 0) {
		        		result = Bitmap.createScaledBitmap(source, width, height, false);
		        	}
				}else{
					// For a portrait or square image only the height is checked. For example,
					// 600x1800 with a 1200 limit gives mScale 3.0 and a 400x1200 result.
					double mScale = (double)source.getHeight() / (double)source.getWidth();
			    	int	height = source.getHeight();
					int width;
			    	if(height > desiredHeight) {
			    		height = desiredHeight;
			    		width = (int)((double)height / mScale);
			    	}else {
			    		width = source.getWidth();
			    	}
			    	if (width != 0 && height != 0) {
			    		result = Bitmap.createScaledBitmap(source, width, height, false);
			        }
				}
				// Picasso requires a transformation to recycle its source when it returns a
				// different bitmap. createScaledBitmap may return the same object when the size is
				// unchanged, and that object must not be recycled.
				if (result != source) {
			        // Same bitmap is returned if sizes are the same
			        source.recycle();
			    }
			}
		    return result;
		}

		@Override
		public String key() {
			// A constant string, which becomes part of Picasso's cache key. It does not change
			// with the dimension values read in transform.
			return "desiredWidth desiredHeight";
		}
		
	}

}
