package com.syviria.oldapp.dreambook.util;

import android.text.TextUtils;

public class StringKit {

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !TextUtils.isEmpty(str);
    }
}
