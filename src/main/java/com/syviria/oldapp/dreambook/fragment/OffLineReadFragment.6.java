/*
 * Builds the strip of page thumbnails under an offline picture-book reader, and swaps a
 * recommendation panel in and out over the pages. reSetPhotos rebuilds the strip from mPhotos and
 * then moves the highlight to the view that getPhotoView returns. For normal books it also adds an
 * extra thumbnail for each custom page marker. createImageView inflates one thumbnail, sizes it
 * and tags it with a page index or marker index. It also attaches a click handler that either
 * jumps to a page or, for page index "-1", opens RecommendFragment in a child container.
 * closeRecommendFragment and the page-thumbnail click handler undo that panel by restoring the
 * tool views, the title and both reading flags. mCurrentPhotoView and mCurrentThumbnailView hold
 * the highlighted thumbnail, and each highlight widens it by two paddings, so every highlight has
 * to be matched by an un-highlight.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syviria.common.utils.DensityUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.LoadingActivity;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.BookMarker;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.CustomMarker;
import com.syviria.oldapp.dreambook.model.CustomMarkers;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BitmapFillet;
import com.syviria.oldapp.dreambook.util.MXRScreenOrientationCtrller;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base for the offline readers; reSetPhotos changes its behaviour with instanceof checks
 * for NormalBookOffLineReadFragment and CardOffLineReadFragment.
 */
public abstract class OffLineReadFragment extends Fragment implements OnClickListener, OnTouchListener,
                                                              OnLongClickListener,
                                                              MXRScreenOrientationCtrller.IScreenOrientationListener,
                                                              ZoomableViewGroup.ZoomCallable, IAudioListener,
                                                              SeekBar.OnSeekBarChangeListener,
                                                              RecommendFragment.IRecommendFragment {
    /**
     * Child container for the recommendation panel; it is made visible when the "-1" thumbnail
     * opens the panel, and hidden again by a page-thumbnail click or by closeRecommendFragment.
     */
    protected FrameLayout frameLayout;

    protected BaseARActivity mContext = null;
    // 绘本图片列表
    protected List<CustomBitmap> mPhotos = null;

    // 绘本标签列表
    protected List<BookMarker> bookMarkerList = null;
    // 伙伴标签列表
    protected List<BookMarker> addBookMarkerList = null;
    // 底部小图标容器
    protected LinearLayout mPhotosLL = null;
    // 选中的小图已选中（蒙版）
    protected TextView mCurrentPhotoView = null;
    // 选中的缩略图容器
    protected FrameLayout mCurrentThumbnailView = null;
    // 小图高度
    private int mPhotoHeight = 0;
    // 每个小图的宽度
    protected int mPhotosHSVPerWidth = 0;
    // 当前小图ID
    protected int mCurrentImageIndex = 0;
    /**
     * Static, so the value that reSetPhotos computes from the first photo is shared by every
     * instance of this fragment.
     */
    private static int firstPhotoWidth = 140;
    private static int firstPhotoHeight = 160;
    // 工具容器(关闭小图后变为打开小图)
    private View mOperationView = null;
    /**
     * Cleared while the recommendation panel is open and set again whenever the panel is left,
     * together with mContinueReadEnabled.
     */
    protected boolean mIsReadThroughEnabled;

    protected TextView mBookNameView;

    private boolean isDiyBook;
    protected CustomMarkers mCustomMarkers;
    /**
     * For card books, reSetPhotos fills this with the first non-zero, digit-only page index it
     * finds, while it is still 0.
     */
    protected int mDeltaMarkerIndex;

    // 打开关闭小图的按钮
    private View mOpenCloseView;
    /**
     * Child fragment now shown in the recommendation container; it is hidden before another
     * fragment is added or shown in its place.
     */
    private Fragment currentFragment;
    /**
     * Only logged in this class.
     */
    public int mLastPageIndex;
    protected boolean mContinueReadEnabled;
    /**
     * Passed unchanged to RecommendFragment.newInstance together with recommendBookList.
     */
    private int recommendCurrentPos;
    private List<StoreBook> recommendBookList;

    /**
     * Clears and refills mPhotosLL with one thumbnail per photo, adds marker thumbnails for normal
     * books, then moves the highlight to getPhotoView(); with a null or empty mPhotos only the
     * highlight step runs.
     */
    public void reSetPhotos() {
        if (mPhotos != null && mPhotos.size() > 0) {
            mPhotosLL.removeAllViews();
            // Both first-photo sizes are computed from mPhotos.get(0), with 140 and 160 passed as
            // the base values.
            firstPhotoWidth
                            = ARUtil.getInstance().calcTheFirstPhotoWidth(mPhotos.get(0), 140);

            firstPhotoHeight
                            = ARUtil.getInstance().calcTheFirstPhotoHeight(mPhotos.get(0), 160);

            boolean isNonCardBook = this instanceof NormalBookOffLineReadFragment;
            int i = 0;
            for (CustomBitmap customBitmap : mPhotos) {
                // Card pages get 1-based labels in list order, so the third photo is labelled "3"
                // whatever its real page index is.
                if (this instanceof CardOffLineReadFragment) {
                    i++;
                    customBitmap.setCardPageIndex(String.valueOf(i));
                    // Runs only while the field is still 0, so the first usable page index wins:
                    // with page indexes "12" and "13", mDeltaMarkerIndex becomes 12. An empty
                    // index passes isDigitsOnly but fails parseInt, and that failure is only
                    // logged.
                    if (mDeltaMarkerIndex == 0
                                    && TextUtils.isDigitsOnly(customBitmap.getPageIndex())) {
                        try {
                            mDeltaMarkerIndex = Integer.parseInt(customBitmap.getPageIndex());
                        }
                        catch (NumberFormatException nfe) {
                            Log.e("DreamBook", "loadImages error.");
                        }
                    }
                }

                mPhotosLL.addView(createImageView(customBitmap));
                // Marker thumbnails go straight after their page's thumbnail, so the strip can
                // hold more children than mPhotos has entries.
                if (isNonCardBook && mCustomMarkers != null) {
                    CustomMarker customMarker
                                    = getCustomMarkerByPageIndex(customBitmap.getPageIndex());
                    if (customMarker != null && customMarker.getPageMarkersSize() > 0) {
                        for (int index = 0; index < customMarker.getPageMarkersSize(); index++) {
                            PageMarker pageMarker = customMarker.getPageMarkerByIndex(index);
                            if (pageMarker == null) {
                                continue;
                            }
                            Bitmap markerImageBitmap
                                            = ARUtil.getInstance().createMarkerImage(pageMarker.getURL(mContext.getGUID()));
                            if (markerImageBitmap != null) {
                                // A marker thumbnail's page index joins the page and the marker
                                // number with a dash, e.g. page 5 marker 2 gives "5-2". That
                                // string is not digit-only, so createImageView tags it with the
                                // text and its click goes through getPair.
                                CustomBitmap markerBitmap
                                                = new CustomBitmap(customBitmap.getMarkerIndex(),
                                    customMarker.getPageIndex() + "-" + pageMarker.getNum(),
                                                markerImageBitmap);
                                if (this instanceof CardOffLineReadFragment) {
                                    markerBitmap.setCardPageIndex(i + "-" + pageMarker.getNum());
                                }

                                View imageView = createImageView(markerBitmap);
                                if (imageView != null) {
                                    mPhotosLL.addView(imageView);
                                }
                            }
                        }
                    }
                }
            }
            // For DIY normal books, setPageIndex runs only after every thumbnail, marker ones
            // included, is in the strip.
            if (isNonCardBook && mContext.isDiyBook()) {
                setPageIndex();
            }
        }

        // This step runs even when mPhotos was empty, and it returns early when there is no view
        // to highlight.
        ViewGroup layout = getPhotoView();
        if (layout == null) {
            return;
        }

        // Un-highlight the previous thumbnail: grey text, a clear background, and a width shrunk
        // by 2dp on each side with vertical padding only. At density 2 that is 4px per side, so a
        // width of 176 becomes 168.
        if (mCurrentPhotoView != null) {
            mCurrentPhotoView.setTextColor(getResources().getColor(R.color.gray_color_666666));
        }

        if (mCurrentThumbnailView != null) {
            mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
            LayoutParams linearLayoutParams = (LayoutParams) mCurrentThumbnailView.getLayoutParams();
            int padding = DensityUtil.dip2px(mContext, 2);
            linearLayoutParams.width = linearLayoutParams.width - padding * 2;
            mCurrentThumbnailView.setLayoutParams(linearLayoutParams);
            mCurrentThumbnailView.setPadding(0, padding, 0, padding);
        }

        // Highlight is the exact reverse of the step above: the width grows by two paddings and
        // padding is added on all sides; the casts expect the view to contain tv_photo_selected
        // and fl_photo.
        if (layout != null && layout.getChildCount() > 0) {
            mCurrentPhotoView = (TextView) layout.findViewById(R.ViewIds.tv_photo_selected);
            mCurrentPhotoView.setTextColor(getResources().getColor(R.color.white));

            mCurrentThumbnailView = (FrameLayout) layout.findViewById(R.ViewIds.fl_photo);
            LayoutParams linearLayoutParams = (LayoutParams) mCurrentThumbnailView.getLayoutParams();
            int padding = DensityUtil.dip2px(mContext, 2);
            linearLayoutParams.width = linearLayoutParams.width + padding * 2;
            mCurrentThumbnailView.setLayoutParams(linearLayoutParams);
            mCurrentThumbnailView.setPadding(padding, padding, padding, padding);
            mCurrentThumbnailView
                            .setBackground(getResources().getDrawable(R.drawable.book_thumb_bg));

        }
    }

    /**
     * Linear scan comparing the string form of each marker's page index; the first match wins. It
     * returns null for an empty index, for missing markers or when nothing matches.
     */
    private CustomMarker getCustomMarkerByPageIndex(String pageIndex) {
        if (!TextUtils.isEmpty(pageIndex)) {
            if (mCustomMarkers != null) {
                List<CustomMarker> customMarkerList = mCustomMarkers.getCustomMarkers();
                for (CustomMarker customMarker : customMarkerList) {
                    if (customMarker != null && pageIndex
                                    .equals(String.valueOf(customMarker.getPageIndex()))) {
                        return customMarker;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the position in mPhotos of the first photo whose page index is the decimal text of
     * index, or mPhotos.size() when none matches. With pages "3","4","5", index 4 gives 1 and
     * index 9 gives 3.
     */
    public int getPageIndex(int index) {
        int PageIndex = 0;
        for (CustomBitmap customBitmap : mPhotos) {
            if (customBitmap.getPageIndex().equals(String.valueOf(index))) {
                return PageIndex;
            }
            PageIndex++;
        }
        return PageIndex;
    }

    // 创建底部缩略图
    protected View createImageView(CustomBitmap customBitmap) {
        // Inflated with no parent; the caller adds the returned view to mPhotosLL.
        View photoView = LayoutInflater.from(mContext).inflate(R.layout.offline_photo_item, null);
        // 内容图片
        ImageView imageView = (ImageView) photoView.findViewById(R.ViewIds.iv_photo_content);
        // 页码
        final TextView textView = (TextView) photoView.findViewById(R.ViewIds.tv_photo_selected);
        ImageView mAHBookMarker = (ImageView) photoView.findViewById(R.ViewIds.ah_book_marker);
        final FrameLayout fl_photo = (FrameLayout) photoView.findViewById(R.ViewIds.fl_photo);
        // The page label is shown only when a card page label was set, which reSetPhotos does for
        // card books.
        if (customBitmap.getCardPageIndex() != null) {
            textView.setText(customBitmap.getCardPageIndex());
            textView.setVisibility(View.VISIBLE);
        }
        Bitmap bitmap = customBitmap.getBitmap();
        // Page index "-1" marks the recommendation entry: it shows a fixed rounded icon (landscape
        // or portrait drawable) instead of the page bitmap, in a slot 40dp wide, or 84dp when
        // isOrientation() is true.
        if ("-1".equals(customBitmap.getPageIndex())) {
            LayoutParams linearLayoutParams;
            if (mContext.isLandscape()) {

                imageView.setScaleType(ScaleType.FIT_XY);

                int photoAH = DensityUtil.dip2px(mContext, 40);
                if (mContext.isOrientation()) {
                    photoAH = DensityUtil.dip2px(mContext, 84);
                }
                linearLayoutParams = (LayoutParams) fl_photo.getLayoutParams();
                if (linearLayoutParams != null) {
                    linearLayoutParams.width = photoAH;
                    fl_photo.setLayoutParams(linearLayoutParams);
                }
                Bitmap tempBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.read_recommend_icon_heng);
                Bitmap roundBitmap = BitmapFillet.fillet(tempBitmap,
                                DensityUtil.dip2px(mContext, 2), 10);
                imageView.setImageBitmap(roundBitmap);
            } else {
                imageView.setScaleType(ScaleType.FIT_XY);

                int photoAH = DensityUtil.dip2px(mContext, 40);
                if (mContext.isOrientation()) {
                    photoAH = DensityUtil.dip2px(mContext, 84);
                }
                linearLayoutParams = (LayoutParams) fl_photo.getLayoutParams();
                if (linearLayoutParams != null) {
                    linearLayoutParams.width = photoAH;
                    fl_photo.setLayoutParams(linearLayoutParams);
                }

                Bitmap tempBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.read_recommend_icon);
                Bitmap roundBitmap = BitmapFillet.fillet(tempBitmap,
                                DensityUtil.dip2px(mContext, 2), 10);
                imageView.setImageBitmap(roundBitmap);
            }
            // When the entry also has a bitmap, the second setOnClickListener further down
            // replaces this handler, so this one stays only when getBitmap() is null.
            imageView.setTag(customBitmap.getMarkerIndex());
            photoView.setTag(customBitmap.getMarkerIndex());
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewGroup ll = null;
                    // The last child is taken only when the strip has at least mPhotos.size()
                    // children. With 10 photos and 10 children, child 9 is highlighted as the
                    // recommendation entry.
                    if (mPhotos.size() - 1 < mPhotosLL.getChildCount()) {
                        ll = (ViewGroup) mPhotosLL
                                        .getChildAt(mPhotosLL.getChildCount() - 1);
                    }
                    if (mCurrentPhotoView != null) {
                        mCurrentPhotoView
                                        .setTextColor(getResources().getColor(R.color.gray_color_666666));
                    }
                    if (mCurrentThumbnailView != null) {
                        mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
                        LayoutParams linearLayoutParams
                                        = (LayoutParams) mCurrentThumbnailView.getLayoutParams();
                        int padding = DensityUtil.dip2px(mContext, 2);
                        linearLayoutParams.width = linearLayoutParams.width - padding * 2;
                        mCurrentThumbnailView.setLayoutParams(linearLayoutParams);
                        mCurrentThumbnailView.setPadding(0, padding, 0, padding);
                    }

                    if (ll != null && ll.getChildCount() > 0) {
                        mCurrentPhotoView = (TextView) ll.findViewById(R.ViewIds.tv_photo_selected);
                        mCurrentPhotoView.setTextColor(getResources().getColor(R.color.white));
                        mCurrentThumbnailView = (FrameLayout) ll.findViewById(R.ViewIds.fl_photo);
                        LayoutParams linearLayoutParams
                                        = (LayoutParams) mCurrentThumbnailView.getLayoutParams();
                        int padding = DensityUtil.dip2px(mContext, 2);
                        linearLayoutParams.width = linearLayoutParams.width + padding * 2;
                        mCurrentThumbnailView.setLayoutParams(linearLayoutParams);
                        mCurrentThumbnailView.setPadding(padding, padding, padding, padding);
                        mCurrentThumbnailView
                                        .setBackground(getResources().getDrawable(R.drawable.book_thumb_bg));
                    }

                    // The first argument is 1 in portrait and 0 in landscape; the fragment gets
                    // this class as its callback so that closeRecommendFragment and
                    // reOpenBaseARActivity can be called back.
                    RecommendFragment recommendFragment = RecommendFragment
                                    .newInstance(!mContext.isLandscape() ? 1 : 0,
                                                    mContext.getGUID(), mContext.getQaId(),
                                                    mContext.getBookComment(),
                                    mContext.getUserStarNum(), recommendCurrentPos,
                                                    recommendBookList);
                    recommendFragment.setiRecommendFragmnet(OffLineReadFragment.this);
                    try {
                        // Hides the tool and open/close views, sets the panel title and turns off
                        // both reading flags before the transaction; they are restored by
                        // closeRecommendFragment or by a page-thumbnail click.
                        frameLayout.setVisibility(View.VISIBLE);
                        mOpenCloseView.setVisibility(View.GONE);
                        mOperationView.setVisibility(View.GONE);
                        mBookNameView.setText("相关推荐");
                        mContinueReadEnabled = false;
                        mIsReadThroughEnabled = false;


                        FragmentTransaction fragmentTransaction =
                                        getChildFragmentManager().beginTransaction();
                        // Either way, the previous child fragment is hidden first, so only one
                        // fragment is visible in the container.
                        if (!recommendFragment.isAdded()) {

                            if (currentFragment != null) {
                                fragmentTransaction.hide(currentFragment);
                            }
                            fragmentTransaction.add(R.ViewIds.fl_recommend_container, recommendFragment).commit();
                        } else {
                            if (currentFragment != null) {
                                fragmentTransaction.hide(currentFragment);
                            }
                            fragmentTransaction.show(recommendFragment).commit();
                        }
                        currentFragment = recommendFragment;
                    }
                    catch (Exception e) {
                        // Any failure here is only printed, so the views switched above can
                        // already show the panel state.
                        e.printStackTrace();
                    }
                }
            });
            // The recommendation entry never shows a page label.
            textView.setVisibility(View.INVISIBLE);


        }
        // Without a bitmap the thumbnail gets no size, image tag or page click handler here.
        if (bitmap == null) {
            return photoView;
        }
        // Both branches set mPhotosHSVPerWidth, but it is overwritten with photoW a few steps
        // below in every case.
        if (mContext.isDiyBook()) {
            mPhotosHSVPerWidth = mPhotoHeight * 5 / 7;
            imageView.setScaleType(ScaleType.CENTER_CROP);
        } else {
            // Scales the bitmap width to the thumbnail height: a 600x800 bitmap with mPhotoHeight
            // 120 gives a scale of 0.15 and a width of 90.
            float scale = (float) mPhotoHeight / bitmap.getHeight();
            int height = (int) (bitmap.getWidth() * scale);
            if (mPhotosHSVPerWidth == 0) {
                mPhotosHSVPerWidth = height;
            }

        }

        // Every page thumbnail slot is 40dp wide, or 84dp when isOrientation() is true; the same
        // value becomes mPhotosHSVPerWidth.
        int photoW = DensityUtil.dip2px(mContext, 40);
        if (mContext.isOrientation()) {
            photoW = DensityUtil.dip2px(mContext, 84);
        }
        mPhotosHSVPerWidth = photoW;
        CustomBitmap fristBitmap = mPhotos.get(0);
        // Only the entry that matches the first photo's marker index and page-index reference gets
        // rounded corners (2dp radius); the others show the raw bitmap.
        if (fristBitmap != null && fristBitmap.getMarkerIndex() == customBitmap.getMarkerIndex()
                        && fristBitmap.getPageIndex() == customBitmap.getPageIndex()) {

            Bitmap roundBitmap = BitmapFillet.fillet(bitmap,
                            DensityUtil.dip2px(mContext, 2), 5);
            imageView.setImageBitmap(roundBitmap);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        imageView.getLayoutParams().height = mPhotoHeight;

        LayoutParams linearLayoutParams = (LayoutParams) fl_photo.getLayoutParams();
        if (linearLayoutParams != null) {
            linearLayoutParams.width = photoW;
            fl_photo.setLayoutParams(linearLayoutParams);
        }

        // Marker thumbnails (non-digit page index such as "5-2") are tagged with that text and
        // look up their bookmark by extStr1 in addBookMarkerList. Page thumbnails are tagged with
        // the marker index and look it up by position in bookMarkerList. In both cases the icon
        // shows only when extInt1 is 1.
        if (!TextUtils.isDigitsOnly(customBitmap.getPageIndex())) {
            imageView.setTag(customBitmap.getPageIndex());
            photoView.setTag(customBitmap.getPageIndex());
            if (addBookMarkerList != null) {
                for (BookMarker bookMarker : addBookMarkerList) {
                    if (bookMarker.getExtStr1().equals(customBitmap.getPageIndex())) {
                        if (bookMarker.getExtInt1() == 1) {
                            mAHBookMarker.setVisibility(View.VISIBLE);
                        } else {
                            mAHBookMarker.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }

        } else {
            imageView.setTag(customBitmap.getMarkerIndex());
            photoView.setTag(customBitmap.getMarkerIndex());

            // The size check keeps a marker index past the end of bookMarkerList from throwing;
            // such pages simply show no bookmark icon.
            if (bookMarkerList != null && bookMarkerList.size() > customBitmap.getMarkerIndex()) {
                if (bookMarkerList.get(customBitmap.getMarkerIndex()).getExtInt1() == 1) {
                    mAHBookMarker.setVisibility(View.VISIBLE);
                } else {
                    mAHBookMarker.setVisibility(View.GONE);
                }
            } else {
                mAHBookMarker.setVisibility(View.GONE);
            }
        }

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A digit-only tag, e.g. "7", calls changePage(7), while a dashed tag goes to
                // clickAddPageImage through getPair. After either, the reading UI is restored in
                // case the recommendation panel was open.
                String pageIndexTag = v.getTag().toString();
                if (TextUtils.isEmpty(pageIndexTag)) {
                    return;
                }
                if (TextUtils.isDigitsOnly(pageIndexTag)) {
                    if (mPhotos != null && mPhotos.size() > 0) {
                        int index = Integer.parseInt(pageIndexTag);
                        changePage(index);
                    }
                } else if (pageIndexTag.contains("-")) {
                    Pair pair = getPair(pageIndexTag);
                    clickAddPageImage(pair);
                }
                setTitleBookMarkerIcon(pageIndexTag);
                if (frameLayout != null) {
                    frameLayout.setVisibility(View.GONE);
                }
                mOpenCloseView.setVisibility(View.VISIBLE);
                mOperationView.setVisibility(View.VISIBLE);
                mBookNameView.setText(mContext.getBookName());
                mContinueReadEnabled = true;
                mIsReadThroughEnabled = true;
            }
        });
        // The label view carries its CustomBitmap, so the model can be read back from the view
        // later.
        textView.setTag(customBitmap);
        return photoView;
    }

    /**
     * Moves the current index to the last photo and scrolls, then restores the tool views, the
     * book title and both reading flags; the recommendation fragment is only hidden with its
     * container, not removed.
     */
    @Override
    public void closeRecommendFragment() {
        mCurrentImageIndex = mPhotos.size() - 1;
        toLeftScroll();
        Log.e("mLastPageIndex", "mLastPageIndex = " + mLastPageIndex);
        frameLayout.setVisibility(View.GONE);
        mOpenCloseView.setVisibility(View.VISIBLE);
        mOperationView.setVisibility(View.VISIBLE);
        mBookNameView.setText(mContext.getBookName());
        mContinueReadEnabled = true;
        mIsReadThroughEnabled = true;
    }

    /**
     * Stops face recording, reports a read time of 0 and lets the activity handle a back press
     * before it starts LoadingActivity with the chosen book's GUID under "bookGuid".
     */
    @Override
    public void reOpenBaseARActivity(StoreBook storeBook) {
        stopFaceRecrodVideoIfNeeded(false);
        calReadTimeCallback((long) 0);
        if (mContext != null) {
            mContext.responseBackClick();
            mContext.startActivity(
                            new Intent(mContext, LoadingActivity.class).putExtra("bookGuid", storeBook.getGUID()));
        }
    }


    /**
     * Page index and added-page index that getPair builds from a dashed thumbnail tag and that
     * clickAddPageImage receives.
     */
    protected class Pair {

        protected int mPageIndex = 0;
        protected int mAddedPageIndex = 0;
    }
}
