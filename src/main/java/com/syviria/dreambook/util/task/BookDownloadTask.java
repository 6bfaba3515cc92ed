package com.syviria.dreambook.util.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syviria.dreambook.callback.unlock.BookUnlockListener;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;

/**
 * 解锁并下载一本书: the book's unlock check (UnlockBook's rules), then, when the whole book may be
 * downloaded and the task downloads (unLockAndDownload, or start() with setAutoDownload(true)), the
 * book is queued with the download source type. The listener hears whether the book is unlocked as
 * its lock says (its pages, or the whole book): success, or, for a book that stays locked, cancel
 * when the task is cancelable and fail when it is not.
 */
public class BookDownloadTask {

    private Context mContext;
    private final BookInfo mBook;
    private boolean mCancelable = true;
    private boolean mAutoDownload;
    private int mSourceType;
    private BookUnlockListener mUnlockListener;

    public BookDownloadTask(Context context, BookInfo book) {
        mContext = context;
        mBook = book;
    }

    /** Null releases the screen when it closes; the task then starts nothing. */
    public void setContext(Context context) {
        mContext = context;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    /** Whether start() also downloads the book; false only checks the unlock (the book is being read). */
    public void setAutoDownload(boolean autoDownload) {
        mAutoDownload = autoDownload;
    }

    public void setSourceType(int sourceType) {
        mSourceType = sourceType;
    }

    /** The same as setSourceType. */
    public void setSource(int sourceType) {
        setSourceType(sourceType);
    }

    public void setUnlockListener(BookUnlockListener listener) {
        mUnlockListener = listener;
    }

    /** The same as setUnlockListener. */
    public void setOnUnlockListener(BookUnlockListener listener) {
        setUnlockListener(listener);
    }

    /** The unlock check, then the download of the book when it may be downloaded. */
    public void unLockAndDownload(int downloadSourceType) {
        mSourceType = downloadSourceType;
        run(true);
    }

    /** The same as unLockAndDownload. */
    public void start(int downloadSourceType) {
        unLockAndDownload(downloadSourceType);
    }

    /** The unlock check with the source type set; the book downloads only with setAutoDownload(true). */
    public void start() {
        run(mAutoDownload);
    }

    /**
     * The listener hears the result on the main thread after the current message, so a listener
     * set right after the start still hears it.
     */
    private void run(boolean download) {
        if (mContext == null) {
            return;
        }
        UnlockBook unlockBook = new UnlockBook(mContext, mBook);
        if (download) {
            unlockBook.unLockAndDownload(mSourceType);
        } else {
            unlockBook.setExternalUnlock(mBook.isExternalUnlock());
            unlockBook.unlockBook(mSourceType);
        }
        final boolean unlocked = UnlockBook.isUnlocked(mContext, mBook, mBook.isExternalUnlock());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyResult(unlocked);
            }
        });
    }

    private void notifyResult(boolean unlocked) {
        if (mUnlockListener == null) {
            return;
        }
        if (unlocked) {
            mUnlockListener.onUnlockSuccess(mBook);
        } else if (mCancelable) {
            mUnlockListener.onUnlockCancel(mBook);
        } else {
            mUnlockListener.onUnlockFail(mBook);
        }
    }
}
