/*
 * Runs one share of a book, a picture or a recorded video, chosen by the shareType extra, and
 * closes itself afterwards. onCreate resolves the cover picture and stops with a toast when there
 * is no network. It then configures the shared ShareUtil instance and either opens the share panel
 * directly or first uploads the video. Upload callbacks are dropped once the screen is destroyed
 * or when the key is not this screen's upload. A successful upload opens the share panel with a
 * link to the uploaded file.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataCollection;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;
import com.syviria.oldapp.dreambook.view.widget.ShelfProgress;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ShareActivity extends Activity implements ImageUpload.ImageUploadListener ,ShareUtil.shareCompleteListener{
    /**
     * These are the values of the shareType extra; an unknown value reaches no case, so nothing is
     * started and the screen stays open until touched.
     */
    public static final int SHARE_TYPE_BOOK = 0;
    public static final int SHARE_TYPE_PIC = 1;
    public static final int SHARE_TYPE_VIDEO = 2;
    private View mUploadVideoView;
    private TextView mPercentView;
    private ShelfProgress mProgressBar;
    private ImageUpload mImageUpload;
    private String mKey;
    /**
     * True from setContentView in onCreate until onDestroy; the upload callbacks check it so they
     * do not touch views after the screen is gone.
     */
    private boolean mExist = false;

    /**
     * Copied from the "oriention" extra (default 1) and returned unchanged by getOrientation.
     */
    private int oriention = 1;
    /** The picture this screen shares (the book cover or the photo), as resolved in onCreate. */
    private String mSharePath;

    /** The shared picture, for the share platforms that send an image (ARUtil). */
    public Bitmap getShareBitmap() {
        // Yields null when no path was resolved; a path that still starts with http is handed to
        // ARUtil as is.
        return TextUtils.isEmpty(mSharePath) ? null : ARUtil.getInstance().createChangedImage(mSharePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        oriention = intent.getIntExtra("oriention",1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_layout);
        mExist = true;
        if (intent != null) {
            int shareType = intent.getIntExtra("shareType", SHARE_TYPE_BOOK);
            String path = intent.getStringExtra("path");
            String mBookGuid = intent.getStringExtra("guid");
            // A missing path or a web URL is replaced by the book's cover in local storage,
            // located through the book's icon URL.
            if(TextUtils.isEmpty(path) || path.startsWith("http")) {
                ResBookInfo bookInfo = new MXRFileListManager().getBookInfo(ShareActivity.this, mBookGuid, false);
                if (bookInfo != null) {
                    String bookIconUrl = bookInfo.getBookIconUrl();
                    if (bookIconUrl != null) {
                        int index = bookIconUrl.lastIndexOf("/");
                        if (index != -1) {
                            // substring keeps the leading slash, so an icon URL ending in
                            // /cover.png gives APP_ROOT_PATH + guid + separator + "/cover.png". If
                            // no book info or icon URL is found, path keeps its original value.
                            String fileName = bookIconUrl.substring(index);
                            path = MXRConstant.APP_ROOT_PATH + mBookGuid + File.separator + fileName;
                        }
                    }
                }
            }
            mSharePath = path;
            String shareTitles = intent.getStringExtra("shareTitles");
            String bookName = intent.getStringExtra("bookName");
            String bookType = intent.getStringExtra("bookType");
            String pressID = intent.getStringExtra("pressID");
            String book_real_path = intent.getStringExtra("book_real_path");
            String bookDesc = intent.getStringExtra("bookDesc");
            Boolean fromShareVideo = intent.getBooleanExtra("fromShareVideo",false);
            StoreBook storeBook = new StoreBook();
            storeBook.setCoverImagePath(path);
            storeBook.setGUID(mBookGuid);
            storeBook.setBookName(bookName);
            storeBook.setBookType(bookType);
            storeBook.setBookPress(pressID);
            storeBook.setBookDesc(bookDesc);
            storeBook.setBookIconRealPath(book_real_path);

            // A null result from checkNetwork counts as offline, and the screen closes before
            // ShareUtil is touched.
            if(ConnectServerFacade.getInstance().checkNetwork(this) == null) {
                Toast.makeText(this,R.string.network_error,Toast.LENGTH_LONG).show();
                finish();
                return;
            } else {
                // ShareUtil is one shared instance, so both flags are set on each launch that gets
                // past the network check, replacing values left by an earlier share.
                if (fromShareVideo) {
                    ShareUtil.getInstance().supportShareToDreamCircle(false);
                    ShareUtil.getInstance().fromShareVideo(true);
                } else {
                    ShareUtil.getInstance().supportShareToDreamCircle(true);
                    ShareUtil.getInstance().fromShareVideo(false);
                }
            }
            switch (shareType) {
                case SHARE_TYPE_BOOK :
                    // Only this branch registers the screen as the share-complete listener, so
                    // complete() finishes it when the share ends.
                    storeBook.setSdkShareType(5);

                    ARUtil.getInstance().sendShareStatistics(ShareActivity.this, 4, mBookGuid);

                    String shareUrl = ShareUtil.getInstance().getShareUrlByTagId(mBookGuid);
                    if (shareTitles == null) {
                        shareTitles = MXRConstant.SHARE_TITLE;
                    }
                    ShareUtil.getInstance().setCompleteListener(this);
                    ShareUtil.getInstance().share(ShareActivity.this, storeBook, path, shareUrl, shareTitles, "");
                    break;
                case SHARE_TYPE_PIC :
                    // Picture shares pass an empty link and record each chosen platform with
                    // DataCollection as a "pic" share.
                    ShareUtil.getInstance().share(ShareActivity.this, storeBook, path, "",MXRConstant.SHARE_TITLE , "", new ShareContentCustomizeCallback() {
                        @Override
                        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                            DataCollection.getInstance().shareCollection(ShareActivity.this,"pic","bookShare",platform.getId(),mBookGuid);
                        }
                    });
                    storeBook.setSdkShareType(2);

                    ARUtil.getInstance().sendShareStatistics(ShareActivity.this, 5, mBookGuid);

                    break;
                case SHARE_TYPE_VIDEO :
                    mImageUpload = new ImageUpload("bookShareVideo");
                    mUploadVideoView = findViewById(R.id.video_upload_view);
                    mPercentView = (TextView) findViewById(R.id.video_upload_percent);

                    mProgressBar = (ShelfProgress) findViewById(R.id.video_upload_pb);
                    mProgressBar.setProgressColor(R.color.colorPrimary);
                    mProgressBar.setStrokeWidth(R.dimen.login_register_7);
                    mProgressBar.setBackColor(R.color.send_time_text_color);
                    findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Repeated taps within the double-click window are ignored; a cancel
                            // finishes the screen, and onDestroy then stops the upload.
                            if(MoreClickPreventUtil.isDoubleClick()){
                                return;
                            }
                            finish();
                        }
                    });
                    // While this view is visible, onTouchEvent no longer closes the screen.
                    mUploadVideoView.setVisibility(View.VISIBLE);
                    mImageUpload.start();
                    // The key is shareVideo/ followed by the login user id, an underscore and the
                    // file name; for example, user 42 with /sdcard/v/clip.mp4 gives
                    // shareVideo/42_clip.mp4. progress and complete compare against it to ignore
                    // other uploads.
                    mKey = "shareVideo/"+ String.valueOf(MXRDBManager.getInstance(ShareActivity.this).getLoginUserID())+"_"+new File(path).getName();
                    mImageUpload.add(path,mKey);
                    mImageUpload.registerListener(this);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // The analytics session starts here and ends in onStop rather than onPause.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        MobclickAgent.onPause(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so callbacks arriving during teardown return early.
        mExist = false;
        if (mImageUpload != null) {
            mImageUpload.unregisterListener(this);
            mImageUpload.exit();
        }
        super.onDestroy();
    }
    public int getOrientation() {
        return oriention;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch closes the screen unless the video upload view is showing; book and picture
        // shares never assign that view, so any touch that reaches the activity closes them.
        if(mUploadVideoView == null || mUploadVideoView.getVisibility() == View.GONE) {
            finish();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void progress(final String key, double percent) {
        if(!mExist) {
            return ;
        }
        if(!mKey.equals(key)) {
            return ;
        }
        // percent is a fraction: 0.457 gives 45.7 after the multiply, and the int cast truncates
        // it to 45.
        final int progress = (int) (percent*100);
        mPercentView.setText(progress + "%");
        mProgressBar.setProgress(progress);
        mProgressBar.invalidate();
    }

    @Override
    public void complete(final String key,boolean success) {
        if(!mExist) {
            return ;
        }
        if(!mKey.equals(key)) {
            return ;
        }
        // The upload view is hidden on the UI thread whether or not the upload succeeded, which
        // lets the next touch close the screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUploadVideoView.setVisibility(View.GONE);
            }
        });
        // On failure nothing is shared, and the user leaves by touching the screen.
        if(!success) {
            return ;
        }
        // Extras are read again rather than reused from onCreate, so path here is the raw path
        // extra, not the resolved cover.
        Intent intent = getIntent();
            String path = intent.getStringExtra("path");
            String mBookGuid = intent.getStringExtra("guid");
            String bookName = intent.getStringExtra("bookName");
            String bookType = intent.getStringExtra("bookType");
            String pressID = intent.getStringExtra("pressID");
            String book_list_id = intent.getStringExtra("book_list_id");
            String coverPath = intent.getStringExtra("coverPath");
            Boolean fromShareVideo = intent.getBooleanExtra("fromShareVideo",false);
            StoreBook storeBook = new StoreBook();
            if (fromShareVideo) {
                // Shares from the video screen use the coverPath extra as the cover; otherwise the
                // video path itself is used.
                storeBook.setCoverImagePath(coverPath);
            } else {
                storeBook.setCoverImagePath(path);
            }
            storeBook.setGUID(mBookGuid);
            storeBook.setBookName(bookName);
            storeBook.setBookType(bookType);
            storeBook.setBookPress(pressID);
            storeBook.setBookTagList(MethodUtil.getInstance().getTagList(ShareActivity.this, book_list_id));
            // This is the upload key without its folder, so with user 42 the link is
            // URLS.SHARE_VIDEO + "42_clip.mp4".
            String fileName = String.valueOf(MXRDBManager.getInstance(ShareActivity.this).getLoginUserID()) + "_" + new File(path).getName();

            ShareUtil.getInstance().share(ShareActivity.this, storeBook, "", URLS.SHARE_VIDEO +fileName, MXRConstant.SHARE_TITLE, "",
                    new ShareContentCustomizeCallback() {
                        @Override
                        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                            DataCollection.getInstance().shareCollection(ShareActivity.this, "video", "bookShare", platform.getId(), mBookGuid);
                        }
                    });

            ARUtil.getInstance().sendShareStatistics(ShareActivity.this, 5, mBookGuid);
        }

    @Override
    public void complete() {
        finish();
    }
}
