/*
 * Represents a tapped 3D button. setEventKeyID builds the lookup key from the inherited event type
 * and this action id.
 */
package com.syviria.dreambook.model;

import com.syviria.oldapp.dreambook.model.BaseEvent;

/**
 * 事件: 点了 3D 按钮. 键为事件类型加 "+" 加按钮的动作 id
 */
public class TouchButtonEvent extends BaseEvent {
    private String mActionID;

    public String getActionID() {
        return mActionID;
    }

    public void setActionID(String actionID) {
        mActionID = actionID;
    }

    @Override
    public void setEventKeyID() {
        // Call after setActionID; for example, type "T" with action "7" gives "T+7".
        mEventKeyID = mEventType + "+" + mActionID;
    }
}
