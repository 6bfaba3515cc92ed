package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.util.MethodUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects in the app's private files under a name (".file_external_book" ...).
 */
public class FileKit {

    private static File getFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    public static boolean save(Context context, Object object, String name) {
        if (!(object instanceof Serializable)) {
            return false;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(getFile(context, name)));
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The object saved under the name, or null when there is none (or it can't be read). */
    public static Object getObject(Context context, String name) {
        File file = getFile(context, name);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static boolean remove(Context context, String name) {
        return getFile(context, name).delete();
    }

    /** Saves the installed version name under ".app_version". */
    public static boolean saveAppVersion() {
        Context context = MainApplication.getApplication();
        return save(context, MethodUtil.getInstance().getVersionName(context), ".app_version");
    }
}
