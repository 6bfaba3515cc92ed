/*
 * Plays a local video in a looping SurfaceView and lets the user delete it or hand it to the share
 * screen. On creation it reads the video path and a Book from the intent. For an .mp4 path it also
 * saves a small JPEG thumbnail to external storage to use as the share cover. It then builds a
 * MediaPlayer bound to the surface. The isSurfaceCreated flag is shared between the SurfaceHolder
 * callbacks and onResume, which restarts playback only once a surface exists; onPause pauses the
 * player and onDestroy releases it.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.model.Book;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.oldapp.dreambook.view.dialog.ShareVedioDeleteDialog;
import com.syviria.oldapp.dreambook.view.widget.OpeartionGalleryView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class ShareVedioActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback {
    private ImageView svBack;
    private ImageView svDelete;
    private TextView svShare;
    private SurfaceView svSurface;
    /**
     * Despite its name, this holds the path of the video being shown; it is used as the player
     * data source, the file to delete and the path to share.
     */
    private String mImageUrl;
    private MediaPlayer mediaPlayer;
    private Uri mUri;
    private boolean isSurfaceCreated = false;
    private ShareVedioDeleteDialog deleteDialog;
    /**
     * Book the video belongs to; when it is null the share button does nothing.
     */
    private Book mBook;
    /**
     * Must be above zero, and the book must be one of four specific GUIDs, for the share
     * description to come from custom_share_text instead of the book description.
     */
    public int mCustomBookScanList = 0;
    /**
     * Absolute path of the saved thumbnail, or null when there is no .mp4 or no frame could be
     * extracted.
     */
    private String coverPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_share_vedio);

        // initData must run before initPlayer, which parses mImageUrl; initView must run before it
        // too, because the player binds to svSurface.
        initView();
        initData();
        initListener();
        initPlayer();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        svBack = findViewById(R.id.sv_back);
        svDelete = findViewById(R.id.sv_delete);
        svShare = findViewById(R.id.sv_share);
        svSurface = findViewById(R.id.sv_surface);
    }

    /**
     * 接收Url
     *
     */
    private void initData() {
        Intent intent = getIntent();
        mImageUrl = intent.getStringExtra("image_url");
        mBook = (Book) intent.getSerializableExtra("book");
        // The image_url extra must be present, since a null path throws here; only .mp4 paths get
        // a cover.
        if (mImageUrl.endsWith(".mp4")) {
            // Example: ".../clips/trip.mp4" yields "trip". Every ".mp4" in the file name is
            // removed, not only the suffix.
            String vedioName = mImageUrl.substring(mImageUrl.lastIndexOf("/") + 1).replace(".mp4","");
            String coverPath = Environment.getExternalStorageDirectory()
                    + File.separator + "DreamBook"
                    + File.separator + "vedioCover";
            // The cover is written as DreamBook/vedioCover/<name> under external storage, with no
            // file extension, and the result assigns the field, not the local of the same name.
            this.coverPath = saveImage(getVideoThumbnail(mImageUrl,100,100, MediaStore.Video.Thumbnails.MICRO_KIND),
                    coverPath,
                    vedioName);
        }
    }
    public Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // Returns null when no frame can be read, and that null passes straight through to
        // saveImage.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap != null) {
            // OPTIONS_RECYCLE_INPUT recycles the full-size frame once the 100x100 crop has been
            // made, so only the returned bitmap stays usable.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
    public String saveImage(Bitmap bmp, String path, String name) {
        // A missing thumbnail gives a null cover path instead of an empty file.
        if (bmp == null) {
            return null;
        }
        File crashFilePath = new File(path);

        if (!crashFilePath.exists()) {
            // mkdir creates only the last directory level.
            crashFilePath.mkdir();
        }

        File crashFile = new File(crashFilePath, name);

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(crashFile);
            // JPEG at quality 100, so the output is lossy but as close to the bitmap as the format
            // allows.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The path is returned whether or not the write succeeded, because exceptions above are
        // only printed.
        return crashFile.getAbsolutePath();
    }
    /**
     * 初始化事件
     */
    private void initListener() {
        svBack.setOnClickListener(this);
        svDelete.setOnClickListener(this);
        svShare.setOnClickListener(this);
    }
    /**
     * 删除图片文件
     */
    private void deletePicture() {
        // The file removed is the video itself.
        String path = mImageUrl;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        finish();
    }
    /**
     * 显示删除确认框
     */
    private void deleteFile() {
        deleteDialog = new ShareVedioDeleteDialog(this);
        deleteDialog.show();
        deleteDialog.setClicklistener(new ShareVedioDeleteDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // The player is stopped and released before the file under it is deleted.
                ReleasePlayer();
                deletePicture(); //删除图片
                // Tells album views subscribed on the EventBus to reload, so the deleted video
                // disappears from the gallery.
                EventBus.getDefault().post(new OpeartionGalleryView.RefreshAlbum());
                finish();
            }

            @Override
            public void doCancel() {
                // Cancel and close only dismiss the dialog; the video keeps playing.
                deleteDialog.dismiss();
            }

            @Override
            public void doClose() {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        mUri = Uri.parse(mImageUrl);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Registers the surface callback and starts preparing at once, before the surface may
        // exist; surfaceCreated attaches the display again when it does.
        CreateSurface();
    }

    /**
     * 设置surfaceHolder回调
     */
    private void CreateSurface() {
        svSurface.getHolder().addCallback(this);
        Play(mUri);
    }
    /**
     * 释放播放器
     */
    private void ReleasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Nulling the field lets Pause, surfaceDestroyed and a second release skip the player
            // safely.
            mediaPlayer = null;
        }
    }
    /**
     * 暂停播放器
     */
    private void Pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
    /**
     * 播放器开始播放
     *
     * @param uri 地址
     */
    private void Play(Uri uri) {
        try {
            // reset returns the player to idle so setDataSource is legal again on each call,
            // including the replay from onResume after a stop.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setDisplay(svSurface.getHolder());
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Each prepare starts from the beginning, so resuming restarts the video
                    // instead of continuing it.
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false means the error is not handled here, which makes MediaPlayer
                    // call its completion listener; none is set.
                    return false;
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceCreated = true;
        // Rebinds to the live holder, since the display set in Play may have been given before the
        // surface was ready.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceCreated = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // After stop the player must be prepared again, which the Play call in onResume does
            // through reset.
            mediaPlayer.stop();
        }
    }



    /**
     * 跳转到分享页面
     */
    public void goCustomShareSDKActivity(int shareType,String path, String coverPath) {
        // Without a Book nothing starts; a null path falls back to the book cover image.
        if (mBook != null) {
            Intent intent = new Intent();
            intent.setClass(ShareVedioActivity.this, ShareActivity.class);
            // ActivityOrientation屏幕的方向
            intent.putExtra("oriention", !isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", path == null?mBook.getCoverImagePath():path);
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", shareType);
            // 添加分享绘本描述
            if (("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID())
                    || "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID())
                    || "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID())
                    || "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID())) && mCustomBookScanList > 0) {
                intent.putExtra("bookDesc", getResources().getString(R.string.custom_share_text, mCustomBookScanList));
                intent.putExtra("shareTitles",mBook.getBookName());
            } else {
                intent.putExtra("bookDesc", mBook.getDescription());
            }
            // 真实路径，获取多状态分享的封面用
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            //分享视频的标志
            intent.putExtra("fromShareVideo",true);
            intent.putExtra("coverPath",coverPath);
            startActivity(intent);
        }
    }
    /**
     * 判断屏幕是否是横屏
     */
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    @Override
    public void onClick(View view) {
        // Taps that come too soon after the previous one are ignored.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.sv_back) {
            //返回
            finish();
        } else if (view.getId() == R.id.sv_delete) {
            //删除
            deleteFile();
        } else if (view.getId() == R.id.sv_share) {
            //分享
            if (mImageUrl.endsWith(".mp4") ) {
                // When ShareUtil reports the share complete, this screen closes too.
                ShareUtil.getInstance().setCompleteListener(new ShareUtil.shareCompleteListener() {
                    @Override
                    public void complete() {
                        finish();
                    }
                });
                ShareUtil.getInstance().supportShareToDreamCircle(false);
                // Share type 2 is passed together with the video path and the thumbnail path saved
                // in initData.
                goCustomShareSDKActivity(2,mImageUrl,coverPath);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Handler handler = new Handler();
        // The 10 ms delay lets surfaceCreated run first when returning from the background; if the
        // surface is still missing, playback waits for the next resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSurfaceCreated) {
                    Play(mUri);
                }
            }
        }, 10);
    }

    @Override
    public void onPause() {
        super.onPause();
        Pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReleasePlayer();
    }
}
