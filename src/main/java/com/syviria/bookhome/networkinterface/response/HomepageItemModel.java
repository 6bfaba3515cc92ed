/*
 * Holds one book from a HomepageFirstModel's items: its GUID, name, icon, description, VIP flag
 * and purchase address, plus a nested HomepagePaymentModel.
 */
package com.syviria.bookhome.networkinterface.response;

/**
 * One book of a book-city floor.
 */
public class HomepageItemModel {
    private String bookGuid;
    private String bookName;
    private String bookIconUrl;
    private String bookDesc;
    /**
     * Kept as the raw int from the response. Its values are not interpreted in this class.
     */
    private int vipFlag;
    private String bookPurchaseUrl;
    /**
     * Uses the same payment type as ScanReadItemModel. It stays null unless it is set.
     */
    private HomepagePaymentModel itemPaymentMode;

    public String getBookGuid() {
        return bookGuid;
    }

    public void setBookGuid(String bookGuid) {
        this.bookGuid = bookGuid;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public void setBookIconUrl(String bookIconUrl) {
        this.bookIconUrl = bookIconUrl;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getBookPurchaseUrl() {
        return bookPurchaseUrl;
    }

    public void setBookPurchaseUrl(String bookPurchaseUrl) {
        this.bookPurchaseUrl = bookPurchaseUrl;
    }

    public HomepagePaymentModel getItemPaymentMode() {
        return itemPaymentMode;
    }

    public void setItemPaymentMode(HomepagePaymentModel itemPaymentMode) {
        this.itemPaymentMode = itemPaymentMode;
    }
}
