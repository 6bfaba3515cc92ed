/*
 * Keeps a queue of book downloads and runs it. Callers add, prioritize, pause and remove books
 * through the synchronized ctrl* methods, which keep the LoadInfor queue, each book's state in
 * MXRDBManager and the current DownloadFlow in step. A DownloadFlow owns a one-thread executor
 * that runs a DownloadTask per queued book in turn. Each task fetches and stores the book's file
 * list, then hands every not-yet-loaded resource file to a three-thread pool of SubDownloadThread,
 * which resumes each file with an HTTP range request from a byte offset saved in the database.
 * Pausing, prioritizing, removing and network recovery stop the current flow, build a new one and
 * resubmit every queued book that is not paused.
 */
package com.syviria.dreambook.util.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.CacheProgress;
import com.syviria.dreambook.model.IBookDeleteListener;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.model.ThreadPoolFeedback;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRCaiDanManager;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRException;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.server.ServerActivationManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class MXRDownloadManager implements com.syviria.oldapp.dreambook.util.downloader.IHandler {
	/**
	 * Used as both the connect and the read timeout of a resumed file request, in milliseconds (30
	 * seconds).
	 */
	private final int TIME_OUT = 30 * 1000;
	/**
	 * Bytes asked for in each read of the response stream; progress is counted in these chunks.
	 */
	private final int BUFFER_SIZE = 8192;
	private HashMap<String, IBookDeleteListener> mBookDeleteListeners = new HashMap<String, IBookDeleteListener>();
	private HashMap<String, IDownloadListener> mDownloadListeners = new HashMap<String, IDownloadListener>();
	/**
	 * Application context kept by getInstance; it stays null until some caller passes a non-null
	 * context, and every database call below goes through it.
	 */
	private static Context sContext = null;

	/**
	 * Running total of downloaded bytes per book guid, built from per-url database rows and then
	 * grown by deltas; release() sets it to null, after which progress is neither cached nor read.
	 */
	private Map<String, Long> mProgressDataMap = new HashMap<String, Long>();


	/**
	 * Queue order is download priority. loadState 0 is waiting, 1 paused, 2 downloading; each
	 * non-paused entry is submitted to the flow in this order.
	 */
	private List<LoadInfor> mDownloadQueue = null;
	private DownloadFlow mDownloadFlow = null;

	private static MXRDownloadManager sDownloadManager = null;
	/**
	 * Main handler for DownloadFlow progress and error posts; release() clears it and the next
	 * getInstance call creates it again.
	 */
	private static MXRHandler mHandler = null;
	private static com.syviria.oldapp.dreambook.util.downloader.MXRHandler sTaskHandler = null;
	/**
	 * Serializes the progress-row reads, writes and deletes, because up to three sub-downloads of
	 * a book save offsets at once.
	 */
	private Object mDBLock = new Object();
	private Object mDownloadListenerLock = new Object();
	/**
	 * Set by a network-error message, and read and cleared by onWifiConnected on another thread,
	 * hence volatile.
	 */
	private volatile boolean mPauseBecauseNetwork = false;

	public MXRDownloadManager() {
	}

	/**
	 * Every call with a non-null context replaces the stored one with its application context. The
	 * handler is made with Handler's no-argument constructor, so it binds to the looper of the
	 * thread that creates it; callers should first reach this from the main thread.
	 */
	public static MXRDownloadManager getInstance(Context context) {
		if (context != null) {
			sContext = context.getApplicationContext();
		}
		if (sDownloadManager == null) {
			synchronized (MXRDownloadManager.class) {
				sDownloadManager = new MXRDownloadManager();
			}
		}

		if (mHandler == null) {
			mHandler = new MXRHandler(sDownloadManager);
		}

		return sDownloadManager;
	}

	public Context getContext() {
		return sContext;
	}

	/** The main-thread handler the download tasks post their progress and errors to (onMXRHandler). */
	public synchronized com.syviria.oldapp.dreambook.util.downloader.MXRHandler getHandler() {
		if (sTaskHandler == null) {
			sTaskHandler = new com.syviria.oldapp.dreambook.util.downloader.MXRHandler(this);
		}
		return sTaskHandler;
	}

	/**
	 * A book finished downloading: the end goes into the download statistics with the screen that
	 * started it, and every listener is told.
	 */
	public void notifySuccessful(LoadInfor loadInfo, int downloadSourceType) {
		com.syviria.collection.MXRDataCollect.getInstance().addStatisticsDownload(loadInfo.getBookGUID(), 1, downloadSourceType);
		synchronized (mDownloadListenerLock) {
			if (mDownloadListeners != null) {
				// A copy of the listeners is walked, so a listener that unregisters itself inside
				// the callback (the lock is reentrant on this thread) does not change the map
				// being iterated.
				for (IDownloadListener i : new ArrayList<IDownloadListener>(mDownloadListeners.values())) {
					i.onDownloadSuccessful(loadInfo);
				}
			}
		}
	}

	/**
	 * Runs on the handler's thread for every message the flow posts: progress goes to each
	 * listener, and each of the three error kinds shows a long toast.
	 */
	public void onMXRHandler(Message msg) {
		if (msg != null) {
			switch (msg.what) {
			case MXRHandler.SEND_DOWNLOAD_PROGRESS:
				synchronized (mDownloadListenerLock) {
					LoadInfor loadInfo = (LoadInfor) msg.obj;
					for (IDownloadListener i : mDownloadListeners.values()) {
						i.onDownLoading(loadInfo);
					}
				}
				break;
			case MXRHandler.EXCEPTION_NETWORK:
				// Remembered so that onWifiConnected restarts the queue; the other two errors
				// leave the queue as it is.
				mPauseBecauseNetwork = true;
				if (sContext != null) {
					MethodUtil.getInstance().showCustomToast(sContext, sContext.getString(R.string.network_conn_exception), Toast.LENGTH_LONG);
				}
				break;
			case MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION:
				if (sContext != null) {
					MethodUtil.getInstance().showCustomToast(sContext, sContext.getString(R.string.mxr_download_exception), Toast.LENGTH_LONG);
				}
				break;
			case MXRHandler.EXCEPTION_DISK_FULL:
				if (sContext != null) {
					MethodUtil.getInstance().showCustomToast(sContext, sContext.getString(R.string.disk_full), Toast.LENGTH_LONG);
				}
				break;

			}
		}
	}

	/**
	 * Keyed by l.toString(), the same key unregisterDownloadListner(l) removes; registering the
	 * same object again replaces the entry. The map is recreated here if release() cleared it.
	 */
	public void registerDownloadListener(IDownloadListener l) {

		synchronized (mDownloadListenerLock) {
			if (mDownloadListeners == null) {
				mDownloadListeners = new HashMap<String, IDownloadListener>();
			}
			mDownloadListeners.put(l.toString(), l);
		}

	}

	/** Registers under the given name, the one unregisterDownloadListener takes. */
	public void registerDownloadListener(String className, IDownloadListener l) {
		synchronized (mDownloadListenerLock) {
			if (mDownloadListeners == null) {
				mDownloadListeners = new HashMap<String, IDownloadListener>();
			}
			mDownloadListeners.put(className, l);
		}
	}

	/**
	 * Also keyed by toString(); this map is used without the listener lock.
	 */
	public void registerBookDeleteListener(IBookDeleteListener l) {

		if (mBookDeleteListeners == null) {
			mBookDeleteListeners = new HashMap<String, IBookDeleteListener>();
		}
		mBookDeleteListeners.put(l.toString(), l);

	}

	/**
	 * Returns the live map, or null after release().
	 */
	public HashMap<String, IBookDeleteListener> getBookDeleteListeners() {
		return mBookDeleteListeners;
	}


	public void unregisterDownloadListener(String className) {
		synchronized (mDownloadListenerLock) {
			if (mDownloadListeners != null) {
				mDownloadListeners.remove(className);
			}
		}
	}

	public void unregisterBookDeleteListener(String className) {
		if (mBookDeleteListeners != null) {
			mBookDeleteListeners.remove(className);
		}
	}

	/**
	 * Stopping the old flow interrupts its task thread; the new flow starts with fresh flags,
	 * while the queue and the progress map are kept.
	 */
	public void closeAndCreateNewDownloadFlow() {
		if (mDownloadFlow != null) {
			closeDownloadFlow();
		}
		createNewDownloadFlow();
	}

	/**
	 * Recreates only the collections that release() set to null, so an existing queue and its
	 * order survive.
	 */
	private void createNewDownloadFlow() {
		mDownloadFlow = new DownloadFlow();
		if (mDownloadListeners == null) {
			mDownloadListeners = new HashMap<String, IDownloadListener>();
		}

		if (mDownloadQueue == null) {
			mDownloadQueue = new ArrayList<LoadInfor>();
		}

		if (mProgressDataMap == null) {
			mProgressDataMap = new HashMap<String, Long>();
		}
	}

	public void closeDownloadFlow() {

		if (mDownloadFlow != null) {
			mDownloadFlow.stopDownload();
			mDownloadFlow = null;
		}
	}

	/**
	 * Stops the running flow and drops every listener and the progress cache. The download queue
	 * is left as is. Clearing the handler makes running downloads stop posting progress until
	 * getInstance makes a new one.
	 */
	public void release() {
		closeDownloadFlow();

		synchronized (mDownloadListenerLock) {
			if (mDownloadListeners != null) {
				mDownloadListeners.clear();
				mDownloadListeners = null;
			}
		}

		if (mBookDeleteListeners != null) {
			mBookDeleteListeners.clear();
			mBookDeleteListeners = null;
		}

		if (mProgressDataMap != null) {
			mProgressDataMap.clear();
			mProgressDataMap = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	public DownloadFlow getDownloadFlow() {
		return mDownloadFlow;
	}

	/**
	 * The live list, or null before anything was queued.
	 */
	public List<LoadInfor> getDownloadQueue() {
		return mDownloadQueue;
	}

	/**
	 * Returns 0 when the queue is null or empty.
	 */
	public int getDownloadQueueCount() {
		int count = 0;
		if (mDownloadQueue != null && mDownloadQueue.size() > 0) {
			count = mDownloadQueue.size();
		}
		return count;
	}

	/**
	 * A guid already in the queue is ignored by addDownloadItem; a new one is submitted and waits
	 * behind any task that is running.
	 */
	public synchronized void ctrlAddItemToFlow(Book book, boolean isPreview) {

		if (mDownloadFlow == null) {
			createNewDownloadFlow();
		}
		mDownloadFlow.addDownloadItem(book, isPreview);

	}

	/**
	 * After adding, the book is moved to the front in state 2 and the flow restarted; a book
	 * already queued is not added again but is still moved.
	 */
	public synchronized void ctrlAddItemToFlowForPriority(Book book, boolean isPreview) {
		ctrlAddItemToFlow(book, isPreview);
		ctrlPauseOrWaitToDownload(book.getGUID(), false);
	}

	/**
	 * fromFlag tells where the download was started (store, scan, gift ...); the queue treats
	 * every source the same.
	 */
	public synchronized void ctrlAddItemToFlow(Book book, boolean isPreview, int fromFlag) {
		ctrlAddItemToFlow(book, isPreview);
	}

	public synchronized void ctrlAddItemToFlowForPriority(Book book, boolean isPreview, int fromFlag) {
		ctrlAddItemToFlowForPriority(book, isPreview);
	}

	/** Gift books: each goes into the queue like any other download. */
	public synchronized void ctrlAddGiveItemToFlow(List<Book> books, boolean isPreview, int fromFlag, boolean isAuto) {
		// Books already in the queue are skipped one by one, as in ctrlAddItemToFlow.
		for (Book book : books) {
			ctrlAddItemToFlow(book, isPreview);
		}
	}

	/** Puts the book into the queue paused (loadState 1): shown on the shelf, fetched on demand. */
	public synchronized void ctrlAddPauseItemToFlow(Book book) {
		if (mDownloadQueue == null) {
			mDownloadQueue = new ArrayList<LoadInfor>();
		}
		// A guid already queued, in any state, is left untouched.
		for (LoadInfor loadInfo : mDownloadQueue) {
			if (loadInfo.getBookGUID().equals(book.getGUID())) {
				return;
			}
		}
		mDownloadQueue.add(new LoadInfor(book.getGUID(), book.getBookName(), book.getTotalSize(), 1,
				book.getFileListURL(), false));
		// A book missing from the database is saved with state 1; an existing row only gets its
		// state changed. No flow is touched, so nothing starts.
		if (MXRDBManager.getInstance(sContext).getBook(book.getGUID()) == null) {
			book.setLoadState(1);
			MXRDBManager.getInstance(sContext).saveBook(book);
		} else {
			MXRDBManager.getInstance(sContext).updateDownloadStateForBook(book.getGUID(), 1);
		}
		notifyUpdata();
	}

	public synchronized void ctrlAddPauseItemToFlow(Book book, boolean isPreview) {
		ctrlAddPauseItemToFlow(book);
	}

	/** Pauses the book whether it is downloading or waiting. */
	public synchronized void ctrlDownloadAndWaitToPause(String guid) {
		if (mDownloadQueue == null) {
			return;
		}
		for (LoadInfor loadInfor : mDownloadQueue) {
			if (loadInfor.getBookGUID().equals(guid)) {
				// A running book goes through ctrlDownloadToPause, which restarts the flow and
				// promotes the next waiting book. A waiting book only flips to 1 in memory and the
				// database, and the running flow goes on. Any other state is left alone.
				if (loadInfor.getLoadState() == 2) {
					ctrlDownloadToPause(guid, false);
				} else if (loadInfor.getLoadState() == 0) {
					loadInfor.setLoadState(1);
					MXRDBManager.getInstance(sContext).updateDownloadStateForBook(guid, 1);
					notifyUpdata();
				}
				return;
			}
		}
	}

	/**
	 * Second parts of two-part books: queued after what is there (the queue is not replaced); each
	 * new one not paused is started.
	 */
	public synchronized void ctrlAddPart2ItemsToFlow(List<LoadInfor> partTwoItems) {
		if (partTwoItems == null || partTwoItems.isEmpty()) {
			return;
		}
		if (mDownloadFlow == null) {
			createNewDownloadFlow();
		}
		if (mDownloadQueue == null) {
			mDownloadQueue = new ArrayList<LoadInfor>();
		}
		for (LoadInfor item : partTwoItems) {
			boolean queued = false;
			for (LoadInfor loadInfor : mDownloadQueue) {
				// Entries match on guid and part number together, so both parts of one book can
				// sit in the queue.
				if (loadInfor.getBookGUID().equals(item.getBookGUID()) && loadInfor.getPartNum() == item.getPartNum()) {
					queued = true;
					break;
				}
			}
			if (!queued) {
				mDownloadQueue.add(item);
				if (item.getLoadState() != 1) {
					// Submitted onto the flow's one-thread executor, so it runs after the task in
					// progress.
					mDownloadFlow.startDownload(item);
				}
			}
		}
		notifyUpdata();
	}

	/** Tells every listener that the queue changed. */
	public void notifyUpdata() {
		synchronized (mDownloadListenerLock) {
			if (mDownloadListeners != null) {
				for (IDownloadListener i : new ArrayList<IDownloadListener>(mDownloadListeners.values())) {
					i.onUpdateQueueView();
				}
			}
		}
	}

	/** A download stopped on a network error: the queue waits for the network to come back. */
	public void setPauseBecauseNetwork(boolean pauseBecauseNetwork) {
		mPauseBecauseNetwork = pauseBecauseNetwork;
	}

	/**
	 * Wi-Fi is back: if downloads stopped on a network error, every queued book that the user has
	 * not paused starts again.
	 */
	public synchronized void onWifiConnected() {
		if (!mPauseBecauseNetwork) {
			return;
		}
		mPauseBecauseNetwork = false;
		if (mDownloadQueue == null || mDownloadQueue.isEmpty()) {
			return;
		}
		// The old flow is stopped first, so only the new executor runs the resubmitted tasks.
		closeAndCreateNewDownloadFlow();
		for (LoadInfor downloadInfo : new ArrayList<LoadInfor>(mDownloadQueue)) {
			if (downloadInfo.getLoadState() != 1 && mDownloadFlow != null) {
				mDownloadFlow.startDownload(downloadInfo);
			}
		}
	}

	/**
	 * Pairs with the one-argument registerDownloadListener, which used the same toString() key.
	 */
	public void unregisterDownloadListner(IDownloadListener l) {
		unregisterDownloadListener(l.toString());
	}

	/**
	 * addDownloadItems replaces the whole queue with these items and submits each that is not
	 * paused.
	 */
	public synchronized void ctrlAddItemsToFlow(List<LoadInfor> listDownloadInfo) {
		if (mDownloadFlow == null) {
			createNewDownloadFlow();
		}
		mDownloadFlow.addDownloadItems(listDownloadInfo);
	}

	public synchronized void ctrlRemoveItem(final String guid, boolean isForDeltaUpdate) {

		if (mDownloadFlow != null) {
			// Set on the old flow before it is stopped, so a download() cut short by the stop
			// skips writing its offset back after the progress rows below are deleted.
			mDownloadFlow.setDelState(true);
		}

		// Interrupts the running task; the other queued books are resubmitted at the end.
		closeAndCreateNewDownloadFlow();

		LoadInfor curDownloadInfo = null;
		if (mDownloadQueue != null && mDownloadQueue.size() > 0) {
			for (LoadInfor loadInfo : mDownloadQueue) {

				if (loadInfo.getBookGUID().equals(guid)) {
					curDownloadInfo = loadInfo;
					break;
				}
			}
			if (curDownloadInfo != null) {
				mDownloadQueue.remove(curDownloadInfo);
			}
		}

		// Removes the book's per-url offsets and its in-memory total, so a later download starts
		// from byte 0.
		deleteProgressDataByID(guid);

		MXRDebug.print("remove cache prgress of related guid:" + guid);

		MXRDBManager.getInstance(sContext).deleteBook(guid);
		// With isForDeltaUpdate only the database row and progress go; the stored file list and
		// the book's folder stay on disk. Otherwise hot points and the folder are deleted on a
		// separate thread.
		if (!isForDeltaUpdate) {
			MXRFileListManager mxrFileListManager = new MXRFileListManager();
			mxrFileListManager.removeFileList(sContext, guid);
			new Thread(new Runnable() {

				@Override
				public void run() {
					MXRDBManager.getInstance(sContext).deleteHotPoint(guid);
					FileOperator.delFolder(ARUtil.getInstance().getBookAbsolutePath(guid));
				}
			}).start();

		}


		if (mDownloadQueue != null) {
			for (LoadInfor downloadInfo : mDownloadQueue) {
				// Every remaining book that is not paused is submitted again in queue order.
				if (downloadInfo.getLoadState() != 1 && mDownloadFlow != null) {
					mDownloadFlow.startDownload(downloadInfo);
				}
			}
		}

	}

	/**
	 * Makes guid the book downloading now: it goes to the front with state 2, the book that was
	 * running drops to waiting, and the flow is restarted. A click from the figure view first
	 * clears a pending book-open or egg-open flag.
	 */
	public synchronized void ctrlPauseOrWaitToDownload(String guid, boolean isFigureClick) {
		if (isFigureClick) {
			if (!TextUtils.isEmpty(ARUtil.getInstance().getBookNeedOpen(sContext))) {
				ARUtil.getInstance().setBookNeedOpen(sContext, null);
				ARUtil.getInstance().setBookFromScanToOpen(sContext, false);
			} else if (!TextUtils.isEmpty(ARUtil.getInstance().getEGGNeedOpen(sContext))) {
				ARUtil.getInstance().setEGGNeedOpen(sContext, null);
				ARUtil.getInstance().setEggToOpen(sContext, false);
			}
		}

		closeAndCreateNewDownloadFlow();

		// Written even when guid is not in the queue; the queue is then left unchanged and nothing
		// is resubmitted.
		MXRDBManager.getInstance(sContext).updateDownloadStateForBook(guid, 2);

		// Move the item currently downloading back to the waiting state
		if (mDownloadQueue != null && mDownloadQueue.size() > 0) {
			// Example: queue [A(0), B(2), C(1)], guid C. B moves to the front as 0, giving [B, A,
			// C]; then C moves to the front as 2, giving [C(2), B(0), A(0)]. All three are
			// submitted in that order and the one-thread executor runs C first, even though it had
			// been paused.
			for (LoadInfor pendingInfo : mDownloadQueue) {
				if (pendingInfo != null && pendingInfo.getLoadState() == 2) {
					ctrlDownloadingtoFirstWait(pendingInfo.getBookGUID());
					MXRDBManager.getInstance(sContext).updateDownloadStateForBook(pendingInfo.getBookGUID(), 0);
					break;
				}
			}
		}

		LoadInfor firstDownloadInfo = null;
		if (mDownloadQueue != null) {
			for (LoadInfor downloadInfo : mDownloadQueue) {
				if (downloadInfo.getBookGUID().equals(guid)) {
					firstDownloadInfo = downloadInfo;
					break;
				}
			}

			if (firstDownloadInfo != null) {
				List<LoadInfor> tempList = new ArrayList<LoadInfor>();
				firstDownloadInfo.setLoadState(2);
				tempList.add(firstDownloadInfo);
				mDownloadQueue.remove(firstDownloadInfo);
				tempList.addAll(mDownloadQueue);
				mDownloadQueue.clear();
				mDownloadQueue.addAll(tempList);

				if (mDownloadQueue != null && mDownloadQueue.size() != 0) {
					for (LoadInfor downloadInfo : mDownloadQueue) {
						// Waiting books are submitted too; each DownloadTask sets its own book to
						// 2 when it starts.
						if (downloadInfo.getLoadState() != 1 && mDownloadFlow != null) {
							mDownloadFlow.startDownload(downloadInfo);
						}
					}
				}
			}
		}
	}

	/** As above; fromFlag is the download source counted in the download statistics (-1: none). */
	public synchronized void ctrlPauseOrWaitToDownload(String guid, boolean isFigureClick, int fromFlag) {
		if (fromFlag != -1) {
			com.syviria.collection.MXRDataCollect.getInstance().addStatisticsDownload(guid, 0, fromFlag);
		}
		ctrlPauseOrWaitToDownload(guid, isFigureClick);
	}

	/** isCollect: the book is also recorded as collected by the reader. */
	public synchronized void ctrlPauseOrWaitToDownload(String guid, boolean isFigureClick, int fromFlag, boolean isCollect) {
		if (isCollect) {
			com.syviria.oldapp.dreambook.util.DataCollection.getInstance().addBookCollection(sContext, guid);
		}
		ctrlPauseOrWaitToDownload(guid, isFigureClick, fromFlag);
	}

	/** As above; a book that is not in the download queue yet is put first into it. */
	public synchronized void ctrlPauseOrWaitToDownload(String guid, boolean isFigureClick, int fromFlag, boolean isCollect, Book book) {
		boolean queued = false;
		if (mDownloadQueue != null) {
			for (LoadInfor info : mDownloadQueue) {
				if (guid.equals(info.getBookGUID())) {
					queued = true;
					break;
				}
			}
		}
		if (!queued && book != null) {
			// ctrlAddItemToFlowForPriority already puts the book at the front; the call below then
			// records statistics and collection and repeats the move.
			ctrlAddItemToFlowForPriority(book, false, fromFlag);
		}
		ctrlPauseOrWaitToDownload(guid, isFigureClick, fromFlag, isCollect);
	}

	/**
	 * Moves the first entry with this guid to index 0 and sets it waiting, in memory only: [A, B,
	 * C] with guid B becomes [B(0), A, C]. It is not synchronized itself; the caller in this class
	 * holds the manager lock.
	 */
	public void ctrlDownloadingtoFirstWait(String guid) {
		LoadInfor firstWaitInfo = null;
		if (mDownloadQueue != null) {
			for (LoadInfor downloadInfo : mDownloadQueue) {
				if (downloadInfo.getBookGUID().equals(guid)) {
					firstWaitInfo = downloadInfo;
					break;
				}
			}

			if (firstWaitInfo != null) {
				List<LoadInfor> tempList = new ArrayList<LoadInfor>();
				firstWaitInfo.setLoadState(0);
				tempList.add(firstWaitInfo);
				mDownloadQueue.remove(firstWaitInfo);
				tempList.addAll(mDownloadQueue);
				mDownloadQueue.clear();
				mDownloadQueue.addAll(tempList);
			}
		}
	}

	/**
	 * Pauses guid in memory and the database, promotes the first waiting book after it to 2, and
	 * resubmits every book not paused. Example: [A(2), B(1), C(0)], pause A: A becomes 1, B is
	 * skipped as paused, C becomes 2 and is the only one submitted.
	 */
	public synchronized void ctrlDownloadToPause(String guid, boolean isFigureClick) {
		closeAndCreateNewDownloadFlow();

		MXRDBManager.getInstance(sContext).updateDownloadStateForBook(guid, 1);
		MXRDebug.print("ctrlDownloadToPause---guid:" + guid);
		if (mDownloadQueue != null && mDownloadQueue.size() != 0) {
			for (LoadInfor loadInfor : mDownloadQueue) {
				if (loadInfor.getBookGUID().equals(guid)) {
					loadInfor.setLoadState(1);
					MXRDebug.print("ctrlDownloadToPause set paused");

					int position = mDownloadQueue.indexOf(loadInfor);
					if (mDownloadQueue.size() > 1) {
						for (int i = position + 1; i < mDownloadQueue.size(); i++) {
							LoadInfor nloadInfor = mDownloadQueue.get(i);
							if (nloadInfor.getLoadState() == 0) {
								nloadInfor.setLoadState(2);
								break;
							}
						}
					}
					break;
				}
			}

			boolean hasDownloadItem = false;

			for (LoadInfor downloadInfo : mDownloadQueue) {
				if (downloadInfo.getLoadState() != 1 && mDownloadFlow != null) {
					hasDownloadItem = true;
					mDownloadFlow.startDownload(downloadInfo);
				}
			}
			// With nothing submitted no task will refresh the shelf, so listeners are told here.
			if (!hasDownloadItem) {

				synchronized (mDownloadListenerLock) {
					for (IDownloadListener i : mDownloadListeners.values()) {
						i.onUpdateQueueView();
						MXRDebug.print("paused---and no other download item, call onUpdateQueueView");
					}
				}
			}
		}
	}

	/**
	 * Stores the byte offset reached in one file, keyed by its url; download() resumes from it.
	 */
	private void saveProgressDataToDB(String url, long progress, String guid) {
		synchronized (mDBLock) {
			MXRDBManager.getInstance(sContext).saveCacheProgress(guid, url, progress);
		}
	}

	/**
	 * Returns the saved offset for this url; the read loop starts writing at that position.
	 */
	private long getSavedProgressDataFromDB(String url) {
		synchronized (mDBLock) {
			return MXRDBManager.getInstance(sContext).getCacheProgress(url);
		}
	}

	/**
	 * Drops every url row of the book and its in-memory total together.
	 */
	public void deleteProgressDataByID(String guid) {
		synchronized (mDBLock) {
			MXRDBManager.getInstance(sContext).deleteCacheProgress(guid);
			deleteCachedData(guid);
		}

	}

	private void deleteProgressDataByURL(String guid, String url) {
		synchronized (mDBLock) {
			MXRDBManager.getInstance(sContext).deleteCacheProgress(guid, url);
		}
	}

	/**
	 * isFinished overwrites the total; otherwise progress is a delta added to it. Example: total
	 * 1000, then (g, 500, false) gives 1500, then (g, 2000, true) gives 2000.
	 */
	public void cacheProgressData(String guid, long progress, boolean isFinished) {
		if (mProgressDataMap != null) {
			if (isFinished) {
				mProgressDataMap.put(guid, progress);
			} else {
				mProgressDataMap.put(guid, (mProgressDataMap.get(guid) != null ? progress + mProgressDataMap.get(guid) : progress));
			}
		}
	}

	/**
	 * On a cache miss the book's per-url rows are summed and stored as the new total, so later
	 * deltas add to it. Example: rows of 300 and 700 give 1000. Returns 0 once release() cleared
	 * the map.
	 */
	public long getCachedProgressData(String guid) {
		long progress = 0;

		if (mProgressDataMap == null) {
			return progress;
		}

		Long cacheObj = mProgressDataMap.get(guid);
		if (cacheObj == null) {
			List<CacheProgress> progressList = MXRDBManager.getInstance(sContext).getCaches(guid);
			if (progressList != null) {
				for (CacheProgress cacheProgress : progressList) {
					progress += cacheProgress.getProgress();
				}
				cacheProgressData(guid, progress, true);
			}
		} else {
			progress = cacheObj;
		}

		return progress;
	}

	public void deleteCachedData(String guid) {
		if (mProgressDataMap != null) {
			mProgressDataMap.remove(guid);
		}
	}

	/**
	 * One run of the queue. Its flags are plain fields shared by the caller thread, the task
	 * thread and the sub-download threads. After stopDownload the flow is finished: mIsClosed
	 * stays true and the manager drops it and builds another.
	 */
	public class DownloadFlow {
		/**
		 * Checked by every read loop; pauseDownload or stopDownload setting it ends the transfers
		 * of the current book at their next read.
		 */
		private boolean mIsPaused = false;
		private boolean mIsDownloading = false;
		/**
		 * Once true, database updates and listener calls from the task are skipped.
		 */
		private boolean mIsClosed = false;
		/**
		 * Set while a book is removed, so interrupted transfers do not write offsets back.
		 */
		private boolean mIsDoDel = false;

		/**
		 * The book whose task runs now; download() does nothing while it is null, so pauseDownload
		 * clearing it makes pending files of that book return at once.
		 */
		private LoadInfor mCurrentDownloadObj;

		private ExecutorService mExecutorService;

		/**
		 * A new guid is queued as waiting, a shelf row is created for it when the database has
		 * none, listeners refresh, and a task is submitted. A zero read time becomes now; an order
		 * index of -1 is left unset.
		 */
		public void addDownloadItem(Book book, boolean isPreview) {

			if (mDownloadQueue == null) {
				mDownloadQueue = new ArrayList<LoadInfor>();
			}

			if (mDownloadQueue.size() > 0) {
				boolean isGUIDExist = false;
				for (LoadInfor loadInfo : mDownloadQueue) {

					if (loadInfo.getBookGUID().equals(book.getGUID())) {
						isGUIDExist = true;
						break;
					}
				}
				if (isGUIDExist) {
					return;
				}
			}

			LoadInfor downloadInfo = new LoadInfor(book.getGUID(), book.getBookName(), book.getTotalSize(), 0, book.getFileListURL(),
					isPreview);
			mDownloadQueue.add(downloadInfo);


			Book mBook = MXRDBManager.getInstance(sContext).getBook(book.getGUID());
			if (mBook == null) {
				Book newBook = new Book();
				newBook.setBookName(book.getBookName());
				newBook.setGUID(book.getGUID());
				newBook.setISBN(book.getISBN());
				newBook.setTotalSize(book.getTotalSize());

				newBook.setLoadState(0);

				if (book.getReadTime() == 0) {
					newBook.setReadTime(System.currentTimeMillis());
				} else {
					newBook.setReadTime(book.getReadTime());
				}
				newBook.setPressID(book.getPressID());
				newBook.setPressName(book.getPressName());
				newBook.setBookType(book.getBookType());
				newBook.setCoverImagePath(book.getCoverImagePath());
				newBook.setCreateDate(book.getCreateDate());
				newBook.setFileListURL(book.getFileListURL());

				int orderIndex = DBBookShelfManager.getInstance().getMaxOrderIndex(sContext);
				if (orderIndex != -1) {
					newBook.setOrderIndex(orderIndex);
				}

				MXRDBManager.getInstance(sContext).saveBook(newBook);
			}

			synchronized (mDownloadListenerLock) {
				for (IDownloadListener i : mDownloadListeners.values()) {
					i.onUpdateQueueView();
					MXRDebug.print("onUpdateQueueView---5");
				}
			}

			startDownload(downloadInfo);
		}

		/**
		 * Replaces the queue with a new list of the given items, so books queued before are
		 * dropped from it.
		 */
		public void addDownloadItems(List<LoadInfor> listDownloadInfo) {
			mDownloadQueue = new ArrayList<LoadInfor>();
			mDownloadQueue.addAll(listDownloadInfo);

			synchronized (mDownloadListenerLock) {
				for (IDownloadListener i : mDownloadListeners.values()) {
					i.onUpdateQueueView();
					MXRDebug.print("onUpdateQueueView---6");
				}
			}

			for (LoadInfor downloadInfo : mDownloadQueue) {
				if (downloadInfo.getLoadState() != 1) {
					startDownload(downloadInfo);
				}
			}
		}

		public void setDelState(boolean state) {
			mIsDoDel = state;
		}

		public LoadInfor getCurDownloadObj() {
			return mCurrentDownloadObj;
		}

		/**
		 * Called when a task starts: the book becomes 2 in memory; the database and listeners are
		 * updated only while the flow is open. It also clears mIsPaused left by an earlier failed
		 * book.
		 */
		private void readyToDownload(String guid) {
			mIsPaused = false;

			for (LoadInfor downloadInfo : mDownloadQueue) {
				if (downloadInfo.getBookGUID().equals(guid)) {
					downloadInfo.setLoadState(2);
					if (!mIsClosed) {
						MXRDBManager.getInstance(sContext).updateDownloadStateForBook(guid, 2);

						synchronized (mDownloadListenerLock) {
							for (IDownloadListener i : mDownloadListeners.values()) {
								i.onUpdateQueueView();
								MXRDebug.print("onUpdateQueueView---7");
							}
						}
					} else {
						MXRDebug.print("readyToDownload---not exec");
					}
					break;
				}
			}

		}

		/**
		 * The executor is created lazily with one thread, so tasks run one at a time in submission
		 * order. Clearing mIsPaused lets a flow paused by a failure take new work.
		 */
		private void startDownload(LoadInfor downloadInfo) {
			if (mExecutorService == null) {
				mExecutorService = Executors.newFixedThreadPool(1);
			}

			mIsDownloading = true;
			mIsPaused = false;
			mExecutorService.execute(new DownloadTask(downloadInfo));
		}

		/**
		 * Called from a task when its book cannot go on. It marks the book paused, promotes the
		 * next waiting book to 2 and refreshes listeners. That book's task was already submitted
		 * and starts once this task ends.
		 */
		public void pauseDownload(String guid) {

			if (mDownloadQueue != null) {
				MXRDBManager.getInstance(sContext).updateDownloadStateForBook(guid, 1);
				mCurrentDownloadObj = null;
				mIsPaused = true;
				for (LoadInfor loadInfor : mDownloadQueue) {
					if (loadInfor.getBookGUID().equals(guid)) {
						loadInfor.setLoadState(1);

						int position = mDownloadQueue.indexOf(loadInfor);
						if (mDownloadQueue.size() > 1) {
							for (int i = position + 1; i < mDownloadQueue.size(); i++) {
								LoadInfor nloadInfor = mDownloadQueue.get(i);
								if (nloadInfor.getLoadState() == 0) {
									nloadInfor.setLoadState(2);
									mIsDownloading = true;
									MXRDebug.print("pauseDownload---download next");
									break;
								}
							}
						}

						if (!mIsClosed) {
							synchronized (mDownloadListenerLock) {
								for (IDownloadListener i : mDownloadListeners.values()) {
									i.onUpdateQueueView();
									MXRDebug.print("onUpdateQueueView---1");
								}

							}
						}
						break;
					}
				}
			} else {
				MXRDebug.printError("pauseDownload---mDownloadQueue == null");
			}

		}

		/**
		 * shutdownNow interrupts the task thread; the sub-downloads of the book see mIsPaused and
		 * mIsDownloading at their next read and stop. A flow that never submitted anything has no
		 * executor and is left open.
		 */
		public void stopDownload() {
			if (mExecutorService != null) {
				mExecutorService.shutdownNow();
				mIsClosed = true;
				mIsPaused = true;
				mIsDownloading = false;
				mCurrentDownloadObj = null;
			}
		}

		/**
		 * True while the one executor thread is running a task; false before the first submission.
		 */
		public boolean isDownloading() {
			boolean isDownloading = true;
			if (mExecutorService != null) {
				int activeCount = ((ThreadPoolExecutor) mExecutorService).getActiveCount();
				if (activeCount == 0) {
					isDownloading = false;
				}
			} else {
				isDownloading = false;
			}

			return isDownloading;
		}

		/**
		 * Fetches one file into savePath, resuming from the offset saved for downloadURL. It
		 * returns without doing anything when the flow is not downloading or no book is current,
		 * and it runs when the flow is not paused or the file belongs to a book other than the
		 * current one.
		 */
		private void download(String downloadURL, String savePath, String guid) throws MalformedURLException, SocketTimeoutException, IOException, MXRException {

			if (!mIsDownloading || mCurrentDownloadObj == null) {
				return;
			}



			if (!mIsPaused || !guid.equals(mCurrentDownloadObj.getBookGUID())) {


				long nStartPos = getSavedProgressDataFromDB(downloadURL);
				MXRDebug.print("guid:" + guid + " url:" + downloadURL);
				MXRDebug.print("nStartPos:" + nStartPos);
				long currentTime = System.currentTimeMillis();
				long nEndPos = 0;
				HttpURLConnection httpConnection = null;
				RandomAccessFile saveFile = null;
				BufferedInputStream bis = null;

				int cacheRead = 0;
				try {
					URL url = new URL(MethodUtil.getInstance().encode(downloadURL));
					httpConnection = (HttpURLConnection) url.openConnection();
					// The size comes from a separate request: -1 when unknown, -2 for an error
					// status. Either is thrown as an IOException, which the catch below turns into
					// a pause and a rethrow.
					nEndPos = getFileSizeFromServer(downloadURL);
					if (nEndPos < 0) {
						throw new IOException("File size unavailable: " + nEndPos);
					}
					// An offset already at or past the size means the file is complete: no request
					// is sent, but the finally block still unzips it when the two match.
					if (nStartPos < nEndPos) {

						saveFile = new RandomAccessFile(savePath, "rw");
						// The file is grown to its full size before any transfer, so a full disk
						// fails here with an IOException.
						saveFile.setLength(nEndPos);
						saveFile.seek(nStartPos);
						// Resume from the saved offset
						String rangeHeader = "bytes=" + nStartPos + "-";
						httpConnection.setReadTimeout(TIME_OUT);
						httpConnection.setConnectTimeout(TIME_OUT);
						httpConnection.setRequestProperty("Keep-Alive", "300");
						httpConnection.setRequestProperty("Connection", "Keep-Alive");
						// Example: a saved offset of 8192 sends "bytes=8192-", and the bytes read
						// are written from position 8192 on.
						httpConnection.setRequestProperty("RANGE", rangeHeader);
						httpConnection.connect();

						bis = new BufferedInputStream(httpConnection.getInputStream());

						byte[] buffer = new byte[BUFFER_SIZE];
						// The loop ends on pause or stop, at the end of the stream, or once the
						// offset reaches the size.
						while (mIsDownloading && !mIsPaused) {
							int nRead = bis.read(buffer);
							if (nRead > 0) {
								if (nStartPos >= nEndPos) {
									break;
								}

								saveFile.write(buffer, 0, nRead);
								nStartPos = nStartPos + nRead;

								cacheRead += nRead;
								// At most about once a second, the bytes read since the last
								// report are added to the book's total and a progress message is
								// posted.
								if (System.currentTimeMillis() - currentTime > 1000) {
									currentTime = System.currentTimeMillis();
									cacheProgressData(guid, cacheRead, false);
									cacheRead = 0;

									if (!mIsClosed) {
										if (mHandler != null) {
											Message msg = new Message();
											msg.what = MXRHandler.SEND_DOWNLOAD_PROGRESS;
											msg.obj = mCurrentDownloadObj;
											mHandler.sendMessage(msg);
										}

									}
								}

							} else {
								break;
							}
						}

						// The rest of the counted bytes and the reached offset are stored unless
						// the book is being removed.
						if (!mIsDoDel) {
							cacheProgressData(guid, cacheRead, false);

							saveProgressDataToDB(downloadURL, nStartPos, guid);
							MXRDebug.print("onDownLoading---2");
						}

						if (!mIsClosed) {
							synchronized (mDownloadListenerLock) {
								for (IDownloadListener i : mDownloadListeners.values()) {
									i.onDownLoading(mCurrentDownloadObj);
									MXRDebug.print("onDownLoading---finish");

								}
							}
						}

					}
				} catch (MalformedURLException e) {

					// On failure the offset is kept for a later resume, the flow is paused and the
					// exception goes up to SubDownloadThread. During removal it is dropped
					// silently.
					if (!mIsDoDel) {
						saveProgressDataToDB(downloadURL, nStartPos, guid);
						pauseDownload(guid);
						throw e;
					}

				} catch (SocketTimeoutException e) {
					if (!mIsDoDel) {
						saveProgressDataToDB(downloadURL, nStartPos, guid);
						pauseDownload(guid);
						throw e;
					}
				} catch (IOException e) {
					if (!mIsDoDel) {
						saveProgressDataToDB(downloadURL, nStartPos, guid);
						pauseDownload(guid);
						throw e;
					}
				} finally {
					try {
						if (saveFile != null) {
							saveFile.close();
						}
						if (bis != null) {
							bis.close();
						}
						if (httpConnection != null) {
							httpConnection.disconnect();
						}

					} catch (IOException e) {
						MXRDebug.printError("stream close failed");
					}

					// Runs whether or not the transfer failed. A file whose offset equals its size
					// and whose path ends in zip is extracted into its own directory
					// (".../book/a.zip" goes to ".../book/") and then deleted.
					if ((nStartPos != 0) && (nStartPos == nEndPos)) {
						File zipFile = new File(savePath);
						if (savePath.endsWith("zip") && zipFile.exists()) {
							boolean isUnzipSuccess = FileOperator.unzip(zipFile, savePath.substring(0, savePath.lastIndexOf('/') + 1));
							zipFile.delete();

							if (!isUnzipSuccess) {

								MXRDebug.printError("error unzip failed");
								MXRDebug.printError("error downloadURL:" + downloadURL);
								// The url's offset row is deleted, so the next attempt fetches the
								// zip from byte 0, and the in-memory total is rebuilt from the
								// rows that remain. The exception thrown from this finally block
								// replaces any one already on its way out.
								deleteProgressDataByURL(guid, downloadURL);
								deleteCachedData(guid);
								long newCachedData = getCachedProgressData(guid);
								cacheProgressData(guid, newCachedData, false);
								throw new MXRException("UnZip File Error!");
							} else {
								MXRDebug.print("unzip completed");
							}
						}
					}

				}
			}
		}

		/**
		 * Opens its own connection just to read the length. getContentLength gives -1 when the
		 * length is unknown or does not fit an int; an error status gives -2, and a failed request
		 * leaves -1.
		 */
		private long getFileSizeFromServer(String specURL) {
			URL url;
			HttpURLConnection httpConnection;
			int fileSize = -1;
			try {
				url = new URL(MethodUtil.getInstance().encode(specURL));
				httpConnection = (HttpURLConnection) url.openConnection();
				fileSize = httpConnection.getContentLength();
				if (httpConnection.getResponseCode() >= 400) {
					fileSize = -2;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return fileSize;
		}


		/**
		 * Walks the response header keys from index 1 until one equals "Content-Length",
		 * case-sensitively, and parses its value. Returns -2 for an error status and -1 when the
		 * header is absent.
		 */
		private long getFileSizeFromServer(HttpURLConnection httpConn) {
			int nFileSize = -1;
			try {
				if (httpConn.getResponseCode() >= 400) {
					return -2;
				}

				String sHeader;
				for (int i = 1;; i++) {

					sHeader = httpConn.getHeaderFieldKey(i);

					if (sHeader == null) {
						break;
					}

					if (sHeader.equals("Content-Length")) {
						nFileSize = Integer.parseInt(httpConn.getHeaderField(sHeader));
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return nFileSize;
		}

		/**
		 * The work for one queued book, run on the flow's single executor thread; its files are
		 * fetched up to three at a time on a pool of its own.
		 */
		private class DownloadTask implements Runnable {
			private final int SIMULTANEOUS_DOWNLOAD_THREAD_NUM = 3;
			private LoadInfor downloadInfo = null;
			private ResBookInfo mResBookInfo = null;
			private ExecutorService mDownloadSubThread = null;

			private DownloadTask(LoadInfor downloadInfo) {
				this.downloadInfo = downloadInfo;
			}

			@Override
			public void run() {
				mCurrentDownloadObj = downloadInfo;

				mDownloadSubThread = Executors.newFixedThreadPool(SIMULTANEOUS_DOWNLOAD_THREAD_NUM);

				readyToDownload(downloadInfo.getBookGUID());

				mIsDownloading = true;

				MXRFileListManager mxrFileListManager = new MXRFileListManager();

				// A file list is fetched only when none is stored for the book; a new list means
				// the old per-url offsets no longer apply, so they are cleared first.
				if (!mxrFileListManager.isLoaded(sContext, downloadInfo.getBookGUID())) {

					deleteProgressDataByID(downloadInfo.getBookGUID());

					String fileListURL = downloadInfo.getFileListURL();
					// With no file-list url queued, the book is looked up on the server by guid;
					// if that also fails, no list is saved and the book is paused below.
					if (TextUtils.isEmpty(fileListURL)) {
						Book newbook = ConnectServerFacade.getInstance().searchBook(downloadInfo.getBookGUID(),
								((MainApplication) sContext.getApplicationContext()).getUUID());
						if (newbook != null) {
							fileListURL = newbook.getFileListURL();
						}
					}

					if (!TextUtils.isEmpty(fileListURL)) {
						MXRFileListManager fileListManager = new MXRFileListManager();

						String json = fileListManager.getWebFileContent(fileListURL);

						if (!TextUtils.isEmpty(json)) {
							json = Cryption.decryption(json);
							fileListManager.saveFileList(sContext, downloadInfo.getBookGUID(), json);
						}
					}
				}

				mResBookInfo = mxrFileListManager.getBookInfo(sContext, downloadInfo.getBookGUID(), true);

				// Without parsed book info nothing can be fetched, so the book is paused and the
				// task ends.
				if (mResBookInfo == null) {
					pauseDownload(downloadInfo.getBookGUID());
					mIsDownloading = false;
					MXRDebug.printError("mResBookInfo == null...pauseDownload");
				} else {

					// Books of type "3" that need activation are checked with the server once per
					// device and user, and the answer is stored locally. A null answer pauses the
					// book; if the flow was closed meanwhile, neither happens.
					if ("3".equals(mResBookInfo.getBookType()) && mResBookInfo.getNeedActivate()) {
						if (!DBActivationManager.getInstance().isBookExist(sContext, downloadInfo.getBookGUID())) {
							int userID = MXRDBManager.getInstance(sContext).getLoginUserID();
							TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
							String deviceID = tm.getDeviceId();
							BookActivation bookActivation = ServerActivationManager.getInstance().checkBookActivatedState(userID, deviceID,
									downloadInfo.getBookGUID());
							if (!mIsClosed) {
								if (bookActivation == null) {
									pauseDownload(downloadInfo.getBookGUID());
									mIsDownloading = false;
									MXRDebug.printError("get PUZZLE book activation failed...pauseDownload");
									return;
								} else {
									DBActivationManager.getInstance().saveBookActivation(sContext, bookActivation);
								}
							}

						}
					}

					// A full book's size is the sum of its files still in state 0. Example: files
					// of 100 (state 0), 200 (state 1) and 300 (state 0) give 400. A preview uses
					// the listed total.
					if (!mResBookInfo.isPreviewBook()) {
						long latestToatalSize = 0;
						List<ResFile> resFileList = mResBookInfo.getResFileList();
						for (ResFile resFile : resFileList) {
							if (resFile.getFileState() == 0) {
								latestToatalSize += resFile.getSize();
							}
						}
						downloadInfo.setBookSize(latestToatalSize);
					} else {
						downloadInfo.setBookSize(mResBookInfo.getTotalSize());
					}

					Book book = MXRDBManager.getInstance(sContext).getBook(mResBookInfo.getBookGuid());
					// The shelf row is made when the book is queued; without it the book is
					// paused.
					if (book == null) {
						MXRDebug.print("mbook == null" );
						pauseDownload(downloadInfo.getBookGUID());
						mIsDownloading = false;
					} else {
						if (!mIsClosed) {

							book.setBookName(mResBookInfo.getBookName());
							book.setBookType(mResBookInfo.getBookType());
							book.setCoverImagePath(mResBookInfo.getBookIconUrl());
							book.setSeries(mResBookInfo.getBookSeries());
							book.setLoadState(2);
							book.setPressID(mResBookInfo.getPublishID());
							book.setCreateDate(mResBookInfo.getCreateTime());
							book.setTotalSize(downloadInfo.getBookSize());
							MXRDBManager.getInstance(sContext).updateDownloadInfo(book);

							boolean hasDownloadException = false;

							List<ResFile> resFileList = mResBookInfo.getResFileList();

							String createTime = mResBookInfo.getCreateTime();
							// The create time with '/', ' ', '-' and ':' removed is appended as a
							// query string. Offsets are keyed by the full url, so a new create
							// time starts every file from byte 0.
							createTime = createTime.replace("/", "").replace(" ", "").replace("-", "").replace(":", "");
							List<Future<ThreadPoolFeedback>> futureSubThreadList = new ArrayList<Future<ThreadPoolFeedback>>();
							for (ResFile resFile : resFileList) {
								if (resFile.getFileState() == 0) {
									String url = resFile.getUrl() + "?" + createTime;
									Future<ThreadPoolFeedback> futureSubThread = mDownloadSubThread.submit(new SubDownloadThread(url, MethodUtil
											.getInstance().getFileNameFromURL(resFile.getUrl(), mResBookInfo.getBookGuid()), mResBookInfo.getBookGuid()));
									futureSubThreadList.add(futureSubThread);
								}
							}

							// Map sub-download error codes to a single toast message
							for (Future<ThreadPoolFeedback> futureSubThread : futureSubThreadList) {
								ThreadPoolFeedback subThreadPoolFeedback;
								try {
									// get() blocks until each sub-download ends, in submission
									// order, so the task waits for every file. Only the first
									// failure posts a message. Example: an IOException in
									// SubDownloadThread becomes EXCEPTION_DISK_FULL here and shows
									// the download-exception toast. A MalformedURLException
									// becomes EXCEPTION_DOWNLOAD_EXCEPTION and posts
									// EXCEPTION_NETWORK, which flags the queue for
									// onWifiConnected.
									subThreadPoolFeedback = futureSubThread.get();
									if (subThreadPoolFeedback != null && subThreadPoolFeedback.getErrorCode() != 0) {
										switch (subThreadPoolFeedback.getErrorCode()) {
										case -4:
											if (mHandler != null && !hasDownloadException) {
												mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION);
											}
											hasDownloadException = true;
											break;
										case MXRHandler.EXCEPTION_DISK_FULL:
											if (mHandler != null && !hasDownloadException) {
												mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION);
											}
											hasDownloadException = true;
											break;
										case MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION:
											if (mHandler != null && !hasDownloadException) {
												mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_NETWORK);
											}
											hasDownloadException = true;
											break;
										case MXRHandler.EXCEPTION_NETWORK:
											if (mHandler != null && !hasDownloadException) {
												mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_NETWORK);
											}
											hasDownloadException = true;
											break;
										}
									}
								} catch (InterruptedException e) {
									// stopDownload interrupting this thread lands here; the book
									// counts as failed and no toast is shown.
									e.printStackTrace();
									hasDownloadException = true;
								} catch (ExecutionException e) {
									e.printStackTrace();
									if (mHandler != null && !hasDownloadException) {
										mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION);
									}
									hasDownloadException = true;
								}
							}

							// Any sub-downloads still running are interrupted and this run's pool
							// is dropped.
							if (mDownloadSubThread != null) {
								mDownloadSubThread.shutdownNow();
								mDownloadSubThread = null;
							}

							if (futureSubThreadList != null) {
								futureSubThreadList.clear();
							}

							mIsDownloading = false;

							Book oBook = MXRDBManager.getInstance(sContext).getBook(mResBookInfo.getBookGuid());
							// The book is complete only if nothing paused the flow and no file
							// failed. It leaves the queue under the manager lock that the ctrl*
							// methods hold, its total is set to its size, every file is marked
							// loaded, its offsets are deleted, and its row is set to state 3 at
							// 100 percent.
							if (!mIsPaused && !hasDownloadException) {
								MXRDebug.print("finish download");
								MXRDebug.print("cache size:" + getCachedProgressData(mResBookInfo.getBookGuid()));
								MXRDebug.print("real size:" + downloadInfo.getBookSize());

								synchronized (MXRDownloadManager.this) {
									if (mDownloadQueue != null) {
										mDownloadQueue.remove(downloadInfo);
									}
								}

								cacheProgressData(mResBookInfo.getBookGuid(), downloadInfo.getBookSize(), true);
								mxrFileListManager.setAllResFileState(sContext, mResBookInfo.getBookGuid(), 1);
								if (!mIsClosed) {
									synchronized (mDownloadListenerLock) {
										for (IDownloadListener i : mDownloadListeners.values()) {
											i.onDownLoading(downloadInfo);
											MXRDebug.print("onDownLoading---5");
										}
										// An egg is handed out only while the download reward is
										// enabled, and not for books of type "4"; the reward is
										// disabled after one use.
										if (MXRCaiDanManager.getInstance().canGetWithDownloaded(sContext) && !"4".equals(mResBookInfo.getBookType())) {
											MXRCaiDanManager.getInstance().getEggsByRandom(sContext, 0);
											MXRCaiDanManager.getInstance().enableGetWithDownloaded(sContext, false);
										}
										for (IDownloadListener i : mDownloadListeners.values()) {
											i.onDownloadSuccessful(downloadInfo);
											MXRDebug.print("onDownloadSuccessful---10");
										}
									}
								}

								deleteProgressDataByID(mResBookInfo.getBookGuid());

								if (oBook != null) {
									oBook.setDownloadPercent(100);
									oBook.setLoadState(3);
									MXRDBManager.getInstance(sContext).updateBook(oBook);
								}
								if (!mIsClosed) {

									synchronized (mDownloadListenerLock) {
										for (IDownloadListener i : mDownloadListeners.values()) {
											i.onUpdateQueueView();
											MXRDebug.print("onUpdateQueueView---8");
										}
									}
								}

								DataStatistics.getInstance(sContext).statisticsDownloadClick(mResBookInfo.getBookGuid(),
										String.valueOf(MXRDBManager.getInstance(sContext).getLoginUserID()));

							} else {
								if (!mIsClosed && (oBook != null)) {
									// A paused or failed book keeps its percentage: 250 bytes
									// cached of 1000 stores 25.0.
									oBook.setDownloadPercent((float) getCachedProgressData(mResBookInfo.getBookGuid()) * 100f / (float) downloadInfo.getBookSize());
									MXRDBManager.getInstance(sContext).updateBook(oBook);
									MXRDebug.print("pause or exception save obook");
								}
							}

							MXRDebug.print("finish close flow---2");
						} else {
							MXRDebug.print("finish close flow---1");
						}

					}
				}

			}
		}

		/**
		 * Fetches one resource file and reports the outcome as a feedback value instead of
		 * throwing.
		 */
		private class SubDownloadThread implements Callable<ThreadPoolFeedback> {

			private String mDownloadURL = null;
			private String mSavePath = null;
			private String mGuid = null;

			public SubDownloadThread(String downloadURL, String savePath, String guid) {
				mDownloadURL = downloadURL;
				mSavePath = savePath;
				mGuid = guid;
			}

			@Override
			public ThreadPoolFeedback call() throws Exception {
				ThreadPoolFeedback feedback = new ThreadPoolFeedback();
				try {

					// The guid is set only on success; a failure leaves it unset and carries an
					// error code.
					download(mDownloadURL, mSavePath, mGuid);
					feedback.setGuid(mGuid);
				} catch (SocketTimeoutException e) {
					feedback.setErrorCode(MXRHandler.EXCEPTION_NETWORK);
					e.printStackTrace();
				} catch (MalformedURLException e) {
					feedback.setErrorCode(MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION);
					e.printStackTrace();
				} catch (IOException e) {
					feedback.setErrorCode(MXRHandler.EXCEPTION_DISK_FULL);
					e.printStackTrace();
				} catch (MXRException e) {
					// An unzip failure from download(), reported as -4.
					feedback.setErrorCode(-4);
					e.printStackTrace();
				}

				return feedback;

			}
		}

	}



	/**
	 * Holds the manager through a SoftReference; once it is cleared, messages are dropped. The
	 * negative codes also serve as error codes in ThreadPoolFeedback.
	 */
	private static class MXRHandler extends Handler {
		public static final int SEND_DOWNLOAD_PROGRESS = 1;
		public static final int EXCEPTION_NETWORK = -1;
		public static final int EXCEPTION_DOWNLOAD_EXCEPTION = -2;
		public static final int EXCEPTION_DISK_FULL = -3;

		private SoftReference<MXRDownloadManager> mDownloadManagerSR = null;

		public MXRHandler(MXRDownloadManager downloadManager) {
			mDownloadManagerSR = new SoftReference<MXRDownloadManager>(downloadManager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (mDownloadManagerSR != null) {
				MXRDownloadManager mDownloadManager = mDownloadManagerSR.get();
				if (mDownloadManager != null) {
					mDownloadManager.onMXRHandler(msg);
				}
			}
		}

	}

	/**
	 * Starts or resumes the download of a book known by its guid: a queued book moves to the
	 * front, a book only on the shelf database is queued. fromFlag as in ctrlAddItemToFlow.
	 */
	public synchronized void ctrlDownloadByGuid(String guid, boolean isPreview, int fromFlag) {
		if (mDownloadQueue != null) {
			for (LoadInfor info : mDownloadQueue) {
				if (info.getBookGUID().equals(guid)) {
					ctrlPauseOrWaitToDownload(guid, false);
					return;
				}
			}
		}
		Book book = MXRDBManager.getInstance(sContext).getBook(guid);
		// A guid in neither the queue nor the shelf database is ignored.
		if (book != null) {
			ctrlAddItemToFlow(book, isPreview, fromFlag);
		}
	}

	/**
	 * Uses 0 as the download source.
	 */
	public synchronized void ctrlDownloadByGuid(String guid, boolean isPreview) {
		ctrlDownloadByGuid(guid, isPreview, 0);
	}

	/** isFirst: the book was just activated by this scan; it is handled like any other. */
	public synchronized void ctrlDownloadByGuid(String guid, boolean isPreview, int fromFlag, boolean isFirst) {
		ctrlDownloadByGuid(guid, isPreview, fromFlag);
	}
}
