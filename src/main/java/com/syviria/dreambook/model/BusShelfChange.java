package com.syviria.dreambook.model;

/**
 * 事件: 书架上的书变了, 需要刷新
 */
public class BusShelfChange {
}
