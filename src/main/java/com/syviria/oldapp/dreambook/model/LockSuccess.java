package com.syviria.oldapp.dreambook.model;

/**
 * 事件: 书解锁成功
 */
public class LockSuccess {
}
