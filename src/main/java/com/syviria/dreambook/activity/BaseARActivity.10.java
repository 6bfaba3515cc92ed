/*
 * An abstract base activity for the AR reading screen. It holds the book, marker, event and
 * resource state, and it drives the dialogs and slide-up panels shown over the camera view. Marker
 * tracking flows through setModelPath: it finds the tracked event and its action in mEvents, then
 * takes the model type and path either from a shared common directory or from the mResources map.
 * Most show* methods first call dismissCurrentDialog and then store a new dialog in
 * mCurrentDialog, so one field tracks the active popup. Subclasses supply the tab selection and
 * the online and offline read fragments, and mReadType decides which fragment's features apply.
 */
package com.syviria.dreambook.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.fragment.OffLineReadFragment;
import com.syviria.dreambook.fragment.OnLineReadFragment;
import com.syviria.dreambook.listener.AudioListener;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.BaseModel;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.CommonModel3D;
import com.syviria.dreambook.model.CustomModel3D;
import com.syviria.dreambook.model.Game;
import com.syviria.dreambook.model.Image2D;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.Model3D;
import com.syviria.dreambook.model.PageMarker;
import com.syviria.dreambook.util.AccountManager;
import com.syviria.dreambook.util.AppSettings;
import com.syviria.dreambook.util.BookManager;
import com.syviria.dreambook.util.CollectionParamsHelper;
import com.syviria.dreambook.util.DialogUtil;
import com.syviria.dreambook.util.MxrFileListManager;
import com.syviria.dreambook.util.StringUtil;
import com.syviria.dreambook.view.dialog.ActivationSucceedDialog;
import com.syviria.dreambook.view.dialog.AudioCaptureDialog;
import com.syviria.dreambook.view.dialog.CoverDialog;
import com.syviria.dreambook.view.dialog.FaceRecordDialog;
import com.syviria.dreambook.view.dialog.LoadingDialog;
import com.syviria.dreambook.view.dialog.ModelLoadingDialog;
import com.syviria.dreambook.view.dialog.OperaPopup;
import com.syviria.dreambook.view.dialog.PanoLoadingDialog;
import com.syviria.dreambook.view.widget.GoldShowView;
import com.syviria.mcl.mclCamera;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * AR界面基类
 */
public abstract class BaseARActivity extends AppCompatActivity implements View.OnClickListener, ARInterface, OperaPopup.OperaPopupListener {
	/**
	 * showImage stores the ID of the image it is about to display here.
	 */
	private String mActionID;

	private View mScreenBlack; // 黑色背景层
	private View mParentVideoView; // 拍摄小视频界面
	private View mParentImageView; // 添加图片弹出窗
	private View mView; // 加载视图
	private Dialog mCurrentDialog = null; // 弹出窗
	private Button mImageLocalView; // 添加图片方式选择：本地（个性化添加：摄像头）
	private Button mImageActualView; // 添加图片方式选择：实时
	private ImageView mCurrentAudioView; // 录音视图
	private MXRConstant.AUDIO_TYPE mAudioType; // 录音类型
	private AudioListener audioListener;
	/**
	 * Filled from a Game action in setModelPath, together with mShowStyle; other action types
	 * leave both unchanged.
	 */
	private String mLinkedResources;
	private String mShowStyle;
	/**
	 * Created only in showLoadingDialog, and only for books whose type is "103".
	 */
	private ProgressBar mProgressBarLoading;
	private GoldShowView mGoldShowView;
	/**
	 * Keyed by event ID strings such as "DE_EVENT_TRACKED+" plus a marker ID; setModelPath reads
	 * it through AppSettings.
	 */
	protected HashMap<String, BaseEvent> mEvents = null; // 事件集合
	/**
	 * Maps resource IDs to path strings; setModelPath and showImage look up model and image files
	 * here.
	 */
	private HashMap<String, String> mResources = null; // 资源集合
	/**
	 * sendMessage and showLoadingDialog post to this handler, so it must be assigned before either
	 * runs.
	 */
	private Handler mHandler;

	/**
	 * Passed on to every CoverDialog that showImage builds from a local file.
	 */
	private int statisticsType;
	/**
	 * When true, showLoadingDialog rotates its loading view by 90 degrees.
	 */
	public boolean has360SceneAction;

	private boolean mHasModel;// 是否有模型
	/**
	 * Wraps the int in a Message's what field and posts it to mHandler; a null handler at this
	 * point throws.
	 */
	public void sendMessage(int msg) {
		Message message = new Message();
		message.what = msg;
		mHandler.sendMessage(message);
	}

	/**
	 * Only ever set to true, through setIsLocked.
	 */
	private boolean mIsLocked;

	/*
	 * 读机模式
	 */
	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;

	/*
	 * 在线读fragment
	 */
	protected OnLineReadFragment mOnLineReadFragment = null;
	/*
	 * 离线读fragment
	 */
	protected OffLineReadFragment mOffLineReadFragment = null;

	/**
	 * 页码索引列表
	 */
	private ArrayList<Integer> mPageIndexs = null;

	/**
	 * 书籍路径
	 */
	protected String mBookPath = null;

	/**
	 * 书籍
	 */
	protected Book mBook = null;

	/**
	 * 模型类型
	 */
	protected MXRConstant.MODEL_TYPE mModelType;
	/**
	 * For resource store type 2 this is COMMON_PATH plus the store path plus a suffix. Otherwise
	 * it is the tail of the mResources path starting at the book GUID. If no branch assigns it,
	 * the previous value stays.
	 */
	private String mModelPath;
	private float mScaleFactor;
	private List<PageMarker> mPageMarkers;
	/**
	 * Set to true when a Model3D action has operating mode 1; this code never sets it back to
	 * false.
	 */
	private boolean isABBtnGame;
	/**
	 * Set to true when a Model3D action's move mode is "1".
	 */
	private boolean mSuperColorEgg;
	private MxrFileListManager mMxrFileListManager;
	/**
	 * Records the last type passed to showAddImageAnim.
	 */
	private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType;

	/**
	 * 读取书册配置文件
	 */
	public void setPageMarkers(){
		// Clearing first makes repeated calls replace the marker list instead of appending to it;
		// the list must already exist.
		mPageMarkers.clear();
		CollectionParamsHelper cHelper = CollectionParamsHelper.getInstance();
		// Plain concatenation with no separator added, so the separator must come from one of the
		// two parts.
		String configFile=mBookPath + MXRConstant.MARKER_CONFIG_PATH;
		List<PageMarker> markers =cHelper.parsePageMarkers(configFile);
		mPageMarkers.addAll(markers);

	}

	public void setPageNavByMarkerIndex(int index) {
	}

	/*
	 * 获取指定页码
	 */
	protected void setPageNavByPageIndex(int index) {
		// Starts at -1 so that after the first increment it equals the zero-based list position;
		// for indexes [5, 8, 12] and index 8 the loop stops with postion 1.
		int postion = -1;
		boolean flag = false;
		// Loaded lazily from BookManager on first use and then cached.
		if (mPageIndexs == null){
			mPageIndexs = BookManager.getInstance().getPageIndexs();
		}
		if(mPageIndexs == null || mPageIndexs.size() <= 0){
			return;
		}
		if (index < 0){
			return;
		}

		for (Integer i : mPageIndexs) {
			postion++;
			// The null check keeps the Integer from being unboxed when it is null; the == then
			// compares by value after unboxing.
			if (i != null && i == index) {
				flag = true;
				break;
			}
		}
		// Only the online fragment is told; in offline reading a matched page changes nothing
		// here.
		if (flag) {
			if (mOnLineReadFragment != null){
				mOnLineReadFragment.setPageNav(postion,mPageIndexs);
			}
		}
	}

	public void setBookName(String bookName) {
		// Null or empty names are ignored, so the existing book name stays; mBook must be set.
		if (!TextUtils.isEmpty(bookName)) {
			mBook.setBookName(bookName);
		}
	}

	public void setAuthorName(String authorName) {
		if (!TextUtils.isEmpty(authorName)) {
			mBook.setBookAuthor(authorName);
		}
	}

	public void setScaleFactor(float scaleFactor) {
		this.mScaleFactor = scaleFactor;
	}

	public void setAudioListener(AudioListener audioListener) {
		this.audioListener = audioListener;
	}

	/*
	 * 设置录音类型
	 */
	public void setAudioType(MXRConstant.AUDIO_TYPE audioType) {
		this.mAudioType = audioType;
	}

	/**
	 * 传递当前录音的View
	 */
	public void setCurrentAudioView(ImageView view) {
		mCurrentAudioView = view;
	}

	public void setHasModel(boolean hasModel) {
		this.mHasModel = hasModel;
	}

	public void setIsLocked() {
		this.mIsLocked = true;
	}

	/**
	 * Derives mModelType and mModelPath for a marker. It chains marker, tracked event and action,
	 * and returns silently if any link is missing.
	 */
	public void setModelPath(int markID) {
		Marker marker = this.getMarkerByIndex(markID);
		if (marker == null) {
			return;
		}
		int resStoreType = 1;
		boolean isModel = false;
		String resName = null;

		// 1、获取事件
		String eventID = "DE_EVENT_TRACKED+" + marker.getMarkerID();
		Button3D event = AppSettings.getInstance().getEventById(mEvents, eventID);
		if (event == null) {
			return;
		}

		// 2、获取动作
		BaseAction action = AppSettings.getInstance().getActionByEvent(mEvents, event);
		if (action == null) {
			return;
		}

		// Each recognised action type sets resName and mModelType. resStoreType stays 1 unless the
		// action supplies it.
		if (action instanceof Model3D) {
			if ("1".equals(((Model3D) action).getMovemode())) {
				mSuperColorEgg = true;
			}
			resName = ((Model3D) action).getModelID();
			resStoreType = ((Model3D) action).getResStoreType();
			mModelType = MXRConstant.MODEL_TYPE.MODEL;
			// Common models of type "cml" get the "_2" suffix and all other Model3D actions get
			// "_0"; for a store path "abc" that gives COMMON_PATH + "abc_2". Both apply only when
			// resStoreType is 2.
			if ("cml".equals(((Model3D) action).getCommonModelType())) {
				if (resStoreType == 2) {
					mModelPath = MXRConstant.COMMON_PATH + ((Model3D) action).getResStorePath() + "_2";
				}
			} else {
				if (resStoreType == 2) {
					mModelPath = MXRConstant.COMMON_PATH + ((Model3D) action).getResStorePath() + "_0";
				}
			}
			isModel = true;
			if (action.getOperatingMode() == 1) {
				isABBtnGame = true;
			}
		} else if (action instanceof Game) {
			resName = ((Game) action).getGameID();
			mModelType = MXRConstant.MODEL_TYPE.GAME;
			mLinkedResources = ((Game) action).getLinkedResources();
			mShowStyle = ((Game) action).getShowStyle();
			isModel = true;
		} else if (action instanceof CommonModel3D) {
			resName = ((CommonModel3D) action).getModelID();
			resStoreType = ((CommonModel3D) action).getResStoreType();
			mModelType = MXRConstant.MODEL_TYPE.MODEL;
			if (resStoreType == 2) {
				mModelPath = MXRConstant.COMMON_PATH + ((CommonModel3D) action).getResStorePath() + "_2";
			}
			isModel = true;
		} else if (action instanceof CustomModel3D) {
			resName = ((CustomModel3D) action).getModelID();
			resStoreType = ((CustomModel3D) action).getResStoreType();
			mModelType = MXRConstant.MODEL_TYPE.MODEL;
			if (resStoreType == 2) {
				mModelPath = MXRConstant.COMMON_PATH + ((CustomModel3D) action).getResStorePath() + "_4";
			}
			isModel = true;
		}

		// 3、根据资源获取模型路径
		if (resStoreType != 2 && isModel && !TextUtils.isEmpty(resName)) {
			String resourceId = resName;
			if (!TextUtils.isEmpty(resourceId) && mResources != null) {
				String str = mResources.get(resourceId);
				if (!TextUtils.isEmpty(str)) {
					int index = str.indexOf(mBook.getGUID());
					if (index >= 0) {
						mModelPath = str.substring(index);
					}
				}
			}
		}
	}

	protected abstract void setTabSelection();

	/**
	 * 设置在线阅读头部视图是否显示
	 * 
	 * @param show
	 */
	public void setOnLineHeadVisible(boolean show) {
		// Does nothing in offline mode or when no online fragment exists.
		if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
			if (mOnLineReadFragment != null) {
				if (show) {
					mOnLineReadFragment.setARHeadViewVisible(true,false);
				} else {
					mOnLineReadFragment.setARHeadViewVisible(false,false);
				}
			}
		}
	}

	public void setViewInUnTracked() {
		setView4TrackedRelation(false);
	}

	public void setViewInTracked() {
		setView4TrackedRelation(true);
	}

	/**
	 * AR提示视图，优先使用本地缓存的书籍封面
	 */
	public void showARHintView(final boolean _visible,final boolean _isAddListener) {
		// The fallback cover is decoded up front, so every branch below has a bitmap to pass.
		dismissCurrentDialog();

		if(mOnLineReadFragment != null){
			Bitmap hintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_disable_cover);

			// The file list manager must return a book for this GUID, because its icon URL is read
			// directly.
			String coverURL = mMxrFileListManager.getBook(BaseARActivity.this,
					mBook.getGUID(), false).getBookIconUrl();
			int splitIndex = -1;
			if(!TextUtils.isEmpty(coverURL)){
				// Uses the last path segment of the URL as the cached file name and keeps the
				// leading slash. "a/b/c.png?v=2" becomes "/c.png" once the query is stripped.
				splitIndex = coverURL.lastIndexOf("/");
			}
			if(splitIndex != -1){
				coverURL = coverURL.substring(splitIndex);
				if(coverURL.contains("?")){
					coverURL = coverURL.substring(0, coverURL.indexOf("?"));
				}
				Bitmap cacheCover = BitmapFactory.decodeFile(MXRConstant.APP_ROOT_PATH + mBook.getGUID() + File.separator  + coverURL);
				// decodeFile returns null when the file is missing or cannot be decoded, and the
				// bundled cover is used instead.
				if(cacheCover != null){
					mOnLineReadFragment.setARHintView(cacheCover,_visible,_isAddListener);
				}else{
					mOnLineReadFragment.setARHintView(hintBitmap,_visible,_isAddListener);
				}
			}else{
				mOnLineReadFragment.setARHintView(hintBitmap,_visible,_isAddListener);
			}
		}
	}

	/**
	 * 数字型或者AB类型的激活结果
	 * 
	 * @param msg
	 * @param type
	 */
	public void showActivationSucceedDialog(String msg, int type) {
		dismissCurrentDialog();
		mCurrentDialog = new ActivationSucceedDialog(this, msg, type);
		mCurrentDialog.show();
	}

	/**
	 * 添加图片
	 */
	public void showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE type) {
		mImageAnimType = type;
		// The panel, black overlay and slide-in animation start only when the panel is hidden, so
		// repeated calls do not replay the animation.
		if (mParentImageView.getVisibility() != View.VISIBLE) {
			mParentImageView.setVisibility(View.VISIBLE);
			mScreenBlack.setVisibility(View.VISIBLE);
			mParentImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
		}
		// Only ADD_DIY relabels the two buttons; other types keep whatever labels they had.
		if (type == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
			mImageLocalView.setText(this.getResources().getString(R.string.add_picture));
			mImageActualView.setText(this.getResources().getString(R.string.take_a_new_picture));
		}
	}

	/**
	 * 拍摄小视频
	 */
	public void showAddVideoAnim() {
		if (mParentVideoView.getVisibility() != View.VISIBLE) {
			mParentVideoView.setVisibility(View.VISIBLE);
			mScreenBlack.setVisibility(View.VISIBLE);
			mParentVideoView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
		}
	}

	/**
	 * 显示翻页删除静态界面
	 */
	public void showAddPageDeleteDialog() {
		dismissCurrentDialog();
		mCurrentDialog = DialogUtil.createAddPageDeleteDialog(this);
		mCurrentDialog.show();
	}

	/**
	 * 录音弹出框
	 */
	public void showAudioCaptureDialog(String savePath) {
		dismissCurrentDialog();
		// An empty or null path still dismisses the current dialog but shows nothing.
		if (!TextUtils.isEmpty(savePath)) {
			mCurrentDialog = new AudioCaptureDialog(this, savePath);
			mCurrentDialog.show();
		}

	}

	/**
	 * 百科自定义返回
	 */
	public void showBaikeBackCtrlViewDialog() {
		dismissCurrentDialog();
		mCurrentDialog = DialogUtil.createMaterialDialog(this);
		((MaterialDialog) mCurrentDialog).a(R.string.not_finished);
		((MaterialDialog) mCurrentDialog).a(DialogAction.POSITIVE,
				this.getResources().getString(R.string.confirm_message));
		((MaterialDialog) mCurrentDialog).a(DialogAction.POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Confirming leaves the activity; cancelling only closes the dialog.
						finish();
						mCurrentDialog.dismiss();
					}
				});
		((MaterialDialog) mCurrentDialog).a(DialogAction.NEGATIVE,
				this.getResources().getString(R.string.cancel_message));
		((MaterialDialog) mCurrentDialog).a(DialogAction.NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mCurrentDialog.dismiss();
					}
				});
		mCurrentDialog.show();
	}

	/**
	 * 显示激活弹出框
	 */
	public void showBookActivationDialog(String msg) {
		dismissCurrentDialog();
		mCurrentDialog = DialogUtil.createBookActivationDialog(this, msg);
		mCurrentDialog.show();
	}

	/**
	 * 相机开启的dialog
	 */
	public void showCameraDialog() {
		dismissCurrentDialog();
		mCurrentDialog = DialogUtil.createMaterialDialog(this);

		((MaterialDialog) mCurrentDialog).b()
				.a(false)
				.b(this.getResources().getString(R.string.camera_open_remind))
				.c(this.getResources().getString(R.string.dialog_button_ok))
				.a(false)
				.a(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				}).c();
	}

	/**
	 * 相机打开失败dialog
	 */
	public void showCameraOpenFailedDialog() {
		try {
			dismissCurrentDialog();
			mCurrentDialog = DialogUtil.createMaterialDialog(this);
			((MaterialDialog) mCurrentDialog).b().a(false).b(
					this.getResources().getString(R.string.camera_open_failed)).c(
					this.getResources().getString(R.string.confirm_message)).a(
					new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							exitByCameraFialed();
							dialog.dismiss();
						}
					}).c();
		} catch (Exception e) {
		}
	}

	/**
	 * 自定义吐司
	 */
	public void showCustomToast() {
		// Posted to the UI thread, so callers on other threads can use it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissCurrentDialog();
				AccountManager.getInstance().showToast(BaseARActivity.this,
						BaseARActivity.this.getString(R.string.save_photo_sdcard_succeed_message),
						1000);
				updateAlbumView();
			}
		});
	}

	/**
	 * 人脸录像
	 */
	public void showFaceRecordDialog(String savePath) {
		dismissCurrentDialog();
		if (!TextUtils.isEmpty(savePath)) {
			mCurrentDialog = new FaceRecordDialog(this, savePath);
			mCurrentDialog.show();
		}
	}

	/**
	 * 显示金币
	 * 
	 * @param isShowGold
	 */
	public void showGoldView(boolean isShowGold) {
		if (mGoldShowView != null) {
			mGoldShowView.showGold(isShowGold);
		}
	}

	/**
	 * 帮助界面
	 */
	@SuppressLint("InflateParams")
	public void showHelpDialog(MXRConstant.HELP_TYPE type) {
		dismissCurrentDialog();
		View view = null;
		// A new help dialog is built only when mCurrentDialog is null after the dismiss call. An
		// existing dialog that is already showing makes this return early.
		if (mCurrentDialog == null) {
			mCurrentDialog = new LoadingDialog(this);
			switch (type) {
			case HELP_01:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help1, null);
				view.findViewById(R.id.fl_ugc_help1).setOnClickListener(this);
				break;
			case HELP_02:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help2, null);
				view.findViewById(R.id.fl_ugc_help2).setOnClickListener(this);
				break;
			case HELP_03:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help3, null);
				view.findViewById(R.id.fl_ugc_help3).setOnClickListener(this);
				break;
			case HELP_05:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help5, null);
				view.findViewById(R.id.fl_ugc_help5).setOnClickListener(this);
				break;
			case HELP_07:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help7, null);
				view.findViewById(R.id.fl_ugc_help7).setOnClickListener(this);
				// Only the HELP_07 layout needs extra setup through initUgcView.
				initUgcView(view);
				break;
			case HELP_08:
				view = LayoutInflater.from(this).inflate(R.layout.ugc_help8, null);
				view.findViewById(R.id.fl_ugc_help8).setOnClickListener(this);
				break;
			default:
				break;
			}
			mCurrentDialog.setContentView(view);
		} else {
			if (mCurrentDialog.isShowing()) {
				return;
			}
		}
		// Unlike the loading dialog, help can be closed with back or by an outside touch.
		mCurrentDialog.setCancelable(true);
		mCurrentDialog.setCanceledOnTouchOutside(true);
		mCurrentDialog.show();
	}

	/**
	 * 显示图片
	 */
	@Override
	public void showImage(Image2D image) {
		// Records the click, clears the current dialog, updates the read view state, stops any
		// face recording and pauses Unity before the image is shown.
		statisticsHotPointClick("image");
		dismissCurrentDialog();
		AppSettings.getInstance().setReadViewState(this, mReadType, false);
		stopFaceRecrodVideoIfNeeded(false);
		pauseUnity();
		mActionID = image.getID();
		// For common-store images not from source 2, only the file name is kept and resolved under
		// COMMON_PATH. A URL ending "x/pic.jpg" becomes COMMON_PATH + "pic.jpg"; a plain name is
		// used as given.
		if (image.getResStoreType() == 2){
			if (image.getResStoreSource() != 2){
				String localPath = image.getResStoreResNameUrl();
				String picName = localPath;
				if(StringUtil.isUrl(localPath)){
					picName = localPath.substring(localPath.lastIndexOf("/")+1);
				}
				localPath = MXRConstant.COMMON_PATH + picName;
				mCurrentDialog = new CoverDialog(this, localPath, statisticsType);
			}else{
				// Source 2 passes the stored URL straight to the dialog, with zeros in place of
				// the statistics type.
				mCurrentDialog = new CoverDialog(this,image.getResStoreResNameUrl(),0,0);
			}
		}else{
			// Book-local images are resolved through mResources by image ID.
			mCurrentDialog = new CoverDialog(this, mResources.get(image.getImageID()), statisticsType);
		}
		mCurrentDialog.show();
	}

	@SuppressLint("InflateParams")
	public void showLoadingDialog() {
		// Unlike most dialogs here, this one does not dismiss first. It builds a loading dialog
		// only when none is held, and otherwise returns if the held one is showing.
		if (mCurrentDialog == null) {
			mCurrentDialog = new LoadingDialog(this);
			mView = LayoutInflater.from(this).inflate(R.layout.dialog_book_loading_layout, null);
			mCurrentDialog.setContentView(mView);
			if (has360SceneAction) {// 全景场景下将加载视图旋转90度
				// Posted so that it runs after the view is attached. With width 1920 and height
				// 1080, the view is sized 1920x1080, shifted by -420 on x and +420 on y, and
				// turned 90 degrees.
				mView.post(new Runnable() {
					@Override
					public void run() {
						int height = AccountManager.getInstance().getScreenHeight(BaseARActivity.this);
						int wid = AccountManager.getInstance().getScreenWidth(BaseARActivity.this);
						mView.setLayoutParams(new FrameLayout.LayoutParams(wid,height));
						mView.setTranslationX(-(wid-height)/2);
						mView.setTranslationY((wid-height)/2);
						mView.setRotation(90);
						mView.invalidate();
					}
				});
			}
			View iv_loading_view = mView.findViewById(R.id.iv_loading);
			AppSettings.getInstance().startLoadingAnim(iv_loading_view);
			// Books of type "103" also show a progress bar and post message 3 to the handler after
			// 400 ms.
			if ("103".equals(mBook.getBookType())) {
				mProgressBarLoading = (ProgressBar)mView.findViewById(R.id.iv_loading_plane);
				mProgressBarLoading.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(3,400);
			}
		} else {
			if (mCurrentDialog.isShowing()) {
				return;
			}
		}
		// Loading cannot be cancelled by the back key or an outside touch.
		mCurrentDialog.setCancelable(false);
		mCurrentDialog.setCanceledOnTouchOutside(false);
		mCurrentDialog.show();
	}

	@Override
	public void showModel(BaseModel model) {
	}

	public void showModelLoadingDialog() { // 模型加载
		dismissCurrentDialog();
		mCurrentDialog = new ModelLoadingDialog(this);
		mCurrentDialog.show();
	}

	public void showPanoLoadingDialog() {
		dismissCurrentDialog();
		mCurrentDialog = new PanoLoadingDialog(this);
		mCurrentDialog.show();
	}

	/**
	 * 填充离线的read
	 *
	 */
	protected abstract void showOffLineReadFragment(FragmentTransaction transaction);

	/**
	 * 填充在线的read
	 *
	 */
	protected abstract void showOnLineReadFragment(FragmentTransaction transaction);

	/*
	 * 设置读机模式
	 */
	public void setReadType(MXRConstant.READ_TYPE readType) {
		this.mReadType = readType;
	}

	public void setStarState() { // 切换星星
		// Passes the stored current star to the offline fragment as the selected page; online
		// reading is unaffected.
		int currentStar = AppSettings.getInstance().getCurrentStar(this);
		if(mOffLineReadFragment != null){
			mOffLineReadFragment.onPageSelected(currentStar);
		}
	}

	public void setPanoramaPath(String panoramaPath) {
		// Stored as GUID, a comma, then the path; GUID "g1" and path "p.jpg" give "g1,p.jpg".
		this.panoramaPath = mBook.getGUID() + "," + panoramaPath;
	}

	private String panoramaPath;

	/**
	 * 在线阅读时定时触发相机自动对焦
	 */
	private class AutoFocusTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Cleared by stop; the loop sees the change only after its current sleep ends.
		 */
		private boolean running = true;

		/**
		 * Each cycle waits 3 s, triggers focus if still running, then waits 5 s, so focus fires
		 * about every 8 s. An interrupted sleep is logged and the loop goes on.
		 */
		protected Void pollLoop(Void... params) {
			while (running) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (running) {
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
			// The read type is checked on every trigger, so switching to offline suppresses
			// focusing without stopping the task. The camera call is posted to the UI thread.
			if (mReadType != MXRConstant.READ_TYPE.OFFLINE){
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

		@Override
		protected Void doInBackground(Void... params) {
			return this.pollLoop(params);
		}
	}

	/**
	 * 按扩展名过滤支持的图片文件
	 */
	private class PictureFilter implements FilenameFilter {
		@Override
		public boolean accept(File file, String name) {
			// The suffix is the text after the last dot, so "a.JPG" tests "JPG". A name without a
			// dot is tested whole. A name made only of dots splits into an empty array and is
			// rejected.
			String[] parts = name.split("\\.");
			boolean supported;
			if (parts != null && parts.length > 0) {
				String suffix = parts[parts.length - 1];
				supported = isPicSupport(suffix);
			} else {
				supported = false;
			}
			return supported;
		}
	}

}
