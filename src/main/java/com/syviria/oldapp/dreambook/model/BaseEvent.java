/*
 * Describes an event: its id, its trigger type and the groups it owns, keyed by group id, with one
 * group marked as the first. Groups are added with pushGroup and the first one is chosen with
 * setFirstGroupID. getInstanceGroup looks it up at call time, so those calls may come in either
 * order. print logs the event's fields and then each stored group.
 */
package com.syviria.oldapp.dreambook.model;

import android.text.TextUtils;
import android.util.Log;

import com.syviria.dreambook.constant.MXRConstant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseEvent {
    protected String mID = null;
    /**
     * Starts as DE_EVENT_TRACKED. setEventType overwrites it only on an exact, case-sensitive name
     * match; empty or unknown input keeps the current type.
     */
    protected MXRConstant.EVENT_TYPE mEventType = MXRConstant.EVENT_TYPE.DE_EVENT_TRACKED;

    // HashMap<groupID, Group>
    protected HashMap<String, Group> mGroups = null;
    protected String mEventKeyID = null;
    protected String mFirstGroupID = null;
    /**
     * Changed only through setFirstActionType; nothing here derives it from the groups.
     */
    protected MXRConstant.ACTION_TYPE mFirstActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_BUTTON;

    public BaseEvent (){
        mGroups = new HashMap<String, Group>();
    }

    public String getID() {
        return mID;
    }
    public void setID(String iD) {
        this.mID = iD;
    }
    public MXRConstant.EVENT_TYPE getEventType() {
        return mEventType;
    }
    public void setEventType (String eventValue){
        if (TextUtils.isEmpty(eventValue))
            return;
        if ("DE_EVENT_TRACKED".equals(eventValue))
            mEventType = MXRConstant.EVENT_TYPE.DE_EVENT_TRACKED;
        else if ("DE_EVENT_TOUCH_BUTTON".equals(eventValue))
            mEventType = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON;
        else if ("DE_EVENT_TOUCH_ZONE_BUTTON".equals(eventValue))
            mEventType = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_ZONE_BUTTON;
        else if ("DE_EVENT_TOUCH_MODEL".equals(eventValue))
            mEventType = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_MODEL;
        else if ("DE_EVENT_TOUCH_360_SCENE".equals(eventValue))
            mEventType = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_360_SCENE;
    }
    /**
     * Returns the event's own map, not a copy, so changes made by the caller affect this event.
     */
    public HashMap<String, Group> getGroups() {
        return mGroups;
    }
    public String getEventKeyID() {
        return mEventKeyID;
    }
    public void setEventKeyID (){
    }
    /**
     * HashMap.put replaces any group already stored under the same id, so the last group pushed
     * for an id wins.
     */
    public void pushGroup (String groupID, Group group){
        if (null != mGroups)
            mGroups.put(groupID, group);
    }
    public void setFirstGroupID (String groupID){
        mFirstGroupID = groupID;
    }

    /**
     * Returns null when no first id has been set, when it is empty, or when no group was pushed
     * under it.
     */
    public Group getInstanceGroup (){
        if (null != mGroups && !TextUtils.isEmpty(mFirstGroupID))
            return mGroups.get(mFirstGroupID);
        return null;
    }

    public MXRConstant.ACTION_TYPE getFirstActionType (){
        return mFirstActionType;
    }

    public void setFirstActionType (MXRConstant.ACTION_TYPE actionType){
        mFirstActionType = actionType;
    }

    public void print (){
        Log.v("DreamBook", "mID:" + mID + "|mEventType:" +
                mEventType + "|mEventKeyID:" + mEventKeyID + "|mFirstActionType:" + mFirstActionType);

        if (null != mGroups && mGroups.size() > 0){
            // HashMap iteration order is not defined, so groups may be logged in any order.
            // Entries whose value is not a Group log only their key.
            Iterator iter = mGroups.entrySet().iterator();
            if (null != iter){
                Log.v("DreamBook", "++++++++++++++");
                while (iter.hasNext()){
                    Map.Entry entry = (Map.Entry)iter.next();
                    if (null != entry){
                        Log.v("DreamBook", "key:" + (String)entry.getKey());
                        if (entry.getValue() instanceof Group)
                            ((Group) entry.getValue()).print();
                    }
                }
            }
        }
    }
}
