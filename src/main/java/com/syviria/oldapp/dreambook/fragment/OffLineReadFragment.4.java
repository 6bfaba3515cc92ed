/*
 * Holds part of an abstract reading fragment that moves between pages shown in a horizontal image
 * strip and lets the user attach their own content to the current page. Taps on the floating
 * content buttons do one of three things: open a media picker (request codes 1, 2 and 3), open a
 * link or comment dialog, or request permissions (codes 1100 and 1200). Picked files come back
 * through onActivityResult, which copies them into the current page's marker folder and turns them
 * into custom buttons or new pages. Most of these actions use mCurrentImageIndex to find that
 * folder and then call closeUGCButton so an open button group folds back. The host activity in
 * mContext supplies marker paths, toast dialogs and state resets; the fragment keeps the strip,
 * page navigation and button views in step after each change.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.CardCourse;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.GucButtonAnimator;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MXRScreenOrientationCtrller;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.UgcManager;
import com.syviria.oldapp.dreambook.view.dialog.BookSourceMenuDialog;
import com.syviria.oldapp.dreambook.view.dialog.CommentInputDialog;
import com.syviria.oldapp.dreambook.view.dialog.URLInputDialog;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Implements the click, touch, long-click, seek-bar, zoom, audio, orientation and recommendation
 * callbacks, so a single fragment instance receives all of them.
 */
public abstract class OffLineReadFragment extends Fragment implements
        View.OnClickListener,
        View.OnTouchListener,
        View.OnLongClickListener,
        MXRScreenOrientationCtrller.IScreenOrientationListener,
        ZoomableViewGroup.ZoomCallable,
        IAudioListener,
        SeekBar.OnSeekBarChangeListener,
        RecommendFragment.IRecommendFragment {

    /**
     * 更换页标时选中的图片路径
     */
    protected String mChangeMarkerURL;

    /**
     * Nearly every handler below dereferences this host activity, so it has to be set before any
     * click or activity result arrives.
     */
    protected BaseARActivity mContext = null;




    /**
     * 当前用户交互状态
     */
    protected MXRConstant.EDIT_TYPE mEditType = MXRConstant.EDIT_TYPE.UN_EDIT;

    /**
     * When false, the read-through button only shows a no-audio toast.
     */
    protected boolean mIsReadThroughEnabled;

    /**
     * When false, the continue-read buttons show a no-audio toast.
     */
    protected boolean mContinueReadEnabled;

    /**
     * Its stopAll runs at the end of every onClick that gets past the null check and the
     * double-click check.
     */
    public GucButtonAnimator mGucButtonAnimator;

    /**
     * ugc管理类
     */
    protected UgcManager mUgcManager;

    /**
     * 页面图片列表
     */
    protected List<CustomBitmap> mPhotos = null;

    /**
     * 页面图片的横向滚动条
     */
    protected HorizontalScrollView mPhotosHSV = null;

    /**
     * 防止快速双击
     */
    long mClickTime;



    /**
     * 书源列表按钮
     */
    protected View mIvSourceList;

    /**
     * True only when the source menu dialog existed and was shown on the last source-list click;
     * it picks either the highlighted or the plain icon for that button.
     */
    protected boolean mSourceFlag = true;

    /**
     * Resets to the first page: the index goes to 0 and the strip centers item 0. Page navigation
     * and buttons are then redrawn for the new index.
     */
    public void setImageIndex4Inactive() {
        mCurrentImageIndex = 0;
        smoothScrollToCenter(0);
        setPageNav();
        resetButtonViews();
    }

    /**
     * Replaces the strip position with the marker index of the CustomBitmap at that position, then
     * centers the strip on getRealImageIndex. Nothing changes when mPhotos is null or has no entry
     * at that position; for example, index 2 with two photos is skipped.
     */
    public void setImageIndex4Active() {
        if(mPhotos != null && mPhotos.size() > mCurrentImageIndex) {
            mCurrentImageIndex = mPhotos.get(mCurrentImageIndex).getMarkerIndex();
            smoothScrollToCenter(getRealImageIndex());
            setPageNav();
            resetButtonViews();
        }
    }

    /**
     * When null, a tap on the source-list button opens nothing and leaves the plain icon.
     */
    BookSourceMenuDialog sourceMenuDialog;


    // 自定义拍摄类型
    protected MXRConstant.ACTION_TYPE mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;
    /**
     * Kept in a field so the anonymous listener can dismiss the same dialog it was attached to.
     */
    private URLInputDialog urlInputDialog;
    private CommentInputDialog commentInputDialog;

    /**
     * Resets the activity state, makes sure the current page's marker folder exists, and opens the
     * audio capture dialog on that folder. If the page has no marker path, no dialog opens, but
     * the button group still closes.
     */
    public void addUgcRecord() {
        mContext.resetState();
        String markerPath = mContext.getMarkerPathByIndex(mCurrentImageIndex);
        if (!TextUtils.isEmpty(markerPath)) {
            FileOperator.newFolder(markerPath);
            mContext.showAudioCaptureDialog(markerPath);
        }

        closeUGCButton();
    }

    /**
     * Works like addUgcRecord but opens the face recording dialog for the current page's marker
     * folder.
     */
    public void addUgcFaceRecord() {
        mContext.resetState();
        String markerPath = mContext.getMarkerPathByIndex(mCurrentImageIndex);
        if(!TextUtils.isEmpty(markerPath)) {
            FileOperator.newFolder(markerPath);
            mContext.showFaceRecordDialog(markerPath);
        }
        // Closing is deferred by 100 ms through mOpenCloseView's message queue, whereas
        // addUgcRecord closes at once; mOpenCloseView must already be set.
        mOpenCloseView.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeUGCButton();
            }
        }, 100);
    }

    /**
     * Shows the URL dialog. A confirmed non-empty URL becomes a custom button of type 4, and an
     * empty one gives an error toast. Only cancel clears the button being edited; close just
     * dismisses.
     */
    public void showWebsiteCaptureDialog() {
        urlInputDialog = new URLInputDialog(mContext);
        urlInputDialog.show();
        urlInputDialog.setClicklistener(new URLInputDialog.ClickListenerInterface() {
            @Override
            public void doConfirm(String url) {
                if (TextUtils.isEmpty(url)) {
                    MethodUtil.getInstance().showToast(mContext, getResources().getString(R.string.error_link));
                } else {
                    addCustomButton(url, 4);
                }
                urlInputDialog.dismiss();
            }

            @Override
            public void doCancel() {
                mUgcManager.setBeingEditedButton3D(null);
                urlInputDialog.dismiss();
            }

            @Override
            public void doClose() {
                urlInputDialog.dismiss();
            }
        });
    }

    /**
     * Confirmed text becomes a custom button of type 11. Unlike the link dialog, empty text is not
     * rejected here.
     */
    private void addComment() {
        commentInputDialog = new CommentInputDialog(mContext);
        commentInputDialog.show();
        commentInputDialog.setClicklistener(new CommentInputDialog.ClickListenerInterface() {
            @Override
            public void doConfirm(String comment) {
                addCustomButton(comment, 11);
                commentInputDialog.dismiss();
            }

            @Override
            public void doClose() {
                commentInputDialog.dismiss();
            }
        });
    }

    /**
     * Toggles only while the group is in the EDIT state, so calling this on a closed group does
     * nothing instead of reopening it.
     */
    protected void closeUGCButton() {
        if (mEditType == MXRConstant.EDIT_TYPE.EDIT) {
            clickOpenCloseUGCButton();
        }
    }




    private View mOpenCloseView;

    /**
     * Requested under request code 1200 when the voice recording button is tapped.
     */
    public String[] RECORD_PERMISSION;

    /**
     * Requested under request code 1100 when the face recording button is tapped.
     */
    public String[] FACE_PERMISSION;

    /**
     * The course whose unlock or test result is pending; request codes 102 and 4 act only when it
     * is set.
     */
    private CardCourse mCardCourse;
    /**
     * Ordered course list. After an unlock, the entry that follows mCardCourse decides which page
     * to jump to.
     */
    ArrayList<CardCourse> mCardCourses;

    /**
     * For OK results it dispatches on request code: 101 restores the recommendation state, 102
     * jumps to the next course after a first unlock, 4 opens the test tip, and picker codes 1 to 3
     * copy the chosen media. A non-OK result, or an OK picker result without data, clears the
     * button being edited. A second pass then handles resultCode 1 (Activity.RESULT_FIRST_USER).
     * super runs last, but every early return skips it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // A missing key yields 0 and null, so the stored position falls back to 0.
                        recommendCurrentPos = bundle.getInt(".recommend_list_position");
                        recommendBookList = (List<StoreBook>) bundle.getSerializable(".recommend_book_list");
                    }
                }
                // Runs even without data, so the strip, page navigation and buttons are redrawn on
                // return.
                smoothScrollToCenter(mCurrentImageIndex);
                setPageNav();
                resetButtonViews();
                return;
            }else if (requestCode == 102){
                if (data != null) {
                    boolean isUnlock = data.getBooleanExtra("firstUnlock",false);
                    if (isUnlock && mCardCourse != null) {
                        // indexOf gives -1 when mCardCourse is absent. With a non-empty list that
                        // makes currentIndex + 1 equal to 0, so the first course's pages are used.
                        int currentIndex = mCardCourses.indexOf(mCardCourse);
                        // The last course has no successor, so the page does not change.
                        if (currentIndex == mCardCourses.size() - 1) {
                            // is last one
                            return;
                        }
                        List<Integer> pages = mCardCourses.get(currentIndex + 1).getPageIndexs();

                        // Takes the smallest page index of the next course; for example, pages [7,
                        // 3, 5] give 3. That value goes through getPageIndex before changePage.
                        if (pages != null && pages.size() > 0) {
                            int realIndex = pages.get(0);
                            for (Integer i : pages) {
                                if (i < realIndex) {
                                    realIndex = i;
                                }
                            }
                            changePage(getPageIndex(realIndex));
                            // The offset is one item width times mCurrentImageIndex as it stands
                            // after changePage; for example, width 120 and index 3 scroll to x
                            // 360.
                            mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);
                        }
                    }
                }
                return;
            } else if (requestCode == 4) {
                if (mCardCourse != null) {
                    goTestTipActivity(mCardCourse);
                }
                return;
            } else if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    ArrayList<String> resultList = bundle.getStringArrayList("select_result");
                    // The marker folder is created before the empty-selection check, so it can
                    // exist even when nothing was picked.
                    String editPath = mContext.getMarkerPathByIndex(getCurrentImageIndex());
                    if (!TextUtils.isEmpty(editPath)) {
                        File file = new File(editPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                    if (resultList == null || resultList.size() == 0) {
                        return;
                    }
                    switch (requestCode) {
                        case 1:
                            String path = resultList.get(0);

                            // isImagePathInvalid returns true for paths ending in jpg, png or
                            // jpeg, so this branch is the accepted case. Anything not ending in
                            // jpg is given .png, so photo.jpeg is stored as <millis>.png.
                            if (isImagePathInvalid(path)) {
                                String startPath = editPath
                                        + System.currentTimeMillis() + (path.endsWith("jpg") ? ".jpg" : ".png");
                                addCustomButton(startPath, 5);
                                try {
                                    FileOperator.copyFile(path, startPath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToastDialog(getResources().getString(R.string.choose_picture));
                            }
                            break;

                        case 2:
                            String str = resultList.get(0);
                            if (isVedioPathInvalid(str)) {
                                try {
                                    long duration = getVedioDuration(str);
                                    // Videos longer than 30000 ms are refused with a 3-second
                                    // toast. A duration of 0, which getVedioDuration returns when
                                    // it cannot read the length, passes this check.
                                    if (duration > 30 * 1000) {
                                        showToastDialog(getString(R.string.local_video_too_long), 3000);
                                        break;
                                    }
                                    // The copy runs before addCustomButton, so a copy that throws
                                    // skips adding the type 1 button and only logs.
                                    String startPath = editPath
                                            + System.currentTimeMillis() + ".mp4";
                                    FileOperator.copyFile(str, startPath);
                                    addCustomButton(startPath, 1);
                                } catch (Exception e) {
                                    Log.e("DreamBook", "onActivityResult Exception2 error.");
                                }
                            } else {
                                showToastDialog(getResources().getString(R.string.mp4_format));
                            }

                            break;
                        case 3:
                            // Each selected file is handled on its own. Non-images show a toast
                            // and are skipped; the rest are copied into the book's custom marker
                            // folder, clipped to size and added as pages.
                            for (String s : resultList) {
                                if (!isImagePathInvalid(s)) {
                                    showToastDialog(getResources().getString(R.string.choose_picture));
                                    continue;
                                }
                                String nameStr = System.currentTimeMillis()
                                        + (s.endsWith("jpg") ? ".jpg" : ".png");
                                String to = ARUtil.getInstance().getCustomMarkerJsonPath(mContext.getBookPath()) + nameStr;
                                try {
                                    FileOperator.copyFile(s, to);
                                    mContext.clipImageBySize(to);
                                    addPage(to);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            } else {
                mUgcManager.setBeingEditedButton3D(null);
            }
        } else {
            mUgcManager.setBeingEditedButton3D(null);
        }

        // Runs after the first pass for every result that did not return early. resultCode 1 with
        // data carries the captured image path under the extra "name".
        if (resultCode == 1 && data != null) {
            String runScreenPath = data.getStringExtra("name");
            if (TextUtils.isEmpty(runScreenPath)) {
                mContext.showToastDialog(getString(R.string.resource_path_not_found));
                return;
            }

            // Only request code 1 is handled. The activity's image animation type chooses between
            // changing the page marker and adding a DIY page.
            switch (requestCode) {
                case 1:
                    switch (mContext.getImageAnimType()) {
                        case CHANGE_MARKER:
                            mChangeMarkerURL = runScreenPath;
                            // If the crop screen cannot be started, the image is clipped directly
                            // instead.
                            if (!ARUtil.getInstance().startPhotoZoom(mContext, Uri.fromFile(new File(runScreenPath)))) {
                                mContext.clipImage(runScreenPath);
                            }
                            break;
                        case ADD_DIY:
                            // DIY handling applies only when this fragment is a
                            // DIYBookOffLineReadFragment; in any other fragment ADD_DIY does
                            // nothing.
                            String jsonPath = mContext.getBookPath() + MXRConstant.MARKER_CONFIG_PATH;
                            if (this instanceof DIYBookOffLineReadFragment) {
                                DIYBookOffLineReadFragment fragment = (DIYBookOffLineReadFragment) this;
                                if (fragment.isAddPage()) {
                                    // The new marker is inserted right after the current page, so
                                    // current index 2 inserts at 3. Its id is the highest index
                                    // read back from the marker config after the add.
                                    JSONBuild.getInstance().addDIYMarkers(jsonPath, runScreenPath, mCurrentImageIndex + 1);
                                    int maxIndex = JSONBuild.getInstance().getDIYBookMaxIndex(jsonPath);
                                    mContext.clipImageBySize(runScreenPath);
                                    CustomBitmap customBitmap = new CustomBitmap(mCurrentImageIndex + 1, String.valueOf(maxIndex),
                                            ARUtil.getInstance().createMarkerImage(runScreenPath));
                                    // mPhotos gains the new bitmap and the activity's page markers
                                    // are refreshed before the fragment adds the marker.
                                    mPhotos.add(customBitmap);
                                    mContext.setPageMarkers();
                                    fragment.addMarker(customBitmap);
                                } else {
                                    // Not adding a page, so the current page's image is replaced
                                    // in the marker config.
                                    fragment.replacePage(jsonPath, runScreenPath, false);
                                }
                            }
                            break;
                    }
                    break;
            }
        } else {
            // Any result other than resultCode 1 with data resets the custom capture type.
            mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the duration metadata in milliseconds. It returns 0 when the path is null, when the
     * value is missing or not all digits, or when the retriever throws. The retriever is released
     * in the finally block in every case.
     */
    private long getVedioDuration(String path) {
        try {
            long duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (path != null) {
                    HashMap<String, String> headers = null;
                    headers = new HashMap();
                    // The header map overload of setDataSource takes a URI string; the headers
                    // take effect only when the source is fetched over the network.
                    headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                    retriever.setDataSource(path, headers);
                }
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
                    duration = Long.parseLong(time);
                }
            } catch (Exception ex) {
                Log.e("TAG", "MediaMetadataRetriever exception " + ex);
            } finally {
                retriever.release();
            }

            return duration;
        } catch (Throwable thrown) {
            // release() may throw a checked exception; pass it on unchanged
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns true for paths ending in jpg, png or jpeg. The check is case-sensitive, so IMG.JPG
     * is refused. An empty path shows a not-found toast and returns false.
     */
    private boolean isImagePathInvalid(String path) {
        if (TextUtils.isEmpty(path)) {
            showToastDialog(getString(R.string.resource_path_not_found));
            return false;
        }
       return path.endsWith("jpg") || path.endsWith("png") || path.endsWith("jpeg");
    }

    /**
     * Accepts only mp4 or MP4 endings, so a path ending in Mp4 returns false. An empty path shows
     * a toast and returns false.
     */
    private boolean isVedioPathInvalid(String path) {
        if (TextUtils.isEmpty(path)) {
            showToastDialog(getString(R.string.resource_path_not_found));
            return false;
        }
        return path.endsWith("mp4") || path.endsWith("MP4");
    }

    private void showToastDialog(String s) {
        mContext.showToastDialog(s);
    }

    private void showToastDialog(String s, long duration) {
        mContext.showToastDialog(s, duration);
    }

    /**
     * Ignores null views and any click within 300 ms of the last accepted one; for example, clicks
     * at 1000 and 1200 ms run only the first. The speed popup is dismissed even for the ignored
     * click.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        mContext.dismissSpeedPopupWindow();
        if (System.currentTimeMillis() - mClickTime < 300) {
            return;
        }
        mClickTime = System.currentTimeMillis();

        int vid = v.getId();
        /** 直接点击意见反馈 */
        if (vid == R.ViewIds.ll_feedback) {
            mContext.resetState();
            goSuggestionActivity();

            /** 连读按钮 */
        } else if (vid == R.ViewIds.iv_continue_read || vid == R.ViewIds.iv_continue_read_1) {
            if (!mContinueReadEnabled) {
                MethodUtil.getInstance().showToast(mContext, getString(R.string.no_audio));
            }

            /** 跟读按钮 */
        } else if (vid == R.ViewIds.iv_read_through) {
            if (mIsReadThroughEnabled) {
                mContext.responseReadThroughClick();
            } else {
                MethodUtil.getInstance().showToast(mContext, getString(R.string.no_audio));
            }
            /** UGC悬浮btn 捕捉面貌录像 */
        } else if (vid == R.ViewIds.btn_add_face_record || vid == R.ViewIds.iv_add_face_record) {
            // Nothing is recorded here; this branch only requests FACE_PERMISSION under request
            // code 1100.
            DataStatistics.getInstance(mContext).pressUGCFaceRecrod();
            AndPermission.with(this)
                    .requestCode(1100)
                    .permission(FACE_PERMISSION)
                    .send();

            /** UGC悬浮btn 添加网页链接 */
        } else if (vid == R.ViewIds.btn_add_link || vid == R.ViewIds.iv_add_link) {
            DataStatistics.getInstance(mContext).ugcWeb();
            mContext.resetState();
            showWebsiteCaptureDialog();
            closeUGCButton();
            /** UGC悬浮btn 捕捉视频 */
        } else if (vid == R.ViewIds.btn_add_video || vid == R.ViewIds.iv_add_video) {
            DataStatistics.getInstance(mContext).ugcVideo();
            mContext.resetState();
            closeUGCButton();
            // Single-video picker with recording allowed; its result comes back with request code
            // 2.
            MultiImageSelector.create()
                    .allowRecording(true)
                    .onlyShowVideo(true)
                    .showDetail(true)
                    .single()
                    .origin(new ArrayList<String>())
                    .start(this, 2);
            /** UGC悬浮btn 捕捉图片 */
        } else if (vid == R.ViewIds.btn_add_picture || vid == R.ViewIds.iv_add_picture) {
            DataStatistics.getInstance(mContext).ugcImage();
            mContext.resetState();
            // Single-image picker with the camera shown and videos hidden; its result comes back
            // with request code 1.
            MultiImageSelector.create()
                    .showCamera(true)
                    .allowRecording(false)
                    .showDetail(true)
                    .single()
                    .onlyShowVideo(false)
                    .showVideo(false)
                    .origin(new ArrayList<String>())
                    .start(this, 1);
            closeUGCButton();
            /** UGC悬浮btn 添加评论 */
        } else if (vid == R.ViewIds.btn_add_comment || vid == R.ViewIds.iv_add_comment) {
            DataStatistics.getInstance(mContext).pressUGCAddComment();
            mContext.resetState();
            // The edited button is cleared before the comment dialog opens, whereas the link
            // dialog clears it only on cancel.
            mUgcManager.setBeingEditedButton3D(null);
            addComment();
            closeUGCButton();
            /** UGC悬浮btn 添加页面 */
        } else if (vid == R.ViewIds.btn_add_page || vid == R.ViewIds.iv_add_page) {
            DataStatistics.getInstance(mContext).pressUGCAddPage();
            mContext.resetState();
            // Multi-image picker for new pages; its result comes back with request code 3.
            MultiImageSelector.create()
                    .showCamera(true)
                    .allowRecording(false)
                    .showDetail(true)
                    .multi()
                    .onlyShowVideo(false)
                    .selectedStatusByNum()
                    .origin(new ArrayList<String>())
                    .start(this, 3);
            closeUGCButton();
            /** UGC悬浮btn 捕捉语音录像 */
        } else if (vid == R.ViewIds.btn_add_record || vid == R.ViewIds.iv_add_record) {
            DataStatistics.getInstance(mContext).ugcRecording();
            // Like the face branch, this only requests RECORD_PERMISSION, under request code 1200.
            AndPermission.with(this)
                    .requestCode(1200)
                    .permission(RECORD_PERMISSION)
                    .send();

            //开关UGC按钮组
        } else if (vid == R.ViewIds.ugc_bg || vid == R.ViewIds.iv_add_open_close) {
            // Toggles the button group first, then calls leftScrollEnd.
            clickOpenCloseUGCButton();
            leftScrollEnd();
        } else if (vid == R.ViewIds.ll_delete_add_page) {
            mContext.showAddPageDeleteDialog();
            //开启关闭书源

        } else if (vid == R.ViewIds.iv_sourcelist) {
            // With no dialog, nothing opens, the flag drops to false and the button shows the
            // plain icon.
            if (sourceMenuDialog != null) {
                DataStatistics.getInstance(mContext).BookReadingResourceMenuClick();
                mSourceFlag = true;
                sourceMenuDialog.dialogShow();
                sourceMenuDialog.setSourceClickListener(sourceClickListener);
            } else {
                mSourceFlag = false;
            }
            if (mSourceFlag) {
                mIvSourceList.setBackgroundResource(R.drawable.icon_markerpage_sourcelist_select);
            } else {
                mIvSourceList.setBackgroundResource(R.drawable.icon_markerpage_sourcelist);
            }

        }

        // Runs after every matched or unmatched view id, stopping all button animations and then
        // calling setRubbishGone.
        mGucButtonAnimator.stopAll();
        setRubbishGone();
    }

    /**
     * 书源菜单的点击回调
     */
    BookSourceMenuDialog.SourceClickListener sourceClickListener;


    /**
     * Width of one strip item, used to turn a page index into a scroll offset; 0 until it is set.
     */
    protected int mPhotosHSVPerWidth = 0;


    /**
     * 记录当前翻页的状态值，不同的页面图片显示不同的笔记
     */
    protected int mCurrentImageIndex = 0;

    /**
     * Restored from the extras of request code 101 results.
     */
    private int recommendCurrentPos;
    private List<StoreBook> recommendBookList;
}
