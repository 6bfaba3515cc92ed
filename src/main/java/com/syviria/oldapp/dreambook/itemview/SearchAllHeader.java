/*
 * Inflates header_search_all into itself and wires two vertical lists, courses and zones, to
 * adapters that hold this view's own lists. The host fills those sections through setClassList and
 * setZhuanquList. These copy the given items and show or hide each section by whether anything
 * arrived. The book section's visibility is set directly through setBookVisible.
 */
package com.syviria.oldapp.dreambook.itemview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.SearchClassAdapter;
import com.syviria.oldapp.dreambook.adapter.SpecialTopicAdapter;
import com.syviria.dreambook.model.SpecialTopic;
import com.syviria.oldapp.dreambook.model.gson.GsSearchAll;

import java.util.ArrayList;
import java.util.List;

/**
 * Head of the "all" search results: the courses found, the book zones found and the title of
 * the book list below, each section with a "more" entry (tvClassMore, tvZhuangMore, tvBookMore)
 * that goes to the host's click listener. A section with nothing found is hidden.
 */
public class SearchAllHeader extends LinearLayout {

    private final View mClassSection;
    private final View mZoneSection;
    private final View mBookSection;
    private final TextView mClassMore;
    private final TextView mZoneMore;
    private final TextView mBookMore;
    /**
     * The adapters are built over these same list objects, so the setters change them in place and
     * never replace them. A new list object would leave the adapters showing the old data.
     */
    private final List<GsSearchAll.CourseBean> mCourses = new ArrayList<>();
    private final List<SpecialTopic> mZones = new ArrayList<>();
    private final SearchClassAdapter mClassAdapter;
    private final SpecialTopicAdapter mZoneAdapter;

    public SearchAllHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.header_search_all, this, true);
        mClassSection = findViewById(R.id.ll_search_class);
        mZoneSection = findViewById(R.id.ll_search_zone);
        mBookSection = findViewById(R.id.ll_search_book);
        mClassMore = (TextView) findViewById(R.id.tvClassMore);
        mZoneMore = (TextView) findViewById(R.id.tvZhuangMore);
        mBookMore = (TextView) findViewById(R.id.tvBookMore);
        RecyclerView classList = (RecyclerView) findViewById(R.id.rv_search_class);
        RecyclerView zoneList = (RecyclerView) findViewById(R.id.rv_search_zone);
        classList.setLayoutManager(new LinearLayoutManager(context));
        zoneList.setLayoutManager(new LinearLayoutManager(context));
        mClassAdapter = new SearchClassAdapter(context, mCourses);
        mZoneAdapter = new SpecialTopicAdapter(mZones, context);
        classList.setAdapter(mClassAdapter);
        zoneList.setAdapter(mZoneAdapter);
    }

    /**
     * One listener serves all three more entries, so it has to tell them apart by the clicked
     * view.
     */
    public void setMoreClick(View.OnClickListener listener) {
        mClassMore.setOnClickListener(listener);
        mZoneMore.setOnClickListener(listener);
        mBookMore.setOnClickListener(listener);
    }

    /**
     * Copies the caller's items rather than keeping the list. Null or empty clears the section and
     * hides it, while three courses show the section with three rows.
     */
    public void setClassList(List<? extends GsSearchAll.CourseBean> courses) {
        mCourses.clear();
        if (courses != null) {
            mCourses.addAll(courses);
        }
        mClassSection.setVisibility(mCourses.isEmpty() ? GONE : VISIBLE);
        mClassAdapter.notifyDataSetChanged();
    }

    public void setZhuanquList(List<SpecialTopic> zones) {
        mZones.clear();
        if (zones != null) {
            mZones.addAll(zones);
        }
        mZoneSection.setVisibility(mZones.isEmpty() ? GONE : VISIBLE);
        mZoneAdapter.notifyDataSetChanged();
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE; unlike the other two sections, no
     * data decides it here.
     */
    public void setBookVisible(int visibility) {
        mBookSection.setVisibility(visibility);
    }
}
