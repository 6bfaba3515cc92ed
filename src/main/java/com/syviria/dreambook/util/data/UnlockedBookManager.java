package com.syviria.dreambook.util.data;

import android.content.Context;
import android.text.TextUtils;

import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;

/**
 * Which books the reader has unlocked, answered from what is stored: the purchase log and the
 * activations saved on this device.
 */
public class UnlockedBookManager {

    private static UnlockedBookManager sInstance;

    private UnlockedBookManager() {
    }

    public static synchronized UnlockedBookManager getInstance() {
        if (sInstance == null) {
            sInstance = new UnlockedBookManager();
        }
        return sInstance;
    }

    /** True when the book is bought or activated; an empty GUID is locked. */
    public boolean isUnlocked(Context context, String bookGUID) {
        if (TextUtils.isEmpty(bookGUID)) {
            return false;
        }
        return PurchaseLogsManager.getInstance().hasPurchased(bookGUID)
                || DBActivationManager.getInstance().isBookActivated(context, bookGUID);
    }
}
