package com.syviria.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.classroom.dialog.ActivateClassDialog;
import com.syviria.classroom.dialog.ActivateSuccessDialog;
import com.syviria.classroom.fragment.CourseHomeFragment;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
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
 * Jobs 45 and 47 (course home, activation code): the course tab, as the main screen gets it by its route, asks the
 * server for its pages; "add course" takes an activation code, and the server's acceptance is shown as the course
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
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        Backend.waitUntil(() -> server.requests().toString().contains("/core/course/template/modules")
                && server.requests().toString().contains("/core/course/banners"));
        assertTrue(server.requests().toString(), server.requests().toString().contains("/core/course/banners"));

        SystemClock.sleep(1000);
        tab.getView().findViewById(R.id.addClass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ActivateClassDialog);
        ((EditText) dialog.findViewById(R.id.activateCode)).setText("ENGLISH-09");
        SystemClock.sleep(1000);
        dialog.findViewById(R.id.sure).performClick();
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ActivateSuccessDialog);

        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(success), success instanceof ActivateSuccessDialog);
        assertTrue(((TextView) success.findViewById(R.id.content)).getText().toString().contains("英语AR课"));
        assertTrue(store.ownsCourse(player.id, 9));
        assertEquals(false, dialog.isShowing());
    }
}
