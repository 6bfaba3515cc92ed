package com.syviria.oldapp.dreambook.model;

/**
 * 事件: 书架操作, action 1 更新全部书, 2 编辑
 */
public class EventAction {
    public int action;

    public EventAction(int action) {
        this.action = action;
    }
}
