/*
 * Hosts an embedded Unity view and a native overlay for a single book or present entry. On
 * creation it shows a loading dialog with a timed progress bar, adds the Unity view to the content
 * container, sends the scene an "EnterDIYType" message and fills the overlay from a
 * SharedPreferences cache, which checkMagicLamp refreshes from the server on every visit after the
 * first. The public Msg methods show or dismiss dialogs, reveal the overlay or message the scene,
 * and most of them move onto the UI thread first. The single mCurrentDialog slot holds at most one
 * dialog, and the cached id and type decide which overlay panel appears and which screen a tap
 * opens.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.WebViewActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;
import com.syviria.dreambook.view.ModelLoadingDialog;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.syviria.dreambook.view.UnityLayer;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenDengActivity extends FragmentActivity implements OnClickListener {

    /**
     * Message code for the progress-bar ticks; handleMessage ignores any message with a different
     * what value.
     */
    final private static int LOADING_PROGRESS = 3;

    /**
     * Root of the inflated dialog layout; onConfigurationChanged resizes it while a dialog is
     * held.
     */
    private View mView;

    /*加载内容视图容器*/
    private ViewGroup mContentView;
    private RoundedImageView mIvCover;
    private Button mBtnShowBook;
    private FrameLayout mFlShowCover;
    private RelativeLayout mViewBg;
    private TextView mTvBookName;
    private ImageView mIvClose;
    private FrameLayout mFlShowPresent;
    private ImageView mPresentBtn;
    private Dialog mCurrentDialog = null;
    private SensorManager mSensorManager = null;
    /**
     * Latest accelerometer z reading. It starts at 2 so that MsgGetUserAcceleration returns a
     * value before the first sensor event arrives.
     */
    private double mZvertical = 2;
    /**
     * Standard gravity with a negative sign, so a device lying flat face up (z about 9.81) gives a
     * ratio of about -1.
     */
    private final double mGravity = -9.80665;
    private UnityLayer mUnityPlayer = null;
    private String mModelPath = null;
    /**
     * Set by MsgRemoveGameLoadingView and not read anywhere else in this class.
     */
    private boolean mIsUnityCallSucceed = false;
    /*判断当前是否显示导航栏*/
    private boolean canShowNaviBar = true;
    /**
     * Set to a new Timer on each MsgShowNavigationBar call that passes the canShowNaviBar check.
     */
    private Timer mNaviTimer = null;
    private int mCurrentProgress = 0;//记录当前的进度
    private final int LOADING_PROGRESS_DELAY = 500; // 进度的延迟时间
    /**
     * Multiplier on LOADING_PROGRESS_DELAY; it grows on each tick, so the gaps between ticks get
     * longer.
     */
    private int mDelay = 1;
    private SharedPreferences mPreferences;
    private String mBookGUID;
    private String mBookCoverPath;
    private boolean mNeedActivation;
    private String mBookName;
    /**
     * The id, type, topic and zone fields hold -1 after showBookInfo when the cache has no entry,
     * and MsgShowBookCover treats an id of -1 as nothing to show.
     */
    private int mId = 0;
    private int mType = 0;
    private int mTopicId = 0;
    private int mZoneId = 0;
    private String mUrl;
    private String mTopicName;
    private Boolean isFirstIn;
    private ProgressBar mProgressBarLoading;
    /**
     * Drives the loading bar while the loading dialog is up. Each tick adds 10 and reschedules
     * itself until progress reaches 100.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // showLoadingDialog sends the first tick after 500 ms.
            if (msg != null && msg.what == LOADING_PROGRESS) {
                mCurrentProgress += 10;
                mProgressBarLoading.setProgress(mCurrentProgress);
                // Up to 50, each tick raises the multiplier by one: progress 10 waits 1000 ms for
                // the next tick, 20 waits 1500 ms, and 50 waits 3000 ms.
                if (mCurrentProgress <= 50) {
                    mDelay++;
                    mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, mDelay * LOADING_PROGRESS_DELAY);
                } else if (mCurrentProgress > 50 && mCurrentProgress < 100) {
                    mDelay += 1.1;
                    mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, mDelay * LOADING_PROGRESS_DELAY);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. The dialog must exist before the Unity layer starts, initUI must run
        // before initARView because it sets mContentView, and getBookInfo needs the views that
        // initUI finds.
        setContentView(R.layout.activity_shendeng_layout);
        showLoadingDialog();
        initUI();
        initUserAcceleration();
        initARView();
        MsgOnLineAndLoadBookMarker();
        getBookInfo();
    }

    private void getBookInfo() {
        // The cache is shared with checkMagicLamp and showBookInfo through mPreferences, so it
        // must be set before either of them runs.
        mPreferences = this.getApplicationContext().getSharedPreferences("magic_lamp_data", Context.MODE_MULTI_PROCESS);
        isFirstIn = mPreferences.getBoolean("isFirstIn", true);
        // Without a network connection the cached entry is shown right away. On a later visit the
        // request below still goes out and its error listener shows the cache again.
        if (!MethodUtil.getInstance().checkNetwork(this)) {
            showBookInfo();
        }
        // The first visit only shows the default or cached values. Later visits ask the server,
        // and the response handler calls showBookInfo itself.
        if (!isFirstIn) {
            checkMagicLamp();
        } else {
            showBookInfo();
        }
        // Written on every visit, so only the first launch ever reads true here.
        mPreferences.edit().putBoolean("isFirstIn", false).commit();
    }

    /**
     * Copies the cached entry into the fields that the click handlers and MsgShowBookCover read,
     * then shows the cover and title.
     */
    private void showBookInfo() {
        mBookGUID = mPreferences.getString("book_guid", "");
        mBookCoverPath = mPreferences.getString("book_cover_url", "");
        mNeedActivation = mPreferences.getBoolean("need_activation", false);
        mBookName = mPreferences.getString("book_name", "");
        mId = mPreferences.getInt("id", -1);
        mType = mPreferences.getInt("type", -1);
        mTopicId = mPreferences.getInt("topicId", -1);
        mZoneId = mPreferences.getInt("zoneId", -1);
        mUrl = mPreferences.getString("url", "");
        mTopicName = mPreferences.getString("topicName", "");
        // When the cache has no cover URL, the border and background are cleared and a bundled
        // drawable is shown instead.
        if (!TextUtils.isEmpty(mBookCoverPath)) {
            Picasso.with(this).load(mBookCoverPath).into(mIvCover);
        } else {
            mIvCover.setBackground(null);
            mIvCover.setBorderColor(null);
            mIvCover.setBorderWidth(0);
            mIvCover.setImageResource(R.drawable.magic_lamp_book_cover);
        }
        mTvBookName.setText(mBookName);
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(this);
        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(this);
        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null) {
            mUnityPlayer.configurationChanged(newConfig);
        }
        // Only in landscape and only while a dialog is held, the dialog content is stretched to
        // the full display size and any translation or rotation is cleared.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && mCurrentDialog != null) {
            int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
            mView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            mView.setTranslationX(0);
            mView.setTranslationY(0);
            mView.setRotation(0);
            mView.invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing first releases the dialog window before the activity is gone. The reading
        // flag is then cleared and the sensor listener unregistered, so callbacks stop.
        dismissCurrentDialog();
        ARUtil.getInstance().saveIsReading(ShenDengActivity.this, false);
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mAccelerometerListener);
        }
        mUnityPlayer.quit();

    }

    private void initUI() {
        mContentView = (ViewGroup) findViewById(R.id.content_view);
        mViewBg = (RelativeLayout) findViewById(R.id.view_bg);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mFlShowCover = (FrameLayout) findViewById(R.id.fl_show_cover);
        mFlShowPresent = (FrameLayout) findViewById(R.id.fl_show_present);
        mIvCover = (RoundedImageView) findViewById(R.id.iv_cover);
        mBtnShowBook = (Button) findViewById(R.id.btn_show_book);
        mTvBookName = (TextView)findViewById(R.id.tv_bookname);
        mPresentBtn = (ImageView)findViewById(R.id.iv_get_present);

        mViewBg.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mBtnShowBook.setOnClickListener(this);
        mPresentBtn.setOnClickListener(this);
    }

    /**
     * Creates the Unity layer, applies its stored settings and puts its view inside mContentView,
     * which MsgShowBookCover later blurs.
     */
    private void initARView() {
        mUnityPlayer = new UnityLayer(this);
        // The "hide_status_bar" setting defaults to true, so the window goes fullscreen unless the
        // setting says otherwise.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // GLES mode defaults to 1 when the setting is missing.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, false);
        View playerView = mUnityPlayer.getView();
        mContentView.addView(playerView);
        // Focus and a window-focus notice are given right after the view is attached, so the
        // player starts with input focus.
        playerView.requestFocus();
        mUnityPlayer.windowFocusChanged(true);
    }

    private void initUserAcceleration() {
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        // The same listener is registered for three sensor types, but it only stores accelerometer
        // readings.
        mSensorManager.registerListener(mAccelerometerListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(mAccelerometerListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(mAccelerometerListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 模型下载及匹配加载的的进度条
     */
    private void showModelLoadingDialog() {
        // Any other dialog is closed first, because mCurrentDialog can only track one.
        dismissCurrentDialog();
        mCurrentDialog = new ModelLoadingDialog(this);
        mCurrentDialog.show();
    }

    /**
     * Builds the loading dialog and starts the progress ticks only when no dialog is held. If a
     * held dialog is already showing it returns. If a held dialog is hidden, it shows that dialog
     * again without restarting the ticks.
     */
    public void showLoadingDialog() {
        if (mCurrentDialog == null) {
            mCurrentDialog = new ARDialog(this);
            mView = LayoutInflater.from(this).inflate(R.layout.dialog_book_loading_layout, null);
            mCurrentDialog.setContentView(mView);
            View iv = mView.findViewById(R.id.iv_loading);
            ARUtil.getInstance().startAnimDrawable(iv);
            mProgressBarLoading = (ProgressBar) mView.findViewById(R.id.iv_loading_plane);
            mProgressBarLoading.setVisibility(View.VISIBLE);
            // This is the only place the tick chain starts.
            mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, LOADING_PROGRESS_DELAY);
        } else if (mCurrentDialog.isShowing()) {
            return;
        }
        // The dialog cannot be cancelled by the user, so it stays up until code dismisses it.
        mCurrentDialog.setCancelable(false);
        mCurrentDialog.setCanceledOnTouchOutside(false);
        mCurrentDialog.show();
    }

    /**
     * Follows the same show-or-reuse rules as showLoadingDialog, but inflates the back-loading
     * layout and does not start progress ticks.
     */
    public void showBackDialog() {
        if (mCurrentDialog == null) {
            mCurrentDialog = new ARDialog(this);
            mView = LayoutInflater.from(this).inflate(R.layout.dialog_book_backloading_layout, null);
            mCurrentDialog.setContentView(mView);
            View iv = mView.findViewById(R.id.iv_backloading);
            ARUtil.getInstance().startAnimDrawable(iv);
        } else if (mCurrentDialog.isShowing()) {
            return;
        }
        mCurrentDialog.setCancelable(false);
        mCurrentDialog.setCanceledOnTouchOutside(false);
        mCurrentDialog.show();
    }

    /**
     * The reference is always cleared, even when the dialog was not showing, so the next show call
     * builds a new dialog.
     */
    private void dismissCurrentDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = null;
    }

    /**
     * 需要做扭蛋动画效果并加载蒙版
     */
    public void MsgShowBookCover() {
        // Runs on the UI thread because it touches views.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mId == -1)//代表未有加载东西
                    return;
                mViewBg.setVisibility(View.VISIBLE);
                // The blur is applied after the next layout pass, when mContentView has its size.
                // The listener removes itself on its first call, so the blur is applied once.
                mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        Blurry.with(ShenDengActivity.this).radius(25).sampling(8).onto(mContentView);
                    }
                });
                // Type 1 shows the book-cover panel, types 2 to 4 show the present panel, and any
                // other type removes the blur and hides the whole overlay.
                switch (mType) {
                    case 1:
                        mIvClose.setVisibility(View.VISIBLE);
                        mFlShowPresent.setVisibility(View.GONE);
                        mFlShowCover.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(ShenDengActivity.this, R.anim.magic_lamp_book_cover);
                        mFlShowCover.clearAnimation();
                        mFlShowCover.startAnimation(animation);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        mIvClose.setVisibility(View.VISIBLE);
                        mFlShowCover.setVisibility(View.GONE);
                        mFlShowPresent.setVisibility(View.VISIBLE);
                        Animation presentAnimation = AnimationUtils.loadAnimation(ShenDengActivity.this, R.anim.magic_lamp_book_cover);
                        mFlShowPresent.clearAnimation();
                        mFlShowPresent.startAnimation(presentAnimation);
                        break;
                    default:
                        Blurry.delete(mContentView);
                        mIvClose.setVisibility(View.GONE);
                        mFlShowPresent.setVisibility(View.GONE);
                        mFlShowCover.setVisibility(View.GONE);
                        mViewBg.setVisibility(View.GONE);
                }
            }
        });
    }

    public void MsgFinishActivity() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any handling.
        if (MoreClickPreventUtil.isDoubleClick())
            return;
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Close removes the blur and hides the background and the cover panel.
        if (id == R.id.iv_close) {
            Blurry.delete(mContentView);
            mViewBg.setVisibility(View.GONE);
            mFlShowCover.setVisibility(View.GONE);
        } else if (id == R.id.btn_show_book) {
            // The button is disabled so that no second detail screen can open during the 100 ms
            // before this activity finishes.
            mBtnShowBook.setClickable(false);
            DataStatistics.getInstance(this).pressARScanViewDetailButton();
            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtra("bookGUID", mBookGUID);
            intent.putExtra("needActivate", mNeedActivation);
            intent.putExtra("is_from_magic_lamp", true);
            // Marks the launch as coming from this screen, with source type 12.
            intent.putExtra("download_source_type", 12);
            startActivity(intent);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        } else if(id == R.id.iv_get_present) {
            // The present button stays disabled after this tap. For a type other than 2 to 4,
            // openPresent does nothing and the activity stays open.
            mPresentBtn.setClickable(false);
            openPresent();
        }
    }

    /**
     * Opens the screen that matches the cached type: 2 opens the topic page, 3 opens the book list
     * for the zone id passed as tagId, and 4 opens the cached URL in a web view. Each case
     * finishes this activity 100 ms after the launch.
     */
    private void openPresent() {
        switch (mType) {
            case 2:
                Intent intentTopic = new Intent(this, TopicPageActivity.class);
                intentTopic.putExtra("topicName",mTopicName);
                intentTopic.putExtra("topicId",mTopicId);
                startActivity(intentTopic);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
                break;
            case 3:
                Intent intenteTag = new Intent(this, BooksActivity.class);
                intenteTag.putExtra("tagId",mZoneId);
                intenteTag.putExtra("message_center_param", "letter");
                intenteTag.putExtra("download_source_type", 4);
                startActivity(intenteTag);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
                break;
            case 4:
                Intent intentWeb = new Intent(this, WebViewActivity.class);
                intentWeb.putExtra("url",mUrl);
                startActivity(intentWeb);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
                break;
        }

    }

    public void MsgRemoveGameLoadingView() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both branches dismiss the held dialog; the first call also sets the success
                // flag.
                if (!mIsUnityCallSucceed) {
                    mIsUnityCallSucceed = true;
                    dismissCurrentDialog();
                } else {
                    dismissCurrentDialog();
                }

            }
        });
    }

    /**
     * Shows the back-loading dialog, then tells the scene's "Game" object to reset its parameters.
     */
    public void MsgUnityBackStartBack() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBackDialog();
                UnityPlayer.UnitySendMessage("Game", "ResetParameterWhenBack", "");
            }
        });
    }

    /**
     * Shuts down the Unity layer on the UI thread if it exists.
     */
    public void MsgUnityBackOk() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUnityPlayer != null) {
                    mUnityPlayer.quit();
                }
            }
        });
    }

    public void MsgBtnClick(int type, String guid, String model, float size, float height) {
    }

    /**
     * Replaces any held dialog with the model-loading dialog.
     */
    public void MsgShowModelLoadingView() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showModelLoadingDialog();
            }
        });
    }

    public void MsgRemoveModelLoadingView() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    public void MsgShowTrainMarkerLoading() {
    }

    public void MsgRemoveTrainMarkerLoading() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    public void MsgShowScanView() {
    }

    public void MsgRemoveScanView() {
    }

    /**
     * A screen tap goes through the navigation-bar throttle in MsgShowNavigationBar.
     */
    public void MsgClickScreenEvent() {
        MsgShowNavigationBar();
    }

    public void MsgGoToActiveView() {
    }

    /**
     * Always reports 0 to the caller.
     */
    public int MsgIfActiveThisBook() {
        return 0;
    }

    /**
     * Sends only when a model path has been set, so with a null or empty path nothing is sent.
     */
    public void MsgShow4DModelDetailEvent() {
        if (!TextUtils.isEmpty(mModelPath)) {
            UnityPlayer.UnitySendMessage("Game", "ShowPreviewFourDModelDetailEvent", mModelPath);
        }
    }

    public void MsgDestroy4DModel() {
        UnityPlayer.UnitySendMessage("Game", "DestroyFourDModel", "");
    }

    /**
     * Returns the latest z reading divided by negative gravity. Before any sensor event it returns
     * 2 / -9.80665, about -0.204, and with the device flat face up it returns about -1.
     */
    public double MsgGetUserAcceleration() {
        return mZvertical / mGravity;
    }

    public void MsgModelColliderTouchEvent(String modelPath, String isFront) {

    }

    public void MsgOnLineAndLoadBookMarker() {
        Log.i("Test", "MsgOnLineAndLoadBookMarker");
        // Called once from onCreate after the Unity layer exists, to put the scene into its DIY
        // mode.
        UnityPlayer.UnitySendMessage("Game", "EnterDIYType", "");
    }

    public void MsgSetCurMarkerIndex(int markerIndex) {
    }

    /**
     * Returns the "guid" extra, or an empty string when there is no intent; a missing extra gives
     * null.
     */
    public String getGUID() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getStringExtra("guid");
        }
        return "";
    }

    /**
     * Asks the scene's "Main Camera" object to switch to landscape.
     */
    public void MsgChangeScreenOrientation() {
        UnityPlayer.UnitySendMessage("Main Camera", "changeToLandscape", "");
    }

    public void MsgEnableTrackWhenGame() {
    }

    /**
     * Only resets the flag, so the next screen tap can start a new timer.
     */
    public void MsgDismissNavigationBar() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canShowNaviBar = true;
            }
        });
    }

    /**
     * Records the put-button statistic, then refreshes the entry from the server on the UI thread.
     */
    public void MsgPutMagicLamp() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DataStatistics.getInstance(ShenDengActivity.this).pressARScanPutButton();
                checkMagicLamp();
            }
        });
    }

    /**
     * While canShowNaviBar is true, a tap clears the flag and starts a five-second timer that sets
     * it back. Taps during those five seconds do nothing.
     */
    public void MsgShowNavigationBar() {
        if (canShowNaviBar) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared on the UI thread, so a second tap arriving before this
                    // runs can still pass the check above.
                    canShowNaviBar = false;
                }
            });
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    ShenDengActivity.this.MsgDismissNavigationBar();
                    // The flag is set both through MsgDismissNavigationBar on the UI thread and
                    // directly on the timer thread.
                    canShowNaviBar = true;
                }
            };
            mNaviTimer = new Timer();
            mNaviTimer.schedule(task, 1000 * 5);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. Returning false passes every key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }

    final SensorEventListener mAccelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Gyroscope and gravity events reach this listener too, but only accelerometer z
            // values are kept.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mZvertical = event.values[SensorManager.DATA_Z];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Fetches the current entry with a GET request. When the id differs from the cached one, every
     * field is written to the cache. In all cases the cache is then shown, so the UI updates on
     * both success and failure.
     */
    private void checkMagicLamp() {
        String url = URLS.MAGIC_LAMP_URL;
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // An error response shows nothing new and leaves the previous display in place.
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                // The Body field is encrypted, and its decrypted text is parsed as JSON.
                String body = Cryption.decryption(response.optString("Body"));
                int id = 0;
                int type = 0;
                int topicId = 0;
                int zoneId = 0;
                int bookUnlockType = 0;
                String url = "";
                String topicName = null;
                String bookGUID = "";
                String bookCover = "";
                String bookName = "";
                // Missing keys fall back to 0 or an empty string. If parsing fails, every field
                // keeps its default, so id 0 replaces a cached id such as 5.
                try {
                    JSONObject bookInfo = new JSONObject(body);
                    id = bookInfo.optInt("id");
                    type = bookInfo.optInt("type");
                    bookGUID = bookInfo.optString("bookGuid");
                    bookCover = bookInfo.optString("bookCover");
                    bookUnlockType = bookInfo.optInt("bookUnlockType");
                    bookName = bookInfo.optString("bookName");
                    topicId = bookInfo.optInt("topicId");
                    zoneId = bookInfo.optInt("zoneId");
                    url = bookInfo.optString("url");
                    topicName = bookInfo.optString("topicName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unchanged id skips the write, so a repeat response keeps the stored values as
                // they are.
                if (id!=mPreferences.getInt("id",-1)){
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putBoolean("isFirstIn", false);
                    editor.putInt("id",id);
                    editor.putInt("type", type);
                    editor.putInt("topicId", topicId);
                    editor.putInt("zoneId", zoneId);
                    editor.putString("book_guid", bookGUID);
                    editor.putString("book_cover_url", bookCover);
                    editor.putInt("book_unlock_type", bookUnlockType);
                    editor.putString("book_name", bookName);
                    editor.putString("url",url);
                    editor.putString("topicName", topicName);
                    editor.commit();
                }
                showBookInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows whatever the cache already holds.
                showBookInfo();
                MXRDebug.print("error");
                MXRDebug.printServerError(error, URLS.COMMENT_REPLY_MESSAGE);
            }
        });
        // The request is queued on the shared Volley queue, and its listeners run later.
        VolleyManager.getInstance().addRequest(request);
    }

}
