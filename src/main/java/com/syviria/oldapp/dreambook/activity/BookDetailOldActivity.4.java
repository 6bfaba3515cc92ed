/*
 * Book detail activity that receives its own click, download, update, colour-egg, label, detail
 * and comment callbacks through the interfaces it implements. checkFileList runs on a worker
 * thread: it clears stored progress for a book that needs updating, then fetches the book's
 * download list and either saves it as the local file list or merges it into the stored one. When
 * a list was written and the book counts as loaded, the worker notifies mLock, then blocks on
 * mSetDetailDataLock until another thread notifies it.
 */
package com.syviria.oldapp.dreambook.activity;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;

public class BookDetailOldActivity extends AppCompatActivity implements View.OnClickListener,
        IDownloadListener, MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener,
        BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * Monitor the worker notifies once a file list has been saved or updated, waking one thread
     * waiting on it.
     */
    private final Object mLock = new Object();
    /**
     * The worker waits on this monitor right after notifying mLock, so it stays blocked until
     * another thread calls notify on it.
     */
    private final Object mSetDetailDataLock = new Object();

    private String mBookGUID;
    private Book mBook;
    /**
     * Last non-null download-list response, written by the list callbacks and read by the worker
     * right after each request call.
     */
    private String fileJson;

    /**
     * Checks the local file list for the book on a background thread, saving or updating it
     * from the download list, and then hands over to the waiting detail loader.
     */
    private void checkFileList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isUpdateFileList = false;
                // Stored download progress for this GUID is deleted only when a book object exists
                // and reports that it needs an update.
                if (mBook != null) {
                    if (mBook.isNeedUpdate()) {
                        DownloadHelper.getInstance().deleteProgressDataByID(mBookGUID);
                    }
                }

                MXRFileListManager manager = new MXRFileListManager();
                boolean loaded = manager.isLoaded(BookDetailOldActivity.this, mBookGUID);
                // Unloaded books, and preview books even when loaded, get the fetched list saved
                // outright; other loaded books go to the merge branch.
                if (!loaded || manager.isPreviewBook(BookDetailOldActivity.this, mBookGUID)) {
                    BookDownloadListUtils.getBookDownloadList(mBookGUID, new BookDownloadListUtils.BookDownLoadList() {
                        @Override
                        public void onListSuccess(String response) {
                            // A null response leaves fileJson holding whatever it held before.
                            if (response != null) {
                                fileJson = response;
                            }
                        }

                        @Override
                        public void onListFailed(VolleyError error) {
                            error.printStackTrace();
                        }
                    }, true);
                    // A null or empty fileJson saves nothing and leaves isUpdateFileList false, so
                    // no signalling happens later.
                    if (!TextUtils.isEmpty(fileJson)) {
                        manager.saveFileList(BookDetailOldActivity.this, mBookGUID, fileJson);
                        isUpdateFileList = true;
                    }
                } else {
                    // Always true here, because the first branch took every unloaded book.
                    if (loaded) {
                        BookDownloadListUtils.getBookDownloadList(mBookGUID, new BookDownloadListUtils.BookDownLoadList() {
                            @Override
                            public void onListSuccess(String response) {
                                if (response != null) {
                                    fileJson = response;
                                }
                            }

                            @Override
                            public void onListFailed(VolleyError error) {
                                error.printStackTrace();
                            }
                        }, true);
                        if (!TextUtils.isEmpty(fileJson)) {
                            String mNowJson = fileJson;
                            // The stored list is read first so updateFileList receives both the
                            // old local content and the new response.
                            String localJson = manager.getFileListContent(BookDetailOldActivity.this, mBookGUID);
                            manager.updateFileList(BookDetailOldActivity.this, localJson, mNowJson, mBookGUID);
                            isUpdateFileList = true;
                        }
                    }
                }
                // Loaded state is queried again after the save or update rather than reusing the
                // earlier value.
                if (manager.isLoaded(BookDetailOldActivity.this, mBookGUID)) {
                    if (isUpdateFileList) {
                        // Java requires holding a monitor to call notify or wait on it; the notify
                        // comes before the wait.
                        synchronized (mLock) {
                            mLock.notify();
                        }
                        synchronized (mSetDetailDataLock) {
                            try {
                                mSetDetailDataLock.wait();
                            } catch (InterruptedException e) {
                                // An interrupt is only printed, and the worker thread then
                                // finishes.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }
}
