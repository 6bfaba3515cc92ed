/*
 * Plays one audio recording from a file path passed in the launching Intent, optionally limited to
 * a start and end window that onCreate converts from seconds to milliseconds. Button taps, seek
 * bar drags and PLAY_PAUSE/STOP broadcasts all lead to togglePlayback, seekRelative or finish.
 * startPlayback creates and prepares the MediaPlayer on first use, pausePlayback halts it, and
 * releasePlayer frees it. A Timer posts to a main-thread Handler every 100 ms to move the seek bar
 * and to stop at the end position, where preparePlayback reloads the player. The cover icon, from
 * local storage or the network, spins over a blurred copy of itself while audio plays.
 */
package com.syviria.dreambook.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.ReadThroughPlayBack;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.PlaceholderHelper;
import com.syviria.dreambook.util.TimeFormatter;
import com.syviria.dreambook.view.widget.GermanyCircleImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

public class ReadThroughActivity extends ToolbarActivity implements OnClickListener {
	
    private TextView titleView;
    private TextView classNameView;
    private View startButton;
    private SeekBar seekBar;
    private TextView startTimeView;
    private TextView totalTimeView;
    private GermanyCircleImageView bookIconView;
    private RelativeLayout backgroundLayout;
    private String imagePath;
    private String createDate;
    private View animationView;

    private MediaPlayer mediaPlayer;
    private String audioPath;
    private boolean playing = false;
    /**
     * Passed unchanged to ARUtil.canMediaPlay when the player is reloaded.
     */
    private final int initialMode = 1;
    private final int maxValue = 100;
	/**
	 * Set only when a forward skip reaches the end of the track; while true, preparePlayback does
	 * nothing. Any seek, seek bar change or start clears it.
	 */
	private boolean finished = false;
	/**
	 * Start of the play window in milliseconds; onCreate scales the seconds extra, so 2.5 becomes
	 * 2500.
	 */
	private float beginOffset = 0;
	/**
	 * End of the play window in milliseconds, or -1 to play to the end of the track.
	 */
	private float endPosition = -1;
	/**
	 * Length of the window in milliseconds, worked out in startPlayback once the duration is
	 * known.
	 */
	private float playLength = 0;
	private int lastProgress = 0;
	private String bookId;
	/**
	 * At most one timer is live, because startProgressTimer cancels any previous one first.
	 */
	private Timer progressTimer;
	private FinalBitmap bitmapCache;
    
	private PlayControlReceiver controlReceiver;
	private ObjectAnimator rotateAnimator;
	private ReadThroughPlayBack playBack;
	/**
	 * Remembers that a notification toggle paused playback, so that a later notification toggle
	 * resumes only playback it paused itself.
	 */
	private boolean resumeOnPlay = false;


	/**
	 * Turns the two player broadcasts into playback calls. It is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	public class PlayControlReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        if (intent != null)
	        {
	        	// An extra of 1 marks a request that came through the notification path; any other
	        	// sender toggles unconditionally.
	        	int isFromNotification = intent.getIntExtra("fromIntent", 0);
	        	if("com.syviria.dreambook.musicplayer.action.PLAY_PAUSE".equals(intent.getAction())){
	        		if(isFromNotification == 1){
	        			if(isAudioPlaying()){
	            		    togglePlayback();
	            		    // Must come after togglePlayback, because togglePlayback clears this
	            		    // flag.
	            		    resumeOnPlay = true;
	        			}else if(isPausedState() && resumeOnPlay){
	        				togglePlayback();
	        			}
	        		}else{
	        			togglePlayback();
	        		}
	        	}else if("com.syviria.dreambook.musicplayer.action.STOP".equals(intent.getAction())){
	        		finish();
	        	}
	            
	        }
	    }
	}
	
    /**
     * whichBtn 1 moves back 15 s and 3 moves forward 15 s; any other value leaves the target at 0.
     * For example, at 10,000 ms a back skip gives -5,000, which is clamped to 0. With a 60,000 ms
     * track at 50,000 ms, a forward skip gives 65,000. That is at least the duration, so the
     * player parks at the end, pauses, shows a full bar and is marked finished. With no player,
     * only the finished flag changes.
     */
    private void seekRelative(MediaPlayer player, int whichBtn) {
    	finished = false;
		if(player != null){
	    	int currProgress = player.getCurrentPosition();
	    	int changedProgress = 0;
	    	switch(whichBtn){
	    	case 1:
	    		changedProgress = currProgress - 15 * 1000;
	    		if(changedProgress < 0){
	    			changedProgress = 0;
	    		}
	    		break;
	    	case 3:
	    		changedProgress = currProgress + 15 * 1000;
	    		int totalTime = player.getDuration();
	    		if(changedProgress >= totalTime){
	    			player.seekTo(totalTime);
	    			pausePlayback();
	    			startTimeView.setText(totalTimeView.getText());
	    			seekBar.setProgress(seekBar.getMax());
	    			finished = true;
	    			return;
	    		}
	    		break;
	    	}
	    	// Playback resumes after any in-range seek, even if it was paused before.
	    	player.seekTo(changedProgress);
	    	startPlayback();
		}
    }
    
    /**
     * The local file wins over the URL. Whichever image is shown, a blurred copy becomes the page
     * background.
     */
    private void loadBookIcon(String imageUrl) {
    	Bitmap bitmap = loadLocalIcon();
    	if(bitmap == null){
    		Picasso.with(this).load(imageUrl).placeholder(PlaceholderHelper.getInstance(ReadThroughActivity.this).getDefaultIcon())
        	.error(PlaceholderHelper.getInstance(ReadThroughActivity.this).getDefaultIcon()).into(bookIconView, new Callback(){

    			@Override
    			public void onSuccess() {
    				Drawable currDrawable = bookIconView.getDrawable();
    				// Assumes Picasso placed a BitmapDrawable in the view.
    				Bitmap srcBitmap = ((BitmapDrawable) currDrawable).getBitmap();

    				// The copy is ARGB_8888, and blurring it leaves the icon's own bitmap
    				// untouched.
    				Bitmap bgBitmap = srcBitmap.copy(Config.ARGB_8888, false);
    				//对图片进行高斯模糊
    				bgBitmap = MethodUtil.getInstance().blurBitmap(bgBitmap, 25.0F);

    				BitmapDrawable drawable = new BitmapDrawable(getResources(), bgBitmap);
    				backgroundLayout.setBackground(drawable);
    			}

    			@Override
    			public void onError() {
    			}
        		
        	});
    	}else{
    		bookIconView.setImageBitmap(bitmap);
    		
    		Bitmap bgBitmap = bitmap.copy(Config.ARGB_8888, false);
			//对图片进行高斯模糊
			bgBitmap = MethodUtil.getInstance().blurBitmap(bgBitmap, 25.0F);
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bgBitmap);
			backgroundLayout.setBackground(drawable);
    	}
    	// The spin starts here, after the initial performClick in onCreate; later starts and
    	// pauses resume or pause it.
    	rotateAnimator.start();
	}

	/**
	 * Checks two locations under external storage, DreamBook/<bookId>/ and its UserPicture
	 * subfolder, and the first that exists wins. The result is null when neither exists or the
	 * file cannot be decoded.
	 */
	private Bitmap loadLocalIcon(){
    	String filePath = Environment.getExternalStorageDirectory() + File.separator + "DreamBook" + File.separator
                + bookId + File.separator + "bookIcon.png";
    	String connectionPath = Environment.getExternalStorageDirectory() + File.separator + "DreamBook" + File.separator
                + bookId + File.separator + "UserPicture"+ File.separator + "bookIcon.png";
    	Bitmap localBp = null;
        File file = new File(filePath);
        File file_two = new File(connectionPath);
        if (file.exists()){
        	localBp = BitmapFactory.decodeFile(filePath);
        } else if(file_two.exists()){
        	localBp = BitmapFactory.decodeFile(connectionPath);
        }
        return localBp;
    }
	
	/**
	 * Listens for the same two actions that PlayControlReceiver handles.
	 */
	private void registerControlReceiver() {
		controlReceiver = new PlayControlReceiver();
    	IntentFilter filter = new IntentFilter();  
    	filter.addAction("com.syviria.dreambook.musicplayer.action.PLAY_PAUSE");
    	filter.addAction("com.syviria.dreambook.musicplayer.action.STOP");
    	//注册广播    
    	registerReceiver(controlReceiver, filter);  
	}
	
	private void unregisterControlReceiver(){
		if(controlReceiver != null){
			unregisterReceiver(controlReceiver);
		}
	}
	
	/**
	 * Must run after setContentView and before any playback call, because it creates
	 * rotateAnimator, which startPlayback, pausePlayback and loadBookIcon use.
	 */
	private void initViews() {
		animationView = findViewById(R.id.iv_reading_animation);
        titleView = (TextView) findViewById(R.id.tvTitle);
        classNameView = (TextView) findViewById(R.id.tv_className);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlBackground);
        startTimeView = (TextView) findViewById(R.id.tvStart);
        totalTimeView = (TextView) findViewById(R.id.tvTotal);
        bookIconView = (GermanyCircleImageView) findViewById(R.id.ivBookIcon);
        
        
        toolbar.setNavigationOnClickListener( new OnClickListener() {
			
            @Override
            public void onClick(View v) {
                // Frees the player and cancels the notification before leaving; releasePlayer does
                // nothing more when onDestroy calls it again on a null player.
                releasePlayer();
                finish();
            }
        });

        toolbar.setTitle("");
        titleView.setText(getTitle());
        
        startButton = findViewById(R.id.ivBtnStart);
        startButton.setOnClickListener(this);
        
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Fires for timer updates as well as drags; progress is in milliseconds because
				// the max is set to the track duration.
				finished = false;
				startTimeView.setText(TimeFormatter.formatTime(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mediaPlayer != null) {
					// Progress maps directly to a seek position in milliseconds; releasing the
					// thumb always resumes playback.
					mediaPlayer.seekTo(seekBar.getProgress());
				}
				startPlayback();
			}
        	
        });
        
        // One full turn every 10 s at constant speed, repeating forever.
        rotateAnimator = ObjectAnimator.ofFloat(bookIconView, "rotation", 0.0f, 360.0f);
        rotateAnimator.setDuration(10000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
	}

	/**
	 * The timer is cancelled first so no tick updates the bar after the pause.
	 */
	private void pausePlayback() {
		cancelProgressTimer();
		playing = false;
		
		if (mediaPlayer != null) {
    		mediaPlayer.pause();
		}
		
		if (playBack != null){
			playBack.setPlayPauseView(playing);
		}

		ARUtil.getInstance().stopAnimDrawable(animationView);
		// Animator.pause exists only from API 19; older versions end the spin instead.
		if(Build.VERSION.SDK_INT >= 19){
			rotateAnimator.pause();
		}else{
			rotateAnimator.end();
		}
		
		startButton.setBackgroundResource(R.drawable.select_player_start);
	}

	/**
	 * Builds the player only on first use, then starts it and the timer, spin and animation.
	 */
	private void startPlayback() {
		finished = false;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			boolean prepared = false;
	    	try{
	            if (!TextUtils.isEmpty(audioPath)) {
            		mediaPlayer.setDataSource(audioPath);
	            }
	    		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer arg0) {
						cancelProgressTimer();
						preparePlayback();
					}
	    			
	    		});
	            // prepare is synchronous, so the duration is valid on the next lines.
	            mediaPlayer.prepare();
	            seekBar.setMax(mediaPlayer.getDuration());
	            
	            int duration = mediaPlayer.getDuration();
	            // With a 60,000 ms track and a beginOffset of 5,000, an end of -1 gives a length
	            // of 55,000, while an end of 30,000 gives 25,000. An end past the duration is
	            // treated like -1.
	            if(endPosition == -1 || endPosition > duration){
	            	playLength = duration - beginOffset;
	            }else{
	            	playLength = endPosition - beginOffset;
	            }
	            // The player seeks to the window start only when it is created; later starts
	            // continue from the current position.
	            mediaPlayer.seekTo((int) beginOffset);
	            prepared = true;
	        }
	    	catch(IllegalStateException e){
	    		Log.e("DreamBook", "playOrPauseAudio IllegalStateException error");
	    	}catch (IOException e){
	    		Log.e("DreamBook", "playOrPauseAudio IOException error");
	    	}catch(Exception e){
	    		Log.e("DreamBook", "playOrPauseAudio Exception error");
	    	}
			// On any failure the half-built player is freed and nothing else changes, so the next
			// tap tries again from scratch.
			if (!prepared) {
				mediaPlayer.release();
				mediaPlayer = null;
				return;
			}
		}
		
		mediaPlayer.start();
        totalTimeView.setText(TimeFormatter.formatTime(mediaPlayer.getDuration()));
		
		if(playBack != null){
			playBack.setPlayPauseView(true);
		}
		
		playing = true;
		startProgressTimer();
		
		ARUtil.getInstance().startAnimDrawable(animationView);
		if(Build.VERSION.SDK_INT >= 19){
			rotateAnimator.resume();
		}else{
			rotateAnimator.start();
		}
		startButton.setBackgroundResource(R.drawable.select_player_stop);
	}

	private void releasePlayer()
    {
    	if(playBack!=null){
    		playBack.cancelNotification();
    	}
    	cancelProgressTimer();
    	if (mediaPlayer != null)
        {
            // Pause, then stop and release, and the reference is cleared so a later startPlayback
            // builds a new player.
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
	/**
	 * Timer runs on its own thread, so it only sends a message and the Handler changes the views
	 * on the main thread. The first tick comes after 100 ms and then one every 100 ms.
	 */
	private void startProgressTimer(){
		cancelProgressTimer();
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(playing){
					progressHandler.sendEmptyMessage(1);
				}
			}
		}, 100, 100);
	}
	
	private void cancelProgressTimer(){
		if(progressTimer != null){
			progressTimer.cancel();
			progressTimer = null;
		}
	}
	
	/**
	 * Created as a field during construction, so it is bound to the main thread's looper.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (mediaPlayer != null) {
					int currentPosition = mediaPlayer.getCurrentPosition();
					seekBar.setProgress(currentPosition);
					startTimeView.setText(TimeFormatter.formatTime(mediaPlayer.getCurrentPosition()));

					// With an end of 30,000, the first tick at or past 30,000 ms stops the timer
					// and reloads the player.
					if(endPosition!=-1){
						if( currentPosition >= endPosition ){
							cancelProgressTimer();
							preparePlayback();
						}
					}
				}
				break;

			default:
				break;
			}
		};
	};
	
	private boolean isAudioPlaying(){
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}
	
	/**
	 * True when a player exists but the playing flag is off, for example after a pause.
	 */
	private boolean isPausedState(){
		return mediaPlayer != null && !playing;
	}
	
	/**
	 * Does nothing once a forward skip has finished the track. Otherwise it resets the player to
	 * idle so that a data source can be set again, restores the completion listener, prepares the
	 * player, passes the window and duration to ARUtil.canMediaPlay and restarts the timer. The
	 * playing flag is not changed here.
	 */
	private void preparePlayback(){
		if(!finished){
	    	if(mediaPlayer == null){
	    		mediaPlayer = new MediaPlayer();
	    	}
	    	mediaPlayer.reset();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer arg0) {
					cancelProgressTimer();
					preparePlayback();
				}
				
			});
	    	try{
	            if (!TextUtils.isEmpty(audioPath)) {
            		mediaPlayer.setDataSource(audioPath);
	            }
	            mediaPlayer.prepare();
                ARUtil.getInstance().canMediaPlay(ReadThroughActivity.this, beginOffset, endPosition, mediaPlayer.getDuration(), mediaPlayer, initialMode);
                startProgressTimer();
	        } catch (IllegalStateException e) {
	            Log.e("DreamBook", "playOrPauseAudio IllegalStateException error");
	        } catch (IOException e) {
	            Log.e("DreamBook", "playOrPauseAudio IOException error");
	        } catch (Exception e) {
	            Log.e("DreamBook", "playOrPauseAudio Exception error");
	        }
		}
	}
	
	
    //--------------------------------------------------------------------------
	// Public methods
	//--------------------------------------------------------------------------
	public void togglePlayback(){
		// Decides by the playing flag rather than the player's own state, and clears resumeOnPlay
		// so that a notification cannot resume playback the user paused.
		resumeOnPlay = false;
		if(!playing){
			startPlayback();
		} else{
			pausePlayback();
		}
	}
	
    /**
     * Reads the icon from the shared disk cache. The key is the encoded path, plus a date string
     * from createDate when the path lies outside MXRConstant.APP_ROOT_PATH. The result is null
     * when there is no path or no cache.
     */
    public Bitmap getCachedIcon(){
    	Bitmap srcBitmap = null;
    	if(!TextUtils.isEmpty(imagePath) && bitmapCache != null){
    		if(imagePath.contains(MXRConstant.APP_ROOT_PATH)){
    			srcBitmap = bitmapCache.getBitmapFromDiskCache(MethodUtil.getInstance().encode(imagePath));
    		}else{
    			srcBitmap = bitmapCache.getBitmapFromDiskCache(MethodUtil.getInstance().encode(imagePath) + ARUtil.getInstance().getDateString(createDate));
    		}
    	}
    	return srcBitmap;
    }
    
    //--------------------------------------------------------------------------
    // Event Handlers
    //--------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Tapping the icon and tapping the start button both toggle playback.
		case R.id.ivBookIcon:
		case R.id.ivBtnStart:
			togglePlayback();
			break;
		case R.id.ivBtnBack:
			// 1 and 3 select the back and forward skips in seekRelative.
			seekRelative(mediaPlayer, 1);
			break;
		case R.id.ivBtnForward:
			seekRelative(mediaPlayer, 3);
			break;
		}
	}
	
    //--------------------------------------------------------------------------
    // System Methods
    //--------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before performClick so that startPlayback sees the audio path and
		// window, and playBack exists before it so the notification view is updated.
		String bookName = null;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readthrough_layout);
		
		initViews();
		bitmapCache = ((MainApplication) this.getApplication()).getFinalBitmap();
		
		Intent intent = getIntent();
        if (intent != null) {
        	audioPath = intent.getStringExtra("audioPath");
    		beginOffset = intent.getFloatExtra("play_begin", 0) * 1000.0F;
    		// The -1 default is kept as a marker and only a given value is scaled, so 12 becomes
    		// 12000.
    		endPosition = intent.getFloatExtra("play_end", -1);
    		bookId = intent.getStringExtra("bookID");
    		if(endPosition!=-1){
    			endPosition *= 1000.0F;
    		}
    		String recordName = intent.getStringExtra("read_name");
    		if(!TextUtils.isEmpty(recordName)){
                classNameView.setText(recordName);
    		}

            imagePath = intent.getStringExtra("path");
            createDate = intent.getStringExtra("createDate");
            bookName=intent.getStringExtra("bookName");
        }
        
        registerControlReceiver();
        
		playBack = new ReadThroughPlayBack(this, bookName);
        startButton.performClick();
        loadBookIcon(imagePath);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meun_speed, menu);
        // Makes the first menu group single-choice.
        menu.setGroupCheckable(0, true, true);
        return false;
    }

	@Override
	protected void onDestroy() {
		// The receiver is removed first so that no broadcast reaches a player being released.
		unregisterControlReceiver();
        releasePlayer();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.setChecked(true);
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
    //--------------------------------------------------------------------------
    // Umeng Methods
    //--------------------------------------------------------------------------
	@Override
	protected void onPause() {
		// Umeng session tracking is paired with onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
