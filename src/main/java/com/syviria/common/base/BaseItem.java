/*
 * A RecyclerView view holder that inflates its own item layout and keeps the context for
 * subclasses.
 */
package com.syviria.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class BaseItem extends RecyclerView.ViewHolder {
	protected Context mContext;

	public BaseItem(Context context, ViewGroup parent, int layoutId){
		// Passing the parent with attachToRoot false applies the item's XML layout params and
		// leaves it to RecyclerView to attach the view.
		super( LayoutInflater.from(context).inflate(layoutId, parent, false) );
		mContext = context;
	}
	/**
	 * The cast to T is unchecked, so a wrong type fails where the result is used.
	 */
	protected <T> T findViewById( int id ) {
		return (T) itemView.findViewById( id );

	}


}
