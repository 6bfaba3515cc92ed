/*
 * Base activity for an augmented-reality reader that turns each hotspot button of a book page into
 * an image view and routes taps on those views to media playback, page flips or 3D model display.
 * addView picks each view's image, size and click or touch handling from the book mode, the read
 * type (online or offline) and whether the marker's resources are cached. The two
 * clickDefaultButton3D overloads and clickCustomButton3D fill shared state (model path, caption,
 * model type, current audio view and audio type) and pass it on through the Msg* calls,
 * responseEvent and the audio helpers. mBook, mEvents and mResources have to be set before views
 * are built or clicked, because most branches read them directly.
 */
package com.syviria.dreambook.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.syviria.collection.CollectionManager;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.fragment.OffLineReadFragment;
import com.syviria.dreambook.fragment.OnLineReadFragment;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.Audio;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.BaseModel;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.Button3DZone;
import com.syviria.dreambook.model.CommonModel3D;
import com.syviria.dreambook.model.CustomModel3D;
import com.syviria.dreambook.model.Game;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.Model3D;
import com.syviria.dreambook.model.PageMarker;
import com.syviria.dreambook.model.ReadThroughAudio;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.util.AppSettings;
import com.syviria.dreambook.util.BookChecker;
import com.syviria.dreambook.util.BookFileCache;
import com.syviria.dreambook.util.BookManager;
import com.syviria.dreambook.util.DiskSpaceUtil;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.Analytics;
import com.syviria.dreambook.view.dialog.OperaPopup;
import com.syviria.mcl.mclCamera;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract base; the activity that extends it supplies the book, the events and resources, the
 * fragments and the helpers called here, such as showVideo, playAudio and the Msg* messages.
 */
public abstract class BaseARActivity extends AppCompatActivity
		implements View.OnClickListener, ARInterface, OperaPopup.OperaPopupListener {
	/**
	 * 阅读器交互模式：在线、离线
	 */
	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
	/**
	 * 在线阅读界面对象
	 */
	protected OnLineReadFragment mOnLineReadFragment = null;
	/**
	 * Offline reading fragment that receives the button views from addView and performs the page
	 * flips from swipes; most uses check it for null first.
	 */
	protected OffLineReadFragment mOffLineReadFragment = null;
	/**
	 * 图书所在路径
	 */
	protected String mBookPath = null;
	/**
	 * 图书实体类对象
	 */
	protected Book mBook = null;
	/**
	 * 事件
	 */
	protected HashMap<String, BaseEvent> mEvents = null;

	/**
	 * Maps resource IDs (button image IDs, model or game IDs, and "common_label_" + ID keys) to
	 * paths or URLs; while it is null, non-custom buttons get the default audio background and
	 * model paths are not resolved.
	 */
	private HashMap<String, String> mResources = null;
	protected MXRConstant.BOOK_TYPE mBookType;
	/**
	 * 主要用于播放音频
	 */
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Last audio button tapped; the next custom audio tap resets its icon to the custom audio
	 * drawable before it is replaced.
	 */
	private ImageView mCurrentAudioView;
	private MXRConstant.AUDIO_TYPE mAudioType;
	/**
	 * Index of the marker whose folder addView checks to decide whether a button is greyed out.
	 */
	protected int mCurrentMarkerIndex = 0;
	private Dialog mCurrentDialog = null;
	/**
	 * ID of the action last resolved by clickDefaultButton3D(int), recorded with each custom
	 * button tap.
	 */
	private String mActionID;

	/**
	 * 默认按钮宽度
	 */
	private int mDefaultButtonSize;

	/**
	 * Padding applied only to non-custom buttons whose animation type is 0.
	 */
	private int mImagePadding;

	protected MXRConstant.MODEL_TYPE mModelType;

	/**
	 * The fields from here to mCameraBackground are overwritten by clickDefaultButton3D(int)
	 * before each model or game message is sent; branches that do not reach them keep the previous
	 * values.
	 */
	private String mModelPath;
	private String mCommonModelPath;
	private MXRConstant.BOOK_MODE_TYPE mBookModeType;
	private String modelType;
	private boolean isCommonModelType;
	private int statisticsType;
	private String mCaption;
	private String mCameraBackground;
	private List<PageMarker> mPageMarkers;
	/**
	 * Set on every offline default-button tap; closeMultimedia sends MsgResetParameterWhenBack
	 * only while it is true and an online fragment exists.
	 */
	private boolean canShakeActionInvoke;
	private boolean hasClickHot;
	private String mLinkedResources;
	private String mShowStyle;
	private Audio mCurrentAudio;
	private View mCurrentUgcView;
	/**
	 * Kept between calls; clipImageBySize refreshes it only for DIY books, so other book types
	 * reuse whatever size was stored earlier.
	 */
	private Size mMarkerSize;
	/**
	 * 记录按钮按下去时的坐标
	 */
	private int mLastX;
	private int mLastY;
	/**
	 * 按钮可以移动的偏移距离
	 */
	private int mMoveOffset;

	/**
	 * Builds a hotspot view from the ugc_layout, chooses its image and size, attaches tap or swipe
	 * handling, and hands it to the offline fragment together with the size. Both the tag_parent
	 * and tag_readtime slots are filled so that handlers can later reach the layout and its timer
	 * view from the image view.
	 */
	@Override
	@SuppressLint("InflateParams")
	public void addView(final Button3D button) {
		if (button != null) {
			View ugcView = LayoutInflater.from(this).inflate(R.layout.ugc_layout, null);
			ImageView ivUGCView = (ImageView) ugcView.findViewById(R.id.ugc_image);
			ivUGCView.setTag(R.id.tag_readtime, ugcView.findViewById(R.id.read_time));
			ivUGCView.setTag(R.id.tag_parent, ugcView);

			// Square default size; only new-book mode with a loaded bitmap replaces it with a size
			// derived from the bitmap's dimensions and the button scale.
			Size size = new Size(mDefaultButtonSize, mDefaultButtonSize);
			// Non-custom buttons with resources take their image from the cached bitmap for their
			// image ID, custom buttons use action-type images, and non-custom buttons without
			// resources fall back to the default audio background.
			if (!button.isCustom() && mResources != null) {

				String url = mResources.get(button.getImageID());
				if (!TextUtils.isEmpty(url)) {
					Bitmap bm = AppSettings.getInstance().getCachedBitmap(url);
					if (bm != null) {
						ivUGCView.setImageBitmap(bm);
						if (mBookModeType == MXRConstant.BOOK_MODE_TYPE.NEW_BOOK) {
							Size markerSize = new Size(bm.getWidth(), bm.getHeight());
							size = getButtonSizeForNewBook(markerSize, button.getScale());
						}
					} else {
						setUnknowImage(ivUGCView, button);
					}
				} else {
					setUnknowImage(ivUGCView, button);
				}
				if (button.getAnimationTypes() == 0) {
					ivUGCView.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
				}
				ivUGCView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else if (button.isCustom()) {
				// DIY default buttons show a placeholder image while the book fails BookChecker,
				// the same test clickCustomButton3D uses to choose the DIY_DEFAULT audio type.
				if (button.isDiyDefault() && !BookChecker.isBookValid(BaseARActivity.this, mBook)) {
					setDIYDefaultImage(button.getActionType(), ivUGCView);
				} else {
					setCustomImage(button.getActionType(), ivUGCView);
				}
			} else {
				ivUGCView.setBackgroundResource(R.drawable.select_btn_default_audio);
			}
			ivUGCView.setTag(button);
			// In offline card mode custom buttons respond to plain clicks, while other buttons use
			// a touch listener so that a swipe starting on a button still turns the page.
			if (isCardOfflineExceptBaike()) {
				if (button.isCustom()) {
					ivUGCView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							clickImageView(button, view);
						}
					});
				} else {
					ivUGCView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View view, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								mLastX = (int) event.getRawX();
								mLastY = (int) event.getRawY();
								break;
							case MotionEvent.ACTION_UP:
								int disX = (int) event.getRawX() - mLastX;
								int disY = (int) event.getRawY() - mLastY;
								// Example with mMoveOffset 20: a press at (100,100) released at
								// (110,95) gives disX 10 and disY -5, both within 20, so it counts
								// as a tap.
								if (Math.abs(disX) <= mMoveOffset && Math.abs(disY) <= mMoveOffset) {
									clickImageView(button, view);
								} else {
									// Downward moves are checked first, and the direction comes
									// from the sign of disX, so a release at (60,150) gives disX
									// -40 and disY 50 and flips to the next page; disX 0 also
									// counts as next.
									if (disY > mMoveOffset) {// 如果上移动/下移动超过offset
										if (disX > 0) {
											if (mOffLineReadFragment != null) {
												mOffLineReadFragment.flipToPrevious();
											}
										} else {
											if (mOffLineReadFragment != null) {
												mOffLineReadFragment.flipToNext();
											}
										}
									} else {// 如果左移动/右移动超过offset
										// Upward or mostly horizontal moves land here: only a
										// rightward move larger than the offset goes back a page,
										// and anything else, including a straight upward swipe,
										// goes forward.
										if (disX > mMoveOffset) {
											if (mOffLineReadFragment != null) {
												mOffLineReadFragment.flipToPrevious();
											}
										} else {
											if (mOffLineReadFragment != null) {
												mOffLineReadFragment.flipToNext();
											}
										}
									}
								}
								break;

							default:
								break;
							}
							// Returning true consumes every event of the gesture, so the view does
							// no default click handling of its own.
							return true;
						}
					});
				}
			} else {
				Marker marker = getMarkerByIndex(mCurrentMarkerIndex);
				String resourcePath = mBookPath + "/" + marker.getFolderName();
				BookFileCache cache = new BookFileCache();
				// For book type "0", buttons other than comment and website are disabled while the
				// marker folder is missing or not recorded in BookFileCache for this book.
				if (mBook.getBookType().equals("0")
						&& button.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_COMMENT
						&& button.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE
						&& (!DiskSpaceUtil.fileExists(resourcePath)
								|| !cache.isCached(getGUID(), marker.getFolderName()))) {
					// A custom button stays clickable once its folder exists, even when the cache
					// entry is still missing.
					if (button.isCustom() && DiskSpaceUtil.fileExists(resourcePath)) {
						ivUGCView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								clickImageView(button, view);
							}
						});
					} else {
						// Saturation 0 renders the button in greyscale, and a tap only shows the
						// loading toast.
						final ColorMatrix matrix = new ColorMatrix();
						matrix.setSaturation(0);
						final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
						ivUGCView.setColorFilter(filter);
						ivUGCView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Toast.makeText(BaseARActivity.this, R.string.loading_resource, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} else {
					ivUGCView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							clickImageView(button, view);
						}
					});
				}
			}
			// In online mode, or with no offline fragment, the view is built but not attached
			// here.
			if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
				mOffLineReadFragment.addButton3DView(button, ivUGCView, size);
			}
		}
	}

	/**
	 * Returns true only when the marker's page has a course ID, that course has a read-through
	 * audio with an ID, and the path stored for that audio ID exists on disk.
	 */
	public boolean canCallReadThrough(Marker marker) {
		if (marker != null && marker.getPage() != null) {
			String courseID = marker.getPage().getCourseID();
			if (!TextUtils.isEmpty(courseID)) {
				HashMap<String, ReadThroughAudio> map = BookManager.getInstance().getReadThroughAudios();
				ReadThroughAudio audio = map.get(courseID);
				if (audio != null && !TextUtils.isEmpty(audio.getAudioID())) {
					String audioID = audio.getAudioID();
					HashMap<String, String> audios = BookManager.getInstance().getAudioPaths();
					String path = audios.get(audioID);
					return DiskSpaceUtil.fileExists(path);
				}
			}
		}
		return false;
	}

	/**
	 * Background loop that asks the camera to autofocus about every 8 seconds (sleeps of 3 s and 5
	 * s around each trigger) until stop is called.
	 */
	private class AutoFocusTask extends AsyncTask<Void, Void, Void> {
		private boolean running = true;

		@Override
		protected Void doInBackground(Void... params) {
			while (running) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Re-checked after the first sleep, so a stop during that sleep skips the trigger;
				// the loop still finishes its 5-second sleep before it exits.
				if (running) {
					// 手动触发自动聚焦
					triggerAutoFocus();
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public void stop() {
			running = false;
		}

		public void triggerAutoFocus() {
			// Focus is requested only outside offline mode and is posted to the UI thread because
			// the caller is the background thread.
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
	 * Empty hook run by clipImage after it rewrites an image; a subclass can override it to
	 * refresh the view showing that file.
	 */
	protected void changeContentView(String contentPath) {

	}

	/**
	 * Marks the hot point as read for this book and updates its star state; the star display is
	 * refreshed on the UI thread only when updateHotPointStar returns true.
	 */
	protected void changeReadPercent(String markerID, boolean useCostStar) {
		if (!TextUtils.isEmpty(markerID)) {
			hasClickHot = true;
			AppSettings.getInstance().markHotPoint(BaseARActivity.this, mBook.getGUID(), markerID);
			boolean res = AppSettings.getInstance().updateHotPointStar(BaseARActivity.this, mBook.getGUID(), markerID,
					useCostStar);
			if (res) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setStarState();
					}
				});
			}
		}
	}

	/**
	 * Handles taps on custom buttons with animation type 0: each action type records a collection
	 * entry with its own type code (3 video, 2 audio, 6 face record, 4 image, 5 website) and then
	 * opens the media.
	 */
	public void clickCustomButton3D(Button3D button, View view) {
		if (button.getAnimationTypes() == 0) {
			if (button != null && view != null) {
				statisticsType = 0;
				MXRConstant.ACTION_TYPE type = button.getActionType();
				switch (type) {
				case DE_ACTION_2D_VIDEO:
					CollectionManager.getInstance().record(mActionID, mBook.getGUID(), 0, 3);
					showVideo(button.getUrl());
					break;
				case DE_ACTION_AUDIO: {
					// Resets the previously active audio button before the tapped view becomes
					// current, so only one audio icon shows the playing state.
					if (mCurrentAudioView != null) {
						AppSettings.getInstance().resetAudioIcon(mCurrentAudioView);
						mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
					}
					setCurrentAudioView((ImageView) view);
					CollectionManager.getInstance().record(mActionID, mBook.getGUID(), 0, 2);
					if (button.isDiyDefault() && !BookChecker.isBookValid(BaseARActivity.this, mBook)) {
						setAudioType(MXRConstant.AUDIO_TYPE.DIY_DEFAULT);
					} else {
						setAudioType(MXRConstant.AUDIO_TYPE.CUSTOM);
					}
					playAudio(button.getUrl(), button.getID());
					break;
				}
				case DE_ACTION_FACE_RECORD:
					CollectionManager.getInstance().record(mActionID, mBook.getGUID(), 0, 6);
					playFaceRecordVideo(view, button.getUrl());
					break;
				case DE_ACTION_2D_IMAGE:
					CollectionManager.getInstance().record(mActionID, mBook.getGUID(), 0, 4);
					showImage(button.getUrl());
					break;
				case DE_ACTION_WEBSITE:
					CollectionManager.getInstance().record(mActionID, mBook.getGUID(), 0, 5);
					showWebsite(button.getUrl());
					break;
				case DE_ACTION_COMMENT:
					mOffLineReadFragment.showPopup(view, button.getUrl());
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Resolves the action bound to the marker's tracked event ("DE_EVENT_TRACKED+" + marker ID),
	 * stores the model or game path details, then sends the baike marker-changed message for
	 * rocket cards and the 4D detail message otherwise.
	 */
	public void clickDefaultButton3D(int markerIndex) {
		Marker marker = getMarkerByIndex(markerIndex);
		boolean isCardRocket = isCardRocket();
		if (marker != null) {
			String id = "DE_EVENT_TRACKED+" + marker.getMarkerID();
			Button3D button = AppSettings.getInstance().findButton(mEvents, id);
			if (button != null) {
				// 当前的按钮绑定了事件则响应
				BaseAction action = AppSettings.getInstance().findAction(mEvents, button);
				if (action != null) {
					String resID = null;
					// Games set the GAME model type and carry linked resources and a show style;
					// every other action is cast to BaseModel for its model ID.
					if (action instanceof Game) {
						resID = ((Game) action).getGameID();
						mModelType = MXRConstant.MODEL_TYPE.GAME;
						mLinkedResources = ((Game) action).getLinkedResources();
						mShowStyle = ((Game) action).getShowStyle();
					} else {
						resID = ((BaseModel) action).getModelID();

						mModelType = MXRConstant.MODEL_TYPE.MODEL;
					}
					if (!TextUtils.isEmpty(resID) && mResources != null) {
						mActionID = action.getID();
						String resPath = mResources.get(resID);
						if (action instanceof Model3D || action instanceof Game) {
							modelType = "";
							mCaption = "";
							isCommonModelType = false;
							if (action instanceof Model3D) {
								mCameraBackground = ((Model3D) action).getCameraBackground();
							}
							if (!TextUtils.isEmpty(resPath)) {
								// The path is cut to begin at the book GUID, e.g. "/x/y/GUID/a/b"
								// becomes "GUID/a/b"; when the GUID is absent, the previous
								// mModelPath is kept.
								int index = resPath.indexOf(mBook.getGUID());
								if (index >= 0) {
									mModelPath = resPath.substring(index);
								}
								if (action instanceof Model3D) {
									// A Model3D of common type "cml" is handled as a common model:
									// its path ends right after the resource ID and its caption is
									// shown.
									if (("cml").equals(((Model3D) action).getCommonModelType())) {
										isCommonModelType = true;
										mCommonModelPath = mResources.get("common_label_" + resID);
										int resIndex = resPath.indexOf(resID);
										if (resIndex >= 0) {
											// For common models the path becomes the part of
											// resPath before resID followed directly by resID.
											mModelPath = resPath.substring(0, resIndex) + resID;
										}
										modelType = "1";
										mCaption = ((Model3D) action).getCaption();
										// Resources of store type 2 take their path from
										// COMMON_PATH plus the store path, with the suffix "_2"
										// for common models, "_0" for plain models and "_4" for
										// custom models.
										if (((Model3D) action).getResStoreType() == 2) {
											mModelPath = MXRConstant.COMMON_PATH
													+ ((Model3D) action).getResStorePath() + "_2";
										}
									} else {
										// 模型使用自定义背景
										mCameraBackground = ((Model3D) action).getCameraBackground();
										if (((Model3D) action).getResStoreType() == 2) {
											mModelPath = MXRConstant.COMMON_PATH
													+ ((Model3D) action).getResStorePath() + "_0";
										}
									}
								}
							}
						} else if (action instanceof CommonModel3D) {
							isCommonModelType = true;
							mCommonModelPath = mResources.get("common_label_" + resID);
							mCaption = ((CommonModel3D) action).getCaption();
							// Exhibition style "1" maps to model type "1", and any other value,
							// null included, maps to "0".
							if ("1".equals(((CommonModel3D) action).getExhibitionStyle())) {
								modelType = "1";
							} else {
								modelType = "0";
							}
							if (!TextUtils.isEmpty(resPath)) {
								int index = resPath.indexOf(resID);
								if (index >= 0) {
									mModelPath = resPath.substring(0, index) + resID;
								}
								if (((CommonModel3D) action).getResStoreType() == 2) {
									mModelPath = MXRConstant.COMMON_PATH + ((CommonModel3D) action).getResStorePath()
											+ "_2";
								}
							}
						} else if (action instanceof CustomModel3D) {
							isCommonModelType = false;
							modelType = "";
							mCaption = "";
							// An empty or null resource path gives index -1, leaving mModelPath
							// unchanged unless the store-type override applies.
							int index = TextUtils.isEmpty(resPath) ? -1 : resPath.indexOf(mBook.getGUID());
							if (index >= 0) {
								mModelPath = resPath.substring(index);
							}
							if (((CustomModel3D) action).getResStoreType() == 2) {
								mModelPath = MXRConstant.COMMON_PATH + ((CustomModel3D) action).getResStorePath()
										+ "_4";
								File file = new File(resPath == null ? "" : resPath);
								if (file.exists()) {
								}
							}
						}
					}
					// The message is sent even when resID or mResources was missing, in which case
					// it carries the model fields from the previous call.
					if (isCardRocket) {
						MsgBaiKeBookModelMarkerChanged(markerIndex);
					} else {
						MsgShow4DModelDetailEvent(action);
					}
				} else if (isCardRocket) {
					MsgBaiKeBookOtherMarkerChanged(markerIndex);
				}
			}
		}
	}

	/**
	 * Handles taps on default buttons with animation type 0: it clears a custom audio icon, tells
	 * the right-hand IDs popped for this button's event that they got no response, and then either
	 * runs the bound action (offline) or fires the touch event.
	 */
	public void clickDefaultButton3D(Button3D button, View view) {
		if (button.getAnimationTypes() == 0) {
			if (mCurrentAudio != null && MXRConstant.AUDIO_TYPE.CUSTOM == mAudioType) {
				AppSettings.getInstance().resetAudioIcon(mCurrentAudioView);
				mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
			}
			if (button != null && view != null) {
				statisticsType = 2;
				// Hotspots of the XIAO_MENG type are also counted under the "xmkh30f-" prefix plus
				// the ID mapped from their type.
				if (button.getButtonType() == Button3D.BUTTON_TYPE_XIAO_MENG) {
					String id = switchTypeByTypeId(button.getType());
					statisticsHotPointClick("xmkh30f-" + id);
				}
				String id;
				// Zone buttons and ordinary buttons use different event type prefixes, joined to
				// the button ID with "+".
				if (button instanceof Button3DZone) {
					id = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_ZONE_BUTTON + "+" + button.getID();
				} else {
					id = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + button.getID();
				}
				ArrayList<String> eventList = popEvents(id);
				if (eventList != null && eventList.size() > 0) {
					for (String rightID : eventList) {
						noResponseEvent(rightID);
					}
				}
				mCurrentUgcView = view;
				if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
					canShakeActionInvoke = true;
					BaseAction action = AppSettings.getInstance().findAction(mEvents, button);
					if (action != null) {
						SharedPreferences preferences = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
						// Once the first_smooth_mode_dialog flag is true, the action runs
						// immediately without the smooth-mode prompt.
						boolean isFirstSmooth = preferences.getBoolean("first_smooth_mode_dialog", false);
						if (isFirstSmooth) {
							handleBaseAction(action);
							return;
						}
						boolean isSmoothModelSet = PreferenceUtil.getBoolean(this, "is_smooth_mode_set", false);
						boolean isSmoothMode = preferences.getBoolean("is_smooth_mode", false);
						// The smooth-mode dialog is shown only when smooth mode is on and the user
						// has not yet made a choice; otherwise the action runs directly.
						if (!isSmoothModelSet && isSmoothMode) {
							showSmoothDialog(action);
						} else {
							handleBaseAction(action);
						}
						return;
					} else {
						// Buttons with no action and no answer event play their sample audio
						// instead.
						if (!AppSettings.getInstance().hasAnswerEvent(mEvents, button.getID())) {
							// 对于没有绑定事件的按钮播放示范音
							playAnswerAudio(button, view);
						}
					}
				}
				// Online taps, and offline taps without a bound action, reach here: buttons that
				// have an event action become the current DEFAULT audio view, the rest get
				// UN_KNOW.
				if (AppSettings.getInstance().getEventAction(mEvents, button) != null) {
					setCurrentAudioView((ImageView) view);
					setAudioType(MXRConstant.AUDIO_TYPE.DEFAULT);
				} else {
					setAudioType(MXRConstant.AUDIO_TYPE.UN_KNOW);
				}
				responseEvent(id, mEvents);
			}
		}
	}

	/**
	 * 移动端截图手动裁剪为256*256;
	 */
	public void clipImage(String imagePath) {
		// Scales the image to 256×256 after applying the rotation read from the file, overwrites
		// the file at quality 100, and recycles the scaled bitmap; changeContentView runs even
		// when loading fails.
		if (!TextUtils.isEmpty(imagePath) && DiskSpaceUtil.fileExists(imagePath)) {
			Bitmap originBitmap = AppSettings.getInstance().loadBitmap(imagePath);
			if (originBitmap != null) {
				int rotate = AppSettings.getInstance().getRotation(imagePath);
				Bitmap temp = AppSettings.getInstance().scaleBitmap(256, 256, originBitmap, rotate);
				AppSettings.getInstance().saveBitmap(imagePath, temp, 100);
				if (temp != null) {
					temp.recycle();
				}
			}
			changeContentView(imagePath);
		}
	}

	/**
	 * 按第一个页面标记的尺寸裁剪图片
	 */
	public void clipImageBySize(String imagePath) {
		// Scales the image to the stored marker size, first refreshed from the first page marker
		// for DIY books; when no size is known or the load fails, the file is left as it is.
		if (!TextUtils.isEmpty(imagePath) && DiskSpaceUtil.fileExists(imagePath)) {
			Bitmap originBitmap = AppSettings.getInstance().loadBitmap(imagePath);
			if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
				if (mPageMarkers != null && mPageMarkers.size() > 0) {
					PageMarker marker = mPageMarkers.get(0);
					String path = marker.getURL(getGUID());
					if (!TextUtils.isEmpty(path)) {
						mMarkerSize = AppSettings.getInstance().getMarkerSize(path);
					}
				}
			}
			if (originBitmap != null && mMarkerSize != null) {
				int rotate = AppSettings.getInstance().getRotation(imagePath);
				Bitmap temp = AppSettings.getInstance().scaleBitmap(mMarkerSize.getWidth(), mMarkerSize.getHeight(),
						originBitmap, rotate);
				AppSettings.getInstance().saveBitmap(imagePath, temp, 100);
				if (temp != null) {
					temp.recycle();
				}
			}
		}
	}

	public void closeGrounds() {
		// Sends the CloseGrounds message to the Unity object "Game" with an empty argument.
		UnityPlayer.UnitySendMessage("Game", "CloseGrounds", "");
	}

	/**
	 * Flushes analytics, pauses any playing audio, dismisses the open dialog, and resets the AR
	 * parameters only after an offline action tap has set canShakeActionInvoke.
	 */
	public void closeMultimedia() {
		Analytics.getInstance(this).flush();
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			pauseIAudio();
		}
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
		if (mOnLineReadFragment != null && canShakeActionInvoke) {
			MsgResetParameterWhenBack();
		}
	}
}
