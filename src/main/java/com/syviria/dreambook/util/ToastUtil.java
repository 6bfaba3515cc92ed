/*
 * Builds toasts from custom_toast_layout. The text goes into toast_txt, the background takes one
 * of three colour resources, and the toast sits centred for the short duration. The make and show
 * names return the toast without showing it; showMessage alone shows a plain system toast at once.
 */
package com.syviria.dreambook.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;

/**
 * The app's toasts, shown in the middle of the screen: the colour tells a success (green), an
 * error or a missing step (red) and a plain hint (dark) apart. Callers call show().
 */
public class ToastUtil {

    /**
     * Uses the application object as context, so these toasts need no screen.
     */
    private static Toast make(String text, int backgroundColor) {
        return make(MainApplication.getApplication(), text, backgroundColor);
    }

    private static Toast make(Context context, String text, int backgroundColor) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null);
        // backgroundColor is a colour resource id, resolved here to the colour value.
        view.setBackgroundColor(context.getResources().getColor(backgroundColor));
        ((TextView) view.findViewById(R.id.toast_txt)).setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Returned without show(); nothing appears until the caller shows it.
        return toast;
    }

    /**
     * showSuccessToast, showCollectSuccessToast, showResetPwdToast and showFeedBackToast differ
     * only in name, and each uses the success colour.
     */
    public static Toast showSuccessToast(String text) {
        return make(text, R.color.utils_status_success);
    }

    public static Toast showCollectSuccessToast(String text) {
        return make(text, R.color.utils_status_success);
    }

    public static Toast showResetPwdToast(String text) {
        return make(text, R.color.utils_status_success);
    }

    public static Toast showFeedBackToast(String text) {
        return make(text, R.color.utils_status_success);
    }

    public static Toast showSuggestionErrorToast(String text) {
        return make(text, R.color.utils_status_failure);
    }

    /** Asks to agree to the privacy terms first. */
    public static Toast showPrivacyToast(String text) {
        return make(text, R.color.utils_status_failure);
    }

    /**
     * makeText, makeToast and makeHintToast each give the dark hint background.
     */
    public static Toast makeText(String text) {
        return make(text, R.color.utils_toast_background);
    }

    public static Toast makeToast(String text) {
        return make(text, R.color.utils_toast_background);
    }

    public static Toast makeHintToast(String text) {
        return make(text, R.color.utils_toast_background);
    }

    /**
     * Shows a standard toast at once, without the custom layout, and returns nothing.
     */
    public static void showMessage(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** An error toast shown over the given screen. */
    public static Toast showSuggestionErrorToast2(Context context, String text) {
        // Inflates the layout and builds the toast with the given context instead of the
        // application.
        return make(context, text, R.color.utils_status_failure);
    }
}
