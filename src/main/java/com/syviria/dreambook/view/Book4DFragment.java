/*
 * Shows the 4D book groups for one store tag. It loads groups saved locally and requests the same
 * tag's groups from the server, with itself as the data listener. Download, delete and update
 * events are handed unchanged to BaseBookFragment. onAttach must run first, since it stores the
 * host activity in mContext, which registerListener and the local load both use; mListItems is
 * replaced only under mListLock.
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

public class Book4DFragment extends BaseBookFragment implements IDownloadListener, IBookDeleteListener,
        MXRBookUpdateManager.IBookUpdateListener, IBookDataGetListener {

    /**
     * With a null tag, getBooksFromServer loads nothing and reports no success.
     */
    public Book4DFragment() {
        this(null, 2);
    }

    public Book4DFragment(BookStoreTag bookStoreTag, int currentPage) {
        super(bookStoreTag, currentPage);
        setIBookDataGetListener(this);
    }

    /**
     * Fragment依赖的Activity
     * 
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException unless the host is a MainManageActivity; mContext is
        // assigned before super.onAttach runs.
        this.mContext = (MainManageActivity) activity;
        super.onAttach(activity);
    }

    /**
     * container为空时不创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == container) {
            return null;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onBookHasUpdate(List<String> allUpdateBooks) {
        super.onBookHasUpdate(allUpdateBooks);
    }

    @Override
    public void onDeleteCompleted(String guid) {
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
        // Without a tag there is no ID to query, so neither server nor local data is loaded.
        if (mBookStoreTag != null) {
            mIsSearchMode = false;
            ConnectServerFacade.getInstance().getBookStoreDataByTag(MXRConstant.FRAGMENT_TYPE.BOOK_4D,
                    mBookStoreTag.getTagID(), this);
            // get books from local
            getBooksFromSDCard();
            // After the server request is issued, local groups fill mListItems, then book states
            // are refreshed and success is sent, in that order.
            refreshBookState();
            sendGetDataSuccess();
        }
    }

    /**
     * 注册监听器
     */
    @Override
    public void registerListener() {
        // Relies on mContext from onAttach; these registrations are what deliver the download,
        // delete and update callbacks above.
        MXRDownloadManager.getInstance(mContext).registerDownloadListener(this);
        MXRDownloadManager.getInstance(mContext).registerBookDeleteListener(this);
        MXRBookUpdateManager.getInstance().registerListener(this);
    }

    @Override
    public void getBooksFromSDCard() {

        if (mListItems == null) {
            mListItems = new ArrayList<>();
        }
        List<StoreBookGroup> groupItems = JSONBuild.getInstance().getStoreBookGroups(mContext,
                MXRConstant.FRAGMENT_TYPE.BOOK_4D);
        // A null or empty local result keeps the current list instead of clearing it.
        if (groupItems == null || groupItems.size() <= 0) {
            return;
        }
        // Clear and refill happen together under mListLock, so code that also locks on it never
        // sees a half-filled list.
        synchronized (mListLock) {
            mListItems.clear();
            mListItems.addAll(groupItems);
        }
    }

}
