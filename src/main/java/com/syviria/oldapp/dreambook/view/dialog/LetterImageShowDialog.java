/*
 * Shows a full-screen pager of letter images, one PhotoView per URL passed in the arguments
 * bundle, opening on the tapped image with a fade and zoom out from the thumbnail's rectangle.
 * onCreateView calls initData to read the bundle and display size, builds the views, and hands
 * them with the URLs to LetterImageViewPagerAdapter, which gets this fragment as its photo-tap
 * listener. Page changes keep an "n/total" label current, and tapping a photo dismisses the
 * dialog, zooming back toward the thumbnail when it is the image first opened. The save button
 * writes the current page's bitmap under the image root and asks the media scanner to index it.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.adapter.LetterImageViewPagerAdapter;
import com.syviria.dreambook.constant.MXRConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 显示信件图片的对话框，实现图片预览操作
 *
 */
public class LetterImageShowDialog extends DialogFragment implements
        ViewPager.OnPageChangeListener, PhotoViewAttacher.OnPhotoTapListener {

    /**
     * Set in onAttach to the host Activity; initData casts it back to Activity, and saveBitmap
     * uses it for resources, toasts and the broadcast.
     */
    private Context mContext;
    private TextView mTvPageNumber;
    /**
     * One view per URL with the same index; each view's tag holds that index, which onPhotoTap
     * compares with mInitPosition.
     */
    private PhotoView[] mPhotoViews;
    private int mInitPosition;
    /**
     * Thumbnail position and size from the arguments plus display size in pixels; their ratios set
     * the scale factors and pivots of the open and close animations.
     */
    private int mTargetX, mTargetY, mImageWidth, mImageHeight, mScreenWidth,
            mScreenHeight;
    private ViewPager mViewPager;
    private String[] mImageUrls;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Must run before the views are built, because it fills mImageUrls, mInitPosition and the
        // animation geometry used below.
        initData();
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.fragment_letter_image_show_dialog, null);// 创建对话框所显示的View對象
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mTvPageNumber = (TextView) view.findViewById(R.id.tv_page_number);
        // Without a "urls" array the layout is returned with no pager adapter and no listeners.
        if (mImageUrls != null) {
            mPhotoViews = new PhotoView[mImageUrls.length];
            for (int i = 0; i < mPhotoViews.length; i++) {
                PhotoView photoView = new PhotoView(mContext);
                mPhotoViews[i] = photoView;
                photoView.setTag(i);
            }
            // The label is 1-based: initPosition 0 with 3 URLs shows "1/3".
            mTvPageNumber.setText((mInitPosition + 1) + "/"
                    + mImageUrls.length);
            View tvSave = view.findViewById(R.id.tv_save_image);// 保存
            tvSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    try {
                        int position = mViewPager.getCurrentItem();
                        // The file name is the URL's last path segment, so ".../a/pic.jpg" is
                        // saved as "pic.jpg" and replaces an earlier file of that name.
                        String[] arr = mImageUrls[position]
                                .split("/");
                        String imgName = arr[arr.length - 1];
                        // The cast needs the page to hold a BitmapDrawable; with no image yet or
                        // another drawable type the call throws, the catch below takes it, and
                        // nothing is saved.
                        saveBitmap(
                                ((BitmapDrawable) mPhotoViews[position]
                                        .getDrawable())
                                        .getBitmap(), imgName);
                    } catch (Exception e) {
                    }
                }
            });

            // 点击最底下的view，不用穿透处理
            View bottomView = view.findViewById(R.id.rl_bottom);
            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }

                }
            });

            // 第一次加载成功后，播放一个alpha + 动画，表现动态放大Camera效果
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(600);
            // Starts at the thumbnail-to-screen ratio and grows to full size, pivoting at the
            // thumbnail's position as a fraction of the view's own size. Example: a 270-pixel-wide
            // thumbnail on a 1080-pixel screen starts at x scale 0.25, and targetX 540 gives an x
            // pivot of 0.5.
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    (float) mImageWidth / mScreenWidth, 1, (float) mImageHeight
                            / mScreenHeight, 1,
                    Animation.RELATIVE_TO_SELF, (float) mTargetX / mScreenWidth,
                    Animation.RELATIVE_TO_SELF, (float) mTargetY
                            / mScreenHeight);
            scaleAnimation.setDuration(600);
            // Passing true shares one interpolator, so the fade and the scale run in step over the
            // same 600 ms.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            // Only the initial page gets the opening animation; pages reached by swiping appear
            // without it.
            mPhotoViews[mInitPosition].startAnimation(animationSet);
            LetterImageViewPagerAdapter viewPagerAdapter = new LetterImageViewPagerAdapter(
                    mContext, mPhotoViews, mImageUrls);
            viewPagerAdapter.setTapListener(this);
            mViewPager.setAdapter(viewPagerAdapter);
            // Set after the adapter is attached, so the pager opens on the tapped image instead of
            // page 0.
            mViewPager.setCurrentItem(mInitPosition);
            mViewPager.setOnPageChangeListener(this);
        }

        return view;
    }

    /**
     * Expects arguments to be set before the dialog is shown; the URL array may be absent, and
     * each missing int falls back to 0.
     */
    private void initData() {
        Bundle bundle = getArguments();
        mImageUrls = bundle.getStringArray("urls");
        mInitPosition = bundle.getInt("initPosition", 0);
        mTargetX = bundle.getInt("targetX", 0);
        mTargetY = bundle.getInt("targetY", 0);
        mImageWidth = bundle.getInt("width", 0);
        mImageHeight = bundle.getInt("height", 0);

        Window window = ((Activity) mContext).getWindow();
        mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = window.getWindowManager().getDefaultDisplay()
                .getHeight();
    }

    public interface LoginInputListener {

        void onLoginInputComplete(String account, String pwd);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // The tag is the index set in onCreateView. Only the image the dialog opened on shrinks
        // back toward its thumbnail; taps on other pages just dismiss.
        if (((Integer) view.getTag()) == mInitPosition) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(600);
            // The reverse of the opening animation: scales from full size down to the thumbnail
            // ratios around the same pivot while fading out.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1,
                    (float) mImageWidth / mScreenWidth, 1,
                    (float) mImageHeight / mScreenHeight,
                    Animation.RELATIVE_TO_SELF, (float) mTargetX / mScreenWidth,
                    Animation.RELATIVE_TO_SELF, (float) mTargetY
                            / mScreenHeight);
            scaleAnimation.setDuration(600);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            view.startAnimation(animationSet);
        }
        dismiss();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reads the pager's current item and shows it 1-based against the URL count, as in
        // onCreateView.
        mTvPageNumber.setText((mViewPager.getCurrentItem() + 1) + "/"
                + mImageUrls.length);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates a LetterImages folder under IMAGE_ROOT_PATH, writes the bitmap there as PNG, then
     * shows a toast with the folder path and sends a media-scan broadcast for the new file. Any
     * exception on the way shows the save_failure toast instead.
     */
    public void saveBitmap(Bitmap bm, String picName) {
        File dir = new File(MXRConstant.IMAGE_ROOT_PATH + "LetterImages");
        if (!dir.exists()) {
            // mkdir creates only the last folder; if the root path is missing it fails, the stream
            // below throws, and the failure toast is shown.
            dir.mkdir();
        }
        File f = new File(dir.getAbsolutePath() + File.separator
                + picName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            Toast.makeText(
                    mContext,
                    mContext.getResources().getString(
                            R.string.picture_has_save)
                            + dir.getAbsolutePath()
                            + File.separator
                            + mContext.getResources().getString(
                                    R.string.file_message),
                    Toast.LENGTH_SHORT).show();
            // 通知图库更新
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(f);
            intent.setData(uri);
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            Toast.makeText(
                    mContext,
                    mContext.getResources().getString(R.string.save_failure),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            // Runs after success or failure so the stream is closed either way; a failing close is
            // only logged.
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
