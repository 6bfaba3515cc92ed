package com.syviria.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen size, density and system bar helpers.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the status bar from the system dimen "status_bar_height", or 0 when it has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Full-screen ("all screen") display: the real screen's long side is at least twice its short
     * side.
     */
    public static boolean isAll(Context context) {
        Point size = getRealSize(context);
        int longSide = Math.max(size.x, size.y);
        int shortSide = Math.min(size.x, size.y);
        return shortSide > 0 && (float) longSide / shortSide >= 2.0f;
    }

    /**
     * Height of the navigation bar when it takes room on screen (the real screen is taller than
     * the usable area), else 0.
     */
    public static int getNavigationBarHeightIfRoom(Context context) {
        Point real = getRealSize(context);
        DisplayMetrics usable = context.getResources().getDisplayMetrics();
        if (real.y <= usable.heightPixels) {
            return 0;
        }
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    private static Point getRealSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getRealSize(point);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }
}
