package com.syviria.dreammoments.util;

import com.syviria.dreambook.model.BookStoreCategory;
import com.syviria.dreambook.model.BookStoreModuleInfo;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreammoments.model.Dynamic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the book store's categories and the feed's posts from their JSON, and keeps lists of
 * pending items in the cache files.
 */
public class CategoryParser {

    /**
     * A store category {"moduleId", "moduleName", "moduleType", "hasMore", "items": [module item, ...], "books": [book, ...]}; its items stay null when
     * it has no "books" list, and such a category is not shown.
     */
    public static BookStoreCategory parseCategory(JSONObject json) {
        BookStoreCategory category = new BookStoreCategory();
        if (json == null) {
            return category;
        }
        category.setModuleId(json.optInt("moduleId"));
        category.setModuleName(JSONObjectHelper.optString(json, "moduleName"));
        category.setModuleType(json.optInt("moduleType"));
        category.setHasMore(json.optBoolean("hasMore"));
        JSONArray moduleItems = json.optJSONArray("items");
        if (moduleItems != null) {
            category.setModuleItems(com.alibaba.fastjson.JSON.parseArray(moduleItems.toString(), BookStoreModuleInfo.class));
        }
        JSONArray books = json.optJSONArray("books");
        if (books != null) {
            List<StoreBook> items = new ArrayList<>();
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.optJSONObject(i);
                if (book != null) {
                    items.add(ARUtil.getInstance().parseStoreBook(book));
                }
            }
            category.setItems(items);
        }
        return category;
    }

    public static Dynamic parseDynamic(JSONObject json) {
        return OperateJsonObject.getDynamicFromJsonObject(json);
    }

    /**
     * Writes {key: [item, ...]} to the file, each item as the JSON object its toString gives; an
     * empty list leaves {key: []}.
     */
    public static boolean saveList(List<?> items, String path, String key) {
        JSONObject root = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            if (items != null) {
                for (Object item : items) {
                    array.put(new JSONObject(String.valueOf(item)));
                }
            }
            root.put(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return CacheFiles.writeFile(path, root.toString());
    }
}
