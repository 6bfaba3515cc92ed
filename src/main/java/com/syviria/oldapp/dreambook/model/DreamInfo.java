package com.syviria.oldapp.dreambook.model;

/**
 * 本地记下的梦想提示状态(文件 .dreaminfo): flag "1" 待提示, "2" 已提示
 */
public class DreamInfo {
    public String flag;
}
