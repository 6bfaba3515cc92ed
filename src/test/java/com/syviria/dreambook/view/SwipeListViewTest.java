/*
 * The test drives a SwipeListView with synthetic touch events after laying it out at a fixed size,
 * so touch coordinates map onto known rows. Three rows, each 100 pixels high, put y = 150 on row
 * 1. The test then runs a tap, a leftward swipe, and two more taps in that order; each step
 * depends on the row state the previous one left behind. The listener records every position
 * reported through onClickFrontView.
 */
package com.syviria.dreambook.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.syviria.dreambook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The message list: a tap on a row's front view opens the message (reported to the listener), a
 * left swipe opens the row instead, and a tap on an opened row only closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeListViewTest {

    /**
     * The event's down time and event time are the same with meta state 0; it comes from
     * MotionEvent's pool, so it is recycled after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tapOpensSwipeRevealsAndTapOnOpenRowCloses() {
        final Application app = RuntimeEnvironment.getApplication();
        SwipeListView list = new SwipeListView(app);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout row = new FrameLayout(app);
                View front = new View(app);
                front.setId(R.id.front_view);
                // The front view is 480 by 100, which makes row i span y from 100·i to 100·i +
                // 100.
                row.addView(front, new FrameLayout.LayoutParams(480, 100));
                return row;
            }
        });
        list.setSwipeMode(3);
        // The final assertion expects the open front view at −200, which is 280 − 480.
        list.setOffsetLeft(280);
        final List<Integer> opened = new ArrayList<>();
        list.setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                opened.add(position);
            }
        });
        // Without measure and layout the list has no child rows, so touches would hit nothing and
        // getChildAt(1) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // A plain tap on row 1 while it is closed is reported to the listener as position 1.
        touch(list, MotionEvent.ACTION_DOWN, 100, 150);
        touch(list, MotionEvent.ACTION_UP, 100, 150);

        // The move goes from x 400 to x 100, 300 pixels to the left, on the same row.
        touch(list, MotionEvent.ACTION_DOWN, 400, 150);
        touch(list, MotionEvent.ACTION_MOVE, 300, 150);
        touch(list, MotionEvent.ACTION_MOVE, 100, 150);
        touch(list, MotionEvent.ACTION_UP, 100, 150);
        assertEquals(-200f, list.getChildAt(1).findViewById(R.id.front_view).getTranslationX(), 0.5f);

        // The first tap on the open row only closes it and reports nothing; the second tap lands
        // on a closed row and reports position 1 again.
        touch(list, MotionEvent.ACTION_DOWN, 100, 150);
        touch(list, MotionEvent.ACTION_UP, 100, 150);
        touch(list, MotionEvent.ACTION_DOWN, 100, 150);
        touch(list, MotionEvent.ACTION_UP, 100, 150);

        // Two entries, both 1, prove that only the first and last taps opened the message.
        assertEquals(Arrays.asList(1, 1), opened);
    }
}
