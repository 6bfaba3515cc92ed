/*
 * Holds the reply of getVipTask. Its task list is the kind of list VipTaskListAdapter shows, and a
 * null list there gives no rows. The two counts are ints that read 0 when unset.
 */
package com.syviria.user.model.entity;

/**
 * The VIP task page: open tasks, VIP days to win, the tip, and the tasks.
 */
public class VipTask {
    private int unCompletionTaskNum;
    private int days;
    private String content;
    private java.util.List<VipTaskItem> vipTaskList;

    public int getUnCompletionTaskNum() {
        return unCompletionTaskNum;
    }

    public void setUnCompletionTaskNum(int unCompletionTaskNum) {
        this.unCompletionTaskNum = unCompletionTaskNum;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public java.util.List<VipTaskItem> getVipTaskList() {
        return vipTaskList;
    }

    public void setVipTaskList(java.util.List<VipTaskItem> vipTaskList) {
        this.vipTaskList = vipTaskList;
    }
}
