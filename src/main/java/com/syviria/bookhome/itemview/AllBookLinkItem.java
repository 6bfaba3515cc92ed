/*
 * Binds the word-link row. setData stores the special name and word list, then shows the entry at
 * the current index. Each switchText call moves that index on and shows the next word, wrapping at
 * the end. The tap handler reads the TextView when tapped, so it searches for whatever is on
 * screen, special name included.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.HomeWordLinkModel;
import com.syviria.common.base.BaseItem;

import java.util.List;

/**
 * The search-word row: shows the special name, or the search words one at a time, moving on with
 * each switchText call; a tap searches for the word shown.
 */
public class AllBookLinkItem extends BaseItem {
    private TextView tvLink;
    private String specialName;
    private List<HomeWordLinkModel> linkList;
    /**
     * Position of the word shown. It survives setData calls, so a refreshed list keeps its place
     * unless the list is now too short.
     */
    private int index = 0;

    public AllBookLinkItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_book_city_link);
        tvLink = findViewById(R.id.tvLink);
        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/oldApp/BookSearchActivity").withString("pressID", "-1")
                        .withString("searchKey", tvLink.getText().toString()).withInt("from", 0).navigation();
            }
        });
    }

    public void setData(String specialName, List<HomeWordLinkModel> linkList) {
        this.specialName = specialName;
        this.linkList = linkList;
        // Reset only when the kept index would fall outside the new list. Index 2 with a new list
        // of two words becomes 0; with three words it stays 2.
        if (linkList == null || index >= linkList.size()) {
            index = 0;
        }
        show();
    }

    public void switchText() {
        if (linkList == null || linkList.size() == 0) {
            return;
        }
        // Wraps around: with three words, index 2 goes to (2 + 1) % 3 = 0.
        index = (index + 1) % linkList.size();
        show();
    }

    private void show() {
        if (linkList != null && linkList.size() > 0) {
            tvLink.setText(linkList.get(index).getName());
        } else {
            tvLink.setText(specialName);
        }
    }
}
