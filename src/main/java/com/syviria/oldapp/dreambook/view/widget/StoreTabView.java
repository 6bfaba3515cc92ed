package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The store's strip of category tabs. Each tab is an Item (category id and name); a host hears
 * which tab was picked through ItemClick (by position) or TabSelectListener (by index).
 */
public class StoreTabView extends HorizontalScrollView {

    public static class Item {
        public int id;
        public String name;
    }

    public static class TabItem extends Item {
    }

    public interface ItemClick {
        void onItemClick(int position);
    }

    public interface TabSelectListener {
        void selectTab(int index);
    }

    public StoreTabView(Context context) {
        super(context);
    }

    public StoreTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
