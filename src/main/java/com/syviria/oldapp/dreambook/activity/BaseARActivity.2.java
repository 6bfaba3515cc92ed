/*
 * Serves as the shared base for AR book-reading screens: it loads a book by the "guid" extra,
 * classifies it into a book type and an online or offline read mode, shows a loading dialog and
 * starts a daemon loading thread. Handler messages then reveal the reading UI, report a failed
 * download, advance the loading bar and stop timed audio clips. onCreate registers one
 * system-event receiver, the presenter, shared singletons and the playback-speed popup. init takes
 * a null intent on first open, or a new intent, in which case it first closes the running session
 * and records its duration. The color-egg receiver and the motion-sensor listener are registered
 * in init and released in onDestroy, along with the system-event receiver.
 */
package com.syviria.oldapp.dreambook.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import com.syviria.collection.MXRDataCollect;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookActivation;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.presenter.BaseARPresenter;
import com.syviria.oldapp.dreambook.service.DataCollectionService;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.SelectAudioSpeedPopupWindow;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseARActivity extends AppCompatActivity implements
		OperaPopupWindow.OnItemOnClickListener, View.OnClickListener, ARInterface,
		SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {

	/**
	 * Handles the "arprocess.coloregg.listener" broadcast; when both extras are true, the get
	 * event wins over the open event.
	 */
	public class ReceiveColorEggListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean onGetColorEgg = intent.getBooleanExtra("onGetColorEgg",
					false);
			boolean onOpenColorEgg = intent.getBooleanExtra("onOpenColorEgg",
					false);
			if (onGetColorEgg) {
				int color_egg_get_type = intent.getIntExtra("color_egg_get_type",
						-1);
				// -1 is the default when the extra is absent, so only an explicit get type enables
				// going straight to the shelf.
				if (color_egg_get_type != -1) {
					MethodUtil.getInstance().enableGo2ShelfDirectly(
							BaseARActivity.this, true);
				}
			} else if (onOpenColorEgg) {
				dismissCurrentDialog();
				// Any open dialog is closed first, so the five-second toast dialog is the only one
				// on screen.
				showToastDialog(getString(R.string.getted_egg_later), 5000L);
			}
		}
	}

	private ReceiveColorEggListener mReceiveColorEggListener;

	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
	/**
	 * Wall-clock start of the current reading session; init resets it, and on re-entry subtracts
	 * it from the current time to get the reading duration.
	 */
	protected long mStartReadingTime;

	private final SystemListenerV2Receiver mHomeKeyEventReceiver = new SystemListenerV2Receiver();
	/**
	 * Set at the end of setBookType, after every override, so it holds the final mode chosen
	 * there.
	 */
	public MXRConstant.READ_TYPE mOriginalReadType;


	public OnLineReadFragment mOnLineReadFragment;
	public OffLineReadFragment mOffLineReadFragment;
	protected FragmentManager mFragmentManager;
	protected List<CustomBitmap> mPhotos;
	protected String mBookPath;
	/** 当前书绘本信息 **/
	public Book mBook;
	/** 当前书的events集合 **/
	public HashMap<String, BaseEvent> mEvents;

	private ExoMediaPlayer mMediaPlayer;
	private boolean mIsPlayingAudio;
	private Dialog mCurrentDialog;
	protected View mRootView;
	private int mImagePadding;

	private int mDefaultButtonSize;

	protected boolean mIsOrientation;

	protected boolean mFromIvExplore;

	/** 当前离线点读最大状态 **/
	private int mCurrentMaxOfflineLength;

	private boolean mIsStop;
	protected MXRConstant.BOOK_TYPE mBookType;
	protected MXRConstant.MODEL_TYPE mModelType;

	private String mShaderPath;

	private boolean mIsFirstAudio;

	private BookActivation mBookActivation;
	private MXRFileListManager mMxrFileListManager;
	private SensorManager mSensorManager;
	private User mUser;
	private String mUserID;
	private MXRConstant.RETURN_TYPE mReturnType;
	private boolean mHasMarkerWithLogo;
	private ProgressBar mProgressBarLoading;

	/**
	 * Audio end point in seconds, or -1 for none; message 4 compares it against the player
	 * position in milliseconds.
	 */
	private float mEndTime;
	private Audio mCurrentAudio;
	private BaseARPresenter baseARPresenter;
	private boolean mIsARMv7CPU;
	private boolean mIsIntelCPU;

	/** 卡片移动的偏移量 **/
	private int mMoveOffset;

    private SelectAudioSpeedPopupWindow selectAudioSpeedPopupWindow;
    private int mCurrentProgress;

	public String spineArButtonId;
	public float currentSpeed;
	public boolean isSpineArBook;
	private Handler mHandler;
	/**
	 * Registered for the accelerometer and gyroscope in initUserAcceleration; both callbacks are
	 * empty, so sensor events arrive and are discarded.
	 */
	final SensorEventListener myAccelerometerListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One receiver instance gets three filters (system dialogs closing, screen off, user
		// present); the single unregisterReceiver in onDestroy removes all of them.
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		mHomeKeyEventReceiver.setSystemListenerV2ReceiverInterface(this);
		registerReceiver(mHomeKeyEventReceiver, filter);
		IntentFilter filterScreemOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mHomeKeyEventReceiver, filterScreemOff);
		IntentFilter screenOn = new IntentFilter(Intent.ACTION_USER_PRESENT);
		registerReceiver(mHomeKeyEventReceiver, screenOn);
		baseARPresenter = new BaseARPresenter(this);

		// Phone-state access is requested only when not yet granted, and onCreate carries on
		// without waiting for the answer.
		if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE},
					7777);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		VolleyManager.getInstance().init(this);

		MXRDataCollect.getInstance().init(this);

		MethodUtil.getInstance().initUserInfo(this);

		mMoveOffset = (int) getResources().getDimension(R.dimen.card_move_offset);

		// The chosen speed is kept in currentSpeed and pushed to the player when one exists, and
		// to the offline fragment, which is also marked as clicked.
		selectAudioSpeedPopupWindow = new SelectAudioSpeedPopupWindow(this, new SelectAudioSpeedPopupWindow.
                SpeedSelectInterface() {
            @Override
            public void onSpeedChecked(float speed) {
                currentSpeed = speed;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSpeed(currentSpeed);
                }

                if (mOffLineReadFragment != null) {
                    mOffLineReadFragment.setClick(true);
                    mOffLineReadFragment.setSpeed(currentSpeed);
                }
            }
        });
	}

	@Override
	protected void onDestroy() {
		// The color-egg unregister does nothing when init never created a receiver; the sensor
		// listener is released only if sensors were set up.
		unregisterReceiver(mHomeKeyEventReceiver);
		unRegisterColorEggListener();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(myAccelerometerListener);
		}
		super.onDestroy();
	}

	/**
	 * Dispatches handler messages: 1 reveals the reading UI, 2 handles a failed download, 3
	 * advances the loading bar, 4 polls playback against mEndTime.
	 */
	private void handleMyMessage(Message msg) {
		if (msg != null) {
			switch (msg.what) {
			case 1:
				mRootView.setVisibility(View.VISIBLE);
                // Flash-card screens build their card fragment; a spine AR launch wraps its button
                // id in a bare Button3D so the matching 3D-model action can be found in mEvents
                // and run; otherwise the default tab is selected.
                if (BaseARActivity.this instanceof FlashCardsActivity) {
                    dismissCurrentDialog();
                    ((FlashCardsActivity) BaseARActivity.this).setCardFragment();
                } else if (!TextUtils.isEmpty(spineArButtonId)) {
                    Button3D currentClickedButton = new Button3D();
                    currentClickedButton.setID(spineArButtonId);
                    BaseAction baseAction = ARUtil.getInstance().hasModel3DAction(
                            mEvents, currentClickedButton);
                    if (baseAction != null) {
                        handleBaseAction(baseAction);
                    }
                } else {
					setTabSelection();
				}
				break;
			case 2:
				// DIY books skip the download path, so a failure report here just shows the UI.
				if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
					// 个人绘本不走下载那套
					mRootView.setVisibility(View.VISIBLE);
					setTabSelection();
					return;
				}
				dismissCurrentDialog();
				mCurrentDialog = MethodUtil.getInstance().showToast(this,
						getString(R.string.download_error), 4000);
				if (mBook != null) {
					MethodUtil.getInstance().enableRedownloadBook(this, mBook.getGUID());
				}
				// Finishing 4.5 s later lets the 4 s error toast run out before the screen closes.
				mRootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 4500);
				break;
			case 3:
				// Each tick adds 10: up to 60 it repeats every 400 ms, then slows to 400 +
				// progress*60 ms, e.g. 70 waits 4600 ms and 90 waits 5800 ms; at 100 or above no
				// further tick is queued.
				mCurrentProgress += 10;
				mProgressBarLoading.setProgress(mCurrentProgress);
				if (mCurrentProgress <= 60) {
					mHandler.sendEmptyMessageDelayed(3, 400);
				} else if (mCurrentProgress > 60 && mCurrentProgress < 100) {
					mHandler.sendEmptyMessageDelayed(3, 400 + mCurrentProgress * 60);
				}
				break;
			case 4:
                // Polling ends when there is no player.
                if (mMediaPlayer == null) {
                    return;
                }

				int position = (int) mMediaPlayer.getCurrentPosition();
				if (mMediaPlayer == null) {
					break;
				}

				android.util.Log.i("onPlayStateChanged", "mEndTime = " + mEndTime * 1000 + "-------position = " + position);
				// With mEndTime 3.5 the clip ends once the position reaches 3500 ms; an end time
				// of -1 turns the check off.
				if (mEndTime != -1F && position >= (mEndTime * 1000)) {
					// Read progress is only recorded for book audio (not custom) in normal or ECNU
					// books, and only outside continuous reading.
					if (!mCurrentAudio.isCustom() && isNormalBook() && !isContinueReading()) {
						changeReadPercent(mCurrentAudio.getID(), true);
					}

					if (isCardBaiKe()) {
						MsgResetBaikeIndex();
					}

					// The clip is stopped first; continuous reading may then start the next one.
					stopAudio(true);
					playContinueReadAudioIfNeeded();
				}
				break;
			default:
                break;
			}
		}
	}

	/**
	 * A null intent means first open and is replaced by getIntent(); a non-null one reuses this
	 * activity for another book, so the running session is closed first, and that needs mBook from
	 * the earlier call for the duration record.
	 */
	protected void init(Intent intent) {
		if(intent == null) {
			intent = getIntent();
		} else {
			// 先断开监听
            resetState();

            // mIsStop marks the session as stopped while the player and interactive audio are
            // paused.
            mIsStop = true;
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                pauseIAudio();
            }

			// 互动阅读计算时使用本地时间
			MXRDataCollect.getInstance().readBookStop(getGUID());
			// Duration uses local time and is rounded to whole seconds, e.g. 90,400 ms gives 90.4
			// and is sent as 90.
			long synchronizeTime = System.currentTimeMillis();
			long duration = synchronizeTime - mStartReadingTime;
			DataCollectionService.startDataCollectionService(this, 0);

			// 阅读时长数据收集
            ConnectServerFacade.getInstance().addBookDurationData(this, mBook.getGUID(), Math.round(duration / 1000F));
			ConnectServerFacade.getInstance().collectBookRecommend(this);

			ARUtil.getInstance().saveScreenShotsUrl(this, "");
			ARUtil.getInstance().deleteScreenShots();
			ARUtil.getInstance().saveIsReading(this, false);

			unRegisterColorEggListener();

			enableCameraAutoFocus(false);
			// Dropping every pending handler message stops loading ticks and audio polling left
			// from the old book.
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
			}
			if (mOnLineReadFragment != null) {
				mOnLineReadFragment.stopTimer();
			}

			releaseUGCRecord();

			mIsPlayingAudio = false;
			if (mOffLineReadFragment != null) {
				mOffLineReadFragment.releaseForRecommend();
				// The offline fragment is released and the reference cleared, so nothing from the
				// old book's fragment is kept.
				mOffLineReadFragment = null;
			}

			mBookPath = null;
		}

		mStartReadingTime = System.currentTimeMillis();
		MainApplication application = (MainApplication) getApplicationContext();
		application.setUUID(this);

		registerColorEggListener();

		mIsFirstAudio = true;
		mIsPlayingAudio = false;

		if(intent != null) {
            // An empty guid leaves mBook as it was: on first open it is null and the activity
            // finishes, while on re-entry the previous book is loaded again.
            String bookguid = intent.getStringExtra("guid");
            if (!TextUtils.isEmpty(bookguid)) {
                mBook = MXRDBManager.getInstance(this).getBook(bookguid);
            }
            // Spine AR flags must be read before setBookType, which forces online mode for them.
            isSpineArBook = intent.getBooleanExtra("isSpineArBook", false);
            spineArButtonId = intent.getStringExtra("spineArButtonId");
        }

		if (mBook == null) {
			finish();
			return;
		}

		// setBookType fills mBookType and mReadType, which the handler messages and type checks
		// read later.
		setBookType();
		isSpecialBook(mBook);
		initData();

		mIsARMv7CPU = ARUtil.getInstance().isARMv7CPU();
		mIsIntelCPU = ARUtil.getInstance().isIntelCpu();

		mBookPath = ARUtil.getInstance().getBookAbsolutePath(mBook.getGUID());
		// The shader file sits inside the book folder as <GUID>.txt.
		mShaderPath = mBookPath + "/" + mBook.getGUID() + ".txt";

		showLoadingDialog();

		mFragmentManager = getSupportFragmentManager();

		mPhotos = new ArrayList<CustomBitmap>();

		initView();

		mImagePadding = (int) getResources().getDimension(R.dimen.image_padding);
		mDefaultButtonSize = (int) getResources().getDimension(R.dimen.model_3d_normal);

		// As a daemon thread, the loader does not keep the process alive on its own.
		final LoadingDataThread loadingData = new LoadingDataThread();
		loadingData.setDaemon(true);
		loadingData.start();

		initUserAcceleration();

		DataStatistics.getInstance(this).statisticsOpenBook(getGUID());

		MethodUtil.getInstance().removeWatermark(this, null, true);
	}

	/**
	 * A new receiver is created on every init; on re-entry the teardown unregisters the old one
	 * before this runs.
	 */
	private void registerColorEggListener() {
		mReceiveColorEggListener = new ReceiveColorEggListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("arprocess.coloregg.listener");

		registerReceiver(mReceiveColorEggListener, intentFilter);
	}

	private void unRegisterColorEggListener() {
		if (mReceiveColorEggListener != null)
			unregisterReceiver(mReceiveColorEggListener);
	}

	/**
	 * Maps the stored type code: 1 hand-drawn, 4 color egg, 103 card encyclopedia and 106
	 * timetable read online; 5 and 200 read offline; any other code goes through the file list.
	 */
	private void setBookType() {
		mMxrFileListManager = new MXRFileListManager();
		// The activation record decides the hand-drawn state, where 0 means active; with no record
		// the book counts as inactive and its state is checked.
		if ("1".equals(mBook.getBookType())) {// 手绘
			// 判断激活状态
			if (mBookActivation != null) {
				if (mBookActivation.getActivatState() == 0) mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK;
				else mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;
			} else {
				mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;
				checkBookActivatedState();
			}
			mReadType = MXRConstant.READ_TYPE.ONLINE;
		} else if ("4".equals(mBook.getBookType())) {// 彩蛋
			mBookType = MXRConstant.BOOK_TYPE.COLOR_EGG_BOOK;
			mReadType = MXRConstant.READ_TYPE.ONLINE;
		} else if ("5".equals(mBook.getBookType())) {// 普通
			mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
			mReadType = MXRConstant.READ_TYPE.OFFLINE;
		} else if ("103".equals(mBook.getBookType())) {// 卡片大百科
			mBookType = MXRConstant.BOOK_TYPE.CARD_DABAIKE;
			mReadType = MXRConstant.READ_TYPE.ONLINE;
		} else if ("106".equals(mBook.getBookType())) {// 课程表
			mBookType = MXRConstant.BOOK_TYPE.CURRICULUM_SCHEDULE;
			mReadType = MXRConstant.READ_TYPE.ONLINE;
		} else if ("200".equals(mBook.getBookType())) {// 个人图书
			mBookType = MXRConstant.BOOK_TYPE.DIY_BOOK;
			mReadType = MXRConstant.READ_TYPE.OFFLINE;
		} else {
			// Other codes are normal books whose mode comes from the file list; an unknown result
			// falls back to online only for press ID 1.
			mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
			mCurrentMaxOfflineLength = mMxrFileListManager.getMaxOffLineLength(this,
					getGUID());

			switch (mMxrFileListManager.getBookReadType(mBook)) {
				case OFFLINE:
					mReadType = MXRConstant.READ_TYPE.OFFLINE;
					break;
				case ONLINE:
					mReadType = MXRConstant.READ_TYPE.ONLINE;
					break;
				case UN_KOWN:
					if ("1".equals(mBook.getPressID())) {
						mReadType = MXRConstant.READ_TYPE.ONLINE;
					} else {
						mReadType = MXRConstant.READ_TYPE.OFFLINE;
					}
					break;
				default:
					break;
			}

			// Press ID 1 overrides both type and mode to an online ECNU book, and turns an
			// undefined max offline length of -1 into 4.
			if ("1".equals(mBook.getPressID())) {
				mBookType = MXRConstant.BOOK_TYPE.ECNU_BOOK;
				mReadType = MXRConstant.READ_TYPE.ONLINE;
				if (mCurrentMaxOfflineLength == -1) {
					mCurrentMaxOfflineLength = 4;
				}
			}
		}

		// Spine AR launches always read online, whatever the type code.
		if (isSpineArBook) {
			mReadType = MXRConstant.READ_TYPE.ONLINE;
		}

		mOriginalReadType = mReadType;
	}

	/**
	 * With no stored user, the application's account type is left as it was. Account type 1 sets
	 * ECNU; otherwise the user gets ECNU_RELATE only when authorized with code 1, else UN_KNOW.
	 */
	private void initData() {
		mUser = MXRDBManager.getInstance(this).getUserIfExist();
		if (mUser == null) {
			return;
		}

		mUserID = String.valueOf(mUser.getUserID());

		if (mUser.getAccountType() == 1) {// 只要登陆账户是华师大账户，第二账号也需要是华师大账户
			((MainApplication) getApplication())
					.setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
		} else {// 如果登陆账户不是华师大账户,第二账户要对接有
			if (MXRDBManager.getInstance(this).isUserAuthorized(mUser.getUserID(), 1)) {
				((MainApplication) getApplication())
						.setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
			} else {
				((MainApplication) getApplication())
						.setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
			}
		}
	}

	/**
	 * When initData found no user, this falls back to the login user id from the database and
	 * caches it.
	 */
	public String getUserID() {
		if (TextUtils.isEmpty(mUserID)) {
			mUserID = String.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
		}
		return mUserID;
	}

	/**
	 * Runs on every init, so the same listener is registered again each time; onDestroy
	 * unregisters it.
	 */
	private void initUserAcceleration() {

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

	public boolean isClickModel4D() {
		return mModelType == MXRConstant.MODEL_TYPE.MODEL
				|| mModelType == MXRConstant.MODEL_TYPE.GAME;
	}

	public boolean isOffLine4DClick() {
		return mReturnType == MXRConstant.RETURN_TYPE.OFFLINE_4D_CLICK;
	}

	public boolean isShowTrainMarker() {
		return mReturnType == MXRConstant.RETURN_TYPE.SHOW_TRAIN_MARKER;
	}

	public void resetReturnType() {
		mReturnType = MXRConstant.RETURN_TYPE.UN_KNOW;
		mHasMarkerWithLogo = false;
	}

	public void resetModelType() {
		mModelType = MXRConstant.MODEL_TYPE.UN_KNOW;
	}

	/**
	 * Checks the raw type code, so a hand-drawn book counts whether or not it is activated.
	 */
	public boolean isHandDrawBook() {
		return mBook != null && "1".equals(mBook.getBookType());
	}

    /**
     * Uses the resolved mBookType, so type-5 books and press-ID-1 books both count.
     */
    public boolean isNormalBook() {
		return mBookType == MXRConstant.BOOK_TYPE.ECNU_BOOK
				|| mBookType == MXRConstant.BOOK_TYPE.NORMAL_BOOK;
	}

    public boolean isCardBaiKe() {
		return MXRConstant.BOOK_TYPE.CARD_DABAIKE == mBookType;
	}

	/**
	 * Type 5 is also mapped to NORMAL_BOOK, so flash cards pass isNormalBook as well.
	 */
	public boolean isFlashCard() {
		return mBook != null && "5".equals(mBook.getBookType());
	}

	public boolean isOrientation() {
		return mIsOrientation;
	}

	public void setIsFromExplore(Boolean fromExplore) {
		mFromIvExplore = fromExplore;
	}

	public boolean isFromIvExplore() {
		return mFromIvExplore;
	}

	/**
	 * Reads the live configuration rather than the mIsOrientation flag.
	 */
	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
