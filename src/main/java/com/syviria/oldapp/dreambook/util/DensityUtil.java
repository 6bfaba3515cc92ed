package com.syviria.oldapp.dreambook.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen sizes: width, height, density, the status and navigation bars, and full-screen (long)
 * displays.
 */
public class DensityUtil {

    /** A screen longer than 16:9 (e.g. 18:9) counts as a full-screen display. */
    private static final float FULL_SCREEN_RATIO = 16f / 9f;

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimension(context, "status_bar_height");
    }

    /** The navigation bar's height when it takes room on the screen, else 0. */
    public static int getNavigationBarHeightIfRoom(Context context) {
        if (!(context instanceof Activity)) {
            return 0;
        }
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        boolean hasRoom = real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
        return hasRoom ? getDimension(context, "navigation_bar_height") : 0;
    }

    /** Whether the display is a full-screen (longer than 16:9) one. */
    public static boolean isAll(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics real = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(real);
        int longSide = Math.max(real.widthPixels, real.heightPixels);
        int shortSide = Math.min(real.widthPixels, real.heightPixels);
        return shortSide > 0 && (float) longSide / shortSide > FULL_SCREEN_RATIO;
    }

    private static int getDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * getDensity(context));
    }

    /** A size in pixels scaled by the user's font-size setting (scaledDensity over density). */
    public static float getScaledSize(Context context, float size) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return size * metrics.scaledDensity / metrics.density;
    }
}
