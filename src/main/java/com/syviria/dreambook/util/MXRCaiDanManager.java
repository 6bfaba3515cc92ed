/*
 * Hands out "color egg" books and keeps, in the SharedPreferences file "CAIDAN", the flags that
 * decide when a user may get one. CAN_DOWNLOAD_INTERNAL_COLOR_EGG is a one-shot flag,
 * IS_FIRST_DOWNLOAD is switched by enableGetWithDownloaded, and Time_Get_CaiDan holds the date of
 * the last share reward, so that canGetWithShared allows one per date. getEggsByRandom sends the
 * locally stored eggs to ServerColorEggManager; on a reply it opens or queues the first egg,
 * notifies listeners and PushTagManager, and sends a broadcast. Listeners are keyed by toString()
 * and close clears them.
 */
package com.syviria.dreambook.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ServerColorEggManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MXRCaiDanManager {

	public interface IColorEggListener {

		public void onGetColorEgg(int getType, List<Book> colorEggs);

		public void onOpenColorEgg(Book colorEgg);
	}

	private static MXRCaiDanManager sCaiDanManager = null;

	private HashMap<String, IColorEggListener> mColorEggListeners = new HashMap<String, IColorEggListener>();

	private Object mLock = new Object();

	/**
	 * These values travel back as getType in onGetColorEgg, notifyBooksLoaded and the
	 * "color_egg_get_type" broadcast extra.
	 */
	public static final int GET_TYPE_DOWNLOADED = 0;
	public static final int GET_TYPE_SHARED = 1;

	public final static String SHARED_PREF_CAIDAN = "CAIDAN";

	public static MXRCaiDanManager getInstance() {
		if (null == sCaiDanManager) {
			synchronized (MXRCaiDanManager.class) {
				sCaiDanManager = new MXRCaiDanManager();
			}
		}
		return sCaiDanManager;
	}

	/**
	 * Opens the preferences file in multi-process mode and commits an edit with no changes, so no
	 * key is altered.
	 */
	public void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SHARED_PREF_CAIDAN, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = prefs.edit();
		edit.commit();
	}

	public void registerColorEggListener(IColorEggListener colorEggListener) {
		if (null == mColorEggListeners) {
			mColorEggListeners = new HashMap<String, IColorEggListener>();
		}
		mColorEggListeners.put(colorEggListener.toString(), colorEggListener);
	}

	public void unregisterColorEggListener(String classStr) {
		synchronized (mLock) {
			if (null != mColorEggListeners) {
				mColorEggListeners.remove(classStr);
			}
		}
	}

	/**
	 * One-shot check: while the key is absent (default 1) it writes -1 and returns true, so only
	 * the first call returns true and every later call returns false.
	 */
	public boolean canDownloadInternalColorEgg(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SHARED_PREF_CAIDAN, Context.MODE_MULTI_PROCESS);
		int value = prefs.getInt("CAN_DOWNLOAD_INTERNAL_COLOR_EGG", 1);
		if (value == -1) {
			return false;
		} else {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("CAN_DOWNLOAD_INTERNAL_COLOR_EGG", -1);
			edit.commit();
			return true;
		}
	}

	/**
	 * True unless enableGetWithDownloaded(context, false) has stored -1; an absent key counts as
	 * allowed.
	 */
	public boolean canGetWithDownloaded(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SHARED_PREF_CAIDAN, Context.MODE_MULTI_PROCESS);
		int value = prefs.getInt("IS_FIRST_DOWNLOAD", 1);
		if (value == -1) {
			return false;
		} else {
			return true;
		}
	}

	public void enableGetWithDownloaded(Context context, boolean bEnable) {
		SharedPreferences prefs = context.getSharedPreferences(
				SHARED_PREF_CAIDAN, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = prefs.edit();
		if (!bEnable) {
			edit.putInt("IS_FIRST_DOWNLOAD", -1);
		} else {
			edit.putInt("IS_FIRST_DOWNLOAD", 1);
		}
		edit.commit();
	}

	/**
	 * Stores only the day as "yyyy-MM-dd", so canGetWithShared compares whole dates, not times.
	 */
	public void saveTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SHARED_PREF_CAIDAN, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = prefs.edit();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		edit.putString("Time_Get_CaiDan", dateFormat.format(new Date()));
		edit.commit();
	}

	private String getTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SHARED_PREF_CAIDAN, Context.MODE_MULTI_PROCESS);
		return prefs.getString("Time_Get_CaiDan", "");
	}

	/**
	 * With no saved date the answer is true; otherwise it is true only when MethodUtil reports the
	 * saved date is not the same date, so callers must call saveTime after a share reward to limit
	 * it to one per date.
	 */
	public boolean canGetWithShared(Context context) {
		String time = getTime(context);
		if (TextUtils.isEmpty(time)) {
			return true;
		} else {
			return !MethodUtil.getInstance().isSameDate(time);
		}
	}

	public void getEggsByRandom(final Context context, final int getType) {
		List<Book> colorEggs = MXRDBManager.getInstance(context)
				.getColorEggs();
		ServerColorEggManager.getInstance().getEggsByRandom(
				new ServerColorEggManager.IServerGetEggByRandomListener() {

					@Override
					public void onAccessGetEggCompleted(List<Book> getEggs) {
						synchronized (mLock) {
							if (mColorEggListeners != null) {
								// A null or empty reply does nothing, with no listener call and no
								// broadcast; only the first returned egg is acted on.
								if (getEggs != null && getEggs.size() > 0) {
									Book colorEgg = getEggs.get(0);
									Intent intent = new Intent();
									intent.setAction("arprocess.coloregg.listener");
									// An egg already in the database is opened: listeners get
									// onOpenColorEgg and the broadcast carries "onOpenColorEgg"
									// and the GUID. Otherwise the egg is queued in the download
									// manager, listeners get the whole returned list with getType,
									// and the broadcast carries "onGetColorEgg" and the type.
									if (MXRDBManager.getInstance(context)
											.isBookExist(colorEgg.getGUID())) {
										for (IColorEggListener colorEggListener : mColorEggListeners
												.values()) {
											colorEggListener
													.onOpenColorEgg(colorEgg);
										}
										PushTagManager.getInstance().notifyEggGot(colorEgg);
										intent.putExtra("onOpenColorEgg", true);
										intent.putExtra("color_egg_guid",
												colorEgg.getGUID());
									} else {
										MXRDownloadManager.getInstance(context)
												.ctrlAddItemToFlowForPriority(
														colorEgg, false);
										for (IColorEggListener colorEggListener : mColorEggListeners
												.values()) {
											colorEggListener.onGetColorEgg(
													getType, getEggs);
										}
										PushTagManager.getInstance().notifyBooksLoaded(getType, getEggs);
										intent.putExtra("onGetColorEgg", true);
										intent.putExtra("color_egg_get_type",
												getType);
									}
									// The "arprocess.coloregg.listener" broadcast goes out after
									// the in-process listeners, still inside mLock.
									context.sendBroadcast(intent);
								}
							}
						}

					}

					@Override
					public void onAccessGetEggFailed(String strErrorMessage) {
					}
				}, colorEggs);
	}

	public boolean isEggExist(Context context, String bookId) {
		return MXRDBManager.getInstance(context).isBookExist(bookId);
	}

	/**
	 * Works on a copy so that shuffling does not reorder the caller's list; a null or empty list
	 * returns null.
	 */
	public StoreBook getRandomShareBook(Context context,
			List<StoreBook> hotBooks) {
		List<StoreBook> shareBooks = new ArrayList<StoreBook>();
		if (hotBooks != null && hotBooks.size() > 0) {
			shareBooks.addAll(hotBooks);
		}
		StoreBook shareBook = null;
		if (shareBooks.size() > 0) {
			Collections.shuffle(shareBooks);
			shareBook = shareBooks.get(0);
		}
		return shareBook;
	}

	public void close() {
		synchronized (mLock) {
			if (null != mColorEggListeners) {
				mColorEggListeners.clear();
			}
		}
	}
}
