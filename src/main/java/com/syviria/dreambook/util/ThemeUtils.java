package com.syviria.dreambook.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Window theme of the screens whose toolbar reaches under the status bar (they pad it by the
 * status bar height themselves).
 */
public class ThemeUtils {

    /** Makes the status bar translucent (KitKat and above), so the layout starts at the top of the screen. */
    public static void apply(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
