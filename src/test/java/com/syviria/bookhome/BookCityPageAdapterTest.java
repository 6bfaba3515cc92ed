/*
 * Checks BookCityPageAdapter's row layout, namely the header slots on the home page and on a
 * category page, the view type of each floor, and the dropping of floors with no books. It also
 * checks which corner badge ScanBookListAdapter puts on a scan-read book for each kind of payment
 * model. Each case builds a real adapter under Robolectric, creates and binds a holder, and reads
 * the resulting views.
 */
package com.syviria.bookhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syviria.bookhome.itemview.adapter.BookCityPageAdapter;
import com.syviria.bookhome.itemview.adapter.ScanBookListAdapter;
import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageItemModel;
import com.syviria.bookhome.networkinterface.response.HomepagePaymentModel;
import com.syviria.bookhome.networkinterface.response.ScanReadItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Book city floors and scan-read corner badges.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookCityPageAdapterTest {

    /**
     * Builds a floor whose type also names it ("floor" + type), with the given number of books;
     * books 0 gives an empty floor.
     */
    private static HomepageFirstModel floor(int type, int books) {
        HomepageFirstModel floor = new HomepageFirstModel();
        floor.setType(type);
        floor.setModuleName("floor" + type);
        List<HomepageItemModel> items = new ArrayList<>();
        for (int i = 0; i < books; i++) {
            HomepageItemModel item = new HomepageItemModel();
            item.setBookName("book" + i);
            items.add(item);
        }
        floor.setItems(items);
        return floor;
    }

    @Test
    public void homePageKeepsFourHeaderSlotsAndDropsEmptyFloors() {
        BookCityPageAdapter adapter = new BookCityPageAdapter(RuntimeEnvironment.getApplication(), true);
        adapter.setFloorList(new ArrayList<>(Arrays.asList(floor(1, 3), floor(3, 0), floor(6, 2))));
        // With the home header, three floors, one of them empty, give 6 rows: the four header
        // slots plus the two floors that have books. Floor types 1 and 6 therefore sit at
        // positions 4 and 5.
        assertEquals(6, adapter.getItemCount());
        assertEquals(12, adapter.getItemViewType(1));
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(1, adapter.getItemViewType(4));
        assertEquals(6, adapter.getItemViewType(5));

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A holder for view type 6 bound at position 5 must show the title of the floor of type 6,
        // which proves that position maps to that floor.
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 6);
        adapter.onBindViewHolder(holder, 5);
        assertEquals("floor6", ((android.widget.TextView) holder.itemView.findViewById(R.id.tvFloorTitle)).getText().toString());
    }

    @Test
    public void categoryPageHasOnlyTheBannerBeforeItsFloors() {
        BookCityPageAdapter adapter = new BookCityPageAdapter(RuntimeEnvironment.getApplication(), false);
        // With no floors the category page shows nothing, not even the banner.
        assertEquals(0, adapter.getItemCount());
        adapter.setFloorList(new ArrayList<>(Collections.singletonList(floor(2, 1))));
        // One floor gives the banner (view type 12) at position 0, then the floor at position 1
        // with its own type 2.
        assertEquals(2, adapter.getItemCount());
        assertEquals(12, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));
    }

    /**
     * Binds a one-book list carrying the given payment model. It returns 0 when the corner badge
     * is hidden, otherwise the drawable resource the badge was loaded from.
     */
    private static int badgeFor(HomepagePaymentModel payment) {
        ScanReadItemModel model = new ScanReadItemModel();
        model.setBookName("b");
        model.setItemPaymentMode(payment);
        ScanBookListAdapter adapter = new ScanBookListAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Collections.singletonList(model)));
        ScanBookListAdapter.ScanBookListViewHolder holder =
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        ImageView corner = holder.itemView.findViewById(R.id.ivConner);
        if (corner.getVisibility() != View.VISIBLE) {
            return 0;
        }
        return shadowOf(corner.getDrawable()).getCreatedFromResId();
    }

    /**
     * The server time is fixed, so the end time alone decides whether the discount is still
     * running.
     */
    private static HomepagePaymentModel discount(int normal, String discounted, String end) {
        HomepagePaymentModel payment = new HomepagePaymentModel();
        payment.setActivityId(5);
        payment.setActivityType(0);
        payment.setNormalPriceType(2);
        payment.setDiscountPriceType(2);
        payment.setNormalPrice(normal);
        payment.setDiscountPrice(discounted);
        payment.setSysTime("2020-01-01 00:00:00");
        payment.setEndTime(end);
        return payment;
    }

    @Test
    public void scanReadBadgesFollowThePaymentMode() {
        // 15 of 20 is 0.75, rounded half up to 0.8: the "8" badge while the discount runs.
        assertEquals(R.drawable.upper_right_conner_8, badgeFor(discount(20, "15", "2020-02-01 00:00:00")));
        // An end time before the server time means the discount has ended, so no badge shows.
        assertEquals(0, badgeFor(discount(20, "15", "2019-12-01 00:00:00")));
        // With a normal price of 0 no discount badge shows.
        assertEquals(0, badgeFor(discount(0, "15", "2020-02-01 00:00:00")));

        HomepagePaymentModel free = new HomepagePaymentModel();
        // Activity type 1 with an activity id gives the "free" badge.
        free.setActivityId(3);
        free.setActivityType(1);
        assertEquals(R.drawable.upper_right_conner_free, badgeFor(free));

        HomepagePaymentModel scanOnly = new HomepagePaymentModel();
        // A book paid only by activation code gets the "scan" badge.
        scanOnly.setPayActivationCode(true);
        assertEquals(R.drawable.upper_right_conner_scan, badgeFor(scanOnly));

        HomepagePaymentModel coins = new HomepagePaymentModel();
        // Pay-money with normal price type 2 gives the mxz badge.
        coins.setPayMoney(true);
        coins.setNormalPriceType(2);
        assertEquals(R.drawable.upper_right_conner_mxz, badgeFor(coins));
    }
}
