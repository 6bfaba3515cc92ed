/*
 * Builds the course home's navigation strip by inflating one entry per navigation into a
 * LinearLayout each time setData runs. Each entry shows a name and an icon. A tap that is not a
 * quick repeat starts CourseModulesActivity with that entry's template id and name as extras. An
 * empty or null list hides the strip.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.activity.CourseModulesActivity;
import com.syviria.classroom.entity.CourseNavigation;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;

import java.util.List;

/**
 * The navigation strip of the course home: one entry per template; a tap opens that template's
 * modules.
 */
public class CourseNaviItem extends BaseItem {
    private final LinearLayout llNavigation;

    public CourseNaviItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_course_navigation);
        llNavigation = findViewById(R.id.llNavigation);
    }

    public void setData(List<CourseNavigation> navigations) {
        // Clears earlier entries first, so binding again does not stack a second set.
        llNavigation.removeAllViews();
        // Both null and empty hide the whole strip, and leave it with no children.
        if (navigations == null || navigations.isEmpty()) {
            llNavigation.setVisibility(View.GONE);
            return;
        }
        // Needed because an earlier empty bind may have hidden the strip.
        llNavigation.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // final lets each entry's click handler keep its own navigation, not the last one of the
        // loop.
        for (final CourseNavigation navigation : navigations) {
            // attachToRoot is false so the layout params come from llNavigation; the entry is
            // added by addView below.
            View entry = inflater.inflate(R.layout.item_course_navigation_entry, llNavigation, false);
            ImageView ivIcon = (ImageView) entry.findViewById(R.id.ivNaviIcon);
            TextView tvName = (TextView) entry.findViewById(R.id.tvNaviName);
            tvName.setText(navigation.getName());
            LoadImageHelper.loadURLImage(ivIcon, navigation.getIconUrl(), R.drawable.shape_course_cover);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that comes too close after the last one is ignored and opens nothing.
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    // The entry's template id and name travel to the activity as the "templateId"
                    // and "name" extras.
                    Intent intent = new Intent(mContext, CourseModulesActivity.class);
                    intent.putExtra("templateId", navigation.getTemplateId());
                    intent.putExtra("name", navigation.getName());
                    mContext.startActivity(intent);
                }
            });
            llNavigation.addView(entry);
        }
    }
}
