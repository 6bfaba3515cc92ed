/*
 * Carries one item of a book-store module detail page, and can be passed between Android
 * components as a Parcelable. The public no-arg constructor plus the setters fill it in code.
 * writeToParcel flattens every field, and the protected Parcel constructor, reached through
 * CREATOR, rebuilds them. A Parcel holds values by position, not by name, so the write order and
 * the read order must match field for field.
 */
package com.syviria.dreambook.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * 绘本商城的模块详情页详情模型
 */

public class BookStoreModuleInfo implements Parcelable {

    private String itemKey;
    private String itemName;
    private String itemId;
    private String itemIcon;
    private String itemDesc;
    private int itemType;
    private int itemReadTimes;
    private int itemStar;
    private String itemUnlockType;
    private String itemLockedPage;
    /**
     * Goes into the parcel by Java serialization as one value, so ItemPaymentMode has to be
     * Serializable, and all its nested state travels that way.
     */
    private ItemPaymentMode itemPaymentMode;

    public String getItemKey() {
        return itemKey;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public int getItemType() {
        return itemType;
    }

    public int getItemReadTimes() {
        return itemReadTimes;
    }

    public int getItemStar() {
        return itemStar;
    }

    public String getItemUnlockType() {
        return itemUnlockType;
    }

    public String getItemLockedPage() {
        return itemLockedPage;
    }

    public ItemPaymentMode getItemPaymentMode() {
        return itemPaymentMode;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setItemReadTimes(int itemReadTimes) {
        this.itemReadTimes = itemReadTimes;
    }

    public void setItemStar(int itemStar) {
        this.itemStar = itemStar;
    }

    public void setItemUnlockType(String itemUnlockType) {
        this.itemUnlockType = itemUnlockType;
    }

    public void setItemLockedPage(String itemLockedPage) {
        this.itemLockedPage = itemLockedPage;
    }

    public void setItemPaymentMode(ItemPaymentMode itemPaymentMode) {
        this.itemPaymentMode = itemPaymentMode;
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit default constructor.
     */
    public BookStoreModuleInfo() {
    }

    /**
     * Returns 0 because the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is five strings, then three ints, then two strings, then one Serializable. Adding
     * a field here without reading it at the same position in the Parcel constructor shifts every
     * later read and corrupts the rebuilt object. Null strings survive, because writeString
     * accepts null and readString returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemKey);
        dest.writeString(this.itemName);
        dest.writeString(this.itemId);
        dest.writeString(this.itemIcon);
        dest.writeString(this.itemDesc);
        dest.writeInt(this.itemType);
        dest.writeInt(this.itemReadTimes);
        dest.writeInt(this.itemStar);
        dest.writeString(this.itemUnlockType);
        dest.writeString(this.itemLockedPage);
        dest.writeSerializable(this.itemPaymentMode);
    }

    /**
     * Must read in exactly the sequence writeToParcel wrote. Being protected, it is reachable from
     * CREATOR, subclasses and the same package.
     */
    protected BookStoreModuleInfo(Parcel in) {
        this.itemKey = in.readString();
        this.itemName = in.readString();
        this.itemId = in.readString();
        this.itemIcon = in.readString();
        this.itemDesc = in.readString();
        this.itemType = in.readInt();
        this.itemReadTimes = in.readInt();
        this.itemStar = in.readInt();
        this.itemUnlockType = in.readString();
        this.itemLockedPage = in.readString();
        // Yields null when null was written; a wrong type would fail at this cast with
        // ClassCastException.
        this.itemPaymentMode = (ItemPaymentMode) in.readSerializable();
    }

    /**
     * Android looks up this field by name when unmarshalling, so it has to stay public, static,
     * final and named CREATOR.
     */
    public static final Creator<BookStoreModuleInfo> CREATOR = new Creator<BookStoreModuleInfo>() {
        @Override
        public BookStoreModuleInfo createFromParcel(Parcel source) {
            return new BookStoreModuleInfo(source);
        }

        @Override
        public BookStoreModuleInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new BookStoreModuleInfo[size];
        }
    };
}
