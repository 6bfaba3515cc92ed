/*
 * Holds one book from ScanReadModel's list. Besides what HomepageItemModel carries, it has a book
 * address and a locked-page value, and it has no description. It shares the HomepagePaymentModel
 * type for payment details and adds a local downloaded flag.
 */
package com.syviria.bookhome.networkinterface.response;

/**
 * A book of the scan-read zone; downloaded is set locally when the book is on the shelf.
 */
public class ScanReadItemModel {
    private String bookGuid;
    private String bookName;
    private String bookUrl;
    private String bookIconUrl;
    private int vipFlag;
    /**
     * A String as received. It is not parsed into a page number here.
     */
    private String bookLockedPage;
    private String bookPurchaseUrl;
    /**
     * Same payment type as HomepageItemModel. It stays null unless it is set.
     */
    private HomepagePaymentModel itemPaymentMode;
    /**
     * Starts as false, and only setDownloaded changes it.
     */
    private boolean downloaded;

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

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public void setBookIconUrl(String bookIconUrl) {
        this.bookIconUrl = bookIconUrl;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getBookLockedPage() {
        return bookLockedPage;
    }

    public void setBookLockedPage(String bookLockedPage) {
        this.bookLockedPage = bookLockedPage;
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

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
