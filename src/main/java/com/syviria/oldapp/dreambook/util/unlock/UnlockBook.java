package com.syviria.oldapp.dreambook.util.unlock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.model.BusBookUnlocked;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;

/**
 * 图书的购买/激活检查：免费、单册免费、会员书（会员用户）、已购买或已激活的书可以打开和下载，
 * 其余的书保持锁定。结果通过 IUnlocked 回调和 BusBookUnlocked 事件（0 成功，1 失败）通知。
 */
public class UnlockBook {
    public static final int UNLOCK_SUCCESS = 0;
    public static final int UNLOCK_FAIL = 1;

    private Context mContext;
    private final BookInfo mBook;
    /** 外部解锁（整本书）；false 时解锁的是书内锁定的页面 */
    private boolean mExternalUnlock = true;
    private BookUnlockManager.IUnlocked mIUnlocked;

    public UnlockBook(Context context, BookInfo book) {
        mContext = context;
        mBook = book;
    }

    /** Null releases the screen when it closes. */
    public void setContext(Context context) {
        mContext = context;
    }

    public void setExternalUnlock(boolean externalUnlock) {
        mExternalUnlock = externalUnlock;
    }

    public void setIUnlocked(BookUnlockManager.IUnlocked unlocked) {
        mIUnlocked = unlocked;
    }

    /**
     * Whether the book may be opened: free (unlock type 0; for its locked pages, no price), free as
     * a single volume, a VIP book for a VIP user, or a book this device has a purchase or activation
     * stored for. A book
     * whose lock is on its pages (not external) downloads freely when the whole book is asked for;
     * the pages stay locked in the reader.
     */
    public static boolean isUnlocked(Context context, BookInfo book, boolean externalUnlock) {
        if (book == null || TextUtils.isEmpty(book.getGUID())) {
            return false;
        }
        if (book.getUnlockType() == 0) {
            return true;
        }
        if (externalUnlock ? !book.isExternalUnlock() : book.getBookPrice() <= 0) {
            return true;
        }
        if (book.getIsUnitFree() == 1) {
            return true;
        }
        if (book.getIsVipBook() == 1 && MethodUtil.getInstance().isUserLogin(context)
                && DBUserManager.getInstance().getVipFlag(context) == 1) {
            return true;
        }
        if (PurchaseLogsManager.getInstance().hasPurchased(book.getGUID())) {
            return true;
        }
        return DBActivationManager.getInstance().isBookActivated(context, book.getGUID());
    }

    /**
     * Checks the book and reports the result; type is the caller's unlock source and does not
     * change the rules.
     */
    public boolean unlockBook(int type) {
        boolean unlocked = isUnlocked(mContext, mBook, mExternalUnlock);
        if (unlocked) {
            notifyResult(UNLOCK_SUCCESS);
        } else {
            Toast.makeText(mContext, R.string.unlock_book_locked, Toast.LENGTH_SHORT).show();
            notifyResult(UNLOCK_FAIL);
        }
        return unlocked;
    }

    /**
     * Unlock check, then, if the book may be opened, queue its download with the given download
     * source type. A locked book is not queued.
     */
    public void unLockAndDownload(int downloadSourceType) {
        if (!unlockBook(downloadSourceType)) {
            return;
        }
        Book book;
        if (mBook instanceof Book) {
            book = (Book) mBook;
        } else if (mBook instanceof StoreBook) {
            book = ConversionUtils.storeBookToBook((StoreBook) mBook);
        } else {
            book = new Book();
            book.setGUID(mBook.getGUID());
            book.setBookName(mBook.getBookName());
            book.setBookType(mBook.getBookType());
            book.setBookPrice(mBook.getBookPrice());
            book.setBookSize(mBook.getBookSize());
            book.setCoverImagePath(mBook.getCoverImagePath());
            book.setFileListURL(mBook.getFileListURL());
            book.setLockedPage(mBook.getLockedPage());
            book.setUnlockType(mBook.getUnlockType());
            book.setIsVipBook(mBook.getIsVipBook());
            book.setIsUnitFree(mBook.getIsUnitFree());
        }
        MXRDownloadManager.getInstance(mContext).ctrlAddItemToFlowForPriority(book, false, downloadSourceType);
    }

    /**
     * Reported on the main thread after the current message, so a listener set right after
     * unlockBook() still hears the result.
     */
    private void notifyResult(final int state) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(state);
            }
        });
    }

    private void deliver(int state) {
        if (mIUnlocked != null) {
            if (state == UNLOCK_SUCCESS) {
                mIUnlocked.unlockSuccess(mBook);
            } else {
                mIUnlocked.unlockFail(mBook);
            }
        }
        OttoBus.getInstance().post(new BusBookUnlocked(mBook, state));
    }
}
