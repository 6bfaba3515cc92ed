/*
 * Serves as the shared base of the AR book-reading screens, handling clicks, touches and lifecycle
 * events and passing them to either mOnLineReadFragment or mOffLineReadFragment according to
 * mReadType. It starts the read-through, share and mail activities, copying fields of mBook into
 * intent extras. Read-through lookups go through the XMLParse singleton: its courses map turns a
 * page's course ID into a ReadThroughAudio, and its resources map turns that audio ID into a file
 * path. Reading logs gathered in readBookLogs and readResLogs are flushed by callReadLogsApi when
 * the screen exits. Without a network they are saved as JSON in shared preferences; otherwise they
 * are uploaded through BaseARPresenter. onDestroy reports the reading time, tears down fragments
 * and receivers, and then ends the process.
 */
package com.syviria.oldapp.dreambook.activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import com.google.gson.Gson;
import com.syviria.collection.MXRDataCollect;
import com.syviria.common.sp.SPHelper;
import com.syviria.network.BaseObserver;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.ReadBookLogBean;
import com.syviria.oldapp.dreambook.model.ReadLogLocalBean;
import com.syviria.oldapp.dreambook.model.ReadResLogBean;
import com.syviria.oldapp.dreambook.model.ReadThroughAudio;
import com.syviria.oldapp.dreambook.presenter.BaseARPresenter;
import com.syviria.oldapp.dreambook.service.DataCollectionService;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.OperaTextPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.GoldShowView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The read type decides whether forwarded calls go to mOnLineReadFragment, to
 * mOffLineReadFragment, or nowhere.
 */
public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener , View.OnClickListener, ARInterface, SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {
	public Book mBook;
	public HashMap<String, String>       mResources;    //设备坐标,路径

	/**
	 * Read by responseReadThroughClick through getMarkerByIndex to find the marker currently being
	 * read.
	 */
	public int mCurrentMarkerIndex;

	/**
	 * Starts as OFFLINE, so the offline-only paths (toRightScroll, gesture forwarding) are live
	 * until the read type is changed.
	 */
	protected MXRConstant.READ_TYPE mReadType  = MXRConstant.READ_TYPE.OFFLINE;
	/**
	 * While this is still "0", callReadLogsApi skips the readOutLogs upload, but the value is
	 * still stored in the offline log bean.
	 */
	public String outPageNo = "0";
    /**
     * onDestroy subtracts this from the current time and rounds the difference to whole seconds.
     */
    protected long mStartReadingTime;
	/**
	 * Built in the field initializer with this activity, so it already exists before any lifecycle
	 * callback runs.
	 */
	private BaseARPresenter baseARPresenter = new BaseARPresenter(this);

	private Handler mHandler;

	/**
	 * When true, onDestroy sends a ".change_percent" broadcast before the rest of its cleanup.
	 */
	private boolean hasClickHot = false;

	/**
	 * Used in share text only when it is above zero and the book GUID is one of four fixed values.
	 */
	public int mCustomBookScanList;
	private GoldShowView mGoldShowView;
	/**
	 * Both log lists collect entries while reading and are handed to callReadLogsApi; nothing here
	 * clears them after upload.
	 */
	private List<ReadResLogBean> readResLogs = new ArrayList<>();
	private List<ReadBookLogBean> readBookLogs = new ArrayList<>();

	public void responseReadThroughClick(){
		// The press is counted before any checks, so it is recorded even when no read-through
		// starts.
		DataStatistics.getInstance(this).pressReadThrough();
		Marker cur_Marker = getMarkerByIndex(mCurrentMarkerIndex);
		if (cur_Marker == null || cur_Marker.getPage() == null) {
			return ;
		}
		// The reset happens before the course lookup, so the AR state is reset even if the audio
		// cannot be resolved and no activity is started.
		resetState();
		Intent intent = new Intent();
		intent.setClass(this, ReadThroughActivity.class);
		String cur_coursesID = cur_Marker.getPage().getCourseID();
		if(!TextUtils.isEmpty(cur_coursesID)){
			// No file-existence check is made here; canCallReadThrough performs the same lookup
			// and also checks that the audio file exists.
			ReadThroughAudio cur_audio = (ReadThroughAudio) XMLParse.getInstance().getCourses().get(cur_coursesID);
			if(cur_audio != null && !TextUtils.isEmpty(cur_audio.getAudioID())){
				// The audio ID is resolved to a path through the resources map, and
				// play_begin/play_end mark the clip range inside that file.
				intent.putExtra("audioPath", (String) XMLParse.getInstance().getResources().get(cur_audio.getAudioID()));
				intent.putExtra("play_begin", cur_audio.getStartTime());
				intent.putExtra("play_end", cur_audio.getEndTime());
				intent.putExtra("read_name", cur_coursesID);

				intent.putExtra("path", mBook.getCoverImagePath());
				intent.putExtra("createDate", mBook.getCreateDate());
				intent.putExtra("bookName",  mBook.getBookName());
				intent.putExtra("bookID", mBook.getGUID());
				startActivity(intent);
			}
		}
	}

	/**
	 * Follows the same course-to-audio lookup as responseReadThroughClick. It returns false for a
	 * null marker or page, an empty course ID, or missing audio, and otherwise returns whether the
	 * resolved path exists on disk.
	 */
	public boolean canCallReadThrough(Marker cur_Marker){
		if (cur_Marker == null || cur_Marker.getPage() == null) {
			return false;
		}
		String cur_coursesID = cur_Marker.getPage().getCourseID();
		if(!TextUtils.isEmpty(cur_coursesID)){
			ReadThroughAudio cur_audio = (ReadThroughAudio) XMLParse.getInstance().getCourses().get(cur_coursesID);
			if(cur_audio != null && !TextUtils.isEmpty(cur_audio.getAudioID())){
				return FileOperator.isFileExist((String) XMLParse.getInstance().getResources().get(cur_audio.getAudioID()));
			}
		}
		return false;
	}

	// Handle the view's clicks
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int i = view.getId();
		// Request code 0 marks a video pick and 1 an image pick, so onActivityResult can tell them
		// apart; if no picker app exists, the failure is only logged and the panel is hidden
		// anyway.
		if (i == R.id.btn_video_local) {
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				startActivityForResult(intent, 0);
			} catch (ActivityNotFoundException ex) {
				android.util.Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
			}

			hideAddVideoAnim();
		} else if (i == R.id.btn_video_actual) {
			goTakeVedio(false, "");
		} else if (i == R.id.btn_video_cancel) {
			hideAddVideoAnim();
		} else if (i == R.id.btn_image_local) {
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException ex) {
				android.util.Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
			}
			hideAddImageAnim();
		} else if (i == R.id.btn_image_actual) {
			goTakePicture(false, "");
		} else if (i == R.id.btn_image_cancel) {
			hideAddImageAnim();
		} else if (i == R.id.iv_screen_bg) {
			hideAddVideoAnim();
			hideAddImageAnim();
		} else if (i == R.id.ugc_help_snap_sao) {
			dismissCurrentDialog();
		} else if (i == R.id.fl_ugc_help1) {
			dismissCurrentDialog();

			if (null != mOffLineReadFragment) {
				mOffLineReadFragment.showHelpDialog(this);
			}

		} else if (i == R.id.fl_ugc_help2) {
			dismissCurrentDialog();

			// The HELP_07 dialog is skipped when mShowUgcHelp is 4; otherwise it is shown and the
			// help type is saved through ARUtil.
			if (mShowUgcHelp != 4) {
				MXRConstant.HELP_TYPE type = MXRConstant.HELP_TYPE.HELP_07;
				showHelpDialog(type);
				ARUtil.getInstance().saveSharedPreferences(this, type);
			}

		} else if (i == R.id.fl_ugc_help3) {
			dismissCurrentDialog();
		} else if (i == R.id.fl_ugc_help5) {
			// This help view is dismissed only when the online fragment is a
			// NormalBookOnLineReadFragment; otherwise the click does nothing.
			if (null != mOnLineReadFragment && mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
				dismissCurrentDialog();
			}
		} else if (i == R.id.fl_ugc_help7) {
			dismissCurrentDialog();
		} else if (i == R.id.fl_ugc_help8) {
			dismissCurrentDialog();
		} else if (i == R.id.iv_camera) {
			MsgSwitchCamera();
		} else if (i == R.id.iv_share) {
			// Recording stops first, then the reading time is settled for the current mode. Online
			// passes the computed invalid time to calReadTimeCallback, offline passes zero. Both
			// modes stamp res4DModelClickTime.
			stopRecordVideo();
			if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
				if (null != mOnLineReadFragment) {
					Long stopCountReadLogTime = mOnLineReadFragment.calInvalidTime();
					mOnLineReadFragment.calReadTimeCallback(stopCountReadLogTime);
					res4DModelClickTime = System.currentTimeMillis();
					mOnLineReadFragment.stopKnowledageAudio();
				}

			}
			if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
				if (null != mOffLineReadFragment) {
					mOffLineReadFragment.calReadTimeCallback(0l);
					res4DModelClickTime = System.currentTimeMillis();
					mOffLineReadFragment.setBalloonViewVisible();
					stopContinueReadIfNeeded();
				}
			}
			resetState();
			// For ONLINE and ONLINE_PAINT the share button toggles the popup, so a second tap
			// closes it. OFFLINE opens ShareActivity directly with shareType 0 and the cover
			// image.
			if (mReadType == MXRConstant.READ_TYPE.ONLINE || mReadType == MXRConstant.READ_TYPE.ONLINE_PAINT) {
				if (null != mSharePopup && mSharePopup.isShowing()) {
					mSharePopup.dismiss();
				} else {
					operaPopupViewAnim(view);
				}
			} else {
				goCustomShareSDKActivity(0, null);
			}

		} else if (i == R.id.iv_email) {
			stopRecordVideo();
			goMailSendActivity();
		} else if (i == R.id.fl_gold_view) {

		}
	}

	protected void stopRecordVideo() {
		if(null != mOnLineReadFragment){
			// Recording is forwarded to the online fragment only outside OFFLINE mode.
			if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
				mOnLineReadFragment.stopRecordVideo();
			}
		}
	}

	/**
	 * 自动右翻页
	 */
	public void toRightScroll() {
		if(null != mOffLineReadFragment){
			// Page scrolling happens only in OFFLINE mode with an offline fragment attached.
			if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
				mOffLineReadFragment.toRightScroll();
			}
		}
	}

	public void showGoldView (boolean isGetGold) {
		if(null != mGoldShowView)
		{
			mGoldShowView.showGoldView(isGetGold);
		}		
	}
	/**
	 * 发送到邮箱
	 */
	@Deprecated
	public void goMailSendActivity() {
		// MailSendActivity receives only the GUID returned by getGUID().
		Intent intent = new Intent();
		intent.putExtra("guid", getGUID());
		intent.setClass(this, MailSendActivity.class);
		startActivity(intent);
	}
    public void goCustomShareSDKActivity(int shareType, String path){
        // Does nothing when no book is loaded. "oriention" is 0 for landscape and 1 for portrait,
        // and a null path falls back to the cover image.
        if (null != mBook){
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            intent.putExtra("oriention", isLandscape() ? 0 : 1);
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", path==null ? mBook.getCoverImagePath() : path);
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
			intent.putExtra("shareType", shareType);
			// For the four listed GUIDs, when mCustomBookScanList is positive (for example 3),
			// bookDesc becomes custom_share_text formatted with 3 and shareTitles is set to the
			// book name; all other books send their own description.
			if(("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID())
					|| "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID())
					|| "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID())
					|| "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID()))
					&& mCustomBookScanList > 0){
				intent.putExtra("bookDesc", getResources().getString(R.string.custom_share_text,mCustomBookScanList));
				intent.putExtra("shareTitles", mBook.getBookName());
			}else{
				intent.putExtra("bookDesc", mBook.getDescription());
			}
			intent.putExtra("book_real_path", mBook.getCoverImagePath());
            startActivity(intent);
        }
    }

	/**
	 * Sends the same extras as the two-argument overload, plus fromShareVideo=true and the given
	 * coverPath.
	 */
	public void goCustomShareSDKActivity(int shareType, String path, String coverPath){
		if (null != mBook){
			Intent intent = new Intent();
			intent.setClass(this, ShareActivity.class);
			intent.putExtra("oriention", isLandscape() ? 0 : 1);
			intent.putExtra("guid", mBook.getGUID());
			intent.putExtra("bookName", mBook.getBookName());
			intent.putExtra("path", path==null ? mBook.getCoverImagePath() : path);
			intent.putExtra("bookType", mBook.getBookType());
			intent.putExtra("pressID", mBook.getPressID());
			intent.putExtra("createDate", mBook.getCreateDate());
			intent.putExtra("shareType", shareType);
			if(("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID())
					|| "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID())
					|| "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID())
					|| "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID()))
					&& mCustomBookScanList > 0){
				intent.putExtra("bookDesc", getResources().getString(R.string.custom_share_text,mCustomBookScanList));
				intent.putExtra("shareTitles", mBook.getBookName());
			}else{
				intent.putExtra("bookDesc", mBook.getDescription());
			}
			intent.putExtra("book_real_path", mBook.getCoverImagePath());
			intent.putExtra("fromShareVideo", true);
			intent.putExtra("coverPath", coverPath);
			startActivity(intent);
		}
	}


	/**
	 * Sends an empty path, shareType 0 and the fixed canbaby_share text, with no special case for
	 * particular GUIDs.
	 */
	public void goCustomShareSDKActivity(){
        if (null != mBook){
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            intent.putExtra("oriention", isLandscape() ? 0 : 1);
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", "");
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", 0);
            intent.putExtra("bookDesc", getString(R.string.canbaby_share));
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            startActivity(intent);
        }
    }

	public void responseBackClick(){
		responseBack();
	}

		/**
	 * 返回首页
	 */
	public void responseBack() {
		// Order matters: state reset, 4D model teardown and dialog dismissal come first, then a
		// loading dialog (ONLINE only, not ONLINE_PAINT), then the log flush, which must run
		// before finish while the lists are still filled.
		resetState();
		MsgDestroy4DModel();
		dismissCurrentDialog();
		if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
			showLoadingDialog();
		}
		callReadLogsApi();
		finish();
	}

	/**
	 * 外部页面调用此方法退出活动
	 */
	public void exitBaseARActivity(){
		// Unlike responseBack, this skips the state reset and dialog steps and only flushes logs
		// and finishes.
		callReadLogsApi();
		finish();
	}

	private void callReadLogsApi(){
		// A null result from checkNetwork is treated as offline.
		if(ConnectServerFacade.getInstance().checkNetwork(this) == null){
			// 无网络
			ReadLogLocalBean readLogLocalBean = new ReadLogLocalBean();
			readLogLocalBean.setBookGuid(getBookGuid());
			readLogLocalBean.setOutPageNo(outPageNo);
			readLogLocalBean.setReadBookLogs(readBookLogs);
			readLogLocalBean.setReadResLogs(readResLogs);
			// Each exit adds one JSON snapshot to the "cal_read_logs_local" set; because it is a
			// set, a snapshot identical to one already stored does not add a new entry.
			Set<String> readLogLocalBeanList = SPHelper.getStringSet("cal_read_logs_local", null);
			String json = new Gson().toJson(readLogLocalBean);
			if (readLogLocalBeanList == null) {
				readLogLocalBeanList = new HashSet<>();
				readLogLocalBeanList.add(json);
			} else {
				readLogLocalBeanList.add(json);
			}
			SPHelper.save("cal_read_logs_local", readLogLocalBeanList);
		}else{
			// The page-out log is uploaded only when outPageNo is not "0".
			if(!TextUtils.equals("0",outPageNo)){
				// 除第一页时都发送上传log的请求
				baseARPresenter.readOutLogs(getBookGuid(), outPageNo, new BaseObserver<String>(this) {
					@Override
					public void onNext(String baseRsp) {
						// 上传log不关心上传的结果
					}
				});
			}
			// Zero-duration entries are removed from the field's own list before upload; for
			// example, durations [0, 12, 0] leave only [12].
			if(readBookLogs.size() > 0){
				Iterator<? extends ReadBookLogBean> it = readBookLogs.iterator();
				while (it.hasNext()){
					ReadBookLogBean dto2 = it.next();
					if (dto2.getReadDuration() == 0) {
						it.remove();   //这里要使用Iterator的remove方法移除当前对象，不然就回报ConcurrentModificationException 异常
					}
				}
			}
			// Both uploads are sent whether or not the other succeeds, and their responses are
			// ignored.
			baseARPresenter.readBookLogs(readBookLogs, new BaseObserver<String>(this) {
				@Override
				public void onNext(String baseRsp) {
					// 上传log不关心上传的结果
				}
			});
			baseARPresenter.readResLogs(readResLogs, new BaseObserver<String>(this) {
				@Override
				public void onNext(String baseRsp) {
					// 上传log不关心上传的结果
				}
			});
		}
	}

	/**
	 * The field is final and always set, so the null check in onDestroy always passes; the try
	 * block there catches the IllegalArgumentException Android throws when the receiver was never
	 * registered.
	 */
	private final SystemListenerV2Receiver mHomeKeyEventReceiver = new SystemListenerV2Receiver();

	@Override
	protected void onDestroy() {
		if (hasClickHot) {
			Intent intent = new Intent();
			intent.setAction(".change_percent");
			sendBroadcast(intent);
		}

		MXRDataCollect.getInstance().readBookStop( getGUID() );

        // For example, 90,400 ms becomes 90.4 and is rounded to 90 seconds before being sent.
        long useTime = System.currentTimeMillis() - mStartReadingTime ;
        DataCollectionService.startDataCollectionService(this, 0) ;
        ConnectServerFacade.getInstance().addBookDurationData(this,mBook.getGUID(),java.lang.Math.round(useTime / 1000.0f));
        ConnectServerFacade.getInstance().collectBookRecommend(this);

        ARUtil.getInstance().saveScreenShotsUrl(this,"");
		ARUtil.getInstance().deleteScreenShots();

		ARUtil.getInstance().saveIsReading(this,false);
		unRegisterColorEggListener();
		enableCameraAutoFocus(false);

		// A null token removes all pending callbacks and messages, so none of them run after
		// destruction.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}

		if(null != mOnLineReadFragment){
			mOnLineReadFragment.stopTimer();
		}

		dismissCurrentDialog();

		releaseUGCRecord();

		resetState();

		clearPhotos();

		mIsPlayingAudio = false;

		// The offline fragment is released only when the online fragment and its Unity player both
		// exist, just before the player quits.
		if(null != mOnLineReadFragment)
		{
			if(null != mOnLineReadFragment.getUnityPlayer())
			{
				if(null != mOffLineReadFragment){
					mOffLineReadFragment.release();
				}
				mOnLineReadFragment.getUnityPlayer().quit();
			}
		}

		if (null != mHomeKeyEventReceiver) {
			try {
				unregisterReceiver(mHomeKeyEventReceiver);
			} catch (IllegalArgumentException ignored) {
			}
		}

		// Killing the current process ends the whole app process, so all cleanup has to be placed
		// above this line.
		super.onDestroy();

        android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The containers are emptied, not set to null, so setPageNavByPageIndex does not reload page
	 * indexes from XMLParse afterwards and returns early.
	 */
	private void clearArrays() {
		if (mResources != null)
			mResources.clear();
		if (mEvents != null)
			mEvents.clear();
		if (mPageIndexs != null)
			mPageIndexs.clear();
		XMLParse.getInstance().clearAll();
	}

	public HashMap<String, BaseEvent> mEvents;     //信息点解析成的类的集合.以ID为key
	private ArrayList<String> mCurrentEventIDs; //当前的识别图的markerid
	private ArrayList<Integer> mPageIndexs;            //记录所以的页码
    private boolean mIsPlayingAudio = false;
	private int mShowUgcHelp;
	public OnLineReadFragment mOnLineReadFragment;
	public OffLineReadFragment mOffLineReadFragment;
	private OperaTextPopupWindow mSharePopup;
	/**
	 * A boxed value that stays null until the first share click sets it to the current time in
	 * milliseconds.
	 */
	public Long res4DModelClickTime;

	/**
	 * Creates the list on first use and skips IDs already present, so each event ID is stored
	 * once.
	 */
	private void addCurrentEvent(String ids) {
		if (mCurrentEventIDs == null)
			mCurrentEventIDs = new ArrayList<>();
		if (!mCurrentEventIDs.contains(ids)) {
			mCurrentEventIDs.add(ids);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures are forwarded only in OFFLINE mode; the event still goes on to super, so
		// forwarding does not consume it.
		if (null != mOffLineReadFragment && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			mOffLineReadFragment.getGestureDetector().onTouchEvent(event);//放到activity里解决优先处理事件问题
		}
		return super.onTouchEvent(event);
	}
	protected void setPageNavByPageIndex(int pageIndex) {
		// The page indexes are loaded from XMLParse only on first use; a null or empty result, or
		// a negative pageIndex, makes the method return without doing anything.
		if (mPageIndexs == null) {
			mPageIndexs = XMLParse.getInstance().getPageIndexs();
		}
        if (mPageIndexs == null || mPageIndexs.size() <= 0) return;
		int page = 0;
		boolean isValid = false;
        if(pageIndex < 0)return;
		// page counts every entry up to and including the match, null entries included, so page -
		// 1 is the zero-based position. For example, indexes [3, 5, 8] with pageIndex 5 give page
		// 2 and setPageNav(1, ...).
		for (Integer index : mPageIndexs) {
			page++;
			if (index != null) {
				// The Integer is unboxed here, so values are compared, not object references.
				if (index == pageIndex) {
					isValid = true;
					break;
				}
			}
		}
		if(isValid && null != mOnLineReadFragment)
		{
			mOnLineReadFragment.setPageNav(page - 1,mPageIndexs);
		}
	}

	public void setViewInTracked() {
		setView4TrackedRelation(true);
	}

	public void setViewInUnTracked() {
		setView4TrackedRelation(false);
	}

	private void setView4TrackedRelation(boolean tracked) {
		// ONLINE and ONLINE_PAINT forward the tracked state to the online fragment; OFFLINE and
		// any other type ignore it.
		switch (mReadType) {
		case ONLINE:
			if(null != mOnLineReadFragment){
				mOnLineReadFragment.setTrackState(tracked);
			}
			break;
		case OFFLINE:
			break;
		case ONLINE_PAINT:
			if(null != mOnLineReadFragment){
				mOnLineReadFragment.setTrackState(tracked);
			}
			break;
		default:
			break;
		}
	}
}
