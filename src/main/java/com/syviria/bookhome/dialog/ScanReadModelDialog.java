/*
 * Dialog that plays a sequence of guide videos above two buttons. The video URLs come from a JSON
 * string array stored in preferences under "scan_guide_video_url". For each entry, a cached local
 * file is played instead if its preference record says the download reached "100" and the file
 * exists. Playback moves to the next video when one finishes or when the user taps the video.
 * After the last one finishes, the dialog dismisses itself three seconds later. Each button stops
 * playback and notifies an optional listener; the buy button also opens the purchase screen.
 */
package com.syviria.bookhome.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.bookhome.R;
import com.syviria.bookhome.activity.DeviceAndBookBuyActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

import java.io.File;

public class ScanReadModelDialog extends DialogFragment implements View.OnClickListener {

    private Button btn_buy_suit, btn_i_got_it;
    private Context mContext;
    private ScanReadModelInterface scanReadModelInterface;
    private VideoView vv_scan_read;
    /**
     * Stays null until initView parses the stored JSON.
     */
    private String videoArray[] = null;
    /**
     * Shared by the completion and touch listeners; either one advancing it skips that video for
     * the other.
     */
    private int videoIndex = 0;
    private String videoUrl = null;
    private String videoPath = null;
    /**
     * Created with the looper of the thread that constructs the dialog; it only schedules the
     * delayed dismiss.
     */
    private Handler mHandler = new Handler();

    public static ScanReadModelDialog newInstance() {
        return new ScanReadModelDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, and the dialog uses the ScanReadDialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ScanReadDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A color of 0 is fully transparent, so only the inflated layout is seen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // A touch outside does not close the dialog; only the dismiss after the last video ends
        // it.
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.dialog_scan_read_model_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initView, which uses it for preference reads.
        mContext = getActivity();
        initView(view);
    }

    private void initView(View view) {
        btn_buy_suit = (Button) view.findViewById(R.id.btn_buy_suit);
        btn_i_got_it = (Button) view.findViewById(R.id.btn_i_got_it);
        vv_scan_read = (VideoView) view.findViewById(R.id.vv_scan_read);
        btn_buy_suit.setOnClickListener(this);
        btn_i_got_it.setOnClickListener(this);

        videoUrl = PreferenceKit.getString(mContext, "scan_guide_video_url");
        // With no stored preference, no video is set up and videoArray stays null.
        if (videoUrl != null) {
            videoArray = new Gson().fromJson(videoUrl, new TypeToken<String[]>() {
            }.getType());
            // A null or empty parse result also leaves the video view idle.
            if (videoArray != null && videoArray.length > 0) {
                videoIndex = 0;
                videoPath = videoArray[0];
                //增加对于视频资源的优先加载本地网络视频的判断
                String videoKey = "video_" + videoPath.hashCode() + videoPath.substring(videoPath.lastIndexOf("."));
                String videoLoaclKey = PreferenceKit.getString(mContext, videoKey);
                String videoLoacalProgress = PreferenceKit.getString(mContext, videoKey + "_progress", "0");
                // The local copy is used only when its stored path is non-empty, its progress is
                // exactly "100" and the file exists; otherwise the remote URL plays.
                if (!TextUtils.isEmpty(videoLoaclKey) && "100".equals(videoLoacalProgress) && new File(videoLoaclKey).exists()) {
                    videoPath = videoLoaclKey;
                }

                // Stops any current playback before a new path is set.
                if (vv_scan_read.isPlaying()) {
                    vv_scan_read.stopPlayback();
                }
                Log.i("videoArray", " videoPath = " + videoPath);
                vv_scan_read.setVideoPath(videoPath);
                vv_scan_read.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        videoIndex++;
                        // With 3 videos, the third finishing raises the index to 3, which is past
                        // 2, so a dismiss is scheduled for 3000 ms later.
                        if (videoIndex > videoArray.length - 1) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Allows dismissal even after the host's state has been saved.
                                    dismissAllowingStateLoss();
                                }
                            }, 3000);
                            return;
                        }

                        videoPath = videoArray[videoIndex];
                        //增加对于视频资源的优先加载本地网络视频的判断
                        String videoKey = "video_" + videoPath.hashCode() + videoPath.substring(videoPath.lastIndexOf("."));
                        String videoLoaclKey = PreferenceKit.getString(mContext, videoKey);
                        String videoLoacalProgress = PreferenceKit.getString(mContext, videoKey + "_progress", "0");
                        if (!TextUtils.isEmpty(videoLoaclKey) && "100".equals(videoLoacalProgress) && new File(videoLoaclKey).exists()) {
                            videoPath = videoLoaclKey;
                        }
                        Log.i("videoArray", " videoPath = " + videoPath);
                        vv_scan_read.setVideoURI(Uri.parse(videoPath));
                        vv_scan_read.requestFocus();
                        vv_scan_read.start();
                    }
                });

                vv_scan_read.requestFocus();
                vv_scan_read.start();

                //视频触摸监听接口
                vv_scan_read.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Only ACTION_UP advances the video; returning true consumes every touch
                        // event on the view.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            videoIndex++;
                            // Past the last video, taps still raise the index but change nothing
                            // else and do not dismiss.
                            if (videoIndex > videoArray.length - 1) {
                                return true;
                            }

                            if (vv_scan_read.isPlaying()) {
                                vv_scan_read.stopPlayback();
                            }
                            videoPath = videoArray[videoIndex];

                            //增加对于视频资源的优先加载本地网络视频的判断
                            String videoKey = "video_" + videoPath.hashCode() + videoPath.substring(videoPath.lastIndexOf("."));
                            String videoLoaclKey = PreferenceKit.getString(mContext, videoKey);
                            String videoLoacalProgress = PreferenceKit.getString(mContext, videoKey + "_progress", "0");
                            if (!TextUtils.isEmpty(videoLoaclKey) && "100".equals(videoLoacalProgress) && new File(videoLoaclKey).exists()) {
                                videoPath = videoLoaclKey;
                            }

                            Log.i("videoArray", " videoPath = " + videoPath);
                            vv_scan_read.setVideoURI(Uri.parse(videoPath));
                            vv_scan_read.requestFocus();
                            vv_scan_read.start();
                        }
                        return true;
                    }
                });
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Drops a pending delayed dismiss, so it cannot run after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Ignores rapid repeat taps on either button.
        if (MoreClickPreventUtil.isDoubleClick())
            return;
        int i = view.getId();
        // Neither button dismisses the dialog here; closing is left to the listener or the timer.
        if (i == R.id.btn_i_got_it) {
            if (vv_scan_read.isPlaying()) {
                vv_scan_read.stopPlayback();
            }

            if (scanReadModelInterface != null)
                scanReadModelInterface.onIGot();
        } else if (i == R.id.btn_buy_suit) {
            if (vv_scan_read.isPlaying()) {
                vv_scan_read.stopPlayback();
            }

            if (scanReadModelInterface != null)
                scanReadModelInterface.onBuySuit();
            // Opens the purchase screen after the listener runs, with the scan-read title as its
            // name.
            Intent intent = new Intent(mContext, DeviceAndBookBuyActivity.class);
            intent.putExtra("tempName", getString(R.string.scan_read_toolbar_title));
            startActivity(intent);
        }
    }

    public void showDialog(FragmentManager fm) {
        this.show(fm, "scan read");
    }

    public void setScanReadModelInterface(ScanReadModelInterface scanReadModelInterface) {
        this.scanReadModelInterface = scanReadModelInterface;
    }

    /**
     * Callbacks for the two buttons; both are optional because the listener may never be set.
     */
    public interface ScanReadModelInterface {

        void onIGot();

        void onBuySuit();

    }
}
