package com.velrilor.plug;

/**
 * The cover recogniser's native library (ORB features of OpenCV): training a cover image into a
 * marker file, loading marker files, and matching camera frames against the loaded covers. The
 * library "mxrplugin" is an Android build of the plugin; where it is not packaged (a desktop
 * JVM), the calls fail with UnsatisfiedLinkError.
 */
public class OpencvUtils {

    static {
        try {
            System.loadLibrary("mxrplugin");
        } catch (UnsatisfiedLinkError e) {
            android.util.Log.e("OpencvUtils", "native library mxrplugin not found: " + e.getMessage());
        }
    }

    /** Prepares the matcher before covers are loaded. */
    public static native void initQuery();

    /** Frees the matcher. */
    public static native void destoryQuery();

    /** Loads one marker file. */
    public static native void loadORB(String markerPath);

    /** Loads the marker files of the covers, in this order (the matching index). */
    public static native void loadCoverORB(String[] markerPaths);

    /** Trains the image into a marker file; true when it was written. */
    public static native boolean trainMarker(String imagePath, String markerPath);

    /**
     * Matches an NV21 preview frame against the loaded covers; the answer is "index,angle", the
     * index of the cover found or -1.
     */
    public static native String queryImageMarkers(byte[] frame, int width, int height, boolean frontCamera, int mode);

    /** Matches an image's BGRA pixels against the loaded covers, like queryImageMarkers. */
    public static native String queryRGBAImage(int[] pixels, int width, int height, boolean frontCamera, int mode);
}
