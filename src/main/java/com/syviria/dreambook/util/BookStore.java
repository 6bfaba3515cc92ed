/*
 * Keeps one shared in-memory copy of every shelf book read from MXRDBManager, plus the subset
 * marked for update. Screens register while they use it; when the last one unregisters, both lists
 * are dropped and the instance is reset, so the next getInstance reads the database again.
 * updateStatus also writes the flag to the database. Every change to the update list ends with
 * EventDispatcher receiving the full list of GUIDs still awaiting update.
 */
package com.syviria.dreambook.util;

import android.content.Context;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.db.MXRDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架书籍的内存副本和其中待更新的书; 待更新的书变化时经 EventDispatcher 通知.
 */
public class BookStore {

    private static BookStore sInstance;

    private final Context mContext;
    private final List<Book> mBooks = new ArrayList<Book>();
    /**
     * Holds the same Book objects as mBooks, so a change to one entry shows in both lists.
     */
    private final List<Book> mUpdateBooks = new ArrayList<Book>();
    private final List<Context> mOwners = new ArrayList<Context>();

    private BookStore(Context context) {
        mContext = context.getApplicationContext();
        reload(mContext);
    }

    public static synchronized BookStore getInstance(Context context) {
        if (sInstance == null) {
            // The context matters only on the first call; later calls return the existing store.
            sInstance = new BookStore(context);
        }
        return sInstance;
    }

    public synchronized void register(Context owner) {
        if (!mOwners.contains(owner)) {
            mOwners.add(owner);
        }
    }

    /** 最后一个使用者注销时丢掉内存副本, 下次使用重新读取. */
    public synchronized void unregister(Context owner) {
        mOwners.remove(owner);
        // Any unregister that leaves no owner, even one for an owner never registered, drops the
        // store.
        if (mOwners.isEmpty()) {
            mBooks.clear();
            mUpdateBooks.clear();
            sInstance = null;
        }
    }

    /** 从数据库重新读取书架书籍. */
    public synchronized void reload(Context context) {
        mBooks.clear();
        mUpdateBooks.clear();
        List<Book> books = MXRDBManager.getInstance(context).getAllBooks();
        if (books != null) {
            for (Book book : books) {
                mBooks.add(book);
                if (book.isNeedUpdate()) {
                    mUpdateBooks.add(book);
                }
            }
        }
    }

    public synchronized List<Book> getBooks() {
        return new ArrayList<Book>(mBooks);
    }

    public synchronized List<Book> getUpdateBooks() {
        return new ArrayList<Book>(mUpdateBooks);
    }

    /** 把书标为待更新, 存入数据库并通知监听者. */
    public void updateStatus(Context context, String guid) {
        synchronized (this) {
            Book book = find(mBooks, guid);
            if (book == null) {
                book = MXRDBManager.getInstance(context).getBook(guid);
                if (book == null) {
                    // A GUID unknown both in memory and in the database ends here without any
                    // event.
                    return;
                }
                mBooks.add(book);
            }
            book.setIsNeedUpdate(true);
            MXRDBManager.getInstance(context).updateBook(book);
            // Checking first keeps each book in the update list once, even when updateStatus runs
            // twice for it.
            if (find(mUpdateBooks, guid) == null) {
                mUpdateBooks.add(book);
            }
        }
        // Dispatched outside the lock, so listeners run without holding this store's lock.
        dispatch();
    }

    public void removeUpdate(String guid) {
        synchronized (this) {
            Book book = find(mUpdateBooks, guid);
            if (book == null) {
                return;
            }
            // Only the memory list changes; the database flag set by updateStatus stays as it is.
            mUpdateBooks.remove(book);
        }
        dispatch();
    }

    public void remove(String guid) {
        synchronized (this) {
            Book book = find(mBooks, guid);
            if (book != null) {
                mBooks.remove(book);
            }
            Book update = find(mUpdateBooks, guid);
            if (update == null) {
                // A book that was not awaiting update leaves the update list unchanged, so no
                // event is sent.
                return;
            }
            mUpdateBooks.remove(update);
        }
        dispatch();
    }

    private void dispatch() {
        // The GUIDs are copied under the lock and sent afterwards; two waiting books give a
        // two-item list, and an empty list is still sent after the last one goes.
        List<String> serials = new ArrayList<String>();
        synchronized (this) {
            for (Book book : mUpdateBooks) {
                serials.add(book.getGUID());
            }
        }
        EventDispatcher.getInstance().dispatchUpdateStatus(serials);
    }

    private static Book find(List<Book> books, String guid) {
        for (Book book : books) {
            // A book without a GUID never matches, and a null guid matches nothing.
            if (book.getGUID() != null && book.getGUID().equals(guid)) {
                return book;
            }
        }
        return null;
    }
}
