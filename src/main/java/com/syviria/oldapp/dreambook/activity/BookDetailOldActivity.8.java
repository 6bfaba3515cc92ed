/*
 * Shows the detail page for one store book and keeps its download, shelf and update state in step
 * with the download, update and color-egg managers that call back into it. Those callbacks update
 * the store model, the local book record, mBookStateType and, for recommendations, the recommended
 * list, then post message codes 9, 10 or 1003 to a handler that forwards them to onMXRHandler.
 * Collecting sets bit 1 of the book's shelfType, and uncollecting either clears that bit or
 * removes the collect entry; both post a BusShelfChange. Each resume restarts one-minute behavior
 * tracking and each stop saves it, while onStart and onStop toggle mIsStop, which the color-egg
 * callbacks check.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BusShelfChange;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.CollectUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MagicglassUtils;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.db.DBBookShelfManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.EditCommentFragment;
import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.MessageComment;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewPhysicalBookDialog;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;

public class BookDetailOldActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener,
		MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener,
		BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail,
		BookDetailCommentSnippet.BookCommentOperateListener {

	private FrameLayout mFlDownload;
	private LinearLayout mLlBottomVipBuy;

	/**
	 * When true, refreshBook reads nothing from the database, so mBookStateType keeps whatever the
	 * callbacks last set.
	 */
	private boolean mIsFromMagicLamp;// 是否来自魔灯
	/**
	 * Passed to ctrlAddItemToFlow when the book is put straight into the download flow.
	 */
	private int mDownloadSourceType;

	/**
	 * Set to null in onDestroy, so every send below checks it first.
	 */
	private MxrHandler mHandler = null;
	
	// 当前弹出的可视的Dialog
	private Dialog mCurrentDialog;
	private MessageComment messageComment;

	private List<StoreBook> mRecommendBooksList;

	private long startTime;
	private PageEventModel pageEventModel;
	private ArrayList<ClickEventModel> clickarray;
	private Bitmap mBitmap;
	
	private ExecutorService mExecutor;
	
	private boolean isClickDownload;
	
	/**
	 * Holds the activity only through a SoftReference, so a queued message does not strongly keep
	 * a destroyed activity alive.
	 */
	private static class MxrHandler extends Handler {
		private SoftReference<Activity> contextSoftRef = null;

		public MxrHandler(Activity activity) {
			contextSoftRef = new SoftReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A message that arrives after the referent has been cleared is dropped without
			// reaching onMXRHandler.
			if (contextSoftRef.get() != null) {
				((BookDetailOldActivity) contextSoftRef.get()).onMXRHandler(msg);
			}

		}
	}

	private String mBookGUID;
	private StoreBook mStoreBook;
	/**
	 * When true, download and update callbacks also update mRecommendBooksList and post message
	 * 10.
	 */
	private boolean isRecommend;
	/**
	 * Local shelf record. It may be null when the book is not stored, and collectCancel and
	 * addDownloadItemIfNeeded branch on that.
	 */
	private Book mBook;

	// 回调的标记，只有当本界面在前台的时候才处理回调
	private boolean mIsStop = false;

	// 线程锁
	private final Object mListLock = new Object();

	private boolean mHasGrade = false;
	/**
	 * Sent to the comment fragment only when mHasGrade is true.
	 */
	private int mUserClickedStarsNum;

	private UnlockBook mUnlockStoreBook;

	/**
	 * Starts as UN_KNOW. refreshBook and the download callbacks set it, collectCancel sets NO_DATA
	 * and onBookHasUpdate sets UPDATE.
	 */
	private MXRConstant.BOOK_STATE_TYPE mBookStateType = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;
	
	/**
	 * The condition binds as (bits 2 and 4 set, load type not 4, download percent above zero) or
	 * isClickDownload. For example, shelfType 7 with loadType 3 and percent 40 becomes 6 and the
	 * record is kept. With shelfType 3, bit 4 is clear, so the collect entry is removed unless
	 * isClickDownload is set.
	 */
	private void collectCancel() {
		setBtnCollectState(0);
		
		if(mBook!=null){
			 int shelfType = mBook.getShelfType();
			    if((shelfType&2)!=0&&(shelfType&4)!=0&&mBook.getLoadType()!=4&&!(getDownloadPercent()<=0)||isClickDownload){
			    	// 满足条件时只去掉收藏标记位，否则直接取消收藏
			    	mBook.setShelfType(mBook.getShelfType()&(~1));
					MXRDBManager.getInstance(this).updateBook(mBook);
				}else{
					DBBookShelfManager.getInstance().canleCollect(this, mBook.getGUID());
          mBookStateType = MXRConstant.BOOK_STATE_TYPE.NO_DATA;
				}
			   
			    // The shelf-change event is posted only when a local record existed; the
			    // server-side cancel below runs in both cases.
			    BusShelfChange event = new BusShelfChange();
			    OttoBus.getInstance().post(event);
		}
		
		// Uses mStoreBook's GUID, so mStoreBook must be set even when mBook is null.
		CollectUtils.collectCancel(this, new String[]{ mStoreBook.getGUID() }, null,null);
	}

	/**
	 * The network and disk checks each return with a dialog before any state changes. After them,
	 * the book is added in its non-queued mode, the button is set to collected (1) and the shelf
	 * is notified.
	 */
	private void collectAdd() {

		// 网络不可行则返回
		if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
			showToastDialog(getString(R.string.network_error));
			return;
		}

		// 如果磁盘空间满了
		if (FileOperator.isOutOfDiskSpace()) {
			MaterialDialogUtil.getDialogCtrlView(this).getBuilder().content(R.string.out_of_disk_space).positiveText(getResources().getString(R.string.i_see))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
						}
					}).show();
			return;
		}

		// 添加下载项目
		addDownloadItemIfNeeded(false);

		setBtnCollectState(1);
		// 设置添加书架的状态
		  ARUtil.getInstance().setIsAddShelf(this,true , mBookGUID);
			 ToastUtil.showCollectSuccessToast(getString(R.string.collect_success)).show();
          BusShelfChange event = new BusShelfChange();
          OttoBus.getInstance().post(event);
	}

	
	/**
	 * runOnUiThread runs the flag change at once when called on the UI thread and posts it
	 * otherwise. Optional keys are added only when non-empty; note replyedId is stored under
	 * "replyedUserName".
	 */
	public void showCommentDialog(int commenttype,String contendId,String replyedId){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				});
		        messageComment = MessageComment.newInstance();
		        Bundle bundle = new Bundle();
		        bundle.putString("guid",mBookGUID);
		        bundle.putInt("commentType", commenttype);
		        if(!TextUtils.isEmpty(contendId))
		        	bundle.putString("conentId", contendId);
		        if(!TextUtils.isEmpty(replyedId))
		        	bundle.putString("replyedUserName", replyedId);
		        bundle.putString("fromwhere","BookDetailActivity");
		        messageComment.setArguments(bundle);
		        messageComment.show(getSupportFragmentManager(),"comment");
	}
	private void showCommentFragment(int commenttype) {
		EditCommentFragment editCommentFragment = EditCommentFragment.newInstance();
		
        Bundle bundle = new Bundle();
        bundle.putString("guid",mBookGUID);
        bundle.putInt("commentType", commenttype);
        bundle.putString("fromwhere","BookDetailActivity");
        
		// Grade keys are sent only after the user has graded, so the fragment sees no star count
		// otherwise.
		if (mHasGrade) {
			 bundle.putBoolean("isGrade",mHasGrade);
			 bundle.putInt("gradeStar",mUserClickedStarsNum);
		}
		
		editCommentFragment.setArguments(bundle);
		editCommentFragment.show(getSupportFragmentManager(),"editComment");
	}

	private void goShare() {
		// 分享统计
		ARUtil.getInstance().sendShareStatistics(this, 3, mBookGUID);

		// Share type is set on the model before share() reads it; the statistics call above uses
		// its own type value, 3.
		mStoreBook.setSdkShareType(1);

		// 生成分享用的Url
		String shareUrlByTagId = ShareUtil.getInstance().getShareUrlByTagId(mBookGUID);

		// 支持分享到梦想圈
		ShareUtil.getInstance().supportShareToDreamCircle(true);
		// 分享
		ShareUtil.getInstance().share(this, mStoreBook, mStoreBook.getBookIconRealPath(), shareUrlByTagId, mStoreBook.getBookName(),
				"");

	}

	/**
	 * 根据条件添加下载项目
	 * 
	 * @param ifNeedGotoDownloadActivity
	 *            是否直接加入下载队列
	 */
	private void addDownloadItemIfNeeded(boolean ifNeedGotoDownloadActivity) {

		// 如果书籍的名字为空，说明是不正常书籍，不做处理
		if (TextUtils.isEmpty(mStoreBook.getBookName())) {
			// An empty name means nothing is queued, but collectAdd still goes on to mark the
			// button and shelf.
			return;
		}
		if (ifNeedGotoDownloadActivity) {
			// 将点击的书籍信息放到下载列表
		  MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(mBook,
					false, mDownloadSourceType);
		} else {
		    // A downloaded book gets bit 1 set and an order index one below the current minimum so
		    // it sorts first. For example, a minimum of 5 gives 4. The shelfType is then written
		    // separately.
		    if((mBook!=null)&&(mBookStateType==MXRConstant.BOOK_STATE_TYPE.DOWNLOADED)){
		        mBook.setShelfType(mBook.getShelfType()|1);
		        int orderIndex = DBBookShelfManager.getInstance().getMinOrderIndex(this);
		        mBook.setOrderIndex(orderIndex-1);
         DBBookShelfManager.getInstance().updateBookOrderIndex(this, mBook);
		        MXRDBManager.getInstance(this).updateShelfTypeToDB(mBook.getGUID(), mBook.getShelfType());
		        
		    }else{
		        Book currentBook = null;
		        // With no local record, a Book is built from the store model before queueing.
		        if (mBook==null) {
                    currentBook = ConversionUtils.storeBookToBook(mStoreBook);
                }else{
                    currentBook = mBook;
                }
		        // 书以暂停状态加入队列
                MXRDownloadManager.getInstance(this).ctrlAddPauseItemToFlow(currentBook);
		    }
		   
		}


	}

	@Override
	protected void onStop() {
		super.onStop();
		// Behavior data is saved on every stop, pairing with initStartTimeData in onResume.
		saveOneMinuteUserData();
		mIsStop = true;
	}

	private void saveClickEvent(String eventName) {
		ClickEventModel clickEventModel = new ClickEventModel();
		clickEventModel.setName(eventName);
		clickEventModel.setStartTime(OneMinuteBehaviorManager.timeFormat(System.currentTimeMillis()));
		// clickarray is created in initStartTimeData, so this must not run before the first
		// onResume.
		clickarray.add(clickEventModel);
	}

	/**
	 * 初始一分钟用户行为数据
	 */
	private void initStartTimeData() {
		// A fresh model and list on each resume make every foreground period report separately
		// with its own start time.
		startTime = System.currentTimeMillis();
		pageEventModel = new PageEventModel();
		clickarray = new ArrayList<ClickEventModel>();
	}

	/**
	 * 存储一分钟用户数据
	 */
	private void saveOneMinuteUserData() {
		pageEventModel.setName("BookDetailOldActivity");
		OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
	}

	@Override
	protected void onDestroy() {

        if (mUnlockStoreBook != null) {// 及时释放context
            mUnlockStoreBook.setContext(null);
        }

        // The color-egg and update managers are keyed by this.toString(), which must match the key
        // used when registering.
        EventBus.getDefault().unregister(this);
        MXRDownloadManager.getInstance(this).unregisterDownloadListner(this);
        MXRCaiDanManager.getInstance().unregisterColorEggListener(this.toString());
        MXRBookUpdateManager.getInstance().unregisterListener(this.toString());
        // 如果是显示魔镜，解除下载监听
        if (mStoreBook != null && "105".equals(mStoreBook.getBookType())) {
            MagicglassUtils.getInstance().unregisterDownloadListener();
        }
        
        // 移除Handler
        if (mHandler != null) {
            // A null token removes every pending message and runnable. Clearing the field then
            // makes later callbacks skip their sends.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        
        dismissCurrentDialog();
        
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        
        if (mExecutor!=null) {
			// shutdown() rejects new tasks but lets tasks already submitted finish.
			mExecutor.shutdown();
			mExecutor = null;
		}
        
        super.onDestroy();
    }
	
	/**
	 * 显示网址查看实体书的Dialog
	 */
    private void showWebsiteViewPhysicalBookDialog() {
        // Every dialog helper dismisses the previous one first, so mCurrentDialog tracks at most
        // one visible dialog.
        dismissCurrentDialog();

        mCurrentDialog = new WebsiteViewPhysicalBookDialog(this, mStoreBook.getBookMailUrl(), false);
        mCurrentDialog.show();
    }

    // 显示单张图片的view
    private void showImageDialog() {
        dismissCurrentDialog();

        // The date string of the creation date is appended directly after the encoded cover path
        // to form the image path.
        String path = MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath())
                + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate());
        mCurrentDialog = new ImageViewDialog(this, path, 0, 0);
        mCurrentDialog.show();
    }
	
	/**
	 * 显示提示信息dialog
	 * @param inforString
	 */
    private void showToastDialog(String inforString) {
        // Empty text shows nothing and leaves any current dialog open; a finishing activity gets
        // no new dialog.
        if (isFinishing() || TextUtils.isEmpty(inforString)) {
            return;
        }

        dismissCurrentDialog();

        mCurrentDialog = MethodUtil.getInstance().showToast(this, inforString);
    }
	
	/**
     * 显示提示信息dialog
     * @param inforString
     */
    private void showToastDialog(String inforString, int showTime) {
        if (isFinishing() || TextUtils.isEmpty(inforString)) {
            return;
        }

        dismissCurrentDialog();

        mCurrentDialog = MethodUtil.getInstance().showToast(this, inforString, showTime);
    }
	
    /**
     * 如果有弹出的Dialog，就将其关闭
     */
    private void dismissCurrentDialog() {
        if ((mCurrentDialog != null) && (mCurrentDialog.isShowing())) {
            mCurrentDialog.dismiss();
        }
        // The reference is cleared even when the dialog was already hidden.
        mCurrentDialog = null;
    }

	@Override
	protected void onStart() {
		// mIsStop is cleared before super.onStart so callbacks are accepted again from the start.
		mIsStop = false;
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Tracking restarts and the server is queried on every resume, not only the first.
		refreshUserInfo();
		initStartTimeData();
		requestServer();
		MobclickAgent.onResume(this);
		
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		
		super.onPause();

	}
	
	@Override
	public void onUpdateQueueView() {
	        refreshBook();
	        if (mHandler!=null&&isClickDownload) {
	        	// Removing pending 9 messages before sending keeps at most one queued, however
	        	// many queue updates arrive.
	        	mHandler.removeMessages(9);
				 mHandler.sendEmptyMessage(9);
			}
	        if(isRecommend){
	        	refreshBookState(true);
	        	if(mHandler!=null){
					mHandler.sendEmptyMessage(10);
				}
	        }
	}
	
	/**
	 * Maps load codes to states: needing an update gives UPDATE (-2), and a percent of 100 or more
	 * forces 3. Code 3 is DOWNLOADED, 2 DOWNLOADING, 1 PAUSE, 0 WAIT, -2 UPDATE and 4 COLLECT. Any
	 * other code leaves mBookStateType unchanged. mStoreBook must be set whenever a record is
	 * found.
	 */
	private void refreshBook() {
		if (TextUtils.isEmpty(mBookGUID))
            return;
        if (!mIsFromMagicLamp) {
            Book book = MXRDBManager.getInstance(BookDetailOldActivity.this).getBook(mBookGUID);
            if(book!=null){
                if(book.isNeedUpdate()){
                    mBookStateType = MXRConstant.BOOK_STATE_TYPE.UPDATE;
                    book.setLoadState(-2);
                    mStoreBook.setLoadState(-2); 
                }else{
                    if(book.getDownloadPercent()>=100){
                        book.setLoadState(3);
                    }
                    if (book.getLoadState() == 3) {
                        mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADED;
                        mStoreBook.setLoadState(3);
                    } else if (book.getLoadState() == 2) {
                        mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADING;
                        mStoreBook.setLoadState(2);
                    } else if (book.getLoadState() == 1) {
                        mBookStateType = MXRConstant.BOOK_STATE_TYPE.PAUSE;
                        mStoreBook.setLoadState(1);
                    } else if (book.getLoadState() == 0) {
                        mBookStateType = MXRConstant.BOOK_STATE_TYPE.WAIT;
                        mStoreBook.setLoadState(0);
                    }else if (book.getLoadState() == -2) {
                        mBookStateType = MXRConstant.BOOK_STATE_TYPE.UPDATE;
                        mStoreBook.setLoadState(-2);
                    }else if (book.getLoadState() == 4) {
              mBookStateType = MXRConstant.BOOK_STATE_TYPE.COLLECT;
              mStoreBook.setLoadState(4);
                        } 
                }
            }
        }
	}

	@Override
	public void onDownLoading(LoadInfor info) {
		// The download bar replaces the VIP buy bar on every progress callback, including ones for
		// other books.
		runOnUiThread(
					new Runnable() {
					
					@Override
					public void run() {
						mFlDownload.setVisibility(View.VISIBLE);
						mLlBottomVipBuy.setVisibility(View.GONE);
					}
					});
		
		if (info != null&&mStoreBook!=null&&!TextUtils.isEmpty(mBookGUID) &&info.getBookGUID().equals(mBookGUID)) {
			long cacheData = DownloadHelper.getInstance().getCachedProgressData(mBookGUID);
			// Cached bytes are clamped to the book size. If the size is 0, the cache clamps to 0
			// and the zero check skips the division.
			if (cacheData > info.getBookSize()) {
				cacheData = info.getBookSize();
			}
			if (cacheData != 0) {
				float percent = cacheData * 100.0f / info.getBookSize();
				// For example, 512 of 1024 bytes gives 50.0, while 1024 of 1024 gives 100, which
				// is capped to 99.9. Reaching 100 is left to onDownloadSuccessful.
				if (percent > 99.9f)
					percent = 99.9f;
				// The percent is persisted and mirrored into mStoreBook before message 1003 asks
				// the UI to refresh.
				MXRDBManager.getInstance(this).updateDownloadPercentForBook(mBookGUID,percent);
				mStoreBook.setDownloadPercent(percent);
				mStoreBook.setLoadState(2);
				if (mHandler!=null) {
					mHandler.sendEmptyMessage(1003);
				}
			}
		}
		if(isRecommend){
			if(mRecommendBooksList==null)return;
			if (info != null) {
				long cacheData = DownloadHelper.getInstance().getCachedProgressData(info.getBookGUID());
				if (cacheData > info.getBookSize()) {
					cacheData = info.getBookSize();
				}
				if (cacheData != 0) {
					float percent = cacheData * 100.0f / info.getBookSize();
					if (percent > 99.9f)
						percent = 99.9f;
					// Only the first recommended entry with the matching GUID is updated.
					for (StoreBook book : mRecommendBooksList) {
						if (book.getGUID().equals(info.getBookGUID())) {
							book.setDownloadPercent(percent);
							book.setLoadState(2);
							break;
						}
					}
			
					if (mHandler!=null) {
						mHandler.sendEmptyMessage(10);
					}

				}
			}
			
		}
		
	}

	@Override
	public void onDownloadSuccessful(LoadInfor info) {
		// A completion for another GUID returns here when mStoreBook is set, before the
		// recommended list below is reached.
		if(info!=null&&mStoreBook!=null){
			if(info.getBookGUID().equals(mBookGUID)){
				mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADED;
				if (null != mStoreBook) {
					mStoreBook.setLoadState(3);
				}
			} else {
				return;
			}
		}else{
			// A null info is treated as completion of this page's book.
			mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADED;
			if (null != mStoreBook) {
				mStoreBook.setLoadState(3);
			}
		}
		
		if (mHandler!=null&&isClickDownload) {
			mHandler.sendEmptyMessage(9);
		}
		if(isRecommend){
			if(info!=null&&mRecommendBooksList!=null){
				for (StoreBook book : mRecommendBooksList) {
					if (book.getGUID().equals(info.getBookGUID())) {
						book.setDownloadPercent(100f);
						book.setLoadState(3);
						break;
					}
				}
				if (mHandler!=null) {
					mHandler.sendEmptyMessage(10);
				}
			}
			
		}
		// For type "110" books already purchased, the shelf record's purchase state is updated on
		// completion.
		if (mStoreBook.getBookType().equals("110") 
		        && PurchaseLogsManager.getInstance().hasPurchased(mBookGUID)) {
		    DBBookShelfManager.getInstance().updateScanBookPurchaseState(this, mBookGUID);
		}
		Book book = info == null ? null : MXRDBManager.getInstance(this).getBook(info.getBookGUID());
	    if(book!=null){
	      String path = MXRConstant.APP_ROOT_PATH + book.getGUID() + File.separator + "bookIcon.png";
	        File file = new File(path);
	        file.exists();
	    }
	}

	@Override
	public void onGetColorEgg(int color, List<Book> books) {
		//获取成功后应该显示快速回书架按钮
		if (!mIsStop) {// 如果处于非活动状态则返回
			if (books != null && books.size() > 0) {
				MethodUtil.getInstance().enableGo2ShelfDirectly(this, true);
			}
		}
	}

	@Override
	public void onOpenColorEgg(Book book) {
		if (!mIsStop) {// 如果处于非活动状态则返回
			if (book != null) {
				if (mHandler!=null) {
					// Posting through the handler runs the dialog change on the handler's thread;
					// the toast stays for 5000.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dismissCurrentDialog();
							showToastDialog(getString(R.string.getted_egg_later), 5000);
						}
					});
				}
			}
		}
		
	}

	@Override
	public void onBookHasUpdate(List<String> bookIds) {
		if (bookIds == null)
			return;
		// Only the first id equal to mBookGUID is handled. A running download (state 2) is paused
		// before the state becomes UPDATE.
		for (String id : bookIds) {
			if (!id.equals(mBookGUID))
				continue;
			if (null == mStoreBook)
				continue;

			if (mStoreBook.getLoadState() == 2)
				MXRDownloadManager.getInstance(this).ctrlDownloadToPause(mBookGUID, false);
			mBookStateType = MXRConstant.BOOK_STATE_TYPE.UPDATE;
			break;
		}
		
		if(isRecommend && mRecommendBooksList != null && bookIds != null){
			for (String id : bookIds) {
				// The list is scanned under mListLock once per id. Both branches set -2 and stop
				// at the first GUID match, but only a downloading book is paused.
				synchronized (mListLock) {
					for (StoreBook book : mRecommendBooksList) {
						if(book.getGUID().equals(id) && book.getLoadState() == 2){
							MXRDownloadManager.getInstance(this).ctrlDownloadToPause(book.getGUID(), false);
							book.setLoadState(-2);
							break;
						}
						if (book.getGUID().equals(id)) {		
							book.setLoadState(-2);
							break;
						}
					}
				}
			}
			if (mHandler!=null) {
				mHandler.sendEmptyMessage(10);
			}
		}
	}
}
