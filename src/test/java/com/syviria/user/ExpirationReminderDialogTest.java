/*
 * Shows ExpirationReminderDialog over a Robolectric activity with three VipPrice plans given out
 * of type order, reads each row's text, then clicks the third row's buy area. Each plan has its
 * own present-days value, so the "+送N天" text on a row shows which plan landed there. The click
 * must hand the very same VipPrice object back through doIntent.
 */
package com.syviria.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.widget.TextView;

import com.syviria.common.base.BaseApplication;
import com.syviria.user.dialog.ExpirationReminderDialog;
import com.syviria.user.model.entity.VipPrice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Buy VIP: the renewal reminder puts each plan on its row by the plan's type, whatever
 * order the server lists them in, and a tap on a row hands that plan on to the purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpirationReminderDialogTest {

    /**
     * Only type and present days are set; the present days differ per plan, so a row's text
     * identifies its plan.
     */
    private static VipPrice plan(int type, int presentDays) {
        VipPrice price = new VipPrice();
        price.setType(type);
        price.setPresentDays(presentDays);
        return price;
    }

    @Test
    public void plansGoToTheirRowsByType() {
        // Assigned to the Robolectric application before the dialog is built.
        BaseApplication.INSTANCE = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VipPrice year = plan(3, 30);
        VipPrice month = plan(1, 3);
        VipPrice quarter = plan(2, 10);
        // The list order is year (type 3), month (1), quarter (2); rows kind1 to kind3 are
        // expected to follow types 1 to 3, not list position.
        ExpirationReminderDialog dialog = new ExpirationReminderDialog(activity, Arrays.asList(year, month, quarter));
        // A one-element array lets the anonymous listener store the chosen plan in a final local.
        final VipPrice[] chosen = new VipPrice[1];
        dialog.setClickListener(new ExpirationReminderDialog.ClickListenerInterface() {
            @Override
            public void doIntent(VipPrice vipPrice) {
                chosen[0] = vipPrice;
            }

            @Override
            public void doClose() {
            }
        });
        dialog.show();

        assertEquals("+送3天", ((TextView) dialog.findViewById(R.id.tv_vip_kind1_money)).getText().toString());
        assertEquals("+送10天", ((TextView) dialog.findViewById(R.id.tv_vip_kind2_money)).getText().toString());
        assertEquals("+送30天", ((TextView) dialog.findViewById(R.id.tv_vip_kind3_money)).getText().toString());

        SystemClock.sleep(2000);
        dialog.findViewById(R.id.tv_vip_kind3_buy_rlt).performClick();
        // assertSame rather than equals: the listener must receive the exact type-3 object the
        // test passed in.
        assertSame(year, chosen[0]);
    }
}
