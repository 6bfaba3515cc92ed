package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.content.res.Resources;

import com.syviria.dreambook.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Application-wide context and resources, and the pictures saved in a folder.
 */
public class UiUtils {

    public static Context getContext() {
        return MainApplication.getApplication();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    /**
     * The paths of the pictures (jpg, jpeg, png) in the folder, oldest first, so the last entry is
     * the newest. An empty list when the folder is missing or holds none.
     */
    public static ArrayList<String> searchPicture(String folderPath) {
        ArrayList<String> pictures = new ArrayList<String>();
        File[] files = folderPath == null ? null : new File(folderPath).listFiles();
        if (files == null) {
            return pictures;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() == b.lastModified() ? a.getName().compareTo(b.getName()) : 1);
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                pictures.add(file.getAbsolutePath());
            }
        }
        return pictures;
    }
}
