// Small replacement for afinal's utils.Utils: the cache folder helper the app calls.
package net.tsz.afinal.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Utils {
    /** {@code name} under the external cache folder when storage is mounted, else under the internal one. */
    public static File getDiskCacheDir(Context context, String name) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, name);
    }
}
