package com.syviria.dreambook.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.dreambook.R;
import com.syviria.dreambook.model.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * System notices: unread ones are marked, and in the XRecyclerView a tap or long press reports a
 * position one higher than the list index (the refresh header is position 0), which is what
 * SystemNotificationActivity maps back with i-1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeAdapterTest {

    private static Notice notice(String title, int hasRead) {
        Notice notice = new Notice();
        notice.setmMessageTitle(title);
        notice.setmHasread(hasRead);
        return notice;
    }

    @Test
    public void unreadMarkAndClicksCountTheHeader() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        NoticeAdapter adapter = new NoticeAdapter(app, Arrays.asList(notice("read", 2), notice("new", 0)));
        adapter.setOnItemClickListener(new NoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                calls.add("click " + position);
            }

            @Override
            public void onItemLongClick(int position) {
                calls.add("long " + position);
            }
        });
        XRecyclerView list = new XRecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View readRow = list.getChildAt(1);
        View newRow = list.getChildAt(2);
        assertEquals(View.INVISIBLE, readRow.findViewById(R.id.v_unread).getVisibility());
        assertEquals(View.VISIBLE, newRow.findViewById(R.id.v_unread).getVisibility());

        readRow.performClick();
        newRow.performLongClick();
        assertEquals(Arrays.asList("click 1", "long 2"), calls);
    }
}
