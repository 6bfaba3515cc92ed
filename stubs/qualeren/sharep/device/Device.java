// Stand-in for the recorder SDK (device check and white-list servers): no recorder, so the device is never supported and nothing is fetched.
package qualeren.sharep.device;

import android.content.Context;
import android.util.Log;

public class Device {
    private static final String TAG = "Device";

    public Device(Context context) {
    }

    /** No recorder on this device. */
    public boolean isSupported() {
        return false;
    }

    public static void fetchWhiteList(Context context) {
        Log.i(TAG, "fetchWhiteList: no recorder, no white list");
    }

    public static void fetchCpuMark(Context context) {
        Log.i(TAG, "fetchCpuMark: no recorder, no cpu mark");
    }

    public static void fetchLogo(Context context) {
        Log.i(TAG, "fetchLogo: no recorder, no logo");
    }
}
