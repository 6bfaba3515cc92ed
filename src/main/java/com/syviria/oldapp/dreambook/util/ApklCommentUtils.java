package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the comment written into the installed APK file (the channel's internal book key).
 */
public class ApklCommentUtils {

    /** The APK's zip comment, or null when it has none or the file can't be read. */
    public static String readComment(Context context) {
        String apkPath = context.getApplicationInfo().sourceDir;
        if (apkPath == null) {
            return null;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            return zipFile.getComment();
        } catch (IOException e) {
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
