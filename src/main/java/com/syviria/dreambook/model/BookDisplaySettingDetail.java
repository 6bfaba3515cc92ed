/*
 * Models one entry of a display setting, which refers to an item and carries its type, parent,
 * sort key, icon and name. It also parses such entries from org.json data. parseList() reads the
 * named value as text, re-parses it as a JSONArray and passes each element to parseItem(), which
 * copies fields through JsonHelper.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDisplaySettingDetail implements Serializable {
    private int bookDisplaySettingId;
    private int delFlag;
    private int id;
    private int itemId;
    private int itemType;
    private int parentId;
    private int sort;
    private String createDate;
    private String icon;
    private String name;
    private String updateDate;

    public int getBookDisplaySettingId() {
        return bookDisplaySettingId;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public int getId() {
        return id;
    }

    public int getItemId() {
        return itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public int getParentId() {
        return parentId;
    }

    public int getSort() {
        return sort;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setBookDisplaySettingId(int bookDisplaySettingId) {
        this.bookDisplaySettingId = bookDisplaySettingId;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public static BookDisplaySettingDetail parseItem(JSONObject obj) {
        // Null input gives null. Otherwise the model is returned even if a JsonHelper call throws,
        // with the fields from the failing one onward left at 0 or null.
        BookDisplaySettingDetail model = null;
        if (obj != null) {
            model = new BookDisplaySettingDetail();
            try {
                model.id = (JsonHelper.getInt(obj, "id"));
                model.bookDisplaySettingId = (JsonHelper.getInt(obj, "bookDisplaySettingId"));
                model.createDate = (JsonHelper.getString(obj, "createDate"));
                model.updateDate = (JsonHelper.getString(obj, "updateDate"));
                model.delFlag = (JsonHelper.getInt(obj, "delFlag"));
                model.parentId = (JsonHelper.getInt(obj, "parentId"));

                model.sort = (JsonHelper.getInt(obj, "sort"));
                model.itemType = (JsonHelper.getInt(obj, "itemType"));
                model.itemId = (JsonHelper.getInt(obj, "itemId"));
                model.icon = (JsonHelper.getString(obj, "icon"));
                model.name = (JsonHelper.getString(obj, "name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    public static List<BookDisplaySettingDetail> parseList(JSONObject obj, String name) {
        // Unlike BookDisplaySetting.parseList(), a missing key gives an empty list here, not null.
        List<BookDisplaySettingDetail> list = new ArrayList<BookDisplaySettingDetail>();
        if (obj != null) {
            try {
                // The value is read as a string and parsed again, so both a real JSON array and a
                // string holding array text are accepted. A missing key gives "", which fails to
                // parse and leaves the list empty.
                String str = obj.optString(name);
                JSONArray array = new JSONArray(str);
                if (array == null) return null;
                // Elements that are not JSON objects give null from optJSONObject() and are
                // skipped.
                for (int i = 0; i < array.length(); i++) {
                    BookDisplaySettingDetail item = BookDisplaySettingDetail.parseItem(array.optJSONObject(i));
                    if (item != null) {
                        list.add(item);
                    }
                }
            } catch (Exception e) {
                // If parsing fails part-way, the items already added are kept, so the result can
                // be partial rather than null.
                e.printStackTrace();
            }
            return list;
        }

        // Only a null obj yields null; any non-null obj yields a list, possibly empty.
        return null;
    }
}
