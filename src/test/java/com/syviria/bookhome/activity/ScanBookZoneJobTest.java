/*
 * Drives the scan-read zone screens end to end against the server that JobRule provides. The first
 * test goes from the zone page's floors to one floor's book list, then to a book's buy dialog and
 * to the search for that floor's zone. The second has the main screen store the purchase address,
 * then follows the list's guide to the purchase page's WebView. The third checks that the "nothing
 * found" view clears when a later search succeeds. Each step waits with Backend.waitUntil for
 * asynchronous loading, and collect reads the texts it asserts from the view tree.
 */
package com.syviria.bookhome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.oldapp.dreambook.account.JobRule;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.view.dialog.ScanBuyDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Backend;
import server.Commerce;

/**
 * The scan-read zone's page shows a floor per zone it holds; a floor's "more" opens its book list
 * (getMoreScanBooks for that zone), which shows the zone's books, each offered for sale; its search button opens
 * the search within the same zone.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBookZoneJobTest {
    /**
     * Holds the backend for these tests; the second test reads its server address.
     */
    @Rule
    public JobRule process = new JobRule();

    @Test
    public void floorMoreListsItsZoneAndSearchesInIt() throws Exception {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), ScanBookZoneActivity.class)
                .putExtra("tempName", "扫读专区").putExtra("tempId", 48);
        ScanBookZoneActivity zone = Robolectric.buildActivity(ScanBookZoneActivity.class, page).setup().get();
        final View floors = zone.findViewById(R.id.rv_scan_read);
        final List<String> titles = new ArrayList<String>();
        // The titles list is cleared at each poll, so a rebind between polls cannot add
        // duplicates; it waits for two non-empty floor titles.
        Backend.waitUntil(() -> {
            titles.clear();
            collect(floors, R.id.tvFloorTitle, titles);
            return titles.size() >= 2;
        });
        // the first floors on the screen: the page's zones, in order
        assertEquals(Arrays.asList("动物王国", "海洋世界"), titles.subList(0, 2));
        // Child 1 of the floor list is taken as the second floor, the one titled 海洋世界, whose
        // "more" is tapped.
        View sea = ((ViewGroup) floors).getChildAt(1);
        Commerce.tap(sea.findViewById(R.id.tvFloorMore));
        Intent intent = shadowOf(zone).getNextStartedActivity();
        assertEquals(ScanBookListActivity.class.getName(), intent.getComponent().getClassName());

        // The list is built from the captured intent, so it gets exactly the extras that the
        // floor's "more" passed.
        final ScanBookListActivity list = Robolectric.buildActivity(ScanBookListActivity.class, intent).setup().get();
        final View books = list.findViewById(R.id.rv_scan_read_more_list);
        final List<String> names = new ArrayList<String>();
        Backend.waitUntil(() -> {
            names.clear();
            collect(books, R.id.tv_book_name, names);
            return !names.isEmpty();
        });
        assertEquals(Arrays.asList("海底两万里(儿童版)"), names);
        // a book of the list offers itself for sale
        View item = books.findViewById(R.id.tv_book_name);
        // Climbs from the name text up to the row's root, because the row itself is what reacts to
        // the tap.
        while (item.getId() != R.id.rl_book_item) {
            item = (View) item.getParent();
        }
        Commerce.tap(item);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScanBuyDialog);

        Commerce.tap(list.findViewById(R.id.title_right));
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(ScanBookSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search must keep itemId 2, the zone of the floor the list was opened from.
        assertEquals(2, search.getIntExtra("itemId", 0));
    }

    /**
     * The scan-read guide of a zone's book list offers the device and books for sale at the address
     * of the server's configuration, which the main screen stores: the purchase page opens it.
     */
    @Test
    public void devicePurchasePageOpensTheConfiguredAddress() throws Exception {
        // Creating the main screen fetches the server's configuration and stores the purchase
        // address under "scan_guide_purchase_url".
        Robolectric.buildActivity(com.syviria.dreambook.activity.MainManageActivity.class).setup();
        final String page = process.server.getAddress() + "h5/scan/purchase.html";
        Backend.waitUntil(() -> page.equals(PreferenceKit.getString(RuntimeEnvironment.getApplication(), "scan_guide_purchase_url")));
        assertEquals(page, PreferenceKit.getString(RuntimeEnvironment.getApplication(), "scan_guide_purchase_url"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanBookListActivity.class)
                .putExtra("tempName", "动物王国").putExtra("itemId", 1).putExtra("itemType", 1);
        final ScanBookListActivity list = Robolectric.buildActivity(ScanBookListActivity.class, intent).setup().get();
        // The second title button adds the guide fragment asynchronously, so the test waits for a
        // fragment before reading its view.
        Commerce.tap(list.findViewById(R.id.title_right2));
        Backend.waitUntil(() -> list.getSupportFragmentManager().getFragments().size() > 0);
        View guide = list.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_buy_suit).getVisibility());
        Commerce.tap(guide.findViewById(R.id.btn_buy_suit));
        Intent buy = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceAndBookBuyActivity.class.getName(), buy.getComponent().getClassName());

        DeviceAndBookBuyActivity shop = Robolectric.buildActivity(DeviceAndBookBuyActivity.class, buy).setup().get();
        // The purchase page must load exactly the stored address in its WebView.
        assertEquals(page, shadowOf((WebView) shop.findViewById(R.id.x5wb_buy_device_book)).getLastLoadedUrl());
    }

    /**
     * A search in a zone that finds nothing says so; a next search that finds a book shows it, and the
     * "nothing found" view goes away.
     */
    @Test
    public void searchThatFindsBooksAfterOneThatFoundNoneHidesTheNothingFoundView() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanBookSearchActivity.class)
                .putExtra("itemId", 2).putExtra("itemType", 1);
        final ScanBookSearchActivity search = Robolectric.buildActivity(ScanBookSearchActivity.class, intent).setup().get();
        final EditText field = search.findViewById(R.id.et_search);
        final View none = search.findViewById(R.id.ll_no_view);
        final View books = search.findViewById(R.id.rv_scan_read_more_list);
        // the user has tapped into the field: it has the focus
        shadowOf(search).setCurrentFocus(field);
        field.setText("恐龙");
        // Calling onEditorAction with IME_ACTION_SEARCH starts the search as the keyboard's search
        // key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.getVisibility());

        // The second search runs in the same screen, so it must reset the "nothing found" view
        // left by the first.
        field.setText("海底");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final List<String> names = new ArrayList<String>();
        Backend.waitUntil(() -> {
            names.clear();
            collect(books, R.id.tv_book_name, names);
            // Waiting for both a visible list and collected names avoids reading the list before
            // the second result arrives.
            return books.getVisibility() == View.VISIBLE && !names.isEmpty();
        });
        assertEquals(Arrays.asList("海底两万里(儿童版)"), names);
        assertEquals(View.GONE, none.getVisibility());
    }

    /**
     * Walks the view tree depth first and collects, in tree order, the non-empty texts of
     * TextViews with the given id. Rows whose text is not yet bound are skipped.
     */
    private static void collect(View view, int id, List<String> texts) {
        if (view instanceof TextView && view.getId() == id && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
