/*
 * Collects a group ID and an ordered list of BaseAction objects. print logs the ID and then has
 * each action print itself, in insertion order. The switch type, delay and next-group values have
 * setters only.
 */
package com.syviria.oldapp.dreambook.model;

import android.util.Log;

import com.syviria.dreambook.model.BaseAction;

import java.util.ArrayList;

public class Group {

	private String mGroupID = null;

	private ArrayList<BaseAction> mActions = null;

	public Group() {
		mActions = new ArrayList<BaseAction>();
	}

	public String getGroupID() {
		return mGroupID;
	}

	public void setGroupID(String groupID) {
		mGroupID = groupID;
	}

	/**
	 * Returns the live list, so changes made by callers show up in print and in later pushes.
	 */
	public ArrayList<BaseAction> getActions() {
		return mActions;
	}

	/**
	 * Appends in call order without checking for duplicates or null.
	 */
	public void pushAction(BaseAction action) {
		if (null != mActions) {
			mActions.add(action);
		}
	}

	public void print() {
		Log.v("DreamBook", "mGroupID:" + mGroupID);

		if (null != mActions && mActions.size() > 0) {

			for (BaseAction action : mActions) {
				Log.v("DreamBook", "************");
				action.print();
			}
		}
	}

	private int mSwitchType = 0;
	private float mDelayTime = 0.0f;
	private String mNextGroup = null;

	public void setSwitchType(int switchType) {
		mSwitchType = switchType;
	}

	public void setDelayTime(float delayTime) {
		mDelayTime = delayTime;
	}

	public void setNextGroup(String nextGroup) {
		mNextGroup = nextGroup;
	}
}
