package com.syviria.oldapp.dreambook.model;

/**
 * 事件: 书解锁成功
 */
public class LockSuccess {
    /** True when the book is unlocked (the detail screen then reloads it). */
    public boolean isTrue;
}
