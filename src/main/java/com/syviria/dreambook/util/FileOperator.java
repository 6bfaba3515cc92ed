/*
 * Static helpers over java.io paths. They create folders and files together with any missing
 * parents, delete folder trees depth-first, and copy streams into files through one shared
 * buffered copy, which both file copying and zip expansion use. Whole files are read into memory
 * as bytes or UTF-8 text, and writes replace a file's content. Free space is measured on the
 * nearest existing ancestor of the app root. It is then compared with two thresholds: the lower
 * one marks a full disk, the higher one a time to clear the cache.
 */
package com.syviria.dreambook.util;

import android.os.Environment;
import android.os.StatFs;

import com.syviria.dreambook.constant.MXRConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作：建/删文件夹和文件、复制、解压、读写文件内容、磁盘空间
 */
public class FileOperator {

    /** Below this many free bytes the disk counts as full. */
    private static final long MIN_FREE_SPACE = 50L * 1024 * 1024;
    /** Below this many free bytes the cache should be cleared. */
    private static final long CLEAR_CACHE_SPACE = 500L * 1024 * 1024;
    /** Key of the byte transform of encoded resource files (DeEnCodeBytes is its own inverse). */
    private static final byte[] CODE_KEY = "mxrdreambook".getBytes();

    public static boolean newFolder(String folderPath) {
        if (folderPath == null) {
            return false;
        }
        File folder = new File(folderPath);
        // Gives true when the folder exists already or mkdirs made it along with its parents. A
        // path naming an existing plain file gives false: it is no directory, and mkdirs fails on
        // it.
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean newFile(String filePath) throws IOException {
        File file = new File(filePath);
        // Any existing path returns true at once, a directory included. Otherwise the result of
        // making the parents is not checked, and createNewFile decides the answer.
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.createNewFile();
    }

    /** Creates the file holding content; a file that exists already is left as it is. */
    public static boolean newFile(String filePath, String content) throws IOException {
        // The check comes before newFile, which would also return true for an existing file, so
        // the result tells whether this call made the file.
        if (new File(filePath).exists()) {
            return false;
        }
        newFile(filePath);
        saveFileFromBytes(content == null ? new byte[0] : content.getBytes("UTF-8"), filePath);
        return true;
    }

    /** Writes content to the file, creating it when missing and replacing what it held. */
    public static void newFileIfNeeded(String filePath, String content) throws IOException {
        // The result of newFile is ignored. saveFileFromBytes makes missing parents and opens the
        // file itself.
        newFile(filePath);
        saveFileFromBytes(content == null ? new byte[0] : content.getBytes("UTF-8"), filePath);
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        // Only plain files are removed. A directory or a missing path gives false; delFolder
        // handles folders.
        return file.isFile() && file.delete();
    }

    /** Deletes everything inside the folder (or the file itself), keeping the folder. */
    public static boolean delAllFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return file.delete();
        }
        // listFiles gives null for a folder that can't be listed. Then nothing is deleted but true
        // is still returned, and a failure of any single delete is not reported either.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // delFolder calls back into this method to empty each subfolder before
                    // removing it, so the recursion walks the whole tree.
                    delFolder(child.getAbsolutePath());
                } else {
                    child.delete();
                }
            }
        }
        return true;
    }

    /** Deletes the folder with everything in it. */
    public static boolean delFolder(String folderPath) {
        if (folderPath == null) {
            return false;
        }
        // Emptying comes first because File.delete removes only empty directories. The result is
        // that of deleting the folder itself, so it is false if anything inside stayed.
        delAllFile(folderPath);
        return new File(folderPath).delete();
    }

    public static void copyFile(String oldPath, String newPath) throws IOException {
        File newFile = new File(newPath);
        if (newFile.getParentFile() != null) {
            newFile.getParentFile().mkdirs();
        }
        // The source stream is closed here; writeStream closes only the destination.
        InputStream in = new FileInputStream(oldPath);
        try {
            writeStream(in, newFile);
        } finally {
            in.close();
        }
    }

    public static String getFileNameByPath(String path) {
        if (path == null) {
            return null;
        }
        // Only '/' counts as a separator. For example, "a/b/c.png" gives "c.png", a path without
        // '/' comes back whole, and one ending in '/' gives "".
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }

    public static boolean isZipFile(String name) {
        // Case-insensitive, so "Page1.ZIP" also counts.
        return name != null && name.toLowerCase().endsWith(".zip");
    }

    public static ArrayList<File> listZipFiles(String dirPath) {
        ArrayList<File> zipFiles = new ArrayList<File>();
        // A null path, a missing folder or an unlistable one all give an empty list. Subfolders
        // are not searched.
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && isZipFile(file.getName())) {
                    zipFiles.add(file);
                }
            }
        }
        return zipFiles;
    }

    /** Unzips the file into outPath (a folder); false when it can't be read. */
    public static boolean unzip(File zipFile, String outPath) {
        try {
            InputStream in = new FileInputStream(zipFile);
            try {
                unzip(in, outPath);
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void unzip(InputStream inputStream, String outPath) throws IOException {
        File outDir = new File(outPath);
        outDir.mkdirs();
        // The zip stream wraps the caller's stream and is not closed here; closeEntry moves past
        // each entry.
        ZipInputStream zip = new ZipInputStream(inputStream);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            // Entry names are resolved against outDir, so "p1/a.png" lands in a subfolder p1. An
            // existing file with the same name is overwritten.
            File target = new File(outDir, entry.getName());
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                // Parents are made for each file, so entries whose folder has no directory entry
                // of its own are still written.
                target.getParentFile().mkdirs();
                // writeStream reads the zip stream only to the end of the current entry and leaves
                // it open for the next one.
                writeStream(zip, target);
            }
            zip.closeEntry();
        }
    }

    public static double getDirectorySize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // The sum of the file lengths in bytes, recursing into subfolders. A null or missing path
        // gives 0, and an unlistable folder counts as 0.
        if (dir.isFile()) {
            return dir.length();
        }
        double size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirectorySize(child);
            }
        }
        return size;
    }

    public static String getStringFromFilePath(String filePath) throws IOException {
        // A missing path gives null rather than an exception. A directory passes this check and
        // fails when opened.
        if (!isFileExist(filePath)) {
            return null;
        }
        return new String(getByte(new File(filePath)), "UTF-8");
    }

    public static byte[] getByte(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8 KB chunks until read returns -1, so the whole file is held in memory.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void saveFileFromBytes(byte[] data, String filePath) throws IOException {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // FileOutputStream truncates the file, so its old content is replaced rather than appended
        // to.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** Encodes/decodes an encoded resource file's bytes; applying it twice gives the bytes back. */
    public static byte[] DeEnCodeBytes(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Each byte is XORed with the key byte at index i modulo the key length, so the key
            // repeats along the data. For example, if a data byte 0x41 meets a key byte 0x20, it
            // becomes 0x61, and a second pass turns it back into 0x41. The result has the same
            // length as the input, and an empty array gives an empty one.
            result[i] = (byte) (data[i] ^ CODE_KEY[i % CODE_KEY.length]);
        }
        return result;
    }

    /** Free bytes on the storage that holds the app's files. */
    public static long getAvailableSpace() {
        File root = new File(MXRConstant.APP_ROOT_PATH);
        // The climb reaches the nearest existing ancestor of the app root, because StatFs needs a
        // path that exists. When no ancestor exists, the external storage root is used.
        while (root != null && !root.exists()) {
            root = root.getParentFile();
        }
        if (root == null) {
            root = Environment.getExternalStorageDirectory();
        }
        try {
            StatFs stat = new StatFs(root.getPath());
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it can't read, and
            // File.getUsableSpace is then used instead.
            return root.getUsableSpace();
        }
    }

    public static boolean isOutOfDiskSpace() {
        // For example, 40 MB free is under the 50 MB limit, so this gives true, and isOutOfSpace
        // gives true as well.
        return getAvailableSpace() < MIN_FREE_SPACE;
    }

    public static boolean isOutOfSpace() {
        // With the 500 MB limit, any free space between 50 MB and 500 MB makes only this check
        // true.
        return getAvailableSpace() < CLEAR_CACHE_SPACE;
    }

    private static void writeStream(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            // Copies in 8 KB chunks until read returns -1. Only the output is closed, since the
            // caller owns the input.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
    }

    /**
     * The cover icons ("bookIcon.png") of every book folder under the app root, which the scan
     * screen trains cover recognition with.
     */
    public static ArrayList<String> GETALLBOOKICON() {
        ArrayList<String> icons = new ArrayList<String>();
        // Only direct subfolders of the app root are scanned. A missing or unlistable root gives
        // an empty list.
        File[] folders = new File(com.syviria.dreambook.constant.MXRConstant.APP_ROOT_PATH).listFiles();
        if (folders == null) {
            return icons;
        }
        for (File folder : folders) {
            File icon = new File(folder, "bookIcon.png");
            // Plain files at the top level, and folders without a bookIcon.png file, are skipped.
            if (folder.isDirectory() && icon.isFile()) {
                icons.add(icon.getAbsolutePath());
            }
        }
        return icons;
    }
}
