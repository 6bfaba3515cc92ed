package com.syviria.bookhome.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.oldapp.dreambook.account.JobRule;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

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

    /**
     * The scan-read guide of a zone's book list offers the device and books for sale at the address
     * of the server's configuration, which the main screen stores: the purchase page opens it.
     */
    @Test
    public void devicePurchasePageOpensTheConfiguredAddress() throws Exception {
        Robolectric.buildActivity(com.syviria.dreambook.activity.MainManageActivity.class).setup();
        final String page = process.server.getAddress() + "h5/scan/purchase.html";
        Backend.waitUntil(() -> page.equals(PreferenceKit.getString(RuntimeEnvironment.getApplication(), "scan_guide_purchase_url")));
        assertEquals(page, PreferenceKit.getString(RuntimeEnvironment.getApplication(), "scan_guide_purchase_url"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanBookListActivity.class)
                .putExtra("tempName", "动物王国").putExtra("itemId", 1).putExtra("itemType", 1);
        final ScanBookListActivity list = Robolectric.buildActivity(ScanBookListActivity.class, intent).setup().get();
        Commerce.tap(list.findViewById(R.id.title_right2));
        Backend.waitUntil(() -> list.getSupportFragmentManager().getFragments().size() > 0);
        View guide = list.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_buy_suit).getVisibility());
        Commerce.tap(guide.findViewById(R.id.btn_buy_suit));
        Intent buy = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceAndBookBuyActivity.class.getName(), buy.getComponent().getClassName());

        DeviceAndBookBuyActivity shop = Robolectric.buildActivity(DeviceAndBookBuyActivity.class, buy).setup().get();
        assertEquals(page, shadowOf((WebView) shop.findViewById(R.id.x5wb_buy_device_book)).getLastLoadedUrl());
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
