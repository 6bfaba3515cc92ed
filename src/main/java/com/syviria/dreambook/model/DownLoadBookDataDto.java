package com.syviria.dreambook.model;

/**
 * 本地统计记录的一条(JSONBuild 写的字段名): 书、用户、设备、页、按钮或 UGC 类型、是否在线和时间.
 * 上传统计时从本地 JSON 读出再原样发给服务器
 */
public class DownLoadBookDataDto {
    private String BOOKGUID;
    private String USEID;
    private String DEVICE;
    private String PAGE;
    private String BUTTONTYPE;
    private String UGCTYPE;
    private String ISONLINE;
    private String TIME;
}
