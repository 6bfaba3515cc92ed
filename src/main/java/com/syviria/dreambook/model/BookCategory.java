/*
 * Book category as returned by the category API, passable both as Serializable and as Parcelable.
 * The Parcel constructor reads the five fields in exactly the order writeToParcel writes them, and
 * CREATOR rebuilds instances from a Parcel. parentId and leaf have setters but are read only
 * through hasLeaf and the Parcel.
 */
package com.syviria.dreambook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 书籍分类(标签): 分类接口返回的 id、name、icon、parentId、leaf
 */
public class BookCategory implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String icon;
    private int parentId;
    /**
     * 1: 还有下一级分类
     */
    private int leaf;

    public BookCategory() {
    }

    /**
     * Reads id, name, icon, parentId and leaf in the same order and with the same types as
     * writeToParcel. A field added on one side only shifts every later read.
     */
    protected BookCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        icon = in.readString();
        parentId = in.readInt();
        leaf = in.readInt();
    }

    /**
     * Required by the Parcelable contract; Android finds this static field by its name CREATOR.
     */
    public static final Creator<BookCategory> CREATOR = new Creator<BookCategory>() {
        @Override
        public BookCategory createFromParcel(Parcel in) {
            return new BookCategory(in);
        }

        @Override
        public BookCategory[] newArray(int size) {
            return new BookCategory[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeInt(parentId);
        dest.writeInt(leaf);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setLeaf(int leaf) {
        this.leaf = leaf;
    }

    /**
     * Only the value 1 means more sub-levels; 0, 2 or any other value gives false.
     */
    public boolean hasLeaf() {
        return leaf == 1;
    }
}
