/*
 * Runs the course home tab against a local backend; the tab is obtained through its ARouter route
 * and hosted in a bare FragmentActivity. The first test waits for the modules and banners requests
 * and opens a course type's modules screen from its navigation entry. It then clicks a banner,
 * waits for the store's click count, and activates a course through the add-course dialog,
 * expecting the success dialog to name it. The second test posts the reload event and expects the
 * list to change and then return to the same row count, with no module listed twice.
 */
package com.syviria.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.classroom.activity.CourseModulesActivity;
import com.syviria.classroom.dialog.ActivateClassDialog;
import com.syviria.classroom.dialog.ActivateSuccessDialog;
import com.syviria.classroom.fragment.CourseHomeFragment;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.model.eventbus.CourseHomeMsg;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Course home, activation code: the course tab, as the main screen gets it by its route, lists the
 * server's courses, its navigation opens a course type's modules, and a banner tap is counted; "add course" takes an activation code, and the server's acceptance is shown as the course
 * activated and the course becomes the user's.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseHomeJobTest {
    private BackendServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Sums banner clicks over store.courses(0); one banner tap should raise the total by one.
     */
    private static int clicks(Store store) {
        int clicks = 0;
        for (Store.Course course : store.courses(0)) {
            clicks += course.bannerClicks;
        }
        return clicks;
    }

    /**
     * Walks up from a view to the nearest view with a click listener, starting with the view
     * itself.
     */
    private static android.view.View clickable(android.view.View view) {
        while (!view.hasOnClickListeners()) {
            view = (android.view.View) view.getParent();
        }
        return view;
    }

    private static android.view.View find(android.view.View view, String text) {
        // Reuses the depth-first text search of the book detail test.
        return com.syviria.dreambook.activity.BookDetailJobTest.find(view, text);
    }

    @Test
    public void courseTabAddsACourseByCode() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        store.addCourse(9, "英语AR课", 1, 30, 20);
        store.addCourseCode("ENGLISH-09", 9, 0);
        Store.User player = store.register("13800000049", "secret", "小明");
        Backend.signIn(player.id, "device-45");
        User user = new User();
        user.setUserID(player.id);
        user.setName("小明");
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);

        Fragment tab = (Fragment) ARouter.getInstance().build("/classroom/CourseHomeFragment").navigation();
        assertTrue(String.valueOf(tab), tab instanceof CourseHomeFragment);
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView() is available right after.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Both requests must have gone out before the home's content is checked.
        Backend.waitUntil(() -> server.requests().toString().contains("/core/course/template/modules")
                && server.requests().toString().contains("/core/course/banners"));
        assertTrue(server.requests().toString(), server.requests().toString().contains("/core/course/banners"));
        // the store's courses in the home's modules, a navigation entry per course type
        final android.view.View home = tab.getView();
        Backend.waitUntil(() -> find(home, "英语AR课") != null && find(home, "视频课程") != null);
        assertTrue("the home lists the store's courses", find(home, "英语AR课") != null);
        SystemClock.sleep(1000);
        // The navigation label is a text inside a clickable entry, so the click goes to its
        // listener-bearing ancestor.
        clickable(find(home, "视频课程")).performClick();
        Intent modules = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseModulesActivity.class.getName(), modules.getComponent().getClassName());
        final android.view.View videos = Robolectric.buildActivity(CourseModulesActivity.class, modules).setup().get()
                .getWindow().getDecorView();
        Backend.waitUntil(() -> find(videos, "自然探秘") != null);
        // The modules screen lists only its template's courses, so the store's own course is
        // absent there.
        assertTrue("the template's courses only", find(videos, "英文儿歌") != null && find(videos, "英语AR课") == null);
        // a tap on the home's banner is counted for its course
        SystemClock.sleep(1000);
        android.support.v4.view.ViewPager banners = home.findViewById(R.id.vpBanner);
        // The first banner page with a listener is clicked, and the loop stops so that exactly one
        // click is counted.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).hasOnClickListeners()) {
                banners.getChildAt(i).performClick();
                break;
            }
        }
        Backend.waitUntil(() -> clicks(store) == 1);
        assertEquals(1, clicks(store));

        SystemClock.sleep(1000);
        tab.getView().findViewById(R.id.addClass).performClick();
        // The add-course button opens the activation dialog, found as the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ActivateClassDialog);
        ((EditText) dialog.findViewById(R.id.activateCode)).setText("ENGLISH-09");
        SystemClock.sleep(1000);
        dialog.findViewById(R.id.sure).performClick();
        // Once the server answers, the success dialog replaces the activation dialog as the latest
        // one.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ActivateSuccessDialog);

        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(success), success instanceof ActivateSuccessDialog);
        assertTrue(((TextView) success.findViewById(R.id.content)).getText().toString().contains("英语AR课"));
        assertTrue(store.ownsCourse(player.id, 9));
        // The activation dialog closes after acceptance.
        assertEquals(false, dialog.isShowing());
    }

    @Test
    public void courseHomeReloadKeepsOneRowPerModule() throws Exception {
        server = Backend.start();
        Fragment tab = (Fragment) ARouter.getInstance().build("/classroom/CourseHomeFragment").navigation();
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        final RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // Waits until the list holds more than two rows, taken as the loaded home.
        Backend.waitUntil(() -> list.getAdapter().getItemCount() > 2);
        int rows = list.getAdapter().getItemCount();
        assertTrue("the home shows modules", rows > 2);
        // the main screen posts this on logout while the course tab is shown
        EventBus.getDefault().post(new CourseHomeMsg());
        // The first wait sees the reload start changing the list; the second waits until it has
        // refilled.
        Backend.waitUntil(() -> list.getAdapter().getItemCount() != rows);
        Backend.waitUntil(() -> list.getAdapter().getItemCount() >= rows);
        // An equal count after the refill means the reload replaced the rows rather than appending
        // a second copy of each module.
        assertEquals(rows, list.getAdapter().getItemCount());
    }
}
