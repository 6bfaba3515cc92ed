/*
 * Thin singleton facade over the records of purchased (unlocked) books. Each method forwards its
 * arguments to the PurchaseLogsManager singleton and returns its result unchanged. Lookups, saves,
 * removals and the server sync therefore all act on the state PurchaseLogsManager keeps.
 */
package com.syviria.dreambook.image;

import com.syviria.dreambook.model.PurchaseBook;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;

/**
 * 已购买(已解锁)书籍的记录, 即 PurchaseLogsManager 的记录, 用这个根目录的叫法
 */
public class PurchaseManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns the
     * same object.
     */
    private static final PurchaseManager INSTANCE = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return INSTANCE;
    }

    public PurchaseBook getPurchaseBook(String bookGuid) {
        return PurchaseLogsManager.getInstance().getPurchaseBook(bookGuid);
    }

    public void savePurchaseBook(PurchaseBook book) {
        PurchaseLogsManager.getInstance().addToPurchaseList(book);
    }

    public void removePurchaseBook(String bookGuid) {
        PurchaseLogsManager.getInstance().removePurchaseBookByGuid(bookGuid);
    }

    public int getCodeId(String bookGuid) {
        return PurchaseLogsManager.getInstance().getCodeIdByGuid(bookGuid);
    }

    /**
     * 从服务器取这个用户在这台设备上的购买记录
     */
    public void syncPurchases(String deviceId, String userId, boolean isChangeTime,
                              PurchaseLogsManager.PurchaseRecord purchaseRecord) {
        // deviceId, userId, isChangeTime and purchaseRecord go through exactly as given, so the
        // result of the sync depends on PurchaseLogsManager alone.
        PurchaseLogsManager.getInstance().updateDownLoadLogs(deviceId, userId, isChangeTime, purchaseRecord);
    }
}
