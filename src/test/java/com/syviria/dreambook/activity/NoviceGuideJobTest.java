package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Novice guide posts: the guide page lists the replies to the user's guide post, keeps them
 * on the phone, and on the next visit asks the server only for those after the newest kept one.
 */
@RunWith(RobolectricTestRunner.class)
public class NoviceGuideJobTest {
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

    private static RecyclerView openGuide(final int count) throws Exception {
        ActivityController<NoviceBootActivity> guide = Robolectric.buildActivity(NoviceBootActivity.class).setup();
        final RecyclerView list = (RecyclerView) guide.get().findViewById(R.id.recyclerView);
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == count);
        guide.get().finish();
        guide.pause().stop().destroy();
        return list;
    }

    @Test
    public void repliesAreListedKeptAndOnlyNewOnesFetched() throws Exception {
        Store store = server.getStore();
        Store.User newcomer = store.register("13800000091", "secret", "小明");
        User user = new User();
        user.setUserID(newcomer.id);
        user.setName("小明");
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        store.addGuideReply(newcomer.id, "欢迎来到梦想绘本!", "小编", "2026-12-01 09:00:00");
        store.addGuideReply(newcomer.id, "扫描封面就能看到AR", "小编", "2026-12-02 09:00:00");

        RecyclerView first = openGuide(2);
        assertEquals(2, first.getAdapter().getItemCount());

        store.addGuideReply(newcomer.id, "试试录像分享吧", "小编", "2026-12-03 09:00:00");
        RecyclerView second = openGuide(3);
        // the two kept and the one after them, once each (all three again would make five)
        assertEquals(3, second.getAdapter().getItemCount());
    }
}
