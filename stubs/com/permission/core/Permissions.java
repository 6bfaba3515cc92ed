// Small replacement shared by the com.permission.* helpers: runtime permission results, sorted.
package com.permission.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
    /** The permissions of a result with the given grant ({@code true}: granted). */
    public static List<String> withResult(String[] permissions, int[] grantResults, boolean granted) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if ((grantResults[i] == PackageManager.PERMISSION_GRANTED) == granted) out.add(permissions[i]);
        }
        return out;
    }

    /** True when one of {@code perms} is denied and the system will not ask for it again. */
    public static boolean somePermanentlyDenied(Activity activity, List<String> perms) {
        if (perms == null) return false;
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }
}
