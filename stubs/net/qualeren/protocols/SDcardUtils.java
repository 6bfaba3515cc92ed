// Stand-in for the recorder SDK: resolves the SDK's storage directories; no recorder writes into them.
package net.qualeren.protocols;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDcardUtils {

    /** The directory relDir under the sd card (or the app's files dir without one), created if missing. */
    public static String getRealDirPath(Context context, String relDir) {
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        File dir = new File(base, relDir);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
