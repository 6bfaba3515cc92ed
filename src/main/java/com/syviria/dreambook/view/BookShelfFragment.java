/*
 * Shows the user's downloaded and downloading books as a draggable grid drawn over horizontal
 * shelf lines. Books are loaded from the local database into mBookList, and their download
 * percentages are refreshed from the download manager's cached progress. Download and update
 * callbacks may arrive off the UI thread, so they change mBookList under mListLock and post
 * messages to MXRHandler, which updates the adapter on the main thread. The first load builds the
 * adapter, and later loads only notify it. Edit mode, entered by the edit button or a long press,
 * enables drag reordering; refreshes that arrive during a drag are deferred until the drag ends.
 */
package com.syviria.dreambook.view;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.adapter.BookShelfAdapter;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.DBBookUpdateManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.dynamicgrid.DynamicGridView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class BookShelfFragment extends Fragment implements View.OnClickListener, IDownloadListener,
		MXRBookUpdateManager.IBookUpdateListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener, DynamicGridView.OnDropListener, DynamicGridView.OnDragListener {
	private static final int MSG_LOAD_BOOKSHELF_COMPLETED = 1001;
	private static final int MSG_LOAD_BOOK_COMPLETED = 1003;
	private static final int MSG_LOAD_BOOK_COMPLETED_AND_UPDATE = 1005;
	private static final int MSG_START_ANIMATION = 1006;
	private static final int MSG_STOP_ANIMATION = 1007;
	// 防止重复点击的最短间隔（毫秒）
	private static final long SHORT_DELAY_TIME = 400L;

	/**
	 * True from the end of onCreateView until onDestroyView, so other code can tell whether the
	 * shelf view exists.
	 */
	public static boolean sIsCreated = false;
	private List<Book> mBookList = null;
	private boolean mResume = false;
	private MainManageActivity mContext = null;
	private Button mEditView = null;
	private DynamicGridView mGridView = null;
	private FrameLayout mContainerLayout = null;
	private int mShelfHeight = 0;
	private long mCurrentTime = 0;
	private boolean mIsEditState = false;
	private BookShelfAdapter mBookShelfAdapter = null;
	private boolean mIsFirstLoad = false;
	/**
	 * Guards mBookList between UI-thread reloads and download or update callbacks that walk or
	 * mutate it.
	 */
	private Object mListLock = new Object();
	private boolean mIsDragging = false;
	/**
	 * Set when a queue update arrives mid-drag, so onDragEnded can replay the refresh instead of
	 * reloading the list under the drag.
	 */
	private boolean mIsDownloadedDuringDrag = false;

	private MXRHandler mHandler = null;

	/**
	 * Holds the fragment through a SoftReference so queued messages do not keep it alive; once the
	 * fragment is gone, messages are dropped.
	 */
	private static class MXRHandler extends Handler {
		private SoftReference<Fragment> contextSoftRef = null;

		public MXRHandler(Fragment fragment) {
			contextSoftRef = new SoftReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (contextSoftRef.get() != null) {
				BookShelfFragment fragment = (BookShelfFragment) contextSoftRef.get();
				fragment.onMXRHandler(msg);
			}
		}
	}

	private void onMXRHandler(Message msg) {
		if (msg == null) {
			return;
		}
		// Nothing is done when the activity's isExist() reports true.
		if (mContext.isExist()) {
			return;
		}
		switch (msg.what) {
		case MSG_LOAD_BOOKSHELF_COMPLETED:
			// Only the first load reaches here, because initData sends this message only when it
			// had to create mBookList.
			mBookShelfAdapter = new BookShelfAdapter(mContext, mBookList, getResources().getInteger(
					R.integer.column_count), mGridView);
			mBookShelfAdapter.setIsEditState(mIsEditState);
			mGridView.setAdapter(mBookShelfAdapter);
			break;

		case MSG_LOAD_BOOK_COMPLETED:
			if (mBookShelfAdapter != null) {
				mBookShelfAdapter.notifyDataSetChanged();
			}
			break;

		case MSG_LOAD_BOOK_COMPLETED_AND_UPDATE:
			if (mBookShelfAdapter != null) {
				mBookShelfAdapter.notifyDataSetChanged();
			}
			break;

		case MSG_START_ANIMATION:
			mGridView.startEditMode(msg.arg1);
			break;
		case MSG_STOP_ANIMATION:
			mGridView.stopEditMode();
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		mContext = (MainManageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contextView = null;
		if (container == null) {
			return null;
		}
		contextView = inflater.inflate(R.layout.fragment_bookshelf, container, false);

		// Pixel height of one shelf row; it spaces the drawn lines below.
		mShelfHeight = (int) mContext.getResources().getDimension(R.dimen.login_register_135);
		initView(contextView);
		// Must be created before initData, because initData silently skips sending when mHandler
		// is null, and the adapter would then never be built.
		mHandler = new MXRHandler(this);
		MXRDownloadManager.getInstance(mContext).registerDownloadListener(this);
		MXRBookUpdateManager.getInstance().registerListener(this);
		initData();
		loadDownloadInfo();

		// Posted so the container has been laid out and getHeight() is real. For example, a
		// 1000-pixel container with 135-pixel shelves gives 1000/135+1 = 8 lines, at y = 135, 270,
		// … plus yOffSet.
		mContainerLayout.post(new Runnable() {
			@Override
			public void run() {

				int count = mContainerLayout.getHeight() / mShelfHeight + 1;
				int yOffSet = getResources().getDimensionPixelSize(R.dimen.login_register_8);
				int xOffSet = getResources().getDimensionPixelSize(R.dimen.login_register_10);
				for (int index = 0; index < count; index++) {
					FrameLayout.LayoutParams layoutParamsLine = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 1);
					layoutParamsLine.setMargins(xOffSet, (index + 1) * mShelfHeight + yOffSet, xOffSet, 0);
					ImageView imageView = new ImageView(mContext);
					imageView.setBackgroundResource(R.drawable.line);
					imageView.setLayoutParams(layoutParamsLine);
					mContainerLayout.addView(imageView);
				}
			}
		});

		sIsCreated = true;

		return contextView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mResume = true;
		if (mContext.getFragmentType() == MXRConstant.FRAGMENT_TYPE.BOOKSHELF) {
			// The first resume after creation only sets the flag, since onCreateView has just
			// loaded the data; later resumes reload while the bookshelf tab is showing.
			if (mIsFirstLoad) {
				initData();
			}
			mIsFirstLoad = true;
		}
	}

	private void initView(View contextView) {
		ScrollView scrollView = (ScrollView) contextView.findViewById(R.id.sv_bookshelf);
		mGridView = (DynamicGridView) contextView.findViewById(R.id.gv_bookshelf);
		mContainerLayout = (FrameLayout) contextView.findViewById(R.id.ll_continer);
		mEditView = (Button) contextView.findViewById(R.id.iv_edit);

		mGridView.setScrollView(scrollView);
		mEditView.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		mGridView.setOnDropListener(this);

		mGridView.setOnDragListener(this);
	}

	private void loadDownloadInfo() {
		List<LoadInfor> loadInfors = MXRDBManager.getInstance(mContext).getDownloadInfo();
		if (loadInfors != null && loadInfors.size() > 0) {
			NetworkInfo ni = ConnectServerFacade.getInstance().checkNetwork(mContext);
			if (ni != null) {
				// Closes the flow before re-adding the saved items, so the pending downloads
				// restored from the database are queued afresh.
				MXRDownloadManager.getInstance(mContext).closeDownloadFlow();// 先关闭下载
				MXRDownloadManager.getInstance(mContext).ctrlAddItemsToFlow(loadInfors);// 再添加下载项
			} else {
				mContext.showToastDialog(getString(R.string.network_error));
			}
		}
	}

	private void initData() {
		boolean isNewList = false;
		synchronized (mListLock) {
			// Reuses the existing list object so the adapter, built with this list, keeps pointing
			// at it.
			if (mBookList != null) {
				mBookList.clear();
			} else {
				mBookList = new ArrayList<Book>();
				isNewList = true;
			}

			if (mBookShelfAdapter != null) {
				mBookShelfAdapter.clear();
			}

			List<Book> tempBook = MXRDBManager.getInstance(mContext).getAllBooks();

			if (tempBook != null && tempBook.size() > 0) {
				mBookList.addAll(tempBook);
			}
		}

		for (Book book : mBookList) {
			// Finished books keep 100. Others get cached bytes × 100 / total, so 512 of 2048 gives
			// 25; a total of 0 or less yields 0 instead of dividing by zero.
			if (book.getDownloadPercent() != 100) {
				long progress = MXRDownloadManager.getInstance(mContext).getCachedProgressData(book.getGUID());
				if (book.getTotalSize() <= 0) {
					book.setDownloadPercent(0);
				} else {
					book.setDownloadPercent(progress * 100.0F / book.getTotalSize());
				}
			}
		}

		if (mBookShelfAdapter != null) {
			mBookShelfAdapter.set(mBookList);
		}

		// The first call asks for the adapter to be built; later calls just refresh it.
		if (isNewList) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_LOAD_BOOKSHELF_COMPLETED);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_LOAD_BOOK_COMPLETED);
			}
		}
	}

	/**
	 * 刷新书架数据
	 */
	private void refreshData() {
		initData();
	}

	/**
	 * 重置书籍更新状态
	 */
	public void resetUpdateState(String guid) {
		DBBookUpdateManager.getInstance().setBookUpdateState(mContext, guid, 0);
	}

	public void deleteBookByPosition(String guid) {
		if (!TextUtils.isEmpty(guid)) {
			int position = getBookIndexByGUID(guid);
			// Removes the book through the adapter only; a GUID that is not found gives -1 and is
			// ignored.
			if (mBookList != null && mBookList.size() > position && position >= 0) {
				synchronized (mListLock) {
					Book book = mBookList.get(position);
					if (mBookShelfAdapter != null) {
						mBookShelfAdapter.remove(book);
					}
				}
				
				// Leaving edit mode when the shelf empties lets the edit button's empty-list check
				// take effect.
				if (mBookList == null || mBookList.size() == 0) {
					mIsEditState = false;
					mEditView.setBackgroundResource(R.drawable.select_btn_edit);
				}

				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Linear search by GUID. It returns -1 for an empty GUID, an empty list or no match.
	 */
	private int getBookIndexByGUID(String guid) {
		if (TextUtils.isEmpty(guid)) {
			return -1;
		}
		if (mBookList != null && mBookList.size() > 0) {
			int index = 0;
			for (Book book : mBookList) {
				if (guid.equals(book.getGUID())) {
					return index;
				}
				index++;
			}
		}
		return -1;
	}

	@Override
	public void onPause() {
		super.onPause();
		mResume = false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			mResume = false;
		} else {
			mResume = true;
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroyView() {
		// Dropping queued messages and nulling the handler makes later download callbacks skip
		// their posts, because each one checks mHandler for null.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		MXRDownloadManager.getInstance(mContext).unregisterDownloadListener(toString());
		MXRDownloadManager.getInstance(mContext).release();
		MXRBookUpdateManager.getInstance().unregisterListener(toString());
		sIsCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (mBookList != null) {
			synchronized (mListLock) {
				mBookList.clear();
				mBookList = null;
			}
		}
		mBookShelfAdapter = null;
		super.onDestroy();
	}

	/**
	 * 刷新界面，可选择重置编辑状态
	 * 
	 * @param isResetEditState 是否退出编辑状态
	 */
	public void refreshDataAndView(boolean isResetEditState) {
		if (isResetEditState) {
			mIsEditState = false;
			mEditView.setBackgroundResource(R.drawable.select_btn_edit);
		}
		refreshData();
	}

	@Override
	public void onUpdateQueueView() {
		// A refresh would rebuild the list during the drag, so it is recorded and replayed by
		// onDragEnded.
		if (mIsDragging) {
			mIsDownloadedDuringDrag = true;
		} else {
			// Hopped to the UI thread because refreshDataAndView touches views.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshDataAndView(false);
				}
			});
		}
	}

	@Override
	public void onDownLoading(LoadInfor loadInfor) {
		// Progress is tracked only while the shelf is visible; initData recomputes percentages on
		// the next load anyway.
		if (mResume && loadInfor != null) {
			long progress = MXRDownloadManager.getInstance(mContext)
					.getCachedProgressData(loadInfor.getBookGUID());
			// Clamped so the percentage never exceeds 100; for example, 1100 cached bytes of a
			// 1000-byte book become 100%.
			if (progress > loadInfor.getBookSize()) {
				progress = loadInfor.getBookSize();
			}

			float progressPercent = progress * 100.0F / loadInfor.getBookSize();

			synchronized (mListLock) {
				for (Book book : mBookList) {
					if (book.getGUID().equals(loadInfor.getBookGUID())) {
						book.setDownloadPercent(progressPercent);
						book.setLoadState(2);
						// 封面路径为空时从数据库补全
						if (TextUtils.isEmpty(book.getCoverImagePath())) {
							Book cBook = MXRDBManager.getInstance(mContext).getBook(book.getGUID());
							if (cBook != null) {
								book.setCoverImagePath(cBook.getCoverImagePath());
							}
						}

						if (mHandler != null) {
							mHandler.sendEmptyMessage(MSG_LOAD_BOOK_COMPLETED);
						}
						break;
					}
				}
			}
		}
	}

	@Override
	public void onDownloadSuccessful(LoadInfor loadInfor) {
		if (!ARUtil.getInstance().isReading(mContext)) {
			if (loadInfor != null && !TextUtils.isEmpty(loadInfor.getBookGUID())) {
				// Opens the downloaded book only if its GUID matches the pending egg book and the
				// egg flag is set; both markers are cleared before opening.
				if (ARUtil.getInstance().getEGGNeedOpen(mContext).equals(loadInfor.getBookGUID())
						&& ARUtil.getInstance().getEggToOpen(mContext)) {
					Book book = MXRDBManager.getInstance(mContext).getBook(loadInfor.getBookGUID());
					ARUtil.getInstance().setEGGNeedOpen(mContext, null);
					ARUtil.getInstance().setEggToOpen(mContext, false);
					ARUtil.getInstance().openBook(book, mContext);
				}

				// Whenever the scan-to-open flag is set, the just-downloaded book is opened and
				// the pending scan markers are cleared.
				if (ARUtil.getInstance().getBookFromScanToOpen(mContext)) {
					Book book = MXRDBManager.getInstance(mContext).getBook(loadInfor.getBookGUID());
					ARUtil.getInstance().setBookNeedOpen(mContext, null);
					ARUtil.getInstance().setBookFromScanToOpen(mContext, false);
					ARUtil.getInstance().openBook(book, mContext);
				}
			}
		}
	}

	@Override
	public void onBookHasUpdate(List<String> bookList) {
		// Marks updates only when both lists exist and the network is up; otherwise the notice is
		// ignored.
		if (!(bookList == null || mBookList == null || !MethodUtil.getInstance().checkNetwork(mContext))) {
			synchronized (mListLock) {
				for (String bookGUID : bookList) {
					for (Book book : mBookList) {
						// GUIDs are unique per book, so the inner loop stops at the first match.
						if (book.getGUID().equals(bookGUID)) {
							book.setIsNeedUpdate(true);
							break;
						}
					}
				}

				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_LOAD_BOOK_COMPLETED_AND_UPDATE);
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		long tmpTime = System.currentTimeMillis();
		// Clicks within 400 ms of the previous accepted click are dropped.
		if (tmpTime - mCurrentTime < SHORT_DELAY_TIME) {
			return;
		}
		mCurrentTime = tmpTime;

		if (v != null) {
			switch (v.getId()) {
			case R.id.iv_edit:
				// Edit mode can be entered only with books on the shelf, but can always be left.
				if (mBookList != null && mBookList.size() != 0 || mIsEditState) {
					if (mIsEditState) {
						mIsEditState = false;
						mEditView.setBackgroundResource(R.drawable.select_btn_edit);
						notifyDataSetChanged();
					} else {
						mIsEditState = true;
						mEditView.setBackgroundResource(R.drawable.select_btn_finish);
						notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}

	}

	public void copyAssetsSucceed() {
		initData();
	}

	public void notifyDataSetChanged() {
		if (mBookShelfAdapter != null) {
			mBookShelfAdapter.setIsEditState(mIsEditState);
			mBookShelfAdapter.notifyDataSetChanged();
		}
	}

	public void resetState() {
		if (mIsEditState) {
			mIsEditState = false;
			mEditView.setBackgroundResource(R.drawable.select_btn_edit);
			notifyDataSetChanged();
		}
	}

	public List<Book> getBookList() {
		return mBookShelfAdapter.getBookList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		View bookMask = view.findViewById(R.id.iv_book_mask);
		// A visible mask marks a book that is not fully downloaded, so the tap goes to the
		// download handler instead of opening the book.
		if (bookMask.getVisibility() == View.VISIBLE) {
			if (mBookShelfAdapter != null) {
				mBookShelfAdapter.clickDownloadEvent(view, position);
			}

		} else {
			if (mBookShelfAdapter != null) {
				mBookShelfAdapter.clickItemEvent(view, position);
			}

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// A long press enters edit mode if needed, then starts the drag animation at the pressed
		// cell through the handler.
		if (!mIsEditState) {
			mIsEditState = true;
			mEditView.setBackgroundResource(R.drawable.select_btn_finish);
			notifyDataSetChanged();
		}
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_START_ANIMATION;
			msg.arg1 = position;
			mHandler.sendMessage(msg);

		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onActionDrop() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_STOP_ANIMATION;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onDragStarted(int position) {
		mIsDragging = true;
	}

	@Override
	public void onDragPositionsChanged(int oldPosition, int newPosition) {

	}

	@Override
	public void onDragEnded(int startPosition, int endPosition) {
		mIsDragging = false;

		// Saves each book's list position, 0 to n-1, as its order index in the database, so the
		// dragged order survives a reload.
		if (mBookList != null) {
			for (int i = 0; i < mBookList.size(); i++) {
				Book book = mBookList.get(i);
				book.setOrderIndex(i);
				DBBookShelfManager.getInstance().updateBookOrderIndex(mContext, book);
			}
		}

		if (mIsDownloadedDuringDrag) {
			onUpdateQueueView();
		}

	}
}
