/*
 * Both tests register readers with coins on the local Backend store, save a matching logged-in
 * User locally, and wait until the screens show what the server reports. The first opens the
 * MyReadingGrade dialog in a bare FragmentActivity and checks the coin text and the rank title.
 * The second adds BookMyFragment to MainManageActivity, waits for its level text, clicks the
 * reading-grade entry, and builds MyReadingGradeActivity from the intent that click started.
 * Expected strings are built from reader.coins, the store's own count, rather than from the coins
 * added in the test.
 */
package com.syviria.dreambook.view.dialog;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.activity.MyReadingGradeActivity;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.view.BookMyFragment;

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
 * Reading statistics: the "my" page's grade dialog (BookMyFragment.showRankDialog) shows the
 * signed-in user's growth coins as the server (MYCOIN_READ) counts them and the rank they reach; its
 * reading-grade entry opens the grade screen with the next level's goal and the ways to get there.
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
        // A second reader with fewer coins is registered first, so the server holds more than one
        // user when the count is asked for.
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
        // executePendingTransactions makes the dialog's view exist before findViewById is called
        // on it.
        grade.show(host.getSupportFragmentManager(), "myGrade");
        host.getSupportFragmentManager().executePendingTransactions();
        final TextView coins = (TextView) grade.getView().findViewById(R.id.tv_grade_coins);
        // The expected text uses reader.coins, the count the store keeps, which the server's
        // answer is compared against.
        final String expected = host.getString(R.string.grade_coins, reader.coins);
        // The coins arrive from a server request after the dialog is shown, so the test polls the
        // text instead of reading it at once.
        Backend.waitUntil(() -> expected.equals(coins.getText().toString()));

        assertEquals(expected, coins.getText().toString());
        // 1200 coins and the new user's gift: two full ranks of 500
        assertEquals(host.getString(R.string.mxr_scholar),
                ((TextView) grade.getView().findViewById(R.id.tv_grade_rank)).getText().toString());
    }

    @Test
    public void readingGradeScreenShowsTheLevelAndHowToRise() throws Exception {
        Store store = server.getStore();
        Store.User reader = store.register("13800000073", "secret", "小亮");
        store.addCoins(reader, 1200);
        User user = new User();
        user.setUserID(reader.id);
        user.setName("小亮");
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);

        // the "my" page's reading-grade entry, once the server's count is in
        MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so tv_level can be looked up on the very next
        // line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BookMyFragment()).commitNow();
        final TextView level = main.findViewById(R.id.tv_level);
        Backend.waitUntil(() -> main.getString(R.string.level_3).equals(level.getText().toString()));
        main.findViewById(R.id.fl_reading_grade).performClick();
        // The click is expected to start MyReadingGradeActivity; its intent is taken from the
        // queue and reused to build that screen.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MyReadingGradeActivity.class.getName(), opened.getComponent().getClassName());

        MyReadingGradeActivity screen = Robolectric.buildActivity(MyReadingGradeActivity.class, opened).setup().get();
        // The goal is the next multiple of 500 above the count: for 1200 coins, 1200 / 500 = 2 in
        // integer division, and (2 + 1) × 500 = 1500.
        assertEquals(screen.getString(R.string.readed_text2, (reader.coins / 500 + 1) * 500),
                ((TextView) screen.findViewById(R.id.tv_total_volume)).getText().toString());
        Spanned way8 = (Spanned) ((TextView) screen.findViewById(R.id.tv_volume8)).getText();
        // The first ForegroundColorSpan on the eighth way marks the highlighted phrase, which is
        // expected to be the daily sign-in text.
        ForegroundColorSpan highlight = way8.getSpans(0, way8.length(), ForegroundColorSpan.class)[0];
        assertEquals("每日签到", way8.subSequence(way8.getSpanStart(highlight), way8.getSpanEnd(highlight)).toString());
    }
}
