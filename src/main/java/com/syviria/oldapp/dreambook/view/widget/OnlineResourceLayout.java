package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.model.BaseEvent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The resources of the page in view, as a row of their buttons' pictures: when a page offers more
 * than one video or model, the reader picks one here. A pick fires the touch event of that button
 * and closes the row.
 */
public class OnlineResourceLayout extends LinearLayout {

    public OnlineResourceLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public OnlineResourceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * @param actions       the page's buttons (Button3D), one entry each
     * @param events        the touch events; the one whose key ends in "+" and a button's id
     *                      answers that button
     * @param resourcePaths picture paths by image id
     */
    public void showResourceMenu(final BaseARActivity activity, List<BaseAction> actions,
                                 final List<BaseEvent> events, HashMap<String, String> resourcePaths) {
        removeAllViews();
        if (actions == null) {
            return;
        }
        int size = getResources().getDimensionPixelSize(R.dimen.online_resource_item_size);
        for (final BaseAction action : actions) {
            ImageView item = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = size / 4;
            item.setLayoutParams(lp);
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = null;
            if (action instanceof Button3D && resourcePaths != null) {
                path = resourcePaths.get(((Button3D) action).getImageID());
            }
            if (!TextUtils.isEmpty(path)) {
                Glide.with(getContext()).load(new File(path)).into(item);
            } else {
                item.setImageResource(R.drawable.online_resource_item);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseEvent event = findEvent(events, action.getID());
                    setVisibility(View.GONE);
                    if (event != null) {
                        HashMap<String, BaseEvent> map = new HashMap<>();
                        map.put(event.getEventKeyID(), event);
                        activity.responseEvent(event.getEventKeyID(), map);
                    }
                }
            });
            addView(item);
        }
    }

    /**
     * The event whose key is "type+id" for the given button id.
     */
    static BaseEvent findEvent(List<BaseEvent> events, String buttonId) {
        if (events == null || TextUtils.isEmpty(buttonId)) {
            return null;
        }
        for (BaseEvent event : events) {
            String key = event.getEventKeyID();
            if (key != null && key.contains("+") && buttonId.equals(key.substring(key.indexOf("+") + 1))) {
                return event;
            }
        }
        return null;
    }
}
