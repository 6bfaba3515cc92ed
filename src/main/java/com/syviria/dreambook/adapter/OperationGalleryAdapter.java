/*
 * Feeds string labels to a gallery view and reports label taps back to that gallery through
 * selectItem(position). Positions 0 and getCount()-2 get no click listener. With six items, for
 * example, taps on positions 0 and 4 do nothing.
 */
package com.syviria.dreambook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.view.OpeartionGalleryView;

import java.util.List;

public class OperationGalleryAdapter extends BaseAdapter{

	private List<String> mItems = null;
	private Context mContext = null;
	private OpeartionGalleryView mOpeartionGalleryView = null;
	public OperationGalleryAdapter(Context context,List<String> items,OpeartionGalleryView opeartionGalleryView){
		mContext = context;
		mItems = items;
		mOpeartionGalleryView = opeartionGalleryView;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// When the list is null or the position is out of range, the position itself is returned
		// as an Integer instead of a label.
		return mItems == null || position < 0 || position >= mItems.size() ? position : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ValueHolder valueHolder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.opeartion_gallery_filter_item, null);
			valueHolder = new ValueHolder();
			valueHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_operation_name);
			convertView.setTag(valueHolder);
		} else {
			valueHolder = (ValueHolder) convertView.getTag();
		}
		
		// Unlike getItem, this call reads the list directly, so getView relies on the list being
		// non-null and the position being in range.
		valueHolder.mTextView.setText(mItems.get(position));
		if(position!=0 && position != getCount()-2){
			valueHolder.mTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(mOpeartionGalleryView != null){
						mOpeartionGalleryView.selectItem(position);
					}
				}
			});
		} else {
			// The listener is cleared so a recycled view does not keep the listener from another
			// row.
			valueHolder.mTextView.setOnClickListener(null);
		}
		return convertView;
	}
	
	private class ValueHolder {
		  private TextView mTextView;
    }

}
