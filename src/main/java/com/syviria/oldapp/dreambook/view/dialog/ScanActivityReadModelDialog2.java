/*
 * Shows the same guide-video dialog as a variant that draws into a TextureView and drives its own
 * MediaPlayer. initView only resolves the first video path. Playback begins once the texture's
 * surface is available: a worker thread builds the player, attaches it to the surface and prepares
 * it asynchronously, and the prepared listener starts it. Each completion, or a tap on the video,
 * reuses the same player for the next entry through autoPlayNext, and the last completion
 * schedules a dismiss three seconds later. The worker and the surface-destroyed callback hand the
 * surface and player over under a lock on the dialog instance.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

import java.io.File;
import com.syviria.bookhome.dialog.TextureVideoViewOutlineProvider;

/**
 * 扫码阅读介绍弹窗2
 */
public class ScanActivityReadModelDialog2 extends DialogFragment implements View.OnClickListener {

  private String[] videoArray = null;
  private Button btn_buy_suit;
  private Button btn_i_got_it;
  private String videoUrl = null;
  private String videoPath = null;
  private Context mContext;
  private int videoIndex = 0;
  private TextureView textureview;
  /**
   * Set by the worker thread once the player is attached to the surface. It is released and nulled
   * when the surface is destroyed.
   */
  private MediaPlayer mMediaPlayer;
  /**
   * Non-null only while the texture's surface exists. The worker checks it under the lock before
   * attaching the player.
   */
  private Surface surface;
  private Handler mHandler = new Handler();

  private ScanReadModelInterface scanReadModelInterface;//按钮点击回调

  public static ScanActivityReadModelDialog2 newInstance() {
    return new ScanActivityReadModelDialog2();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.ScanReadDialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getDialog().setCanceledOnTouchOutside(false);
    return inflater.inflate(R.layout.dialog_scan_read_model_layout2, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mContext = getActivity();
    initView(view);
  }

  private void initView(View view) {
    btn_buy_suit = (Button) view.findViewById(R.id.btn_buy_suit);
    btn_i_got_it = (Button) view.findViewById(R.id.btn_i_got_it);
    textureview = (TextureView) view.findViewById(R.id.textureview);
    textureview.setSurfaceTextureListener(surfaceTextureListener);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//设置圆角
      // On older versions the outline is skipped and the video is drawn without clipping.
      textureview.setOutlineProvider(new TextureVideoViewOutlineProvider(30.0F));
      textureview.setClipToOutline(true);
    }
    textureview.setOnClickListener(this);
    btn_buy_suit.setOnClickListener(this);
    btn_i_got_it.setOnClickListener(this);

    //视频地址
    videoUrl = PreferenceKit.getString(mContext, "scan_guide_video_url");
    if (videoUrl != null) {
      videoArray = new Gson().fromJson(videoUrl, new TypeToken<String[]>() {
      }.getType());
      if (videoArray != null && videoArray.length > 0) {
        videoIndex = 0;
        videoPath = videoArray[videoIndex];
        int hashCode = videoPath.hashCode();
        String extension = videoPath.substring(videoPath.lastIndexOf("."));
        String tag = "video_" + hashCode + extension;
        String cachePath = PreferenceKit.getString(mContext, tag);
        String tagProgress = tag + "_progress";
        String cacheProgress = PreferenceKit.getString(mContext, tagProgress, "0");
        // A cached file counts only when its stored progress is exactly "100". A missing progress
        // defaults to "0", so an unfinished download is not played and the remote path is used
        // instead.
        if (!TextUtils.isEmpty(cachePath) && "100".equals(cacheProgress)) {
          if (new File(cachePath).exists()) {
            videoPath = cachePath;
          }
        }

        // Only the path is resolved here; nothing plays until the surface becomes available.
        Log.i("videoArray", " videoPath = " + videoPath);
      }
    }
  }


  @Override
  public void onDestroyView() {
    mHandler.removeCallbacksAndMessages(null);
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    if (MoreClickPreventUtil.isDoubleClick()) {
      return;
    }

    if (v.getId() == R.id.btn_i_got_it) {
      try {
        // The player is paused, reset and released here only while it is playing; otherwise
        // release is left to onSurfaceTextureDestroyed. Exceptions from these calls are only
        // logged, so the callback below still runs.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
          mMediaPlayer.pause();
          mMediaPlayer.reset();
          mMediaPlayer.release();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (scanReadModelInterface != null) {
        scanReadModelInterface.onIGot();
      }
    } else if (v.getId() == R.id.btn_buy_suit) {
      try {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
          mMediaPlayer.pause();
          mMediaPlayer.reset();
          mMediaPlayer.release();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (scanReadModelInterface != null) {
        scanReadModelInterface.onBuySuit();
      }
      //跳转到购买绘本页面
      ARouter.getInstance().build("/bookCity/DeviceAndBookBuyActivity")
          .withString("tempName", getString(R.string.scan_read_toolbar_title))
          .navigation();
    } else if (v.getId() == R.id.textureview) {
      // A tap skips to the next video. Passing false means a tap after the last entry does not
      // schedule the dismiss.
      autoPlayNext(false);
    }
  }

  public void showDialog(FragmentManager fragmentManager) {
    this.show(fragmentManager, "scan read");
  }

  public interface ScanReadModelInterface {
    void onIGot();

    void onBuySuit();
  }

  public void setScanReadModelInterface(ScanReadModelInterface scanReadModelInterface) {
    this.scanReadModelInterface = scanReadModelInterface;
  }

  private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
      // The player is built on a separate thread so that setting the source does not block the
      // main thread.
      surface = new Surface(st);
      new PlayerVideoThread().start();
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {

    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
      try {
        // This is the same lock the worker holds. Either the worker sees a null surface and
        // releases its own player, or it has already stored the player in mMediaPlayer for release
        // here.
        synchronized (ScanActivityReadModelDialog2.this) {
          surface = null;
          // The player is released when the surface goes away, even if it cannot be stopped yet.
          if (mMediaPlayer != null) {
            try {
              // stop throws IllegalStateException in states such as idle or preparing. Catching it
              // here lets release still run.
              mMediaPlayer.stop();
            } catch (IllegalStateException ex) {
              ex.printStackTrace();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      // Returning true lets the TextureView release the SurfaceTexture itself.
      return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
  };

  private class PlayerVideoThread extends Thread {
    @Override
    public void run() {
      MediaPlayer player = null;
      try {
        player = new MediaPlayer();
        Uri uri = Uri.parse(videoPath);
        player.setDataSource(mContext, uri);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(onCompletionListener);
        player.setOnPreparedListener(onPreparedListener);
        player.setScreenOnWhilePlaying(true);
        // The null check, setSurface, the hand-over to mMediaPlayer and prepareAsync share one
        // locked block. The surface therefore cannot be destroyed between the check and the
        // attach.
        synchronized (ScanActivityReadModelDialog2.this) {
          if (surface == null) {
            player.release();
            return;
          }
          player.setSurface(surface);
          mMediaPlayer = player;
          player.prepareAsync();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        // Once the player is stored in mMediaPlayer, releasing it is left to the surface-destroyed
        // path; only a player not yet handed over is released here.
        if (player != null && player != mMediaPlayer) {
          player.release();
        }
      }
    }
  }

  private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(MediaPlayer mp) {
      // Playback starts only when preparation finishes, both for the first video and after each
      // re-prepare in autoPlayNext.
      mMediaPlayer.start();
    }
  };

  private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer mp) {
      autoPlayNext(true);
    }
  };

  /**
   * isAllowingState is true for completions and false for taps, and only completions schedule the
   * dismiss after the last entry. With two entries, finishing index 1 raises videoIndex to 2,
   * which is past the end.
   */
  private void autoPlayNext(boolean isAllowingState) {
    // no video list was configured
    if (videoArray == null) {
      return;
    }
    videoIndex++;
    if (videoIndex > videoArray.length - 1) {
      if (isAllowingState) {
        mHandler.postDelayed(new Runnable() {
          public void run() {
            dismissAllowingStateLoss();
          }
        }, 3000);
      }
      return;
    } else {
      videoPath = videoArray[videoIndex];
      int hashCode = videoPath.hashCode();
      // Same cache-key scheme as initView: "video_" plus the path's hash plus the text from its
      // last dot, for example "video_<hash>.mp4".
      String extension = videoPath.substring(videoPath.lastIndexOf("."));
      String tag = "video_" + hashCode + extension;
      String cachePath = PreferenceKit.getString(mContext, tag);
      String tagProgress = tag + "_progress";
      String cacheProgress = PreferenceKit.getString(mContext, tagProgress, "0");
      if (!TextUtils.isEmpty(cachePath) && "100".equals(cacheProgress)) {
        if (new File(cachePath).exists()) {
          videoPath = cachePath;
        }
      }
      Log.i("videoArray", " videoPath = " + videoPath);
      try {
        // reset returns the player to the idle state, which setDataSource requires. With no player
        // yet, only videoPath changes, and the worker uses it once the surface arrives.
        if (mMediaPlayer != null) {
          mMediaPlayer.reset();
          mMediaPlayer.setDataSource(mContext, Uri.parse(videoPath));
          mMediaPlayer.prepareAsync();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
