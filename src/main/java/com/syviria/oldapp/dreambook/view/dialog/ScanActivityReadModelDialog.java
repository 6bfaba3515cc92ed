/*
 * Shows a guide dialog that plays a list of videos in a VideoView and offers two buttons. The list
 * is a JSON string array read from preferences. For each entry, a locally cached copy replaces the
 * remote path when its file exists; the copy is looked up under a key built from the entry's hash
 * and extension. Playback advances on each completion and on each tap of the video, and the dialog
 * dismisses itself three seconds after the last completion. Either button stops playback and
 * reports to the optional callback, and the buy button also opens the purchase page through
 * ARouter.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.VideoView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

import java.io.File;

/**
 * 扫码阅读介绍弹窗
 */

public class ScanActivityReadModelDialog extends DialogFragment implements View.OnClickListener {

  /**
   * Parsed video list. videoIndex points at the entry now playing and is shared by the completion
   * and touch handlers.
   */
  private String[] videoArray = null;
  private Button btn_buy_suit;
  private Button btn_i_got_it;
  private VideoView vv_scan_read;
  private String videoUrl = null;
  private String videoPath = null;
  private Context mContext;
  private int videoIndex = 0;
  /**
   * Runs the delayed dismiss. Its pending callbacks are cleared in onDestroyView, so the dismiss
   * does not fire after the view is gone.
   */
  private Handler mHandler = new Handler();

  private ScanReadModelInterface scanReadModelInterface;//按钮点击回调

  public static ScanActivityReadModelDialog newInstance() {
    return new ScanActivityReadModelDialog();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.ScanReadDialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Outside taps do not close the dialog. It ends only through a button's callback or the
    // auto-dismiss after the last video.
    getDialog().setCanceledOnTouchOutside(false);
    return inflater.inflate(R.layout.dialog_scan_read_model_layout_two, container, false);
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
    vv_scan_read = (VideoView) view.findViewById(R.id.vv_scan_read);
    btn_buy_suit.setOnClickListener(this);
    btn_i_got_it.setOnClickListener(this);

    //视频地址
    videoUrl = PreferenceKit.getString(mContext, "scan_guide_video_url");
    if (videoUrl != null) {
      videoArray = new Gson().fromJson(videoUrl, new TypeToken<String[]>() {
      }.getType());
      // When the preference or the parsed list is missing or empty, nothing plays and no listeners
      // are set.
      if (videoArray != null && videoArray.length > 0) {
        videoIndex = 0;
        videoPath = videoArray[videoIndex];
        int hashCode = videoPath.hashCode();
        // The extension runs from the last dot onward, so "x/intro.mp4" gives the key
        // "video_<hash>.mp4".
        String extension = videoPath.substring(videoPath.lastIndexOf("."));
        String tag = "video_" + hashCode + extension;
        String cachePath = PreferenceKit.getString(mContext, tag);
        // The cached path is used only if it is non-empty and the file is still on disk; otherwise
        // the original entry is played.
        if (!TextUtils.isEmpty(cachePath)) {
          if (new File(cachePath).exists()) {
            videoPath = cachePath;
          }
        }

        if (vv_scan_read.isPlaying()) {
          vv_scan_read.stopPlayback();
        }
        Log.i("videoArray", " videoPath = " + videoPath);
        vv_scan_read.setVideoPath(videoPath);
        vv_scan_read.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override public void onCompletion(MediaPlayer mp) {
            videoIndex++;
            // With three entries, finishing index 2 raises videoIndex to 3, which is past the end,
            // so the dismiss is scheduled instead of another video.
            if (videoIndex > videoArray.length - 1) {
              mHandler.postDelayed(new Runnable() {
                public void run() {
                  // dismissAllowingStateLoss lets the dismiss go through even if the activity
                  // state has already been saved by then.
                  dismissAllowingStateLoss();
                }
              }, 3000);
              return;
            } else {
              videoPath = videoArray[videoIndex];
              int hashCode = videoPath.hashCode();
              String extension = videoPath.substring(videoPath.lastIndexOf("."));
              String tag = "video_" + hashCode + extension;
              String cachePath = PreferenceKit.getString(mContext, tag);
              if (!TextUtils.isEmpty(cachePath)) {
                if (new File(cachePath).exists()) {
                  videoPath = cachePath;
                }
              }
              Log.i("videoArray", " videoPath = " + videoPath);
              vv_scan_read.setVideoURI(Uri.parse(videoPath));
              vv_scan_read.requestFocus();
              vv_scan_read.start();
            }
          }
        });
        vv_scan_read.requestFocus();
        vv_scan_read.start();
        vv_scan_read.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_UP skips ahead, so one tap advances one video. Taps after the last entry
            // are consumed without dismissing, while videoIndex keeps growing.
            if (event.getAction() == MotionEvent.ACTION_UP) {
              videoIndex++;
              if (videoIndex > videoArray.length - 1) {
                return true;
              } else {
                if (vv_scan_read.isPlaying()) {
                  vv_scan_read.stopPlayback();
                }
                videoPath = videoArray[videoIndex];
                int hashCode = videoPath.hashCode();
                String extension = videoPath.substring(videoPath.lastIndexOf("."));
                String tag = "video_" + hashCode + extension;
                String cachePath = PreferenceKit.getString(mContext, tag);
                if (!TextUtils.isEmpty(cachePath)) {
                  if (new File(cachePath).exists()) {
                    videoPath = cachePath;
                  }
                }
                Log.i("videoArray", " videoPath = " + videoPath);
                vv_scan_read.setVideoURI(Uri.parse(videoPath));
                vv_scan_read.requestFocus();
                vv_scan_read.start();
              }
            }
            // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
            // coming to this listener so that ACTION_UP arrives.
            return true;
          }
        });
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

    // Both branches stop playback first. Neither dismisses the dialog, so closing it is left to
    // the callback or the caller.
    if (v.getId() == R.id.btn_i_got_it) {
      if (vv_scan_read.isPlaying()) {
        vv_scan_read.stopPlayback();
      }
      if (scanReadModelInterface != null) {
        scanReadModelInterface.onIGot();
      }
    } else if (v.getId() == R.id.btn_buy_suit) {
      if (vv_scan_read.isPlaying()) {
        vv_scan_read.stopPlayback();
      }
      if (scanReadModelInterface != null) {
        scanReadModelInterface.onBuySuit();
      }
      //跳转到购买绘本页面
      ARouter.getInstance().build("/bookCity/DeviceAndBookBuyActivity")
          .withString("tempName",getString(R.string.scan_read_toolbar_title))
          .navigation();
    }
  }

  public void showDialog(FragmentManager fragmentManager) {
    this.show(fragmentManager, "scan read");
  }

  public interface ScanReadModelInterface {
    void onIGot();

    void onBuySuit();
  }

  /**
   * Optional. When it is unset, the buttons still stop playback and the buy button still
   * navigates.
   */
  public void setScanReadModelInterface(ScanReadModelInterface scanReadModelInterface) {
    this.scanReadModelInterface = scanReadModelInterface;
  }
}
