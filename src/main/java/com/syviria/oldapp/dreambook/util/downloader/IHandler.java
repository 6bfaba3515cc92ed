package com.syviria.oldapp.dreambook.util.downloader;

import android.os.Message;

/**
 * Gets the messages a download worker posts to the main thread.
 */
public interface IHandler {
    void onMXRHandler(Message msg);
}
