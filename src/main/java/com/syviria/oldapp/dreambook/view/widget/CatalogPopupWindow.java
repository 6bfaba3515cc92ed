/*
 * Builds a focusable popup around the catalog list. The chapter list is read once from the
 * XMLParse singleton when the window is built, and a BaseAdapter draws each entry's name, marking
 * as selected the entry whose chapter id equals mSelectedChapterId. setSelectedPos stores that id
 * and redraws the list, and its string overload turns a text id into a number first. A tap hands
 * the CardCourse at that position to the ItemClick listener, if one is set.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.dreambook.model.CardCourse;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.R;

import java.util.List;

/**
 * The book's table of contents: its chapters (from the book's XML), the one being read marked.
 * A picked chapter goes to the ItemClick listener.
 */
public class CatalogPopupWindow extends PopupWindow {

    public interface ItemClick {
        void onItemClick(CardCourse cardCourse);
    }

    private final Context mContext;
    private final List<CardCourse> mCourses;
    private final BaseAdapter mAdapter;
    private ItemClick mItemClick;
    /**
     * Starts at -1, and the string overload also passes -1 for text that is empty or not all
     * digits.
     */
    private int mSelectedChapterId = -1;

    public CatalogPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_catalog, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        // The reference is taken once and every redraw reads from it; if it is null, getCount
        // gives 0 and the list shows nothing.
        mCourses = XMLParse.getInstance().getCardCourses();
        setOutsideTouchable(true);
        // ColorDrawable(0) is fully transparent; a background is set so that setOutsideTouchable
        // can close the popup on a touch outside it.
        setBackgroundDrawable(new ColorDrawable(0));
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mCourses == null ? 0 : mCourses.size();
            }

            @Override
            public Object getItem(int position) {
                return mCourses.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Rows are reused, so both the text and the selected state are set on every
                    // call; otherwise a reused row would keep another chapter's mark.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_catalog, parent, false);
                }
                TextView name = (TextView) convertView.findViewById(R.id.tv_catalog_name);
                CardCourse course = mCourses.get(position);
                name.setText(course.getCardName());
                name.setSelected(course.getChapterID() == mSelectedChapterId);
                return convertView;
            }
        };
        ListView list = (ListView) getContentView().findViewById(R.id.lv_catalog);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClick != null) {
                    // The list position indexes mCourses directly, in the same way as getItem.
                    mItemClick.onItemClick(mCourses.get(position));
                }
            }
        });
    }

    public void setOnItemClickListener(ItemClick itemClick) {
        mItemClick = itemClick;
    }

    public void setSelectedPos(int chapterId) {
        mSelectedChapterId = chapterId;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A page names its course by the chapter id as text; a page of no chapter selects none.
     */
    public void setSelectedPos(String courseID) {
        // "12" selects chapter 12, while null, "" and "1a" all select none (-1).
        setSelectedPos(TextUtils.isEmpty(courseID) || !TextUtils.isDigitsOnly(courseID) ? -1 : Integer.parseInt(courseID));
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }
}
