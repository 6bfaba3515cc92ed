package com.syviria.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.AliPay;
import com.syviria.oldapp.dreambook.view.dialog.VipRechargeFailDialog;
import com.syviria.user.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.BackendServer;
import server.Commerce;
import server.Store;

/**
 * Buy VIP: the package screen loads the plans, "buy" opens the recharge screen for the
 * chosen plan, and its Alipay order is a VIP order of the plan's days; membership starts only when
 * the order is paid, and an unpaid answer shows the failure dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyVipJobTest {
    private BackendServer server;

    @After
    public void tearDown() throws Exception {
        AliPay.answerForTests(AliPay.Answer.UNPAID);
        Commerce.stop(server);
    }

    /** The month plan chosen on the package screen: the recharge screen that "buy" opens for it. */
    private Activity monthPlanRecharge() throws Exception {
        return monthPlanRecharge(openPlans());
    }

    private Activity openPlans() throws Exception {
        final Activity plans = Robolectric.buildActivity(VipPackageActivity.class,
                new Intent().putExtra("select_min", true)).setup().get();
        Backend.waitUntil(() -> server.requests().toString().contains("/core/vip/prices"));
        Commerce.settle();
        return plans;
    }

    private Activity monthPlanRecharge(Activity plans) throws Exception {
        Commerce.tap(plans.findViewById(R.id.rl_vip_kind1));
        Commerce.tap(plans.findViewById(R.id.ll_buy_vip));
        Intent next = shadowOf(plans).getNextStartedActivity();
        assertEquals(VipRechargeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VipRechargeActivity.class, next).setup().get();
    }

    /**
     * A book's detail (route "/oldApp/BookDetailActivity") left open behind the purchase hears of the
     * paid order and shows the membership.
     */
    @Test
    public void detailBehindThePurchaseShowsTheMembership() throws Exception {
        server = Backend.start();
        final Store store = server.getStore();
        Commerce.signIn(store.register("13800000037", "secret", "小维"), 0);
        Intent book = new Intent(RuntimeEnvironment.getApplication(), com.syviria.oldapp.dreambook.activity.BookDetailActivity.class)
                .putExtra("bookGUID", "4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001");
        final TextView vip = (TextView) Robolectric.buildActivity(com.syviria.oldapp.dreambook.activity.BookDetailActivity.class, book)
                .setup().get().findViewById(com.syviria.oldapp.dreambook.R.id.bd_vip_content);
        Backend.waitUntil(() -> "首次开通享优惠".contentEquals(vip.getText()));

        final Activity pay = monthPlanRecharge();
        AliPay.answerForTests(AliPay.Answer.PAID);
        Commerce.tap(pay.findViewById(R.id.btn_recharge));
        // the payment service tells the server before the app hears Alipay's answer
        for (int i = 0; i < 200 && store.orders().isEmpty(); i++) {
            Thread.sleep(50);
        }
        store.payOrder(store.orders().get(0).orderNo);
        String renew = vip.getContext().getString(com.syviria.oldapp.dreambook.R.string.vip_book_detail_renew);
        Backend.waitUntil(() -> renew.contentEquals(vip.getText()));
        assertEquals(renew, vip.getText().toString());
    }

    /** The plans opened signed out, the user signs in on another screen and pays: the plans now offer renewal. */
    @Test
    public void paidPlanAfterSigningInElsewhereOffersRenewal() throws Exception {
        server = Backend.start();
        final Store store = server.getStore();
        final Activity plans = openPlans();
        Commerce.signIn(store.register("13800000136", "secret", "小维"), 0);

        final Activity pay = monthPlanRecharge(plans);
        AliPay.answerForTests(AliPay.Answer.PAID);
        Commerce.tap(pay.findViewById(R.id.btn_recharge));
        final TextView buy = plans.findViewById(R.id.tv_buy_vip);
        Backend.waitUntil(() -> "立即续费".contentEquals(buy.getText()));
        assertEquals("立即续费", buy.getText().toString());
    }

    @Test
    public void monthPlanIsBoughtThroughAlipay() throws Exception {
        server = Backend.start();
        final Store store = server.getStore();
        final Store.User user = store.register("13800000036", "secret", "小维");
        Commerce.signIn(user, 0);

        final Activity pay = monthPlanRecharge();
        Commerce.tap(pay.findViewById(R.id.btn_recharge));
        Backend.waitUntil(() -> store.orders().size() == 1 && ShadowDialog.getLatestDialog() instanceof VipRechargeFailDialog);
        Store.Order order = store.orders().get(0);
        assertEquals(4, order.type);
        assertEquals(30, order.vipDays);
        assertEquals(15, order.price); // the month plan's first-recharge price
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipRechargeFailDialog);
        assertFalse(store.isVip(user));

        AliPay.answerForTests(AliPay.Answer.PAID);
        ShadowDialog.getLatestDialog().dismiss();
        Commerce.tap(pay.findViewById(R.id.btn_recharge));
        Backend.waitUntil(() -> store.orders().size() == 2);
        store.payOrder(store.orders().get(1).orderNo);
        assertTrue(store.isVip(user));
        assertFalse(store.orders().get(0).paid);
    }

    /** The VIP page while nobody is a member (no purchases to show): every VIP zone still shows, the last one too. */
    @Test
    public void vipPageWithoutPurchasesShowsItsLastZone() throws Exception {
        server = Backend.start();
        Activity page = Robolectric.buildActivity(VIPActivity.class).setup().get();
        Backend.waitUntil(() -> server.requests().toString().contains("/core/vip/homepage"));
        Commerce.settle();
        RecyclerView list = page.findViewById(R.id.rv_vip);
        View screen = list.getRootView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 20000);
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView zone = list.getChildAt(i).findViewById(R.id.topicName);
            shown |= zone != null && "海洋世界".contentEquals(zone.getText());
        }
        assertTrue(shown);
    }
}
