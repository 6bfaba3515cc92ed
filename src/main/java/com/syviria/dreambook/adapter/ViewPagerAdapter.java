/*
 * Pages through caller-supplied PhotoPreviewLayout views, paired by index with a list of media
 * paths. Instantiating a page attaches its layout. Unless the path ends in .mp4, it also loads the
 * local file into the layout's PhotoView with a downscaling transformation and attaches the tap
 * listener, while video paths get neither. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged makes the pager destroy and re-instantiate every page, which reloads images
 * and picks up a new tap listener. The views list sets the page count, so paths needs at least as
 * many entries.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.dreambook.R;
import com.syviria.dreambook.view.widget.PhotoPreviewLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerAdapter extends PagerAdapter{
	private List<String> paths;
	private List<PhotoPreviewLayout> views;
	private Context context;
	private PhotoViewAttacher.OnPhotoTapListener tapListener;
	/**
	 * Holds the path of the page instantiated most recently. Because ViewPager also builds
	 * neighbouring pages, this need not be the page on screen.
	 */
	private String currentPath;

    public ViewPagerAdapter(Context context, List<PhotoPreviewLayout> views, List<String> paths) {
        this.context = context;
        this.paths = paths;
        this.views = views;
    }
    
    /**
     * Paths are always treated as local files. A null or empty path loads nothing and leaves any
     * existing drawable in place.
     */
    private void loadImage(String path,PhotoView photoView){
    	if(!TextUtils.isEmpty(path)){
    		Picasso.with(context).load(new File(path)).placeholder(R.drawable.image_default_error).
    		transform(new ViewPagerScaleTransformation()).
    		into(photoView);
    	}
    }
    
	@Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
	
    public void setTapListener(PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener){
		this.tapListener=onPhotoTapListener;
	}

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	PhotoPreviewLayout layout=views.get(position);
    	currentPath=paths.get(position);
        container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        PhotoView photoView=layout.getmPhotoView();
        // A null path takes the image branch. The emptiness check below skips loading, but the tap
        // listener is still attached.
        if(currentPath == null || !currentPath.endsWith(".mp4")){
        	if(!TextUtils.isEmpty(paths.get(position))){
                loadImage(paths.get(position), photoView);
            }
            photoView.setOnPhotoTapListener(tapListener);
        }
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }  
    
    /**
     * Reporting every page as gone forces a full rebuild on notifyDataSetChanged, so changes to
     * paths or views take effect.
     */
    @Override 
    public int getItemPosition(Object object) { 
        return super.POSITION_NONE;  
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
    private class ViewPagerScaleTransformation implements Transformation{
    	
		@Override
		public Bitmap transform(Bitmap source) {
			int desiredWidth=(int) context.getResources().getDimension(R.dimen.login_register_350);
			int desiredHeight=(int) context.getResources().getDimension(R.dimen.login_register_500);
			Bitmap result=source;
			// A zero-sized bitmap is returned unchanged, which avoids dividing by zero in the
			// ratios below.
			if(source.getWidth() == 0 || source.getHeight() == 0){
				return source;
			}
			// A landscape image within both limits is returned as is. Otherwise only a width over
			// the limit triggers scaling: for example, 1400x700 with a 700 width limit gives
			// mScale 2.0 and a 700x350 result.
			if(source.getWidth() > source.getHeight()){
				if(source.getHeight()<desiredHeight && source.getWidth() <=desiredWidth){
					return source;
				}
				double mScale = (double)source.getWidth() / (double)source.getHeight();
	    		int width = source.getWidth();
				int height;
	    		if(width > desiredWidth) {
	    			width = desiredWidth;
	    			height = (int)((double)width / mScale);
	    		}else {
	    			height = source.getHeight();
	    		}
	    		// When rounding would make a side zero, scaling is skipped and the source is kept.
	    		if (width != 0 && height != 0) {
	        		result = Bitmap.createScaledBitmap(source, width, height, false);
	        	}
				
			}else{
				// A portrait or square image within both limits is returned at once. Only a height
				// over the limit is scaled: for example, 500x1500 with a 1000 limit becomes
				// 333x1000, since the int cast truncates 333.3.
				if(source.getWidth()<desiredWidth && source.getHeight() <=desiredHeight){
					return source;
				}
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
			// Picasso requires the source to be recycled when a different bitmap is returned. If
			// createScaledBitmap returned the same object, it is kept.
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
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
