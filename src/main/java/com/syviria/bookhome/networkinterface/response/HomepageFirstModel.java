package com.syviria.bookhome.networkinterface.response;

/**
 * One floor of a book-city page: its module, its layout type (1 list, 2 detail, 3 and 4
 * areas, 5 zone package, 6 labels) and its books.
 */
public class HomepageFirstModel {
    private int moduleId;
    private String moduleName;
    private int type;
    private java.util.List<HomepageItemModel> items;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public java.util.List<HomepageItemModel> getItems() {
        return items;
    }

    public void setItems(java.util.List<HomepageItemModel> items) {
        this.items = items;
    }
}
