/*
 * The constructor builds everything: the popup is focusable and sized to its content. Each item is
 * shown by ArrayAdapter as its toString() in a one-line text row.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syviria.oldapp.dreambook.R;

import java.util.List;

/**
 * Drop-down list of choices under a "spinner" label; a picked row goes to the item click
 * listener (which closes the popup).
 */
public class SpinerPopWindow<T> extends PopupWindow {

    public SpinerPopWindow(Context context, List<T> items, AdapterView.OnItemClickListener itemClickListener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_spiner, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // A background drawable, here fully transparent (colour 0), is set so that
        // setOutsideTouchable can close the popup on a tap outside it.
        setBackgroundDrawable(new ColorDrawable(0));
        ListView list = (ListView) getContentView().findViewById(R.id.lv_spiner);
        list.setAdapter(new ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(itemClickListener);
    }
}
