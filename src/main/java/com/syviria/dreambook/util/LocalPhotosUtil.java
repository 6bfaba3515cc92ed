/*
 * Singleton holding the application context. It asks the media store for image file paths, newest
 * modification first, and groups those still on disk by the name of their parent folder. The
 * LinkedHashMap keeps folders in the order their first image was met. The folder with the most
 * recently modified image therefore comes first, and each folder's paths stay newest first.
 */
package com.syviria.dreambook.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.syviria.oldapp.dreambook.model.FileTraversal;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本机相册: 按所在文件夹把图片分组.
 */
public class LocalPhotosUtil {

    private static LocalPhotosUtil sInstance;
    private final Context mContext;

    private LocalPhotosUtil(Context context) {
        // The application context is stored rather than the caller's, so the long-lived singleton
        // keeps no activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized LocalPhotosUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalPhotosUtil(context);
        }
        return sInstance;
    }

    /** 每个文件夹一项: 文件夹名和其中图片的路径(新的在前); 没有图片时为空列表. */
    public List<FileTraversal> LocalImgFileList() {
        Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose file is null or no longer on disk are dropped.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    File parent = new File(path).getParentFile();
                    // Grouping is by folder name alone, so two folders with the same name in
                    // different places share one entry. A path without a parent goes under "".
                    String folder = parent == null ? "" : parent.getName();
                    FileTraversal traversal = folders.get(folder);
                    if (traversal == null) {
                        traversal = new FileTraversal();
                        traversal.mFileName = folder;
                        folders.put(folder, traversal);
                    }
                    traversal.mFileContent.add(path);
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<FileTraversal>(folders.values());
    }
}
