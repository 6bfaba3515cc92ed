package com.syviria.dreambook.callback.unlock;

import com.syviria.dreambook.model.BookInfo;

/**
 * What came of asking the reader to unlock a book (BookDownloadTask): unlocked, dismissed, or
 * failed.
 */
public interface BookUnlockListener {

    /**
     * @return true when the listener has taken care of the unlocked book
     */
    boolean onUnlockSuccess(BookInfo bookInfo);

    void onUnlockCancel(BookInfo bookInfo);

    void onUnlockFail(BookInfo bookInfo);
}
