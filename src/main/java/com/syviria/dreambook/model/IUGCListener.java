/*
 * Callbacks a host implements so UGC code can position, show, hide or reset the host's views; only
 * the look-view check returns a value.
 */
package com.syviria.dreambook.model;

import android.widget.FrameLayout;

public interface IUGCListener {

	public void setFaceRecordParentView(FrameLayout.LayoutParams layoutParams);

	public void setCustomOperationViewVisible(boolean visible);
	
	public void setRubbishLayout(int state);
	
	public boolean isNeedShowLookView(int mUGCState);
	
	public void setBalloonViewVisible();
	
    public void resetLookView();
}
