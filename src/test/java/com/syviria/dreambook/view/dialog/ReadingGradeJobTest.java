package com.syviria.dreambook.view.dialog;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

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

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Job 56 (reading statistics): the "my" page's grade dialog (BookMyFragment.showRankDialog) shows the
 * signed-in user's growth coins as the server (MYCOIN_READ) counts them and the rank they reach.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingGradeJobTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void gradeDialogShowsTheServersCoinsAndRank() throws Exception {
        Store store = server.getStore();
        store.addCoins(store.register("13800000071", "secret", "小红"), 300);
        Store.User reader = store.register("13800000072", "secret", "小明");
        store.addCoins(reader, 1200);
        User user = new User();
        user.setUserID(reader.id);
        user.setName("小明");
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyReadingGrade grade = MyReadingGrade.newInstance(reader.id, "");
        grade.setActivity(host);
        grade.show(host.getSupportFragmentManager(), "myGrade");
        host.getSupportFragmentManager().executePendingTransactions();
        final TextView coins = (TextView) grade.getView().findViewById(R.id.tv_grade_coins);
        final String expected = host.getString(R.string.grade_coins, reader.coins);
        Backend.waitUntil(() -> expected.equals(coins.getText().toString()));

        assertEquals(expected, coins.getText().toString());
        // 1200 coins and the new user's gift: two full ranks of 500
        assertEquals(host.getString(R.string.mxr_scholar),
                ((TextView) grade.getView().findViewById(R.id.tv_grade_rank)).getText().toString());
    }
}
