/*
 * Feeds a Gallery-style banner strip. With two or more banners it reports an endless count so the
 * strip keeps scrolling, and it folds every position back onto the banner list by remainder. Each
 * row is one full-size image view, and FinalBitmap loads its picture from the encoded banner
 * address. The constructor needs a MainManageActivity context and a MainApplication application.
 */
package com.syviria.dreambook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.model.PressBanner;
import com.syviria.dreambook.util.MethodUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 书城Banner适配器
 *
 */
public class BannerAdapter extends BaseAdapter {
    private Context					mContext		= null;							// Context对象
    private FinalBitmap				mFinalBitmap	= null;							// FinalBitmap对象
    /**
     * Taken once in the constructor, so getCount and the position mapping never see later changes
     * to the list size.
     */
    private int						mSize			= 0;									// Banner图片数量(原始大小)
    private List<PressBanner>	mList			= null;							// Banner地址信息集合
    private Bitmap					mDefaultBanner	= null;							// 默认图片

    public BannerAdapter(List<PressBanner> bannerList, Context context) {
        mContext = context;
        mList = bannerList;
        mSize = bannerList.size();
        mFinalBitmap = ((MainApplication) mContext.getApplicationContext()).getFinalBitmap();
        mDefaultBanner = ((MainManageActivity) mContext).getDefaultBanner();
    }

    @Override
    public int getCount() {
        // Zero or one banner gives a finite count, so a single banner does not repeat; more than
        // one gives Integer.MAX_VALUE.
        if (mSize <= 1) {
            return mSize;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public Object getItem(int position) {
        // For 3 banners, position 7 gives 7 % 3 = 1, the second banner.
        return mList.get(position % mSize);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 首次创建视图
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.banner_item, null);
            android.widget.Gallery.LayoutParams params = new android.widget.Gallery.LayoutParams(android.widget.Gallery.LayoutParams.MATCH_PARENT,
                    android.widget.Gallery.LayoutParams.MATCH_PARENT);
            convertView.setLayoutParams(params);
        }
        ImageView mImage = (ImageView) convertView.findViewById(R.id.gallery_image);
        // 取得图片URL
        if (mSize != 0) { // 避免崩溃
            String imageUrl = MethodUtil.getInstance().encode(mList.get(position % mSize).getBannerURL());
            // The activity's default banner serves as both the loading image and the failure
            // image.
            mFinalBitmap.display(mImage, imageUrl, mDefaultBanner, mDefaultBanner);
        }
        return convertView;
    }
}
