/*
 * Builds WXPayOldEntryActivity under Robolectric from an intent shaped like a WeChat payment
 * response and records every PayStatus posted on the default EventBus. The Statuses subscriber is
 * registered before each test and unregistered after it, so its list holds the codes in the order
 * the activities posted them. Each answer is handled during setup, so the activity's finishing
 * state, result text and the static sPaySuccess can be read straight after building it.
 */
package com.syviria.oldapp.dreambook.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.personal.PayStatus;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat pay result: WeChat hands its payment answer to WXPayOldEntryActivity; a cancel is
 * passed on as PayStatus 2 and closes the page, a failure as PayStatus 1 and stays to show it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayResultJobTest {
    /**
     * JUnit makes a new test instance for each test, so this subscriber and its list start empty
     * every time.
     */
    private final Statuses statuses = new Statuses();

    public static class Statuses {
        final List<Integer> codes = new ArrayList<Integer>();

        @Subscribe
        public void onPayStatus(PayStatus status) {
            // Keeps error codes in arrival order; the assertions read index 0 and 1, so the order
            // is part of the check.
            codes.add(status.getErrCode());
        }
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(statuses);
    }

    @After
    public void stopListening() {
        // The default bus lives for the whole process, so a subscriber left registered would keep
        // collecting statuses posted by later tests.
        EventBus.getDefault().unregister(statuses);
    }

    /**
     * Response type 5 plus the given error code; setup() runs create, start and resume, so the
     * answer is handled before the activity is returned.
     */
    private static WXPayOldEntryActivity answer(int errCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayOldEntryActivity.class)
                .putExtra(IWXAPI.EXTRA_RESP_TYPE, 5)
                .putExtra(IWXAPI.EXTRA_ERR_CODE, errCode);
        return Robolectric.buildActivity(WXPayOldEntryActivity.class, intent).setup().get();
    }

    @Test
    public void cancelClosesAndFailureStaysToShowIt() {
        WXPayOldEntryActivity cancelled = answer(-2);
        assertTrue(cancelled.isFinishing());

        WXPayOldEntryActivity failed = answer(-1);
        assertFalse(failed.isFinishing());
        assertEquals(failed.getString(R.string.weixin_pay_failed),
                ((TextView) failed.findViewById(R.id.pay_result)).getText().toString());

        // Index 0 comes from the cancel and index 1 from the failure, because the activities were
        // built in that order.
        assertEquals(2, (int) statuses.codes.get(0));
        assertEquals(1, (int) statuses.codes.get(1));
        assertFalse(WXPayOldEntryActivity.sPaySuccess);
    }
}
