/*
 * Downloads a list of files in parallel and resumes partial files from byte offsets saved in a
 * JSON progress file. start() runs a DownloadTask on its own thread, and that task submits one
 * SubDownloadThread per item to a fixed pool. Each download() makes a size request and a ranged
 * GET, writes into a RandomAccessFile and unzips finished ".zip" files. The threads share
 * mCurProgress and the listener map, which is guarded by mDownloadListenerLock, while
 * mDataProcessLock serialises JSON access. When all items finish, the task notifies listeners and
 * records the overall state under the first item's guid.
 */
package com.syviria.dreambook.util.downloader;

import com.syviria.oldapp.dreambook.util.downloader.SingleDownloadItem;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.ThreadPoolFeedback;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRException;
import com.syviria.dreambook.util.MethodUtil;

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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SingleDownloader {
	private static SingleDownloader sDownloadManager = null;
	/**
	 * Used as both connect and read timeout on the ranged GET only; the size request in
	 * getFileSizeFromServer sets no timeout.
	 */
	private final int TIME_OUT = 30 * 1000; 		  	//超时时间
	private final int BUFFER_SIZE = 8192; 	//8k //每次存储用的单元大小
	/**
	 * Keyed by each listener's toString(), so removing a listener needs that exact string.
	 */
	private HashMap<String, ISingleDownloaderListener> mDownloadListeners = new HashMap<String, ISingleDownloaderListener>();
	private MXRHandler mHandler = null; //Handler
	private Object mDownloadListenerLock = new Object(); //Object对象锁
	/**
	 * Serialises reads and writes of the JSON progress file and access to mDownloadItems between
	 * worker threads and release().
	 */
	private Object mDataProcessLock = new Object();
	private List<SingleDownloadItem> mDownloadItems = null;
	private Thread mThread = null;
	private DownloadTask mDownloadTask = null;
	/**
	 * Set once from the guid of the first item added (or first getDownloadState call) and reused
	 * for every item afterwards.
	 */
	private String mJsonFilePath = null;
	/**
	 * Running byte total across all items, updated by several pool threads at once; listeners
	 * receive this sum, not a per-file value.
	 */
	private long mCurProgress = 0;
	
	/**
	 * 下载管理器的事件监听器, 监听下载
	 */
	public interface ISingleDownloaderListener {
		/**
		 * 已经下载完毕
		 */
		public void onSuccess();
		/**
		 * 下载失败,有异常抛出
		 * @param errorCode
		 * @param errorMessage
		 */
		public void onFailure(int errorCode, String errorMessage);
		
		/**
		 * 下载进度发生变化, 监听下载进度
		 * @param progress
		 */
		public void onDownloading(long progress);
	}
	
	/**
	 * Negative what-codes report errors and 1 reports progress; messages are forwarded to
	 * onMXRHandler of the referenced downloader.
	 */
	private static class MXRHandler extends Handler {
		//异常错误
		public final static int EXCEPTION_NETWORK = -1;
		public final static int EXCEPTION_DOWNLOAD_EXCEPTION = -2;
		public final static int EXCEPTION_DISK_FULL = -3;
		//进度发生变化
		public final static int SEND_DOWNLOAD_PROGRESS = 1;
		//软引用,避免资源泄露
		private SoftReference<SingleDownloader> mDownloadManagerSR = null;
		
		/** 
		 * Construction
		 * @param downloader
		 */
		public MXRHandler(SingleDownloader downloader) {
			// If the referent has been cleared, handleMessage silently drops the message.
			mDownloadManagerSR = new SoftReference<SingleDownloader>(downloader);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != mDownloadManagerSR) {
				SingleDownloader mDownloadManager = mDownloadManagerSR.get();
				if (null != mDownloadManager) {
					mDownloadManager.onMXRHandler(msg);
				}
			}
		}
	}
	
	/**
	 * Turns handler codes into listener callbacks; every error code becomes onFailure(-1, name)
	 * through sendDownloadFaileListener.
	 */
	public void onMXRHandler(Message msg) {
		if (null != msg) {
			switch (msg.what) {
			case MXRHandler.EXCEPTION_DISK_FULL:
				sendDownloadFaileListener("EXCEPTION_DISK_FULL");
				break;
			case MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION:
				sendDownloadFaileListener("EXCEPTION_DOWNLOAD_EXCEPTION");
				break;
			case MXRHandler.EXCEPTION_NETWORK:
				sendDownloadFaileListener("EXCEPTION_NETWORK");
				break;
			case MXRHandler.SEND_DOWNLOAD_PROGRESS:
				synchronized (mDownloadListenerLock) {
					if (null != msg.obj) {
						// The progress case requires msg.obj to be a Long; any other type would
						// throw ClassCastException here.
						Long progress = (Long) msg.obj;
						for (ISingleDownloaderListener listener : mDownloadListeners
								.values()) {
							listener.onDownloading(progress);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/** 
	 * Construction
	 * @param context
	 */
	public SingleDownloader(Context context) {
		// The implicit Handler() super constructor binds to the calling thread's Looper, so this
		// must be called on a thread that has one.
		mHandler = new MXRHandler(sDownloadManager);
	}
	
	/**
	 * A listener registered twice replaces itself, because both puts use the same toString() key.
	 */
	public void registerDownloadListener(ISingleDownloaderListener downloadListener) {
		synchronized (mDownloadListenerLock) {
			if (null == mDownloadListeners) {
				mDownloadListeners = new HashMap<String, ISingleDownloaderListener>();
			}
			// 以此方式定义index, 避免同一个类多次实例化,可以多次注册
			mDownloadListeners.put(downloadListener.toString(), downloadListener);
		}
	}
	
	/**
	 * Expects the string the listener's toString() returned at registration; a plain class name
	 * will not match that key.
	 */
	public void unregisterDownloadListener(String iListenerClassName) {
		synchronized (mDownloadListenerLock) {
			if (null != mDownloadListeners) {
				mDownloadListeners.remove(iListenerClassName);
			}
		}
	}
	
	/**
	 * The error code passed to listeners is always -1; only the message text tells failures apart.
	 */
	private void sendDownloadFaileListener(String errorMessage) {
		synchronized (mDownloadListenerLock) {
			if (null != mDownloadListeners) {
				for (ISingleDownloaderListener listener : mDownloadListeners.values()) {
					listener.onFailure(-1, errorMessage);
				}
			}
		}
	}
	
	private void sendDownloadCompletedListener() {
		synchronized (mDownloadListenerLock) {
			if (null != mDownloadListeners) {
				for (ISingleDownloaderListener listener : mDownloadListeners.values()) {
					listener.onSuccess();
				}
			}
		}
	}
	
	public void sendDownloadingListener() {
		
	}
	
	/**
	 * 下载线程，完成所有下载任务
	 */
	private class DownloadTask implements Runnable {
		private ExecutorService mDownloadPool = null; //在此进行线程池的管理
		private List<SingleDownloadItem> mItems = null;
		private boolean mIsDownloading = false;
		private boolean mIsClosed = false;
		
		public DownloadTask(List<SingleDownloadItem> items) {
			mItems = items;
			// One pool thread per item, so every item downloads at the same time; an empty list
			// would make newFixedThreadPool throw.
			mDownloadPool = Executors.newFixedThreadPool(mDownloadItems.size()); //自适应，根据任务的个数来分配线程池容量
		}
		
		@Override
		public void run() {
			if (null == mItems || 0 == mItems.size() || null == mDownloadPool) {
				sendDownloadFaileListener("mItems == null || mItems.size() == 0 || mDownloadPool == null");
				return ;
			}
			// Must be true before any SubDownloadThread runs, because download() returns at once
			// while it is false.
			mIsDownloading = true;
			List<Future<ThreadPoolFeedback>> futureSubThreadList = new ArrayList<Future<ThreadPoolFeedback>>();
			for (SingleDownloadItem item : mDownloadItems) {
				Future<ThreadPoolFeedback> futureSubThread = mDownloadPool.submit(new SubDownloadThread(item));
				futureSubThreadList.add(futureSubThread);
			}
			//判断下载状态
			boolean hasDownloadException = false;
			for (Future<ThreadPoolFeedback> futureSubThread : futureSubThreadList) {
				try {
					// get() blocks until that item finishes, so the loop only ends once every item
					// has completed or failed.
					ThreadPoolFeedback subThreadPoolFeedback = futureSubThread.get();
					// A zero error code means success, or an item skipped because the task was
					// stopped.
					if (null == subThreadPoolFeedback || 0 == subThreadPoolFeedback.getErrorCode()) {
						continue;
					} else {
						// Codes come from SubDownloadThread.call(); hasDownloadException lets at
						// most one error message reach the handler.
						switch (subThreadPoolFeedback.getErrorCode()) {
						case -4: //解压失败
							if (null != mHandler && false == hasDownloadException) {
								mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION);
							}
							hasDownloadException = true;
							break;
						case -3: //IO异常
							if (null != mHandler && false == hasDownloadException) {
								mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION);
							}
							hasDownloadException = true;
							break;
						case -2: //URL错误
							if (null != mHandler && false == hasDownloadException) {
								mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_NETWORK);
								hasDownloadException = true;
							}
							break;
						case -1: //网络超时
							if (null != mHandler && false == hasDownloadException) {
								mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_NETWORK);
							}
							hasDownloadException = true;
							break;
						default:
							break;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					hasDownloadException = true;
				} catch (ExecutionException e) {
					e.printStackTrace();
					if (null != mHandler && false == hasDownloadException) {
						mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION);
					}
					hasDownloadException = true;
				}
			}
			
			if (null != mDownloadPool) {
				// All futures are done by now, so shutdownNow only releases the idle pool threads.
				mDownloadPool.shutdownNow();
				mDownloadPool = null;
			}
			
			// A stop() during the run clears mIsDownloading, so a cancelled run is also reported
			// as a failure and saved as state -1.
			if (!mIsDownloading || hasDownloadException) {
				sendDownloadFaileListener("mIsDownloading:" + mIsDownloading
						+ " hasDownloadException:" + hasDownloadException);
				synchronized (mDataProcessLock) {
					if (null != mDownloadItems && mDownloadItems.size() > 0) {
						// The overall state is stored under the first item's guid only, even when
						// several items were downloaded.
						String artworkGuid = mDownloadItems.get(0).getGuid();
						saveDownloadState(artworkGuid, -1); //下载失败
					}
				}
				MXRDebug.print("single download failed");
			} else {
				sendDownloadCompletedListener();
				synchronized (mDataProcessLock) {
					if (null != mDownloadItems && mDownloadItems.size() > 0) {
						String artworkGuid = mDownloadItems.get(0).getGuid();
						saveDownloadState(artworkGuid, 3); //下载完成
					}
				}
				MXRDebug.print("single download completed");
			}
			// Resetting both flags lets this task object be run again.
			mIsDownloading = false;
			mIsClosed = false;
		}
		
		/**
		 * Only raises flags; running downloads see them at their next read-loop check, and each
		 * file keeps the bytes written so far.
		 */
		public void stop() {
			mIsClosed = true;
			mIsDownloading = false;
		}
		
		private class SubDownloadThread implements Callable<ThreadPoolFeedback> {
			private SingleDownloadItem mDownloadItem = null;
			
			public SubDownloadThread(SingleDownloadItem item) {
				mDownloadItem = item;
			}
			@Override
			public ThreadPoolFeedback call() throws Exception {
				ThreadPoolFeedback subThreadPoolFeedback = new ThreadPoolFeedback();
				try {
					download(mDownloadItem);
					subThreadPoolFeedback.setGuid(mDownloadItem.getUrl());
				} catch (SocketTimeoutException e) {
					subThreadPoolFeedback.setErrorCode(-1);
					e.printStackTrace();
				} catch (MalformedURLException e) {
					subThreadPoolFeedback.setErrorCode(-2);
					e.printStackTrace();
				} catch (IOException e) {
					subThreadPoolFeedback.setErrorCode(-3);
					e.printStackTrace();
				} catch (MXRException e) {
					subThreadPoolFeedback.setErrorCode(-4);
					e.printStackTrace();
				}
				return subThreadPoolFeedback;
			}
		}
		
		/**
		 * 下载单个文件
		 * @param downloadItem
		 * @throws IOException
		 * @throws MXRException
		 */
		private void download(SingleDownloadItem downloadItem) throws IOException, MXRException {
			
			// Returns without error when stopped, so call() reports code 0 for a skipped item.
			if (null == downloadItem || mIsClosed || !mIsDownloading) {
				return;
			}
			
			// Byte offset already saved for this guid and URL; 0 means start from the beginning.
			long nStartPos = getProgressDataFromLocal(downloadItem.getGuid(), downloadItem.getUrl());
			
			long nEndPos = 0, currentTime = System.currentTimeMillis();
			   
			RandomAccessFile saveFile = null;
			BufferedInputStream bis = null;
			HttpURLConnection httpConnection = null;
			try {
				String downloadURL = downloadItem.getUrl();
				if (!TextUtils.isEmpty(downloadItem.getCreateTime())) {
					// Strips '/', ' ', '-' and ':' from the create time and appends it as a bare
					// query, e.g. "1-2 3:4" becomes "?1234".
					String createTimeStr = downloadItem.getCreateTime().replace("/", "").replace(" ", "").replace("-", "").replace(":", "");
					downloadURL = downloadURL + "?" + createTimeStr;
				}

				URL requestURL = new URL(MethodUtil.getInstance().encode(downloadURL));
				httpConnection = (HttpURLConnection) requestURL.openConnection();
				
				// Uses the URL with the query added, so the size and the body come from the same
				// address; -1 (unknown or failed) and -2 (HTTP 400+) both end up as an
				// IOException.
				nEndPos = getFileSizeFromServer(downloadURL);
				if (nEndPos < 0) {
					throw new IOException("file size unavailable: " + nEndPos);
				}
				//本地存储的大小小于服务器的大小
				if (nStartPos != 0 && nStartPos < nEndPos) {
					// Counts the bytes already on disk toward the shared total before the
					// remaining bytes are fetched.
					mCurProgress += nStartPos;
					if (!mIsClosed) {
						synchronized (mDownloadListenerLock) {
							 for (ISingleDownloaderListener listener : mDownloadListeners.values()) {
								 listener.onDownloading(mCurProgress);
							 }
						}
					}
				} else if (nStartPos >= nEndPos) { //如果本地已经下载了后，直接使用本地
					// The file is treated as complete and no request is made; if the offset equals
					// a non-zero size, the finally block still unzips it.
					mCurProgress += nEndPos;
					if (!mIsClosed) {
						synchronized (mDownloadListenerLock) {
							for (ISingleDownloaderListener listener : mDownloadListeners.values()) {
								listener.onDownloading(mCurProgress);
							}
						}
					}
					return;
				}
				
				//以指定方式打开文件， “rw”
				saveFile = new RandomAccessFile(downloadItem.getDisPath(), "rw");  
				
				//设置文件长度
				saveFile.setLength(nEndPos);
				
				//文件指针
				saveFile.seek(nStartPos); 
				
				// Open-ended range: a saved offset of 4096 sends "bytes=4096-", asking for
				// everything from byte 4096 to the end.
				String temp2 = "bytes=" + nStartPos + "-";
				
				//30秒以上没读到数据，则放弃读取
				httpConnection.setReadTimeout(TIME_OUT);
				httpConnection.setConnectTimeout(TIME_OUT);
				httpConnection.setRequestProperty("Keep-Alive", "300");
				httpConnection.setRequestProperty("Connection", "Keep-Alive"); //连接方式
				httpConnection.setRequestProperty("RANGE", temp2);
				httpConnection.connect();
				// Example: resuming at 4096 of 10000 and receiving 200 instead of 206 subtracts
				// 4096 from the shared total and rewrites the file from byte 0.
				if (nStartPos > 0 && httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					// The range was not honoured, so the body starts at byte 0.
					mCurProgress -= nStartPos;
					nStartPos = 0;
					saveFile.seek(0);
				}
				
				bis = new BufferedInputStream(httpConnection.getInputStream());
				
				byte[] buffer = new byte[BUFFER_SIZE]; //存储单元 8k
				int nRead = 0;

				// Both flags are read on every chunk, so stop() ends the loop after at most one
				// more 8 KB read.
				while (!mIsClosed && mIsDownloading) {
					
					nRead = bis.read(buffer);

					// Stops at end of stream (-1) or once the expected size has been written, even
					// if the server sends more.
					if ((nRead > 0) && (nStartPos < nEndPos)) {
						
						saveFile.write(buffer, 0, nRead);
						nStartPos += nRead;
						mCurProgress += nRead;
						long tempTime = System.currentTimeMillis();
						
						//每隔一定的读取数据时长进行一次进度更新
						if (tempTime - currentTime > 1000)  {
							// Saves the offset in memory at most about once per second; the JSON
							// file is written only after the loop or on an exception.
							currentTime = tempTime;
							downloadItem.setProgressData(nStartPos);
							if (!mIsClosed) {
								synchronized (mDownloadListenerLock) {
									for (ISingleDownloaderListener listener : mDownloadListeners
											.values()) {//回调
										listener.onDownloading(mCurProgress);
									}
								}
							}
						}
					} else {
						break;
					}
				}
				// The offset and size are saved whether the loop finished or was stopped, so a
				// later run can resume from here.
				downloadItem.setProgressData(nStartPos);
				downloadItem.setSize(nEndPos);
				// State 3 is set only when the loop was not stopped, although it may also have
				// ended on an early end of stream.
				if (!mIsClosed && mIsDownloading) {
					downloadItem.setDownloadState(3); //下载完成
				}
				saveProgressData2Local(downloadItem);
				
				if (!mIsClosed) {
					synchronized (mDownloadListenerLock) {
						for (ISingleDownloaderListener listener : mDownloadListeners
								.values()) {//回调
							listener.onDownloading(mCurProgress);
							MXRDebug.print("onDownLoading---finish");
						}
					}
				}
				
				//解压前先关闭文件和连接
				saveFile.close();
				// Setting this to null keeps the finally block from closing the file a second time
				// before unzipping.
				saveFile = null;
				bis.close();
				httpConnection.disconnect();
				
			} catch (MalformedURLException e) {
				// Progress is saved before rethrowing so that the next attempt resumes from the
				// last in-memory offset.
				saveProgressData2Local(downloadItem);
				throw e;
			} catch (SocketTimeoutException e) {
				saveProgressData2Local(downloadItem);
				throw e;
			} catch (IOException e) {
				saveProgressData2Local(downloadItem);
				throw e;
			} finally {
				// Runs on success, on the early return and on an exception; unzipping happens only
				// when the offset reached a non-zero expected size.
				if (nStartPos != 0 && nStartPos == nEndPos) {
					File targetFile = new File(downloadItem.getDisPath());
					if (downloadItem.getDisPath().endsWith("zip") && targetFile.exists()) {
						// Extracts into the directory holding the archive, e.g. "/a/b/c.zip"
						// extracts into "/a/b/", and then deletes the archive even if extraction
						// failed.
						boolean isSucceedUnZipFile = FileOperator.unzip(targetFile, downloadItem.getDisPath().substring(0, downloadItem.getDisPath().lastIndexOf('/') + 1));
						targetFile.delete();
						if (!isSucceedUnZipFile) {
							MXRDebug.printError("error unzip failed");
							MXRDebug.printError("error downloadURL:" + downloadItem.getUrl());
							// Thrown from the finally block, this MXRException replaces any
							// IOException in flight and maps to code -4.
							throw new MXRException("UnZip File Error!");
						} else {
							MXRDebug.print("unzip completed");
						}
					}
				}
				
				// Closes whatever is still open; after a normal finish only bis and the connection
				// remain, and closing them again is harmless.
				try {
					if (null != saveFile) {
						saveFile.close();
					}
					if (null != bis) {
						bis.close();
					}
					if (null != httpConnection) {
						httpConnection.disconnect();
					}
				} catch (IOException ioe) {
					MXRDebug.printError("stream close failed");
				}
			}
		}
	}
	
	/**
	 * Each item creates its own JSON entry through createJSONFile, but all items share the path
	 * built from the first guid.
	 */
	public synchronized void addDownloadItem(SingleDownloadItem downloadItem) {
		if (null == mDownloadItems) {
			mDownloadItems = new ArrayList<SingleDownloadItem>();
		}
		if (TextUtils.isEmpty(mJsonFilePath)) {
			mJsonFilePath = MXRConstant.APP_ROOT_PATH + downloadItem.getGuid() + File.separator + "dataPreview"
					+ File.separator + "downloadTemp.json";
		}
		SingleDownloadJsonCtrl.getInstance().createJSONFile(mJsonFilePath, downloadItem.getGuid());
		mDownloadItems.add(downloadItem);
	}
	
	/**
	 * 启动下载
	 */
	public synchronized void start() {
		// Each call builds a new task, pool and thread over the same list; an earlier run is not
		// stopped first.
		if (null != mDownloadItems && mDownloadItems.size() > 0) {
			mDownloadTask = new DownloadTask(mDownloadItems);
			mThread = new Thread(mDownloadTask);
			mThread.start();
		}
	}
	
	/**
	 * 停止当前已经开启的下载线
	 */
	public synchronized void stop() {
		// Stops the current task and drops the references; its thread is not interrupted and
		// finishes its work in the background.
		if (null != mDownloadTask) {
			mDownloadTask.stop();
			mDownloadTask = null;
		}
		mThread = null;
	}
	
	/**
	 * 释放资源
	 */
	public synchronized void release() {
		// Stops first so no new task starts, then clears items and listeners under their own
		// locks.
		stop();

		synchronized (mDataProcessLock) {
			if (null != mDownloadItems) {
				mDownloadItems.clear();
				mDownloadItems = null;
			}
		}

		synchronized (mDownloadListenerLock) {
			if (null != mDownloadListeners) {
				mDownloadListeners.clear();
				mDownloadListeners = null;
			}
			if (null != mHandler) {
				// Passing null removes every pending message and callback, so no late progress or
				// failure reaches cleared listeners.
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
		}
	}
	
	/**
	 * 将下载进度保存到本地Json文件
	 * @param downloadItem
	 */
	public void saveProgressData2Local(SingleDownloadItem downloadItem) {
		synchronized (mDataProcessLock) {
			SingleDownloadJsonCtrl.getInstance().saveProgressData(mJsonFilePath, downloadItem);
		}
	}
	
	/**
	 * 从本地Json文件读取下载进度
	 * @param extraInfo
	 * @param fileURL
	 * @return
	 */
	public long getProgressDataFromLocal(String extraInfo, String fileURL) {
		synchronized (mDataProcessLock) {
			// Returns the saved byte offset for this guid and URL, which download() uses as its
			// resume start.
			long fileSize = SingleDownloadJsonCtrl.getInstance().getProgressData(mJsonFilePath, extraInfo, fileURL);
			return fileSize;
		}
	}
	
	public void saveDownloadState(String fileGuid, int downloadState) {
		synchronized (mDataProcessLock) {
			SingleDownloadJsonCtrl.getInstance().saveDownloadState(mJsonFilePath, fileGuid, downloadState);
		}
	}
	
	public int getDownloadState(String fileGuid) {
		synchronized (mDataProcessLock) {
			// Lets a state query run before any item is added by deriving the same path that
			// addDownloadItem would.
			if (TextUtils.isEmpty(mJsonFilePath)) {
				mJsonFilePath = MXRConstant.APP_ROOT_PATH + fileGuid + File.separator + "dataPreview"
						+ File.separator + "downloadTemp.json";
			}
			return SingleDownloadJsonCtrl.getInstance().getDownloadState(mJsonFilePath, fileGuid);
		}
	}
	
	/**
	 * Opens its own connection, separate from the download request.
	 */
	private long getFileSizeFromServer(String requestURL) {
		int fileSize = -1;
		URL requstURL = null;
		try {
			requstURL = new URL(MethodUtil.getInstance().encode(requestURL));
			HttpURLConnection httpConnection = (HttpURLConnection) requstURL.openConnection();
			// getContentLength returns -1 when the length is unknown, so download() treats that as
			// a failure as well.
			fileSize = httpConnection.getContentLength();
			// Reading the response code after the length still replaces any length with -2 for
			// HTTP errors.
			if (httpConnection.getResponseCode() >= 400) {
				fileSize = -2; //失败
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return fileSize;
	}
}
