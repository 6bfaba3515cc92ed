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

    /**
     * The text (UTF-8) of the file at path, or null when it is missing or can't be read.
     */
    public static String read2file(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the text (UTF-8) to the file at path, after what is there when append is true; the
     * folders are made as needed. False when it can't be written.
     */
    public static boolean save2File(String path, String content, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                out.write((content == null ? "" : content).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
