package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import cn.smssdk.SMSSDK;

import java.lang.reflect.Field;

import server.Backend;
import server.BackendServer;

/**
 * The backend stand-in for one test, run as its own app process: the tests of a JVM share the
 * static state that a process has once (MainApplication's unlock manager on the bus, the database
 * helper holding the first Application's database, the SMS SDK's listeners, the tap guard's last
 * tap), so it is let go at the end of each test.
 */
public class JobRule extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Exception {
        Field db = MXRDBManager.class.getDeclaredField("sInstance");
        Field context = MXRDBManager.class.getDeclaredField("mContext");
        db.setAccessible(true);
        context.setAccessible(true);
        MXRDBManager open = (MXRDBManager) db.get(null);
        if (open != null && context.get(open) != RuntimeEnvironment.getApplication()) {
            endProcess();
        }
        server = Backend.start();
    }

    @Override
    protected void after() {
        server.stop();
        try {
            endProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void endProcess() throws Exception {
        BookUnlockManager.getInstance().unregister();
        Field db = MXRDBManager.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        MXRDBManager open = (MXRDBManager) db.get(null);
        if (open != null) {
            open.close();
            db.set(null, null);
        }
        // the SMS SDK's listeners: screens of ended tests would answer the next test's codes
        SMSSDK.unregisterAllEventHandler();
        // the tap guard's last tap: the next test's clock starts again from the same uptime
        Field lastTap = MoreClickPreventUtil.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, -1000L);
    }

    /** The next screen the activity starts, once the app's threads and the server have answered. */
    static Intent next(final Activity screen) throws Exception {
        final Intent[] next = new Intent[1];
        Backend.waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertNotNull("nothing opened", next[0]);
        return next[0];
    }
}
