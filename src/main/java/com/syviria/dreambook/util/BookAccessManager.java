package com.syviria.dreambook.util;

import android.content.Context;

import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.MXRDBManager;

/**
 * Gives a book that was activated (scanned code, external activation link) its local activation
 * record, so that it opens and downloads.
 */
public class BookAccessManager {

    private static BookAccessManager sInstance;

    private BookAccessManager() {
    }

    public static synchronized BookAccessManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookAccessManager();
        }
        return sInstance;
    }

    /** Opens the local database ahead of the first screen (run off the main thread). */
    public void init(Context context) {
        MXRDBManager.getInstance(context.getApplicationContext()).getWritableDatabase();
    }

    public void markAccessed(Context context, String guid) {
        DBActivationManager.getInstance().activateBook(context, guid);
    }

    public void allowDownload(Context context, String guid) {
        DBActivationManager.getInstance().activateBook(context, guid);
    }
}
