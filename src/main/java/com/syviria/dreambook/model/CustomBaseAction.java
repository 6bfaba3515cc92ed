/*
 * Pairs a BaseAction with a count of actions, set through the constructor or the setters, and
 * offers a static check for whether a pair carries nothing usable.
 */
package com.syviria.dreambook.model;

public class CustomBaseAction {
	private BaseAction mBaseAction = null;
	
	private int mActionsCount = 0;

	public CustomBaseAction(BaseAction baseAction, int actionsCount) {
		mBaseAction = baseAction;
		mActionsCount = actionsCount;
	}

	public BaseAction getBaseAction() {
		return mBaseAction;
	}

	public void setBaseAction(BaseAction baseAction) {
		this.mBaseAction = baseAction;
	}

	public int getActionsCount() {
		return mActionsCount;
	}

	public void setActionsCount(int actionsCount) {
		this.mActionsCount = actionsCount;
	}
	
	/**
	 * 判断BaseAction并且ActionCount是否为空
	 * @param baseAction
	 * @return boolean
	 */
	public static boolean isNull(CustomBaseAction baseAction){
	    // Because && binds tighter than ||, this is true for a null argument, or when the action
	    // is null and the count is zero or less. A null action with count 2 gives false, and so
	    // does a set action with count 0.
	    if (baseAction == null || 
	            baseAction.getBaseAction() == null && 
	            baseAction.getActionsCount() <= 0 ) {
            return true;
        }
	    
	    return false;
	}
}
