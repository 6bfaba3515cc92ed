/*
 * Plays a video from the "videoUrl" extra in a VideoView, with one of two layouts chosen by the
 * "forceGuide" extra. In guide mode the activity drives its own seek bar, time labels and back,
 * forward and start buttons. A runnable polls the position every 500 ms to update them. Otherwise
 * the system MediaController is used. Each completed seek restarts playback through startPlayback.
 * In guide mode with a book, both finishing the video and pressing zoom-out open that book. The
 * position is saved in onPause and restored in onResume.
 */
package com.syviria.dreambook.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.TimeFormatter;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class OnlineVideoActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    private VideoView videoView;
    private ImageView zoomOutView;
    private TextView startTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton startButton;
    private MaterialProgressBar loadingBar;

    private Handler handler = new Handler();
    private String videoUrl;

    /**
     * Playback position in ms saved in onPause; 0 means there is nothing to restore.
     */
    private int resumePosition;
    private Book book;
    /**
     * Selects the layout and control set; when false, the guide control fields stay null, and
     * every use of them is guarded by this flag.
     */
    private boolean forceGuide;

    /**
     * Time of the last accepted click, used for an 800 ms debounce in onClick; starting at 0, the
     * first click always passes.
     */
    private long lastClickTime;

    private void readIntent() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        book = (Book) intent.getSerializableExtra("bookModel");
        forceGuide = intent.getBooleanExtra("forceGuide", false);
    }

    private void bindViews() {
        videoView = (VideoView) findViewById(R.id.video_view);
        zoomOutView = (ImageView) findViewById(R.id.iv_zoom_out);
        loadingBar = (MaterialProgressBar) findViewById(R.id.pb_loading);

        // These views are looked up only for the guide layout, which contains them.
        if (forceGuide) {
            startTimeText = (TextView) findViewById(R.id.tvStart);
            totalTimeText = (TextView) findViewById(R.id.tvTotal);
            seekBar = (SeekBar) findViewById(R.id.seekBar);
            backButton = (ImageButton) findViewById(R.id.ivBtnBack);
            forwardButton = (ImageButton) findViewById(R.id.ivBtnForward);
            startButton = (ImageButton) findViewById(R.id.ivBtnStart);
        }
    }

    private void bindListeners() {
        zoomOutView.setOnClickListener(this);

        if (forceGuide) {
            seekBar.setOnSeekBarChangeListener(this);
            backButton.setOnClickListener(this);
            forwardButton.setOnClickListener(this);
            startButton.setOnClickListener(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setupPlayer() {
        if (book != null) {
            ARUtil.getInstance().saveBookType(this, book.getBookType());
        }
        Uri uri = Uri.parse(videoUrl);
        videoView.setZOrderMediaOverlay(true);
        if (!forceGuide) {
            MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
        }
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When guide playback ends on its own, the book opens before this screen closes,
                // so the user goes straight on to it.
                if (forceGuide && book != null) {
                    ARUtil.getInstance().openBook(book, OnlineVideoActivity.this);
                }
                OnlineVideoActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        if (forceGuide) {
            setContentView(R.layout.online_video_layout);
        } else {
            setContentView(R.layout.online_video_layout_old);
        }
        bindViews();
        bindListeners();
        setupPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The value is cleared after one seek, so a later resume without a new pause does not jump
        // back; the seek-complete listener set in onPrepared then restarts playback.
        if (resumePosition > 0) {
            videoView.seekTo(resumePosition);
            resumePosition = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(videoView != null) {
            videoView.suspend();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position must be read before stopPlayback, because it is what onResume restores.
        resumePosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
    }

    /**
     * Reschedules itself every 500 ms only while the video is playing, so a pause ends the loop.
     * It writes to the guide views, so it is posted only in guide mode.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                String currentTime = TimeFormatter.format(currentPosition);
                startTimeText.setText(currentTime);
                seekBar.setProgress(currentPosition);
                handler.postDelayed(progressUpdater, 500);
            }
        }
    };

    public void startPlayback() {
        videoView.start();
        if (forceGuide) {
            startButton.setBackgroundResource(R.drawable.select_player_stop);
            // Removing pending posts first keeps only one update loop running when startPlayback
            // runs repeatedly, for example after each seek.
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingBar.setVisibility(View.GONE);
        if (forceGuide) {
            // The seek bar max is the duration in ms, so progress is a position in ms; for a 90000
            // ms video, dragging to 30000 calls seekTo(30000).
            int duration = videoView.getDuration();
            totalTimeText.setText(TimeFormatter.format(duration));
            seekBar.setMax(duration);
        }
        startPlayback();
        // This listener restarts playback after every seek, whether from the skip buttons, the
        // seek bar or onResume.
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                startPlayback();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes the screen close without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // For a click at 1000 ms followed by one at 1500 ms, the difference of 500 is below 800,
        // so the second click is ignored and lastClickTime is left unchanged.
        if(System.currentTimeMillis() - lastClickTime <800){
            return;
        }
        lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.iv_zoom_out:
                if (forceGuide && book != null) {
                    DataStatistics.getInstance(this).addUmengAction("trackVideoExit");
                    ARUtil.getInstance().openBook(book, OnlineVideoActivity.this);
                }
                this.finish();
                break;
            case R.id.ivBtnBack:
                // Moves 15000 ms back from the current position; the seek-complete listener
                // resumes playback afterwards.
                final int secondsBackground = 15 * 1000;
                videoView.seekTo(videoView.getCurrentPosition() - secondsBackground);
                break;
            case R.id.ivBtnForward:
                final int secondsForward = 15 * 1000;
                videoView.seekTo(videoView.getCurrentPosition() + secondsForward);
                break;
            case R.id.ivBtnStart:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    startButton.setBackgroundResource(R.drawable.select_player_start);
                } else {
                    startPlayback();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs both for user drags and for setProgress calls from progressUpdater, so the start
        // label always matches the thumb.
        String currentTime = TimeFormatter.format(progress);
        startTimeText.setText(currentTime);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping the updater while the thumb is dragged stops it from pulling the thumb back;
        // the loop restarts through seekTo, then onSeekComplete, then startPlayback.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        videoView.seekTo(progress);
    }
}
