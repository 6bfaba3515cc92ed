/*
 * Holds one single-line TextView per word link as the flipper's children; setWordLinks rebuilds
 * them, and each child's click reports its own link to whichever listener is set at that moment.
 */
package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.HomeWordLink;

import java.util.List;

/**
 * The store's scrolling headline: each word link's name in turn, sliding up every few seconds.
 * Tapping the headline reports the link shown.
 */
public class MarqueeView extends ViewFlipper {

    public interface OnItemClickListener {
        void onItemClick(HomeWordLink entryBean);
    }

    /**
     * Milliseconds each headline stays, so 3000 shows each one for three seconds before the next
     * slides in.
     */
    private static final int FLIP_INTERVAL = 3000;

    private OnItemClickListener mOnItemClickListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL);
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_out));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setWordLinks(List<HomeWordLink> wordLinks) {
        // Old headlines are removed first, so each call replaces the whole list; an empty list
        // leaves no children.
        removeAllViews();
        for (final HomeWordLink link : wordLinks) {
            TextView text = new TextView(getContext());
            text.setSingleLine(true);
            text.setText(link.name);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so one set after setWordLinks
                    // still gets the clicks; with none set the tap does nothing.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(link);
                    }
                }
            });
            addView(text);
        }
    }
}
