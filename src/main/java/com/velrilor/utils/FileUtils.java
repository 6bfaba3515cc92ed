package com.velrilor.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the scan plugin: marker descriptor files and the folders that hold them.
 */
public class FileUtils {

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates the folder at path (with its parents); true when it exists afterwards.
     */
    public static boolean createFile(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Paths of the files directly in the folder, sorted by name; empty when it has none.
     */
    public static List<String> getFileFromSD(String dirPath) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /**
     * Size in bytes, 0 when the file does not exist.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
