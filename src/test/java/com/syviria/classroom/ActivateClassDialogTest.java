/*
 * Checks the course activation dialog against a local backend. dialog() resets the static tap
 * guard, seeds one course with one code, signs a user in and shows the dialog with a callback that
 * writes each outcome into results. submit() then types a code and taps confirm. An accepted code
 * must yield exactly one activate request, a success callback with the course title, a closed
 * dialog and server-side ownership. An empty code must stop before any request, and a wrong code
 * must keep the dialog open with its reason and no callback.
 */
package com.syviria.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.classroom.dialog.ActivateClassDialog;
import com.syviria.common.utils.MoreClickPreventUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Backend;
import server.BackendServer;
import server.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * Course activation code: the code goes to the server, and only the server's acceptance
 * unlocks the course; a refused code leaves the dialog open with the reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivateClassDialogTest {
    private BackendServer server;
    private Store.User user;
    /**
     * Callback outcomes in call order, as "success:<title>" or "fail:<message>", so the toString()
     * of one success reads "[success:<title>]".
     */
    private final List<String> results = new ArrayList<>();

    @After
    public void stop() {
        // Null when a test fails before dialog() has started the server.
        if (server != null) {
            server.stop();
        }
    }

    private ActivateClassDialog dialog() throws Exception {
        // The tap guard keeps its last tap across tests, while the test clock starts anew.
        java.lang.reflect.Field last = MoreClickPreventUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The field is static, so the target object is null; zero lets the first tap of this test
        // pass the guard.
        last.setLong(null, 0);
        // The server knows one code, for course 7.
        server = Backend.start();
        server.getStore().addCourse(7, "数学AR课", 1, 30, 20);
        server.getStore().addCourseCode("GOOD-CODE-01", 7, 0);
        user = server.getStore().register("13800000047", "secret", "小明");
        // The session makes the activate request count for this user, which is what ownsCourse
        // checks afterwards.
        Backend.signIn(user.id, "device-47");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivateClassDialog dialog = new ActivateClassDialog(activity);
        dialog.setCallback(new ActivateClassDialog.ActivateSusscessCallback() {
            @Override
            public void onSuccess(String title) {
                results.add("success:" + title);
            }

            @Override
            public void onFail(String errorMessage) {
                results.add("fail:" + errorMessage);
            }
        });
        // Shown before returning so the layout's views can be found and isShowing() starts true.
        dialog.show();
        return dialog;
    }

    private void submit(ActivateClassDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.activateCode)).setText(code);
        // Under Robolectric this moves the test clock forward instead of blocking, so the tap
        // lands far enough after the previous one to pass the guard.
        SystemClock.sleep(600);
        dialog.findViewById(R.id.sure).performClick();
    }

    @Test
    public void acceptedCodeUnlocksTheCourse() throws Exception {
        ActivateClassDialog dialog = dialog();
        submit(dialog, "GOOD-CODE-01");
        // The answer comes back asynchronously, so the test waits for the callback rather than
        // asserting right after the click.
        Backend.waitUntil(() -> !results.isEmpty());
        assertEquals("[success:数学AR课]", results.toString());
        assertEquals(1, server.requests().size());
        // The request line, the path followed by a space, doubles as the failure message.
        assertTrue(server.requests().get(0), server.requests().get(0).startsWith("/core/course/activate "));
        assertFalse(dialog.isShowing());
        assertTrue(server.getStore().ownsCourse(user.id, 7));
    }

    @Test
    public void refusedOrEmptyCodeUnlocksNothing() throws Exception {
        ActivateClassDialog dialog = dialog();
        TextView reason = (TextView) dialog.findViewById(R.id.reason);
        submit(dialog, "");
        assertEquals("请输入激活码", reason.getText().toString());
        // An empty code is refused on the dialog before anything is sent.
        assertTrue(server.requests().isEmpty());

        submit(dialog, "WRONG-CODE");
        // A refusal reaches no callback, so the wait is on the reason text instead.
        Backend.waitUntil(() -> "激活码错误".equals(reason.getText().toString()));
        assertEquals("激活码错误", reason.getText().toString());
        assertEquals(View.VISIBLE, reason.getVisibility());
        assertTrue(results.isEmpty());
        assertTrue(dialog.isShowing());
        assertFalse(server.getStore().ownsCourse(user.id, 7));
    }
}
