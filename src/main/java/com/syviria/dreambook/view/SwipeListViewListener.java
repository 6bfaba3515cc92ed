/*
 * Callback for a tap on a list row's front view at the given position.
 */
package com.syviria.dreambook.view;

public interface SwipeListViewListener {

	public void onClickFrontView(int position);

}
