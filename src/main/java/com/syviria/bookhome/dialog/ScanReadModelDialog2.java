/*
 * Shows a dialog without a title, with a transparent background, that does not close on an outside
 * touch. It plays a list of guide videos one after another on a TextureView and offers a buy
 * button and a got-it button. The list comes from a JSON string array stored in preferences. An
 * entry is replaced by a local file path when preferences record that file's download at progress
 * "100" and the file still exists. Playback waits until the texture's surface is available. A
 * worker thread then builds and prepares the MediaPlayer, and the prepared listener starts it. The
 * completion listener and taps on the video move through the list, and the dialog closes after a
 * delay once the last video finishes.
 */
package com.syviria.bookhome.dialog;

import android.content.Context;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.bookhome.R;
import com.syviria.bookhome.activity.DeviceAndBookBuyActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

import java.io.File;

public class ScanReadModelDialog2 extends DialogFragment implements View.OnClickListener {
    private Context mContext;
    private Button btn_buy_suit;
    private Button btn_i_got_it;
    private ScanReadModelInterface scanReadModelInterface;
    private TextureView textureview;
    private Surface surface;
    private MediaPlayer mMediaPlayer;
    /**
     * Parsed video list; it stays null when no list is stored, and autoPlayNext then does nothing.
     */
    private String []videoArray = null;
    /**
     * Position in videoArray of the video now loaded; autoPlayNext increments it before checking
     * bounds.
     */
    private int videoIndex = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment; carries the delayed dismiss
     * that onDestroyView cancels.
     */
    private Handler mHandler = new Handler();

    public static ScanReadModelDialog2 newInstance() {
        return new ScanReadModelDialog2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate because DialogFragment builds its Dialog from this style afterwards.
        setStyle(STYLE_NO_TITLE, R.style.ScanReadDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, which is why it happens here
        // in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);//设置对话框无标题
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

        // Playback waits for onSurfaceTextureAvailable, which reads the videoPath resolved further
        // down in this method.
        textureview.setSurfaceTextureListener(surfaceTextureListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The video's corners are rounded by clipping to an outline, which exists only from
            // API 21, so older devices show square corners.
            textureview.setOutlineProvider(new TextureVideoViewOutlineProvider(30));
            textureview.setClipToOutline(true);
        }
        textureview.setOnClickListener(this);
        String saveUrl = PreferenceKit.getString(mContext, "scan_guide_purchase_url", null);
        // The buy button is hidden when no purchase URL is saved, although its click opens
        // DeviceAndBookBuyActivity and never reads that URL.
        if (TextUtils.isEmpty(saveUrl)){
            btn_buy_suit.setVisibility(View.GONE);
        }
        btn_buy_suit.setOnClickListener(this);
        btn_i_got_it.setOnClickListener(this);

        videoUrl = PreferenceKit.getString(mContext, "scan_guide_video_url");
        if (videoUrl != null){
            Gson gson = new Gson();
            // The stored value is parsed as a JSON string array; text that is not valid JSON makes
            // Gson throw here, and nothing catches it.
            String[] mBeanList = gson.fromJson(videoUrl,new TypeToken<String[]>(){}.getType());
            videoArray = mBeanList;
            if (videoArray != null && videoArray.length > 0) {
                videoIndex = 0;
                 videoPath = mBeanList[0];
                // The cache key is built from the remote path's hashCode and extension: a path
                // ending in .mp4 with hashCode h gives "video_h.mp4", and its progress is stored
                // under "video_h.mp4_progress". A path without a '.' makes lastIndexOf return -1
                // and substring throw.
                int hashCode = videoPath.hashCode();
                String suffix = videoPath.substring(videoPath.lastIndexOf("."));
                String key = "video_"+hashCode+suffix;
                String savedPath = PreferenceKit.getString(mContext, key);
                String progress = PreferenceKit.getString(mContext, key + "_progress", "0");
                //下载完成时使用已保存的本地文件路径
                if (!TextUtils.isEmpty(savedPath) && "100".equals(progress)) {
                    //判断文件是否存在
                    File file = new File(savedPath);
                    // Only a fully downloaded file that still exists replaces the remote path;
                    // otherwise the remote URL is streamed.
                    if (file.exists()) {
                        videoPath = savedPath;
                    }
                }
                Log.i("videoArray", " videoPath = "+videoPath);
            }
        }

    }

    /**
     * videoUrl holds the raw JSON; videoPath is the source for the next player setup, either the
     * remote entry or its local copy.
     */
    private String videoUrl = null;
    private String videoPath = null;
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // The Surface wraps the texture and is handed to the player; no thread starts when no
            // video path was resolved.
            surface = new Surface(texture);
            if (videoPath != null) {
                // Setup and the blocking prepare run off the main thread; playback starts in
                // onPreparedListener.
                new PlayerVideoThread().start();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            try {
                // Returning true lets the TextureView release the SurfaceTexture; if no player was
                // created, the resulting exception is caught and only printed.
                surface = null;
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }

    };
    private class PlayerVideoThread extends Thread{
        @Override
        public void run() {
            try {
                // The player created here is reused by autoPlayNext for every later video through
                // reset and prepareAsync.
                mMediaPlayer = new MediaPlayer();
                Uri uri = Uri.parse(videoPath);
                mMediaPlayer.setDataSource(mContext, uri);
                mMediaPlayer.setSurface(surface);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnCompletionListener(onCompletionListener);
                mMediaPlayer.setOnPreparedListener(onPreparedListener);
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        Log.i("mMediaPlayer","i = "+i + "----i1 = "+i1);
                      return false;
                    }
                });
                mMediaPlayer.setScreenOnWhilePlaying(true);
                // Synchronous prepare on this worker thread; onPreparedListener then calls start.
                mMediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // On any setup or prepare failure, a local file at videoPath is deleted if it
                // exists, so the next exists check fails and that entry falls back to its remote
                // URL.
                File file = new File(videoPath);
                if (file.exists()){
                    file.delete();
                }
            }

        }
    }

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Starts the player once it is prepared, both for the first video and for each later
            // one loaded through prepareAsync.
            mMediaPlayer.start();
        }
    };
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // true means that running past the end of the list schedules the dismiss.
            autoPlayNext(true);
        }
    };
    @Override
    public void onDestroyView() {
        // Cancels a pending delayed dismiss so it cannot run after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_i_got_it) {
                try {
                    // The player is shut down here only while it is playing; a paused or preparing
                    // player is left as it is before the callback runs.
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        mMediaPlayer.reset();
                        mMediaPlayer.release();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (scanReadModelInterface != null) {
                    scanReadModelInterface.onIGot();
                }
        } else if (id == R.id.btn_buy_suit) {
                try {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        mMediaPlayer.reset();
                        mMediaPlayer.release();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (scanReadModelInterface != null) {
                    scanReadModelInterface.onBuySuit();
                }
                // The buy path notifies the callback and then opens the purchase screen, passing
                // the scan-read toolbar title as tempName.
                Intent intent = new Intent(mContext, DeviceAndBookBuyActivity.class);
                intent.putExtra("tempName", getString(R.string.scan_read_toolbar_title));
                startActivity(intent);
        } else if (id == R.id.textureview) {
                // A tap on the video skips to the next one; false means that passing the last
                // video does not schedule a dismiss.
                autoPlayNext(false);
        }
    }

    public interface ScanReadModelInterface {
        void onIGot();

        void onBuySuit();
    }


    /***
     * 显示对话框
     *
     * @param fragmentManager
     */
    public void showDialog(FragmentManager fragmentManager) {
        this.show(fragmentManager, "scan read");
    }

    public void setScanReadModelInterface(ScanReadModelInterface scanReadModelInterface) {
        this.scanReadModelInterface = scanReadModelInterface;
    }

    /**
     * With three entries, completions move the index from 0 to 1 to 2, and the third completion
     * makes it 3. That is past the end, so when hasDelayedDelFlag is true the dialog dismisses
     * 3000 ms later. Otherwise the entry's local copy is resolved the same way initView does it.
     * The existing player is then reloaded with reset, setDataSource and prepareAsync, and its
     * prepared listener starts it. If no player exists yet, only videoPath changes.
     */
    private void autoPlayNext(boolean hasDelayedDelFlag) {
        if (videoArray == null) {
            return;
        }
        videoIndex += 1;
        if (videoIndex > videoArray.length - 1){
            if (hasDelayedDelFlag){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                },3000);
            }
            return;
        }
        videoPath = videoArray[videoIndex];
        int hashCode = videoPath.hashCode();
        String suffix = videoPath.substring(videoPath.lastIndexOf("."));
        String key = "video_"+hashCode+suffix;
        String savedPath = PreferenceKit.getString(mContext, key);
        String progress = PreferenceKit.getString(mContext, key + "_progress", "0");
        //下载完成时使用已保存的本地文件路径
        if (!TextUtils.isEmpty(savedPath) && "100".equals(progress)) {
            //判断文件是否存在
            File file = new File(savedPath);
            if (file.exists()) {
                videoPath = savedPath;
            }
        }
        Log.i("videoArray", " videoPath = "+videoPath);
        try {
            if (mMediaPlayer != null){
                mMediaPlayer.reset();
                Uri uri = Uri.parse(videoPath);
                mMediaPlayer.setDataSource(mContext, uri);
                mMediaPlayer.prepareAsync();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
