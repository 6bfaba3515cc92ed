/*
 * Manages page downloads for a book through one shared instance. startLoadPage finds the marker
 * whose folder name matches the request, stops any running page flow and starts a new one from
 * that index over the whole marker list. startLoadReadThrough likewise replaces any running
 * read-through flow. Messages delivered to onMXRHandler forward page progress to the registered
 * listener or clear the remembered start marker, so mStartMarkerName is shared between the start
 * call and the handler.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import android.os.Message;

import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.util.FileOperator;

import java.util.ArrayList;

public class MxrLoadPageManager implements IHandler {

	private static MxrLoadPageManager sMxrLoadPageManager = null;
	private static Object mSync = new Object();
	private LoadPageFlow mLoadPageFlow;
	private LoadReadThroughFlow mLoadReadThroughFlow;
	/**
	 * Folder name the current page flow started from; a repeat request for the same name is
	 * ignored until a -2 message clears it.
	 */
	private String mStartMarkerName;
	private LoadPageListener mLoadPageListener;
	private MXRHandler mHandler = new MXRHandler(this);

	private MxrLoadPageManager() {

	}

	/**
	 * The second null check inside the lock keeps two threads that both saw null from each
	 * creating a manager.
	 */
	public static MxrLoadPageManager getInstance() {
		if (sMxrLoadPageManager == null) {
			synchronized (mSync) {
				if (sMxrLoadPageManager == null) {
					sMxrLoadPageManager = new MxrLoadPageManager();
				}
			}
		}
		return sMxrLoadPageManager;
	}

	public void setLoadPageListener(LoadPageListener listener) {
		this.mLoadPageListener = listener;
	}

	@Override
	public void onMXRHandler(Message msg) {
		if (null == msg) {
			return;
		}
		switch (msg.what) {
		// Forwards only while a page flow exists and a listener is set; isDownload is true once
		// progress reaches 100, so 99.5 gives false and 100.0 gives true.
		case 1: // page file downloaded
			ResFile resFile = (ResFile) msg.obj;
			if (null == resFile || mLoadPageFlow == null
					|| mLoadPageListener == null) {
				return;
			}
			String name = FileOperator.getFileNameByPath(resFile.getFileName());
			mLoadPageListener.pageLoad(name, resFile.getProgress(),
					resFile.getProgress() < 100.0f ? false : true);
			break;

		case -2: // page load failed
			// Forgetting the start marker lets the next startLoadPage for the same marker run
			// instead of returning early.
			mStartMarkerName = null;
			break;
		}
	}

	public void startLoadReadThrough(String bookId) {
		if (mLoadReadThroughFlow != null) {
			mLoadReadThroughFlow.stop();
		}
		mLoadReadThroughFlow = new LoadReadThroughFlow(bookId);
		mLoadReadThroughFlow.start();
	}

	/**
	 * markerName must not be null because equals is called on it; it is remembered before the
	 * search, so a name with no matching marker still blocks an identical later request.
	 */
	public synchronized void startLoadPage(String bookId, String markerName,
										   ArrayList<Marker> markers) {
		if (markerName.equals(mStartMarkerName)) {
			return;
		}
		mStartMarkerName = markerName;
		int startIndex = -1;
		int markerSize = markers.size();
		// The first match wins: with folder names a, b, c and markerName b, startIndex is 1.
		for (int i = 0; i < markerSize; i++) {
			Marker marker = markers.get(i);
			if (marker.getFolderName().equals(markerName)) {
				startIndex = i;
				break;
			}
		}
		if (startIndex < 0)
			return;
		if (mLoadPageFlow != null) {
			mLoadPageFlow.stop();
		}
		// The new flow receives the full list plus the start index rather than a sublist.
		mLoadPageFlow = new LoadPageFlow(bookId);
		mLoadPageFlow.addToDownloadList(startIndex, markers);
		mLoadPageFlow.start();
	}

	public MXRHandler getHandler() {
		return mHandler;
	}

	public interface LoadPageListener {
		public void pageLoad(String presentPageName, float percent,
				boolean isDownload);

	}
}
