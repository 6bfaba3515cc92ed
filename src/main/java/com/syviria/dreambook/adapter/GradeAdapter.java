/*
 * Adapts a list of Grade entries to a list widget, inflating a row or reusing the one passed back,
 * and setting its text to the grade name. The selection is held only as a name, so a row counts as
 * selected when its text matches, not by its position.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.Grade;

import java.util.List;

/**
 * The choices of a profile picker (age, gender or grade): one name per row, the row whose name
 * equals the selected one shown as selected.
 */
public class GradeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Grade> mGrades;
    private String mSelectedName;

    public GradeAdapter(Context context, List<Grade> grades, String selectedName) {
        mContext = context;
        mGrades = grades;
        mSelectedName = selectedName;
    }

    /**
     * Only stores the name; rows already on screen change once the list redraws them, for instance
     * after notifyDataSetChanged.
     */
    public void setSelectedName(String selectedName) {
        mSelectedName = selectedName;
    }

    @Override
    public int getCount() {
        return mGrades == null ? 0 : mGrades.size();
    }

    @Override
    public Object getItem(int position) {
        return mGrades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grade, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_grade_name);
        String gradeName = mGrades.get(position).getGradeName();
        name.setText(gradeName);
        name.setBackgroundResource(R.drawable.grade_item_select_bg);
        // The null check keeps a grade without a name from ever matching; with a null selectedName
        // no row is selected.
        name.setSelected(gradeName != null && gradeName.equals(mSelectedName));
        return convertView;
    }
}
