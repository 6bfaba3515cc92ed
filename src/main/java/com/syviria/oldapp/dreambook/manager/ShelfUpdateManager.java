package com.syviria.oldapp.dreambook.manager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The shelf books that have an update waiting (by GUID), as the last status check found them.
 */
public class ShelfUpdateManager {

    private static ShelfUpdateManager sInstance;
    private final Set<String> mUpdateBooks = new LinkedHashSet<String>();

    private ShelfUpdateManager() {
    }

    public static synchronized ShelfUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShelfUpdateManager();
        }
        return sInstance;
    }

    public synchronized void addUpdateBook(String guid) {
        mUpdateBooks.add(guid);
    }

    public synchronized void removeUpdateBook(String guid) {
        mUpdateBooks.remove(guid);
    }

    public synchronized void clearUpdateBook() {
        mUpdateBooks.clear();
    }
}
