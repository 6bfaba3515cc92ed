/*
 * Represents a touch on a model collider. setEventKeyID joins the inherited event type, the action
 * id and the collider name with "+".
 */
package com.syviria.dreambook.model;

import com.syviria.oldapp.dreambook.model.BaseEvent;

/**
 * 事件: 点了模型上的碰撞体. 键为 "DE_EVENT_TOUCH_MODEL+" 加按钮(动作) id 加 "+" 加碰撞体名
 */
public class TouchModelEvent extends BaseEvent {
    private String mActionID;
    private String mColliderName;

    public String getActionID() {
        return mActionID;
    }

    public void setActionID(String actionID) {
        mActionID = actionID;
    }

    public String getColliderName() {
        return mColliderName;
    }

    public void setColliderName(String colliderName) {
        mColliderName = colliderName;
    }

    @Override
    public void setEventKeyID() {
        // Both setters must run first, or the key contains "null"; for example, "T", "5" and
        // "Cube" give "T+5+Cube".
        mEventKeyID = mEventType + "+" + mActionID + "+" + mColliderName;
    }
}
