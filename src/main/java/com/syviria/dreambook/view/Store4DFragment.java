/*
 * Store tab for the 4D category, built on BaseBookFragment like the other store tabs.
 * getBooksFromServer sends a tag request to the server with this fragment as callback, then
 * reloads cached STORE_4D groups into mListItems, refreshes book state and reports success.
 * registerListener subscribes it to download, delete and update events, which it forwards
 * unchanged to the base class. mContext comes from onAttach, and the loading and registration
 * methods rely on it.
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

public class Store4DFragment extends BaseBookFragment implements
		IDownloadListener, IBookDeleteListener, MXRBookUpdateManager.IBookUpdateListener,
		IBookDataGetListener {

	public Store4DFragment() {
		// The default form has no tag, so getBooksFromServer is inert, and it starts at position
		// 3.
		this(null, 3);
	}

	public Store4DFragment(BookStoreTag bookTagBean, int initPosition) {
		super(bookTagBean, initPosition);
		setIBookDataGetListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		// Set before the base onAttach. The cast throws ClassCastException unless the host is a
		// MainManageActivity.
		mContext = (MainManageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning null without a container leaves the fragment viewless.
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
					MXRConstant.FRAGMENT_TYPE.STORE_4D, mBookStoreTag.getTagID(), this);
			// These steps run right after the request call and do not inspect its outcome.
			getBooksFromSDCard();
			refreshBookState();
			sendGetDataSuccess();
		}
	}

	@Override
	public void registerListener() {
		MXRDownloadManager.getInstance(mContext).registerDownloadListener(this);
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
				.getStoreBookGroups(mContext, MXRConstant.FRAGMENT_TYPE.STORE_4D);
		// An empty or null result keeps the existing groups. The swap happens under mListLock so
		// lock holders never see a partly filled list.
		if (results != null && results.size() > 0) {
			synchronized (mListLock) {
				mListItems.clear();
				mListItems.addAll(results);
			}
		}
	}
}
