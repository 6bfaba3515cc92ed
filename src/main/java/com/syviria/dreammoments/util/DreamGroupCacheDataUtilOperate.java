package com.syviria.dreammoments.util;

/**
 * The dream-group data cached on disk.
 */
public class DreamGroupCacheDataUtilOperate {

    /**
     * The cached text of the file; "" when nothing is cached.
     */
    public static String getDataFromCache(String path) {
        return CacheFiles.readFile(path);
    }

    /**
     * Replaces the cached text of the file.
     */
    public static void writerDataToCache(String path, String data) {
        CacheFiles.writeFile(path, data);
    }
}
