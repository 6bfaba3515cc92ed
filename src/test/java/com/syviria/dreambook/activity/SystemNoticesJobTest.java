/*
 * Checks that SystemNotificationActivity fetches notices from the test server and stores them for
 * the signed-in user. The list is read back with FileKit under ".file_system_list" plus the user
 * id. The user is saved to the local database with the server's id. The store holds notices under
 * user 0 and under that id, dated relative to now. The first open must keep the 3-day and 1-day
 * notices, newest first, and leave out the 60-day-old one. A second open, after a notice dated now
 * is added, must grow the list to three with the new one first.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.syviria.dreambook.model.Notice;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.FileKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Notices: the system notice page fetches the notices of the last month (then those after
 * the newest kept one) and keeps them for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemNoticesJobTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Moves the current time back by the given number of days and formats it down to milliseconds.
     * daysAgo(0) is the current moment.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(calendar.getTime());
    }

    @SuppressWarnings("unchecked")
    private static List<Notice> kept(int userId) {
        // Returns null until the activity has saved a list for this user, and the first wait
        // relies on that.
        return (List<Notice>) FileKit.getObject(RuntimeEnvironment.getApplication(), ".file_system_list" + userId);
    }

    @Test
    public void lastMonthsNoticesAreFetchedAndKept() throws Exception {
        Store store = server.getStore();
        final Store.User reader = store.register("13800000095", "secret", "小明");
        User user = new User();
        user.setUserID(reader.id);
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        store.addNotice(0, "去年的活动", "", 1, daysAgo(60));
        store.addNotice(0, "新书上架", "", 1, daysAgo(3));
        store.addNotice(reader.id, "你的奖励到了", "", 1, daysAgo(1));

        Robolectric.buildActivity(SystemNotificationActivity.class).setup();
        Backend.waitUntil(() -> kept(reader.id) != null);
        List<Notice> notices = kept(reader.id);
        // Two of three are kept: the 60-day-old notice is outside the last month. The 1-day notice
        // comes before the 3-day one, newest first.
        assertEquals(2, notices.size());
        assertEquals("你的奖励到了", notices.get(0).getmMessageTitle());
        assertEquals("新书上架", notices.get(1).getmMessageTitle());

        store.addNotice(0, "周末直播", "", 1, daysAgo(0));
        Robolectric.buildActivity(SystemNotificationActivity.class).setup();
        // The file already holds two notices from the first open, so the wait is for more than two
        // rather than for a non-null list.
        Backend.waitUntil(() -> kept(reader.id).size() > 2);
        notices = kept(reader.id);
        assertEquals(3, notices.size());
        assertEquals("周末直播", notices.get(0).getmMessageTitle());
    }
}
