/*
 * Relays messages between the reading screen and named Unity objects ("Game", "NewCourseWareBook",
 * "Main Camera") and reflects them in the online and offline reading fragments, dialogs and the
 * operation popup. Most Msg methods either forward a payload through UnityPlayer.UnitySendMessage
 * or post work with runOnUiThread before touching fragments, dialogs or the popup. Many of them do
 * nothing while mOnLineReadFragment is null. Marker index, read type, model flags and the current
 * dialog are fields that successive calls read and overwrite. A nested AsyncTask refocuses the
 * camera in a loop while the read type is not offline.
 */
package com.syviria.dreambook.activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.dreambook.fragment.OffLineReadFragment;
import com.syviria.dreambook.fragment.OnLineReadFragment;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.Button3DZone;
import com.syviria.dreambook.model.OperaItem;
import com.syviria.dreambook.util.AppSettings;
import com.syviria.dreambook.util.StringUtil;
import com.syviria.dreambook.util.BookManager;
import com.syviria.dreambook.view.dialog.VideoDialog;
import com.syviria.dreambook.view.dialog.OperaPopup;
import com.syviria.dreambook.view.widget.UnityLayer;
import com.syviria.mcl.mclCamera;
import com.unity3d.player.UnityPlayer;

/**
 * Abstract, so a concrete reading screen supplies the members called here but not defined, such as
 * setTabSelection, resetState and the dialog helpers.
 */
public abstract class BaseARActivity extends AppCompatActivity implements View.OnClickListener, ARInterface, OperaPopup.Listener {
	private boolean isABBtnGame;
	private boolean isCommonModelType;
	private String mCaption;
	private View mCurrentUgcView;
	private String mCustomModelType;
	private String mDayAndNight;
	private boolean mIsCustomModelReset;
	private OperaPopup mOperaPopup;
	private String mResourcePath;
	/**
	 * Starts as OFFLINE; AutoFocusTask skips refocusing while it holds this value, and
	 * MsgWordRecognitionToOffline sets it back to OFFLINE.
	 */
	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
	/**
	 * Null means no online reading is shown; most Msg methods test it and silently drop the
	 * message when it is null.
	 */
	protected OnLineReadFragment mOnLineReadFragment = null;
	protected OffLineReadFragment mOffLineReadFragment = null;
	/**
	 * MsgSetCurMarkerIndex compares incoming indices against this value so a repeated report of
	 * the same marker does not navigate again.
	 */
	protected int mCurrentMarkerIndex = 0;
	private Dialog mCurrentDialog = null;
	protected MXRConstant.BOOK_TYPE mBookType;
	protected MXRConstant.MODEL_TYPE mModelType;
	private String mModelPath;
	/**
	 * While true, the next non-negative marker report is processed even if it equals
	 * mCurrentMarkerIndex; that report clears it.
	 */
	private boolean mIsFirstAudio;
	/**
	 * Holds one more than the count reported to MsgShowMultiViewButton, e.g. 3 reported views
	 * store 4.
	 */
	protected int mMultiViewCount;
	private int mCurrentViewIndex;
	private MXRConstant.RETURN_TYPE mReturnType;
	private boolean mIsLoadMarkerFromTrain;
	private boolean mHasMarkerWithLogo;
	/**
	 * Set true in MsgSetLandscapeScanUIVisible and cleared on a marker change and in
	 * MsgResetParameterWhenBack.
	 */
	private boolean mHasModel;
	private String modelType;
	private String mCameraBackground;
	private boolean mClickedOperaItem;
	private boolean mIsBackCamera;
	private boolean canShakeActionInvoke;
	private boolean isSpcBook;
	/**
	 * Counts non-negative marker reports, repeats included, while isSpcBook is true; it is
	 * incremented on the calling thread, not the UI thread.
	 */
	public int mCustomBookScanList;
	private String mLinkedResources;
	private String mShowStyle;
	/**
	 * Set true whenever MsgSetCurMarkerIndex applies a new marker; nothing here resets it.
	 */
	public boolean mIsSetCurMarkerFromUnity;

	public void MsgWhenSwitchOnLineToOffline() {
		UnityPlayer.UnitySendMessage("Game", "WhenSwitchOnLineToOffline", "");
	}

	public void MsgWhenSwitchOfflineToOnLine() {
		UnityPlayer.UnitySendMessage("Game", "WhenSwitchOfflineToOnLine", "");

	}

	/**
	 * Posted to the UI thread because it changes fragment views; isCommonModelType is passed
	 * together with b.
	 */
	public void MsgSetHeadFooterVisibility(final boolean b) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null) {
					Log.i("Test", "MsgSetHeadFooterVisibility" + b);
					mOnLineReadFragment.setOnlineHeadVisibility(isCommonModelType,
							b);
				}
			}
		});
	}

	public void MsgShowGuideUITip() {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "ShowGuideUITip", "");
		}
	}

	/**
	 * Sends the custom model type, the model path and iRadio as the resource path before the
	 * payload-free getCustomModel message.
	 */
	public void MsgShowCustomModelTemplates(String resourcePath, String iRadio) {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "getCustomModelType",
					mCustomModelType);
			UnityPlayer.UnitySendMessage("Game", "getNewCourseWareModelPath",
					resourcePath);
			UnityPlayer.UnitySendMessage("Game", "getNewCourseWareResPath",
					iRadio);
			UnityPlayer.UnitySendMessage("Game", "getCustomModel", "");
		}
	}

	/**
	 * The caption goes out before the template path, the same pattern MsgShow4DCourseWareTemplates
	 * uses.
	 */
	public void MsgShowNewEggsTemplates(String resourcePath) {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "GetCWTitleName", mCaption);
			UnityPlayer.UnitySendMessage("Game", "ShowNewEggsTemplates",
					resourcePath);
		}
	}

	public void MsgShow4DCourseWareTemplates(String resourcePath) {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "GetCWTitleName", mCaption);
			UnityPlayer.UnitySendMessage("Game",
					"Show4DCourseWareTemplates", resourcePath);
		}
	}

	/**
	 * Counts of zero or less are ignored; for 2 views the count becomes 3 and the shown index
	 * restarts at 1, which is set on the UI thread.
	 */
	public void MsgShowMultiViewButton(int modelViewCount) {
		if (modelViewCount > 0 && mOnLineReadFragment != null) {
			mMultiViewCount = modelViewCount + 1;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mOnLineReadFragment.setMultiViewVisible(true);
					mCurrentViewIndex = 1;
					mOnLineReadFragment.setMultiViewText(mCurrentViewIndex);
				}
			});
		}
	}

	/**
	 * For common model types no screenshot is requested; ShowOrCloseUI receives "0" instead.
	 */
	public void MsgTakeScreenshot(String currentTime) {
		if (mOnLineReadFragment != null) {
			if (isCommonModelType) {
				MsgShowOrCloseUI("0");
			} else {
				UnityPlayer.UnitySendMessage("Game", "PickerImage", currentTime);
				mOnLineReadFragment.getUnityPlayer().a(currentTime);
			}
		}
	}

	public void MsgShowOrCloseUI(String mFinishBook) {
		UnityPlayer.UnitySendMessage("NewCourseWareBook", "ShowOrCloseUI", mFinishBook);
	}

	/**
	 * Only runs resetState, posted to the UI thread.
	 */
	public void MsgStopAllAudio() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				resetState();
			}
		});
	}

	public void MsgStopAllAudioAnimation() {
		UnityPlayer.UnitySendMessage("Game", "StopAllAudioAnimation", "");

	}

	public void MsgSwitchCamera1() {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "MsgWake_Book", "");
		}
	}

	/**
	 * mIsBackCamera flips only when the message is actually sent, so with no online fragment the
	 * flag stays as it was.
	 */
	public void MsgSwitchCamera() {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "MsgFrontCameraSwitch", "");
			mIsBackCamera = !mIsBackCamera;
		}
	}

	public void MsgShowNoCameraDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showCameraDialog();
			}
		});
	}

	public void MsgShowAnserView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null
						&& mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
					((CurriculumScheduleReadFragment) mOnLineReadFragment)
							.showAnswerView();
				}
			}
		});
	}


	public void MsgShowPanoLoadingView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showPanoLoadingDialog();
			}
		});
	}

	public void MsgShowModelLoadingView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showModelLoadingDialog();
			}
		});
	}

	public void MsgShowWordRecognitionTip() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showModelLoadingDialog();
			}
		});
	}

	public void MsgRemoveWordRecognitionTip() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissCurrentDialog();
			}
		});
	}

	/**
	 * Negative indices are ignored; the marker and read type are set before setTabSelection so
	 * that call sees the new values.
	 */
	public void MsgWordRecognitionToOffline(final int index) {
		if (index >= 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCurrentMarkerIndex = index;
					mReadType = MXRConstant.READ_TYPE.OFFLINE;
					setTabSelection();
				}
			});
		}
	}

	public void MsgShow360Secne() {
		UnityPlayer.UnitySendMessage("Main Camera", "changeToLandscape", "");
		UnityPlayer.UnitySendMessage("Game", "ShowPanoramaEvent",
				getPanoramaPath());
	}

	/**
	 * A non-negative index means a marker is tracked and a negative one means tracking was lost.
	 * Example: with current index 2 and mIsFirstAudio false, a report of 2 only calls
	 * setViewInTracked, while a report of 5 clears the model flag, dismisses the popup and
	 * navigates to marker 5.
	 */
	public void MsgSetCurMarkerIndex(final int markerIndex) {
		if (markerIndex >= 0) {
			if (isSpcBook) {
				mCustomBookScanList++;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setViewInTracked();
					// The first report after mIsFirstAudio was set gets through even when its
					// index equals the stored one.
					if (mCurrentMarkerIndex != markerIndex || mIsFirstAudio) {
						mIsFirstAudio = false;
						mHasModel = false;
						mIsSetCurMarkerFromUnity = true;
						dismisOperaPopup();
						setPageNavByMarkerIndex(markerIndex);
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setViewInUnTracked();
				}
			});
		}
	}

	public void MsgShowHeadViews() {
		if (mOnLineReadFragment != null
				&& mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((NormalBookOnLineReadFragment) mOnLineReadFragment)
							.showHeadViews();
				}
			});
		}
	}

	public void MsgResetYaoyiyao() {
		UnityPlayer.UnitySendMessage("Game", "resetYaoyiyao", "");
	}

	public void MsgResetDrawBookWhenClickButton() {
		if (mOnLineReadFragment != null) {
			showLoadingDialog();
			UnityPlayer.UnitySendMessage("Game",
					"ResetDrawBookWhenClickButton", "");
		}
	}

	public void MsgRestartScan() {
		if (mOnLineReadFragment != null) {
			UnityPlayer.UnitySendMessage("Game", "unlockCollBack", "");
		}
	}

	/**
	 * After notifying Unity, clears the shake and model flags and closes the operation popup.
	 */
	public void MsgResetParameterWhenBack() {
		UnityPlayer.UnitySendMessage("Game", "ResetParameterWhenBack", "");
		canShakeActionInvoke = false;
		mHasModel = false;
		dismisOperaPopup();
	}

	public void MsgShowAndHideCustomButtons(int flag) {
		UnityPlayer.UnitySendMessage("Game", "ShowAndHideCustomButtons",
				String.valueOf(flag));
	}

	public void MsgShowAndHideOnLineButtons(int flag) {
		UnityPlayer.UnitySendMessage("Game", "ShowAndHideOnLineButtons",
				String.valueOf(flag));
	}

	public void MsgSetJumpToOffineBtnVisible(final boolean flag) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null
						&& mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
					((NormalBookOnLineReadFragment) mOnLineReadFragment)
							.setJumpToOfflineBtnVisible(flag);
				}
			}
		});
	}

	/**
	 * Custom model type "2" or the custom reset flag selects the knowledge point reset. Example:
	 * modelType "1", reset flag false and isCommonModelType false sends ResetModelPosAndScale to
	 * "Game" through UnityLayer.
	 */
	public void MsgResetModelPosAndScale() {
		if (mOnLineReadFragment != null) {
			if ("2".equals(modelType) || mIsCustomModelReset) {
				UnityPlayer.UnitySendMessage("NewCourseWareBook",
						"KnowledgePointReset", "");
			} else {
				if (!isCommonModelType)
					UnityLayer.UnitySendMessage("Game",
							"ResetModelPosAndScale", "");
				else
					UnityPlayer.UnitySendMessage("NewCourseWareBook",
							"KnowledgePointReset", "");
			}
		}
	}

	/**
	 * Only hand-drawn books record this; 0 clears the flag and any other value, negatives
	 * included, sets it.
	 */
	public void MsgTellDrawBooksModeMarker(int markers) {
		if (isHandDrawBook()) {
			if (markers == 0)
				mHasMarkerWithLogo = false;
			else
				mHasMarkerWithLogo = true;
		}
	}

	/**
	 * Reports read progress first when the action has an ID. With an online fragment, modelType
	 * picks the path: "" runs the full 4D detail sequence, "1", "0" and "2" send a template, and
	 * any other value, null included, sends nothing. Without the fragment it only records
	 * isABBtnGame for MODEL types with operating mode 1, which a later call with a fragment reads.
	 */
	public void MsgShow4DModelDetailEvent(BaseAction baseAction) {
		if (baseAction != null && !TextUtils.isEmpty(baseAction.getID())) {
			MsgChangeReadPercent(baseAction.getID());
		}
		if (mOnLineReadFragment != null) {
			if ("".equals(modelType)) {
				AppSettings.getInstance().onShowModelDetail(BaseARActivity.this, mReadType);
				if (mModelType == MXRConstant.MODEL_TYPE.GAME) {
					UnityPlayer.UnitySendMessage("Game",
							"IsGameTypeModel", "");
					if (StringUtil.isNotEmpty(mLinkedResources)) {
						UnityPlayer.UnitySendMessage("Game",
								"SetGameLinkModelID", mLinkedResources);
					}
					if (StringUtil.isNotEmpty(mShowStyle)) {
						UnityPlayer.UnitySendMessage("Game",
								"SetGameShowType", mShowStyle);
					}
				}
				if (isABBtnGame) {
					UnityPlayer.UnitySendMessage("Game",
							"IsABBtnGameTypeModel", "");
				}
				UnityPlayer.UnitySendMessage("Game", "MsgGetBookGUID",
						genPageJsonObject().toString());
				UnityPlayer.UnitySendMessage("Game", "MsgIsNewBook",
						BookManager.getInstance().getCurrentBook().getCard4DType());
				UnityPlayer.UnitySendMessage("Game",
						"MsgReturnShowTipType", BookManager.getInstance().getCurrentBook().getExistModel());
				// A missing day and night value is stored as "0", so later calls also send "0".
				if (TextUtils.isEmpty(mDayAndNight)) {
					mDayAndNight = "0";
				}
				UnityPlayer.UnitySendMessage("Game",
						"IsDayAndNight", mDayAndNight);
				UnityPlayer.UnitySendMessage("Game",
						"ShowFourDModelDetailEvent", mModelPath);
				UnityPlayer.UnitySendMessage("Game",
						"MsgGetOfflineOritation", "Portrait");
				// "0" opens the camera background; any other value closes it.
				if (mCameraBackground.equals("0")) {
					UnityPlayer.UnitySendMessage("Game",
							"MsgOpenCamBg", "");
				} else {
					UnityPlayer.UnitySendMessage("Game",
							"MsgCloseCamBg", "");
				}
			} else if ("1".equals(modelType)) {
				MsgShow4DCourseWareTemplates(mModelPath);
			} else if ("0".equals(modelType)) {
				MsgShowNewEggsTemplates(mModelPath);
			} else if ("2".equals(modelType)) {
				MsgShowCustomModelTemplates(mModelPath, mResourcePath);
			}
		} else {
			if (mModelType == MXRConstant.MODEL_TYPE.MODEL && baseAction != null) {
				int mode = baseAction.getOperatingMode();
				if (mode == 1) {
					isABBtnGame = true;
				}
			}
		}
	}

	/**
	 * Null or empty paths are ignored; the previous dialog is dismissed before mCurrentDialog is
	 * replaced, so it never refers to a dialog already replaced.
	 */
	public void MsgShowVideo(final String obj) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(obj)) {
					AppSettings.getInstance().onShowVideo(BaseARActivity.this, mReadType,
							true);
					pauseUnity();
					resetState();
					dismissCurrentDialog();
					mCurrentDialog = new VideoDialog(BaseARActivity.this,
							obj, false);
					mCurrentDialog.show();
				}
			}
		});
	}

	/**
	 * The return type is recorded first; dabaike card and curriculum schedule books get the model
	 * loading dialog and all others the train loading dialog.
	 */
	public void MsgShowTrainMarkerLoading() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mReturnType = MXRConstant.RETURN_TYPE.SHOW_TRAIN_MARKER;
				if (mBookType != MXRConstant.BOOK_TYPE.CARD_DABAIKE &&
						mBookType != MXRConstant.BOOK_TYPE.CURRICULUM_SCHEDULE) {
					showTrainLoadingDialog();
				} else {
					showModelLoadingDialog();
				}
			}
		});
	}

	public void MsgShowOperatinView(final boolean flag) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null) {
					if (flag) {
						mOnLineReadFragment.showOperatinView();
					} else {
						mOnLineReadFragment.hideOperatinView();
					}
				}
			}
		});
	}

	public void MsgShowWaterMark() {
		UnityPlayer.UnitySendMessage("Game", "ShowWaterMark", "");
	}

	public void MsgResetLandScapeScanUI() {
		UnityPlayer.UnitySendMessage("Game", "resetLandScapeScanUI", "");
	}

	/**
	 * 0 clears the reset flag and any other value sets it; MsgResetModelPosAndScale reads it.
	 */
	public void MsgSetResetType(int scanMode) {
		if (scanMode == 0)
			mIsCustomModelReset = false;
		else
			mIsCustomModelReset = true;
	}

	public void MsgResetBaikeIndex() {
		UnityPlayer.UnitySendMessage("Game", "ResetBaikeIndex", "");
	}

	/**
	 * mHasModel is set before addSwitchAction runs.
	 */
	public void MsgSetLandscapeScanUIVisible() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mHasModel = true;
				addSwitchAction();
			}
		});
	}

	public void MsgSetDownloadMarkerIndex(final int index) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null
						&& mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
					((NormalBookOnLineReadFragment) mOnLineReadFragment).setDownloadMarkerIndex(index);
				}
			}
		});
	}

	/**
	 * The hasItem check keeps the close-ground item from being added twice. When no popup exists
	 * one is created and the item added, without refresh and without setting mClickedOperaItem.
	 */
	public void MsgUnityHideGroudShow() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mOperaPopup != null
								&& !mOperaPopup
										.hasItem(R.drawable.icon_close_ground)) {
							OperaItem item = new OperaItem(getResources()
									.getString(R.string.close_ground),
									R.drawable.icon_close_ground);
							mOperaPopup.addItem(item);
							mOperaPopup.refresh();
							mClickedOperaItem = true;
						} else if (mOperaPopup == null) {
							initOperaPopup();
							OperaItem item = new OperaItem(getResources()
									.getString(R.string.close_ground),
									R.drawable.icon_close_ground);
							mOperaPopup.addItem(item);
						}
					}
				});
			}
		});
	}

	/**
	 * The item is removed and the popup refreshed only when it is present.
	 */
	public void MsgUnityHideGroudHide() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOperaPopup != null
						&& mOperaPopup.hasItem(R.drawable.icon_close_ground)) {
					mOperaPopup.removeItem(R.drawable.icon_close_ground);
					mOperaPopup.refresh();
				}
			}
		});
	}

	/**
	 * The train flag is set before Unity is asked to load the page's markers.
	 */
	public void MsgTrainAndLoadBookMarker() {
		mIsLoadMarkerFromTrain = true;
		UnityPlayer.UnitySendMessage("Game", "LoadBookMarker", genPageJsonObject()
				.toString());
	}

	/**
	 * Periodically asks the camera to refocus while reading in a non-offline mode.
	 */
	private class AutoFocusTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Clearing the flag ends the loop only after the current sleep, so stopping can take up to
		 * about 8 seconds.
		 */
		public void stop() {
			running = false;
		}

		private boolean running = true;

		@Override
		protected Void doInBackground(Void... params) {

			// Each cycle waits 3 s, refocuses, then waits 5 s, an 8 s period. An interruption is
			// only logged, so the loop keeps running until stop is called.
			while (running) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Re-checked after the first sleep so no focus request follows a stop made during
				// that wait.
				if (running)
					triggerAutoFocus();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}


		public void triggerAutoFocus() {
			// Tested on every cycle, so switching to offline pauses refocusing without ending the
			// task; the camera call itself runs on the UI thread.
			if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mclCamera.getInstance(BaseARActivity.this).autoFocus();
					}
				});
			}
		}

		public boolean isRunning() {
			return running;
		}
	}

	/**
	 * Ignored while no offline fragment exists.
	 */
	public void addCustomButton(String name, int index) {
		if (mOffLineReadFragment != null) {
			mOffLineReadFragment.addCustomButton(name, index);
		}
	}

	/**
	 * The view's default tag holds a Button3D and the tag_readtime key holds its TextView. Zones
	 * are skipped; for other buttons the count comes from getPageNumber with the button's ID, and
	 * a hidden label is made visible before the count is written.
	 */
	public void addReadTime() {
		if (mCurrentUgcView != null) {
			TextView tv = (TextView) mCurrentUgcView
					.getTag(R.id.tag_readtime);
			Button3D zone = (Button3D) mCurrentUgcView.getTag();
			if (!(zone instanceof Button3DZone)) {
				int currentCount = mOffLineReadFragment
						.getPageNumber(zone.getID());
				if (tv.getVisibility() == View.GONE) {
					tv.setVisibility(View.VISIBLE);
				}
				tv.setText(String.valueOf(currentCount));
			}
		}
	}
}
