package com.syviria.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.user.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.Commerce;
import server.BackendServer;
import server.Store;

/**
 * VIP centre, tasks: the task screen, opened from the VIP centre, lists the user's tasks from the server; a member
 * claims a done task's award (days of membership), which the screen hands back as vip_day; a
 * non-member is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class VipTaskJobTest {
    private BackendServer server;

    @After
    public void tearDown() throws Exception {
        Commerce.stop(server);
    }

    /** The VIP centre as the book city's route opens it. */
    private static Activity openCentre(Store.User player, int vipFlag) {
        Commerce.signIn(player, vipFlag);
        ARouter.getInstance().build("/userinfo/VipNewActivity").navigation();
        Intent centre = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(VipNewActivity.class, centre).setup().get();
    }

    private Activity openTasks(Store store, Store.User player, int vipFlag) throws Exception {
        // the VIP centre, then its "VIP tasks" entry
        Activity vipNew = openCentre(player, vipFlag);
        Commerce.tap(vipNew.findViewById(R.id.ll_top_3));
        Intent next = shadowOf(vipNew).getNextStartedActivity();
        assertEquals(VipTaskActivity.class.getName(), next.getComponent().getClassName());
        Activity tasks = Robolectric.buildActivity(VipTaskActivity.class, next).setup().get();
        final RecyclerView list = tasks.findViewById(R.id.rv_tasks);
        Backend.waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return tasks;
    }

    /** The button of the task whose award waits (the stand-in's task 2, "browse the VIP zone", 1 day). */
    private static View claimButton(Activity tasks) {
        RecyclerView list = tasks.findViewById(R.id.rv_tasks);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView button = list.getChildAt(i).findViewById(R.id.btn_task);
            if (button.getText().toString().equals(tasks.getString(R.string.vip_task_status_claim))) {
                return button;
            }
        }
        throw new AssertionError("no award waits");
    }

    @Test
    public void memberClaimsADoneTask() throws Exception {
        server = Backend.start();
        final Store store = server.getStore();
        final Store.User player = store.register("13800000034", "secret", "小维");
        store.addVipDays(player, 30, true);
        store.completeTask(player.id, 2);
        final long before = player.vipUntil;

        Activity tasks = openTasks(store, player, 1);
        Commerce.tap(claimButton(tasks));
        Backend.waitUntil(() -> store.taskState(player.id, 2) == 2
                && tasks.getString(R.string.vip_task_award_yes).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, store.taskState(player.id, 2));
        assertEquals(24L * 3600 * 1000, player.vipUntil - before);
        assertEquals(tasks.getString(R.string.vip_task_award_yes), ShadowToast.getTextOfLatestToast());

        Commerce.tap(tasks.findViewById(R.id.title_left));
        assertTrue(tasks.isFinishing());
        assertEquals(1, shadowOf(tasks).getResultIntent().getIntExtra("vip_day", -1));
    }

    /** A member's VIP centre shows the day the membership ends. */
    @Test
    public void memberSeesTheEndDateInTheCentre() throws Exception {
        server = Backend.start();
        Store.User player = server.getStore().register("13800000236", "secret", "小维");
        server.getStore().addVipDays(player, 30, true);
        Activity vipNew = openCentre(player, 1);
        final TextView tip = vipNew.findViewById(R.id.tv_new_vip_tip);
        final String shown = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(player.vipUntil))
                + vipNew.getString(R.string.vip_expire_txt);
        Backend.waitUntil(() -> shown.equals(tip.getText().toString()));
        assertEquals(shown, tip.getText().toString());
    }

    /** The next page of coupons fails; a retry while the coupons are still shown, then a scroll: the first page shows again. */
    @Test
    public void welfareRetryWhileCouponsShownThenScrolls() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        for (int id = 3; id <= 21; id++) {
            store.addCoupon(id, "满" + (10 * id) + "减5", 5, 10 * id, 30); // 21 coupons: pages of 20 and 1
        }
        Activity vipNew = openCentre(store.register("13800000134", "secret", "小维"), 1);
        Commerce.tap(vipNew.findViewById(R.id.ll_top_4));
        Intent next = shadowOf(vipNew).getNextStartedActivity();
        assertEquals(VipWelfareActivity.class.getName(), next.getComponent().getClassName());
        Activity welfare = Robolectric.buildActivity(VipWelfareActivity.class, next).setup().get();
        final RecyclerView list = welfare.findViewById(R.id.rl_view);
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 20);

        server.stop(); // the connection drops before the next page
        list.scrollToPosition(19);
        layOut(list);
        final View failed = welfare.findViewById(R.id.load_failed);
        Backend.waitUntil(() -> failed.getVisibility() == View.VISIBLE);
        Commerce.tap(welfare.findViewById(R.id.tv_load_failed));
        list.scrollBy(0, -5000);
        Commerce.settle();
        layOut(list);
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 0);
    }

    /** Back on "my welfare" after its second page was shown, the end of the list brings that page again. */
    @Test
    public void myWelfareReachesItsSecondPageAfterReturning() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User player = store.register("13800000133", "secret", "小维");
        store.addVipDays(player, 30, true);
        for (int id = 1; id <= 21; id++) {
            if (store.coupon(id) == null) {
                store.addCoupon(id, "满" + (10 * id) + "减5", 5, 10 * id, 30);
            }
            store.claimCoupon(player.id, id); // 21 of the user's: pages of 20 and 1
        }
        Commerce.signIn(player, 1);
        ActivityController<MyWelfareActivity> mine = Robolectric.buildActivity(MyWelfareActivity.class).setup();
        final RecyclerView list = mine.get().findViewById(R.id.rl_view);
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        layOut(list);
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 21);

        mine.pause().stop().restart().start().resume(); // the user leaves and comes back
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        layOut(list);
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    /** The screen laid out on a phone-sized window. */
    private static void layOut(View view) {
        View screen = view.getRootView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
    }

    @Test
    public void nonMemberIsRefusedTheAward() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User player = store.register("13800000035", "secret", "小维");
        store.completeTask(player.id, 2);

        Activity tasks = openTasks(store, player, 0);
        int served = server.requests().size();
        Commerce.tap(claimButton(tasks));
        Commerce.settle();
        assertEquals(1, store.taskState(player.id, 2));
        assertEquals(served, server.requests().size());
    }
}
