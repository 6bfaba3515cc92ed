package com.syviria.dreammoments.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text of a dream moment whose topic tags ("#topic#") are the parts shown as links.
 */
public class PartialClickTextView extends TextView {

    public PartialClickTextView(Context context) {
        super(context);
    }

    public PartialClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {start, end} of each "#topic#" in the text, end exclusive, e.g. "a #b# c" gives {2, 5}. A
     * "#" without its closing "#" starts no range.
     */
    public static List<int[]> findHighlightRanges(String text) {
        List<int[]> ranges = new ArrayList<>();
        if (text == null) {
            return ranges;
        }
        int start = text.indexOf('#');
        while (start >= 0) {
            int end = text.indexOf('#', start + 1);
            if (end < 0) {
                break;
            }
            if (end > start + 1) {
                ranges.add(new int[]{start, end + 1});
            }
            start = text.indexOf('#', end + 1);
        }
        return ranges;
    }

    public static List<int[]> getClickRanges(String text) {
        return findHighlightRanges(text);
    }
}
