package com.syviria.dreambook.model;

/**
 * 要下载的书: 按 GUID 或条码从服务器取到的书籍信息
 */
public class LoadObject extends Book {
}
