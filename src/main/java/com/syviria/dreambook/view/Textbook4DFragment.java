/*
 * Store tab for the 4D textbook category, sharing its behaviour with the other BaseBookFragment
 * tabs. A tag request goes to the server with this fragment as callback. Groups cached on the
 * device under TEXTBOOK_4D are then copied into mListItems, state is refreshed and success is
 * signalled. Download, delete and update notifications reach it through registerListener and are
 * forwarded as-is to the base class. mContext is assigned in onAttach and is needed by both
 * loading and registration.
 */
package com.syviria.dreambook.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.BookStoreTag;
import com.syviria.dreambook.model.IBookDataGetListener;
import com.syviria.dreambook.model.IBookDeleteListener;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.StoreBookGroup;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;

import java.util.ArrayList;
import java.util.List;

public class Textbook4DFragment extends BaseBookFragment implements
		IDownloadListener, IBookDeleteListener, MXRBookUpdateManager.IBookUpdateListener,
		IBookDataGetListener {

	public Textbook4DFragment() {
		// Without arguments the tag is null, which makes getBooksFromServer do nothing, and the
		// position is 1.
		this(null, 1);
	}

	public Textbook4DFragment(BookStoreTag bookTagBean,
			int initPosition) {
		super(bookTagBean, initPosition);
		setIBookDataGetListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		// Assigned ahead of super.onAttach; a host that is not a MainManageActivity makes the cast
		// throw.
		mContext = (MainManageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent container means no view is created.
		if (container == null) {
			return null;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onBookHasUpdate(List<String> items) {
		super.onBookHasUpdate(items);
	}

	@Override
	public void onDeleteCompleted(final String guid) {
		super.onDeleteCompleted(guid);
	}

	@Override
	public void onUpdateQueueView() {
		super.onUpdateQueueView();
	}

	@Override
	public void onDownLoading(LoadInfor loadInfor) {
		super.onDownLoading(loadInfor);
	}

	@Override
	public void onDownloadSuccessful(LoadInfor loadInfor) {
		super.onDownloadSuccessful(loadInfor);
	}

	@Override
	public void getBooksFromServer() {
		if (mBookStoreTag != null) {
			mIsSearchMode = false;
			ConnectServerFacade.getInstance().getBookStoreDataByTag(
					MXRConstant.FRAGMENT_TYPE.TEXTBOOK_4D, mBookStoreTag.getTagID(), this);
			// Runs immediately after the request call, whatever that call produced.
			getBooksFromSDCard();
			refreshBookState();
			sendGetDataSuccess();
		}
	}

	@Override
	public void registerListener() {
		MXRDownloadManager.getInstance(mContext)
				.registerDownloadListener(this);
		MXRDownloadManager.getInstance(mContext).registerBookDeleteListener(
				this);
		MXRBookUpdateManager.getInstance().registerListener(this);
	}

	@Override
	public void getBooksFromSDCard() {
		if (mListItems == null) {
			mListItems = new ArrayList<StoreBookGroup>();
		}
		List<StoreBookGroup> results = JSONBuild.getInstance()
				.getStoreBookGroups(mContext, MXRConstant.FRAGMENT_TYPE.TEXTBOOK_4D);
		// Replacement happens only when the cache returns at least one group. The list is swapped
		// under mListLock so readers holding the lock see either the old or the new contents.
		if (results != null && results.size() > 0) {
			synchronized (mListLock) {
				mListItems.clear();
				mListItems.addAll(results);
			}
		}
	}
}
