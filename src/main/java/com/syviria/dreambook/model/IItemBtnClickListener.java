/*
 * Callback that receives the clicked button view and the position of its list item.
 */
package com.syviria.dreambook.model;

import android.view.View;

/**
 * 列表项中按钮的点击
 */
public interface IItemBtnClickListener {
    void onItemBtnClickListener(View view, int position);
}
