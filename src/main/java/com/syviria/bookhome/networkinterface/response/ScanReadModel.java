/*
 * Holds one page of scan-read items together with a hasNextPage flag, so the response, not a
 * page-size comparison, says whether another page follows.
 */
package com.syviria.bookhome.networkinterface.response;

/**
 * One page of scan-read books.
 */
public class ScanReadModel {
    private java.util.List<ScanReadItemModel> list;
    private boolean hasNextPage;

    public java.util.List<ScanReadItemModel> getList() {
        return list;
    }

    public void setList(java.util.List<ScanReadItemModel> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
