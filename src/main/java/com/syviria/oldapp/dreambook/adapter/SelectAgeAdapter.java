package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.view.View;

import com.syviria.dreambook.adapter.AgeAdapter;

import java.util.List;

/**
 * The age list of the oldapp screens: AgeAdapter, with the selection passed on refresh.
 */
public class SelectAgeAdapter extends AgeAdapter {

    public SelectAgeAdapter(Context context, List<String> ages, String selectedAge, View.OnClickListener listener) {
        super(context, ages, selectedAge, listener);
    }

    public void notifyDataSetChanged(String selectedAge) {
        setSelectedAge(selectedAge);
    }
}
