/*
 * Builds the server endpoint addresses used for data collection, client configuration, behaviour
 * uploads and IP or region lookup. Each address is made by appending a path to BASIC_URL, which is
 * read from URLS.BASIC_URL so both classes target the same server, or to a constant built from it.
 */
package com.syviria.collection.constant;

public class SDKURLS {

    /**
     * 服务器环境
     */
    private static final int SERVER_FORMAL = 1;
    private static final int SERVER_TEST = 2;
    private static final int SERVER_DEVELOP = 3;
    private static final int SERVER_FORMAL_TSET = 6;

    private static final int SERVER = SERVER_FORMAL;

    /**
     * The servers' base address: the same setting as constant.URLS (system property "dreambook.server").
     */
    public  final static String BASIC_URL = com.syviria.dreambook.constant.URLS.BASIC_URL;

    /**
     *  数据采集
     */
    public  final static String DATA_COLLECT = BASIC_URL+"/datacollection";

    /**
     * 获取配置
     */
    public final static String BASE_URL = BASIC_URL+"/base";
    /**
     * Resolves to BASIC_URL + "/base/config/client", because BASE_URL already carries the "/base"
     * segment.
     */
    public final static String GET_COLLECT_REGULATION = BASE_URL+"/config/client";
    /**
     * 上传采集的数据
     */
    public final static String UPLOAD_DATA = DATA_COLLECT+"/collection/behaviors";
    /**
     * 上传启动后第一分钟的页面与点击
     */
    public final static String UPLOAD_ONE_MINUTE = DATA_COLLECT+"/collection/oneminute";


    /**
     * The address ends in "ip=", so callers append the IP value they want looked up.
     */
    public final  static String MYIP = BASIC_URL+"/service/getIpInfo.php?ip=";//获取用户IP，国家地区等

    public final  static String REGION_BY_SOHU=BASIC_URL+"/cityjson?ie=utf-8";//获取用户所在地区



}
