/*
 * Holds one page returned by getVipWelfare. hasNextPage is false when unset and tells whether
 * another page follows, and list is null until set.
 */
package com.syviria.user.model.entity;

/**
 * One page of VIP coupons.
 */
public class VipWelfare {
    private java.util.List<VipWelfareItem> list;
    private boolean hasNextPage;

    public java.util.List<VipWelfareItem> getList() {
        return list;
    }

    public void setList(java.util.List<VipWelfareItem> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
