/*
 * Shows a guide dialog that loops a list of videos and has two buttons. The list is a JSON string
 * array stored in preferences under "scan_guide_video_url". Each entry plays from a local file
 * when the preference under its derived key names an existing file, and otherwise from the entry
 * itself. Playback moves to the next entry when a video ends or when the user lifts a finger on
 * the video, wrapping from last to first. videoArray, videoIndex and videoPath hold the playlist
 * position shared by these paths. Both buttons stop playback and notify the optional
 * ScanReadModelInterface.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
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
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

import java.io.File;

/**
 * 扫读模式引导视频弹框
 * @file ScanReadModelDialog
 */
public class ScanReadModelDialog extends DialogFragment implements View.OnClickListener {

    public static ScanReadModelDialog newInstance() {
        return new ScanReadModelDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the style in onCreate, before the framework creates the dialog, because a style set
        // later is not applied to it.
        setStyle(STYLE_NO_TITLE,R.style.ScanReadDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Window features must be requested before the dialog receives its content. The
        // transparent background lets the layout's own shape show at the edges.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Only outside touches are blocked here; cancelable keeps its default, so the back key can
        // still close the fragment.
        dialog.setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.dialog_scan_read_model_layout, container, false);
    }

    private Context mContext;
    private Button btn_buy_suit;
    private Button btn_i_got_it;
    private VideoView vv_scan_read;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the hosting activity as the context for every preference read in initView and its
        // listeners.
        mContext = this.getActivity();
        initView(view);
    }

    private String[] videoArray = null;
    private int videoIndex = 0;
    private String videoUrl = null;
    private String videoPath = null;

    private void initView(View view) {
        btn_buy_suit = (Button) view.findViewById(R.id.btn_buy_suit);
        btn_i_got_it = (Button) view.findViewById(R.id.btn_i_got_it);
        vv_scan_read = (VideoView) view.findViewById(R.id.vv_scan_read);
        btn_buy_suit.setOnClickListener(this);
        btn_i_got_it.setOnClickListener(this);
        // When no list is stored, the video is given no source or listeners, but the two buttons
        // still work.
        videoUrl = PreferenceKit.getString(mContext, "scan_guide_video_url");
        if (videoUrl != null) {
            videoArray = new Gson().fromJson(videoUrl, new TypeToken<String[]>() {}.getType());
            if (videoArray != null) {
                for (String url : videoArray) {
                    Log.i("videoArray", " url = " + url);
                }
                videoPath = videoArray[videoIndex];
                // Builds the cache key from the entry's hash and extension, "video_<hash>.mp4" for
                // an entry ending in ".mp4". The completion and touch handlers build the key the
                // same way, so all three must change together.
                String key = "video_" + videoPath.hashCode() + videoPath.substring(videoPath.lastIndexOf("."));
                // 判断是否有缓存
                String filePath = PreferenceKit.getString(mContext, key);
                // Uses the cached path only when the preference is non-empty and the file still
                // exists, so a deleted cache falls back to the list entry.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        videoPath = filePath;
                    }
                }
                if (vv_scan_read.isPlaying()) {
                    vv_scan_read.stopPlayback();
                }
                Log.i("videoArray", " videoPath = " + videoPath);
                // Later switches use setVideoURI with a parsed Uri, while this first load passes
                // the path string directly.
                vv_scan_read.setVideoPath(videoPath);
                // 循环播放设置监听
                vv_scan_read.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Wraps around the list; with three entries, index 2 becomes 3, which is
                        // past length - 1 = 2, so it resets to 0.
                        videoIndex++;
                        if (videoIndex > videoArray.length - 1) {
                            videoIndex = 0;
                        }
                        videoPath = videoArray[videoIndex];
                        String key = "video_" + videoPath.hashCode()
                                + videoPath.substring(videoPath.lastIndexOf("."));
                        // 判断是否有缓存
                        String filePath = PreferenceKit.getString(mContext, key);
                        if (!TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);
                            if (file.exists()) {
                                videoPath = filePath;
                            }
                        }
                        Log.i("videoArray", " videoPath = " + videoPath);
                        vv_scan_read.setVideoURI(Uri.parse(videoPath));
                        vv_scan_read.start();
                    }
                });
                // Starts right after the path is set; playback begins once the video is prepared.
                vv_scan_read.requestFocus();
                vv_scan_read.start();
                // 手动点击改变视屏资源
                vv_scan_read.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Switches video only on ACTION_UP, so one tap advances once. Returning
                        // true consumes every touch event, so the VideoView's own touch handling
                        // does not run.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (vv_scan_read.isPlaying()) {
                                // Stops the current video before the next source is set.
                                vv_scan_read.stopPlayback();
                            }
                            videoIndex++;
                            if (videoIndex > videoArray.length - 1) {
                                videoIndex = 0;
                            }
                            videoPath = videoArray[videoIndex];
                            String key = "video_" + videoPath.hashCode()
                                    + videoPath.substring(videoPath.lastIndexOf("."));
                            // 判断是否有缓存
                            String filePath = PreferenceKit.getString(mContext, key);
                            if (!TextUtils.isEmpty(filePath)) {
                                File file = new File(filePath);
                                if (file.exists()) {
                                    videoPath = filePath;
                                }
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
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int viewID = view.getId();
        // Both buttons stop playback before notifying the listener, so sound does not continue
        // while the listener acts. Neither button dismisses the dialog itself.
        if (viewID == R.id.btn_i_got_it) {
                if (vv_scan_read.isPlaying()) {
                    vv_scan_read.stopPlayback();
                }
                if(scanReadModelInterface != null){
                	scanReadModelInterface.onIGot();
                }
        } else if (viewID == R.id.btn_buy_suit) {
                if (vv_scan_read.isPlaying()) {
                    vv_scan_read.stopPlayback();
                }
                if(scanReadModelInterface != null){
                	scanReadModelInterface.onBuySuit();
                }
        }
    }

    /**
     * Shows the fragment with the tag "scan read" through the given manager.
     */
    public void showDialog(FragmentManager fm){
        show(fm, "scan read");
    }

    private ScanReadModelInterface scanReadModelInterface;
    public void setScanReadModelInterface(ScanReadModelInterface scanReadModelInterface){
    	this.scanReadModelInterface = scanReadModelInterface;
    }
    
    public interface ScanReadModelInterface{
    	public void onIGot();
    	public void onBuySuit();
    }
}
