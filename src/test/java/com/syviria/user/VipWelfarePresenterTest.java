/*
 * Runs VipWelfarePresenter against a local backend that each test starts and that is stopped
 * afterwards. A RecordingView keeps the page shown and the welfare claimed, and counts showLoading
 * against dismissLoading. Each presenter call ends in dismissLoading, which sets the done flag
 * that waitFor polls while draining the main looper, so the flag is cleared before a second call.
 * The first test pages with a size one below the stored coupon count, so page 1 has a next page
 * and page 2 starts with coupon 9. The second claims coupon 9 first as a non-member, then again
 * after VIP days are added.
 */
package com.syviria.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.syviria.user.model.entity.VipWelfare;
import com.syviria.user.model.entity.VipWelfareItem;
import com.syviria.user.presenter.VipWelfarePresenter;
import com.syviria.user.view.VipWelfareView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * VIP welfare: the coupon page reaches the screen, and a coupon the server refuses is not
 * reported as claimed while the loading indicator still closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipWelfarePresenterTest {
    private BackendServer server;
    private Store.User user;

    @After
    public void stopServer() {
        // server stays null if a test failed before serve() ran, so only a started server is
        // stopped.
        if (server != null) {
            server.stop();
        }
    }

    /** The server with coupon 9 (5 off) besides its own, and a signed-in user who is no VIP member. */
    private void serve() {
        server = Backend.start();
        server.getStore().addCoupon(9, "5 coins", 5, 20, 30);
        user = server.getStore().register("13800000034", "secret", "小吴");
        // Signs the registered user in, so the presenter's requests are made as this user.
        Backend.signIn(user.id, "device-34");
    }

    /**
     * Polls at most 100 times. Each round sleeps 50 ms on SystemClock and 50 ms in real time, then
     * idles the main looper so posted results reach the view. It gives up after about 5 s of real
     * time, or at once if interrupted, without failing itself; the assertions after it report the
     * failure.
     */
    private static void waitFor(boolean[] done) {
        for (int i = 0; i < 100 && !done[0]; i++) {
            SystemClock.sleep(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static class RecordingView implements VipWelfareView {
        final boolean[] done = new boolean[1];
        VipWelfare page;
        VipWelfare claimed;
        /**
         * showLoading adds one and dismissLoading takes one off, so 0 after a call means every
         * indicator that was opened was closed.
         */
        int loading;

        @Override
        public void onNoticePageRefresh(VipWelfare vipWelfare) {
            page = vipWelfare;
        }

        @Override
        public void getWelfare(VipWelfare vipWelfare) {
            claimed = vipWelfare;
        }

        @Override
        public void getDetail(VipWelfareItem vipWelfareItem) {
        }

        @Override
        public void showLoading() {
            loading++;
        }

        @Override
        public void dismissLoading() {
            loading--;
            // The only place done is set: a call counts as finished once its loading indicator
            // closes, whether the call succeeded or was refused.
            done[0] = true;
        }

        @Override
        public void showNoNetwork() {
        }
    }

    @Test
    public void couponPageArrives() throws Exception {
        serve();
        RecordingView view = new RecordingView();
        int stored = server.getStore().coupons().size();
        // Page size is one below the stored count; for example, with 3 coupons the size is 2, page
        // 1 holds 2 with a next page, and page 2 holds the one left, coupon 9.
        new VipWelfarePresenter(RuntimeEnvironment.getApplication(), view).getVipWelfare(1, stored - 1);
        waitFor(view.done);
        assertEquals(0, view.loading);
        assertTrue(view.page.isHasNextPage());
        // Cleared so waitFor waits for the second call instead of returning at once on the old
        // flag.
        view.done[0] = false;
        new VipWelfarePresenter(RuntimeEnvironment.getApplication(), view).getVipWelfare(2, stored - 1);
        waitFor(view.done);
        assertEquals(9, view.page.getList().get(0).getCouponId());
        assertEquals(5, view.page.getList().get(0).getCoinNum());
    }

    @Test
    public void refusedCouponIsNotClaimed() throws Exception {
        serve();
        RecordingView view = new RecordingView();
        new VipWelfarePresenter(RuntimeEnvironment.getApplication(), view).getVipWelfare("{\"couponId\":9}");
        waitFor(view.done);
        assertNull(view.claimed);
        assertEquals(0, view.loading);
        // Checks the store as well: no coupon 9 was recorded for the user.
        assertNull(server.getStore().userCoupon(user.id, 9));

        // a VIP member gets it
        server.getStore().addVipDays(user, 30, true);
        // Reset so the second claim is awaited on its own dismissLoading.
        view.done[0] = false;
        new VipWelfarePresenter(RuntimeEnvironment.getApplication(), view).getVipWelfare("{\"couponId\":9}");
        waitFor(view.done);
        assertNotNull(view.claimed);
        assertNotNull(server.getStore().userCoupon(user.id, 9));
    }
}
