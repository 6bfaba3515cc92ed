/*
 * Fans out book-update notices, as a list of book GUIDs, to every registered listener. Listeners
 * sit in a map keyed by their toString() value; register, unregister, send and close all touch
 * that map inside mLock, and close empties it.
 */
package com.syviria.dreambook.util;

import java.util.HashMap;
import java.util.List;

public class MXRBookUpdateManager {
	
	public interface IBookUpdateListener {
		public void onBookHasUpdate(List<String> bookGUIDs);
	}
	
	private static MXRBookUpdateManager sBookUpdateManager = null;
	private HashMap <String, IBookUpdateListener>mBookUpdateListeners = new HashMap<String, IBookUpdateListener>();
	
	private Object mLock = new Object();
	
	public static MXRBookUpdateManager getInstance() {
		if (null == sBookUpdateManager) {
			synchronized (MXRBookUpdateManager.class) {		
				sBookUpdateManager = new MXRBookUpdateManager();
			}
		}
		return sBookUpdateManager;
	}
	
	
	public void registerListener(IBookUpdateListener bookUpdateListener) {
		if(null == mBookUpdateListeners) {
			mBookUpdateListeners = new HashMap <String, IBookUpdateListener>();
		}
		synchronized(mLock) {
			// Because the key is toString(), unregisterListener must be given that same string,
			// and registering an object with an equal string replaces the earlier entry.
			mBookUpdateListeners.put(bookUpdateListener.toString(), bookUpdateListener);
		}
	}
	
	
	public void unregisterListener(String classStr) {
		synchronized(mLock) {
			if (null != mBookUpdateListeners) {
				mBookUpdateListeners.remove(classStr);
			}
		}
	}
	
	public void sendListener(List<String> bookGUIDs) {
		synchronized(mLock) {
			if (null != mBookUpdateListeners) {
				for (IBookUpdateListener bookUpdateListener : mBookUpdateListeners.values()) {
					// Listeners run on the caller's thread while mLock is held, so a listener that
					// registers or unregisters from another thread waits until the loop finishes.
					bookUpdateListener.onBookHasUpdate(bookGUIDs);
				} 
			}
		}
		
	}
	
	public void close() {
		synchronized(mLock) {
			if (null != mBookUpdateListeners) {
				mBookUpdateListeners.clear();
			}
		}
	}
}
