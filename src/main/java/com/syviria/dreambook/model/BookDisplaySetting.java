/*
 * Models one display setting and its detail entries, and builds them from org.json objects.
 * parseList() reads a named array and runs parseItem() on each element. parseItem() copies scalar
 * fields through JsonHelper and hands the nested "detailList" value to
 * BookDisplaySettingDetail.parseList().
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDisplaySetting implements Serializable {
    /**
     * Declared explicitly so the serialization identifier stays fixed instead of being computed
     * from the class shape.
     */
    private static final long serialVersionUID = -10330003510086189L;
    private int delFlag;
    private int id;
    private int type;
    private String createDate;
    private String name;
    private String updateDate;
    /**
     * Starts as an empty list. parseItem() replaces it with the list built by
     * BookDisplaySettingDetail.parseList(), which is empty when the key is missing.
     */
    private List<BookDisplaySettingDetail> detailList = new ArrayList<>();

    public int getDelFlag() {
        return delFlag;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getName() {
        return name;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public List<BookDisplaySettingDetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<BookDisplaySettingDetail> detailList) {
        this.detailList = detailList;
    }

    /**
     * 返回BookDisplaySetting
     */
    public static BookDisplaySetting parseItem(JSONObject obj) {
        // Returns null for a null object. Otherwise a model is returned even if a read throws
        // part-way; fields from the failing one onward keep their defaults, for example an empty
        // detailList if "delFlag" fails.
        BookDisplaySetting model = null;
        if (obj != null) {
            model = new BookDisplaySetting();
            try {
                model.id = (JsonHelper.getInt(obj, "id"));
                model.name = (JsonHelper.getString(obj, "name"));
                model.type = (JsonHelper.getInt(obj, "type"));
                model.createDate = (JsonHelper.getString(obj, "createDate"));
                model.updateDate = (JsonHelper.getString(obj, "updateDate"));
                model.delFlag = (JsonHelper.getInt(obj, "delFlag"));
                model.detailList = BookDisplaySettingDetail.parseList(obj, "detailList");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }


    /**
     * 返回List<BookDisplaySetting>
     */
    public static List<BookDisplaySetting> parseList(JSONObject obj, String name) {
        // Returns null when obj is null or has no array under name. Otherwise it returns a list in
        // which entries that are not JSON objects are skipped, because they reach parseItem() as
        // null.
        List<BookDisplaySetting> list = null;
        if (obj != null) {
            JSONArray array = obj.optJSONArray(name);
            if (array != null) {
                list = new ArrayList<BookDisplaySetting>();
                for (int i = 0; i < array.length(); i++) {
                    BookDisplaySetting item = BookDisplaySetting.parseItem(array.optJSONObject(i));
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        }

        return list;
    }
}
