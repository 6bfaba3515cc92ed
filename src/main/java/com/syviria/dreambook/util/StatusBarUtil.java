package com.syviria.dreambook.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar's colour, and dark icons on it for light colours.
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Colours the bar, darkened by alpha 0..255 (0 keeps the colour).
     */
    public static void setColor(Activity activity, int color, int alpha) {
        setColor(activity, blend(color, alpha));
    }

    /**
     * Colours the bar (alpha 0..255 darkens it, 0 keeps the colour) and gives it dark icons.
     */
    public static void setStatusBarAndDarkTheme(Activity activity, int color, int alpha) {
        setColor(activity, blend(color, alpha));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static int blend(int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        float keep = 1 - alpha / 255f;
        int red = (int) (((color >> 16) & 0xff) * keep);
        int green = (int) (((color >> 8) & 0xff) * keep);
        int blue = (int) ((color & 0xff) * keep);
        return 0xff000000 | (red << 16) | (green << 8) | blue;
    }
}
