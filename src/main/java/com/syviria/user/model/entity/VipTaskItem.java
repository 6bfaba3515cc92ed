package com.syviria.user.model.entity;

/**
 * A VIP task: its condition type (1 buy VIP, 2 sign in, 3 choose tags), status (1 running,
 * 2 award ready, 3 done) and the VIP days it awards.
 */
public class VipTaskItem {
    private int conditionType;
    private int status;
    private int awardNum;
    private String name;
    private String desc;

    public int getConditionType() {
        return conditionType;
    }

    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAwardNum() {
        return awardNum;
    }

    public void setAwardNum(int awardNum) {
        this.awardNum = awardNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
