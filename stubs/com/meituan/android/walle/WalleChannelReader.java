// Small replacement for Walle's WalleChannelReader: this build carries the channel values as the application's manifest meta-data, so a value is read from there.
package com.meituan.android.walle;

import android.content.Context;

import com.app.meta.data.MetaDataReader;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    /** The value under {@code key}, or null when the build has none. */
    public static String get(Context context, String key) {
        return MetaDataReader.getValue(context, key);
    }
}
