/*
 * Registers a user in the server's store and puts its id in the user cache so FreeBookActivity
 * loads that user's starter books. In the first test the user has chosen tag "2", and the screen's
 * list shows three books. Tapping next opens the main screen with giveBook set. The test then
 * waits until the server records the take, and checks the order of the taken books, their local
 * activation and a preference flag. The second test starts with the books already taken, and the
 * screen skips straight to the main screen.
 */
package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.FreeBookActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import server.Backend;
import server.Store;

/** After the interest tags, the free starter books for them are taken: activated here, recorded on the server. */
@RunWith(RobolectricTestRunner.class)
public class FreeBookJobTest {
    @Rule
    public final JobRule job = new JobRule();

    @Test
    public void takingTheBooksActivatesAndRecordsThem() throws Exception {
        Store store = job.server.getStore();
        Store.User user = store.register("13500000012", "secret12", "Kim");
        // The chosen tag decides which books come first in the taken list checked below.
        store.chooseTags(user, "2");
        UserCacheManage.get().setUserId(user.id);
        FreeBookActivity screen = Robolectric.buildActivity(FreeBookActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rl_view);
        // The adapter is set only once the server's book list arrives, so its count is read after
        // this wait.
        Backend.waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        screen.findViewById(R.id.tv_next).performClick();

        Intent next = JobRule.next(screen);
        assertEquals(MainManageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("giveBook", false));
        // The server records the take after the main screen has already been started, so this
        // polls for it.
        Backend.waitUntil(() -> store.tookStarterBooks(user));
        List<String> taken = store.takenStarterBooks(user);
        assertEquals(3, taken.size());
        // the chosen tag's books come first
        assertEquals(Arrays.asList("4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002", "4C2E3A10-0003-4B8E-9A51-6D2C1F0A0003"), taken.subList(0, 2));
        // Every taken guid must be activated locally; the guid is the assertion message, so a
        // failure names the book.
        for (String guid : taken) {
            assertTrue(guid, DBActivationManager.getInstance().isBookActivated(screen, guid));
        }
        assertTrue(PreferenceKit.getBoolean(screen, ".has_get_give_book", false));
    }

    @Test
    public void booksTakenBeforeGoStraightToTheMainScreen() throws Exception {
        Store.User user = job.server.getStore().register("13500000013", "secret13", "Lee");
        // All three starter books are taken before the screen opens.
        job.server.getStore().takeStarterBooks(user, 3);
        UserCacheManage.get().setUserId(user.id);
        FreeBookActivity screen = Robolectric.buildActivity(FreeBookActivity.class).setup().get();
        // The screen opens the main screen and finishes without any tap.
        assertEquals(MainManageActivity.class.getName(), JobRule.next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
