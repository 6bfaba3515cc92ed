package com.syviria.bookhome.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.oldapp.dreambook.account.JobRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.Commerce;

/**
 * Job 23: a floor of the scan-read zone opens its book list (getMoreScanBooks for the zone item),
 * which shows the zone's books; its search button opens the search within the same zone.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBookZoneJobTest {
    @Rule
    public JobRule process = new JobRule();

    @Test
    public void zoneListShowsItsBooksAndSearchesInIt() throws Exception {
        // as ScanBookZoneActivity.onTypeListFloorMoreClick opens zone 1 (two books in the stand-in)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanBookListActivity.class)
                .putExtra("tempName", "动物王国").putExtra("itemId", 1).putExtra("itemType", 1);
        final ScanBookListActivity list = Robolectric.buildActivity(ScanBookListActivity.class, intent).setup().get();
        final View books = list.findViewById(R.id.rv_scan_read_more_list);
        final List<String> names = new ArrayList<String>();
        Backend.waitUntil(() -> {
            names.clear();
            collectNames(books, names);
            return names.size() == 2;
        });
        assertEquals(2, names.size());

        Commerce.tap(list.findViewById(R.id.title_right));
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(ScanBookSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("itemId", 0));
    }

    private static void collectNames(View view, List<String> names) {
        if (view instanceof TextView && view.getId() == R.id.tv_book_name && ((TextView) view).getText().length() > 0) {
            names.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
