package com.syviria.dreambook.model;

/**
 * 事件: 书架专区变了
 */
public class BusShelfZoneChange {
}
