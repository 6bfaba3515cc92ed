/*
 * Shows the recommended-book tab of the store on top of BaseBookFragment. It fills the base
 * class's shared list mListItems from store groups cached on the device, and it requests the
 * current tag's data from the server with itself as the callback. Download, delete and update
 * callbacks are passed straight to the base class. registerListener and getBooksFromSDCard both
 * use mContext, which is set in onAttach.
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

public class RecommendBookFragment extends BaseBookFragment implements
		IDownloadListener, IBookDeleteListener, MXRBookUpdateManager.IBookUpdateListener,
		IBookDataGetListener {

	public RecommendBookFragment() {
		// The no-argument form uses a null tag and position 0, and with a null tag
		// getBooksFromServer does nothing.
		this(null, 0);
	}

	public RecommendBookFragment(BookStoreTag bookTagBean,
			int initPosition) {
		super(bookTagBean, initPosition);
		setIBookDataGetListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		// Assigned before super.onAttach runs. The cast throws ClassCastException for any host
		// other than MainManageActivity.
		mContext = (MainManageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container, nothing is inflated and the fragment has no view.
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
					MXRConstant.FRAGMENT_TYPE.RECOMMEND_BOOK, mBookStoreTag.getTagID(),
					this);
			// Right after the request call, the cache is read, state is refreshed and success is
			// signalled, without checking what the request produced.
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
				.getStoreBookGroups(mContext, MXRConstant.FRAGMENT_TYPE.RECOMMEND_BOOK);
		// A null or empty cache result leaves the current list as it was. The clear and addAll run
		// under mListLock, so code holding the same lock never sees a half-replaced list.
		if (results != null && results.size() > 0) {
			synchronized (mListLock) {
				mListItems.clear();
				mListItems.addAll(results);
			}
		}
	}
}
