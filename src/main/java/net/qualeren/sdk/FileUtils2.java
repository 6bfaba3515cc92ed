/*
 * Static helpers for file and stream I/O, hex and MD5 digests, app directory paths, JSON loading,
 * asset probing and APK archive checks. Most methods catch their exceptions and report failure
 * through the return value: null for bytes, digests and JSON, "" for text from a missing file, and
 * false for copies and probes. readPackageName ties several of them together. It looks for a
 * "package" key first in a JSON file under the cache directory and then in the bundled asset named
 * by ConfigFileNames.
 */
package net.qualeren.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils2 {

  private static final String TAG = FileUtils2.class.getName();

  /**
   * Reads the whole file into memory in 4 KB chunks and returns null if the file cannot be opened
   * or read.
   */
  public static byte[] readFileBytes(String filePath) {
    try {
      File file = new File(filePath);
      FileInputStream fileInputStream = new FileInputStream(file);
      BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8 * 1024);
      byte[] buffer = new byte[4 * 1024];
      int length;
      while ((length = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, length);
      }

      return outputStream.toByteArray();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Uses the same chunked read as readFileBytes, but from a stream the caller supplies; returns
   * null on IOException.
   */
  public static byte[] readStreamBytes(InputStream inputStream) {
    try {
      BufferedInputStream bInputStream = new BufferedInputStream(inputStream);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8 * 1024);
      byte[] buffer = new byte[4 * 1024];
      int length;
      while ((length = bInputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, length);
      }

      return outputStream.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return null;
  }

  public static boolean fileExists(String filePath) {
    return new File(filePath).exists();
  }

  protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Produces two uppercase hex characters per byte; masking with 0xFF turns byte -1 into 255,
   * giving "FF", and 0x3C gives "3C".
   */
  public static String toHexString(byte[] bytes) {
    char[] chs = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; ++i) {
      int num = ((int) bytes[i]) & 0xFF;
      chs[i * 2] = HEX_DIGITS[num >>> 4];
      chs[i * 2 + 1] = HEX_DIGITS[num & 0xF];
    }

    return new String(chs);
  }

  /**
   * Reading through DigestInputStream feeds every byte into the digest, so the empty loop only
   * drains the file. The result is 32 uppercase hex characters, or null on any exception such as a
   * missing file.
   */
  public static String computeMd5(String sourcefile) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      FileInputStream fis = new FileInputStream(sourcefile);
      DigestInputStream dis = new DigestInputStream(fis, messageDigest);
      byte[] buffer = new byte[8192];
      while (dis.read(buffer) != -1)
        ;

      String md5 = toHexString(messageDigest.digest());
      Log.d(TAG, String.format("%s, md5:%s", sourcefile, md5));
      return md5;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  public static boolean copyStream(InputStream isource, OutputStream osource) {
    int size = 0;
    byte[] bytes = new byte[4096];
    try {
      // Stops when read returns 0 or -1. Only the output stream is closed, and true means
      // everything read up to that point was written.
      while ((size = isource.read(bytes)) > 0) {
        osource.write(bytes, 0, size);
      }

      osource.close();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }

    return false;
  }

  public static String getCacheDirPath(Context context, String subDir) {
    // Splitting on runs of slashes collapses repeated separators, so "logs//day" resolves to
    // <cache>/logs/day; only the path is built and no directory is created.
    String[] subDirs = subDir.split("/+");
    File dir = context.getCacheDir();
    for (int i = 0; i < subDirs.length; i++) {
      dir = new File(dir, subDirs[i]);
    }

    if (dir != null) {
      return dir.getAbsolutePath();
    }

    return null;
  }

  public static String getDirPath(Context context, String subDir, int mode) {
    // The first segment goes through Context.getDir, which creates that top directory in the app
    // data area with the given mode; later segments are only appended to the path and are not
    // created.
    String[] subDirs = subDir.split("/+");
    File dir = null;
    for (int i = 0; i < subDirs.length; i++) {
      if (dir == null) {
        dir = context.getDir(subDirs[i], mode);
      } else {
        dir = new File(dir, subDirs[i]);
      }
    }

    if (dir != null) {
      return dir.getAbsolutePath();
    }

    return null;
  }

  public static JSONObject loadJsonFromFile(String filePath) {
    // readFileToString returns "" for a missing, unreadable or empty file, so an empty result
    // counts as failure; malformed JSON also ends in null.
    String fileString = readFileToString(filePath);

    // read error
    if (fileString.equals("")) {
      Log.w(TAG, "loadStringFromFile error: " + filePath);
      return null;
    }

    JSONObject srcJson = null;
    try {
      srcJson = new JSONObject(fileString);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return srcJson;
  }

  public static JSONObject parseJsonStream(InputStream inputStream) {
    String fileString = readStreamToString(inputStream);
    if (fileString == null) {
      return null;
    }

    JSONObject rootJson = null;
    try {
      // Malformed text, including an empty stream, leaves rootJson null.
      rootJson = new JSONObject(fileString);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return rootJson;
  }

  /**
   * read a file's content to a string, if file doesn't exist, return empty
   * string, not null
   */
  public static String readFileToString(String filePath) {
    File file = new File(filePath);
    if (!file.exists()) {
      Log.w(TAG, filePath + " not exists");
      return "";
    }

    try {
      FileInputStream inputStream = new FileInputStream(file);
      return readStreamToString(inputStream);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }

    return "";
  }

  /**
   * read inputstream to string
   */
  public static String readStreamToString(InputStream inputStream) {
    // readLine drops the original line terminators and one "\n" is appended per line, so "a\r\nb"
    // comes back as "a\nb\n"; bytes are decoded with the default charset.
    StringBuilder builder = new StringBuilder();
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      String line = null;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
        builder.append("\n");
      }
      // Closing the reader also closes the stream passed in; on IOException the text read so far
      // is returned.
      reader.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return builder.toString();
  }

  public static void writeStringToFile(String string, String filePath) {
    try {
      // FileOutputStream truncates an existing file, and the text is encoded with the default
      // charset.
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(filePath))));
      writer.write(string);
      writer.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static boolean assetExists(AssetManager assets, String filePath) {
    if (assets == null || filePath.equals("")) {
      return false;
    }

    InputStream stream = null;
    try {
      // A successful open is the only test; a null AssetManager or an empty path has already
      // returned false above.
      stream = assets.open(filePath);
    } catch (IOException e) {
      return false;
    }

    return true;
  }

  public static String readPackageName(Context context) {
    JSONObject rootJson = null;

    // The cached config takes precedence, and the packaged asset is read only when the cache file
    // is absent or fails to parse.
    String jsonPath = FileUtils2.getCacheDirPath(context, ConfigFileNames.forCache(".json"));
    if (FileUtils2.fileExists(jsonPath)) {
      rootJson = loadJsonFromFile(jsonPath);
    }

    if (rootJson == null) {
      String assetsPath = ConfigFileNames.forAssets(".json");
      AssetManager assets = context.getAssets();
      if (FileUtils2.assetExists(assets, assetsPath)) {
        try {
          rootJson = parseJsonStream(context.getAssets().open(assetsPath));
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    if (rootJson != null) {
      try {
        // A missing "package" key throws JSONException and falls through to "".
        return rootJson.getString("package");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return "";
  }

  public static boolean checkIntegrity(Context context, String apkPath) {
    Log.d(TAG, "checkIntegrity:" + apkPath);
    PackageManager packageManager = context.getPackageManager();
    // Returns true when the package manager can parse the archive with these flags;
    // getArchivePackageInfo passes the same flags.
    return packageManager.getPackageArchiveInfo(apkPath, 16576) != null;
  }

  public static PackageInfo getArchivePackageInfo(Context context, String apkPath) {
    PackageManager packageManager = context.getPackageManager();
    // Returns null when the archive cannot be parsed.
    return packageManager.getPackageArchiveInfo(apkPath, 16576);
  }

  public static void deleteFile(Context context, String filePath) {
    File target = new File(filePath);
    // The boolean from delete is ignored, so a failed delete goes unreported.
    if (target.exists()) {
      target.delete();
    }
  }
}
