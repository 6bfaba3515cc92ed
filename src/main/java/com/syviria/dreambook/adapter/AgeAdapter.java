/*
 * Binds a list of age labels to recycled rows and tracks the selection by label value, not by
 * position. setSelectedAge stores the new value and redraws the list, so each row whose label
 * equals it shows as selected. Taps go straight to the listener given by the caller; the adapter
 * itself changes no selection on a tap.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.dreambook.R;

import java.util.List;

/**
 * Age choices. Each row is a tv_grade_item TextView that carries its label as tag and reports
 * taps to the given listener; the row whose label equals the selected age shows as selected.
 */
public class AgeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mAges;
    private final View.OnClickListener mListener;
    private String mSelectedAge;

    public AgeAdapter(Context context, List<String> ages, String selectedAge, View.OnClickListener listener) {
        mContext = context;
        mAges = ages;
        mSelectedAge = selectedAge;
        mListener = listener;
    }

    public void setSelectedAge(String selectedAge) {
        mSelectedAge = selectedAge;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAges.size();
    }

    @Override
    public Object getItem(int position) {
        return mAges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_age, parent, false);
        }
        TextView ageView = (TextView) convertView.findViewById(R.id.tv_grade_item);
        String age = mAges.get(position);
        ageView.setText(age);
        // The tag lets the one shared listener tell which label was tapped.
        ageView.setTag(age);
        ageView.setBackgroundResource(R.drawable.age_item_select_bg);
        // Background and selection are set on every bind because rows are reused; with a null
        // selected age no row is selected.
        ageView.setSelected(age.equals(mSelectedAge));
        ageView.setOnClickListener(mListener);
        return convertView;
    }
}
