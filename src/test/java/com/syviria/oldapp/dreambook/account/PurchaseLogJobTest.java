/*
 * Checks that a password login loads the user's purchases from the server. A book is bought for
 * the user by an exchange code sent from another device id, so nothing about it is on this device
 * before the login. newProcess empties PurchaseLogsManager's static fields first, so the log has
 * to be filled by the login. The bought book must then be unlocked through PurchaseLogsManager,
 * UnlockBook and UnlockedBookManager, and a book not bought must not be.
 */
package com.syviria.oldapp.dreambook.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.data.UnlockedBookManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import server.Backend;
import server.Commerce;
import server.Store;

/**
 * Purchase log: logging in fetches the books the user bought on the server into
 * PurchaseLogsManager; a bought book opens, a book not bought stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLogJobTest {
    @Rule
    public final JobRule job = new JobRule();

    /** The app's process starts afresh: no purchase log in memory yet, read from this Application's files. */
    @Before
    public void newProcess() throws Exception {
        // Both static fields are set to null so that no manager or context left by an earlier test
        // in the same JVM is reused.
        for (String name : new String[] {"sPurchaseLogsManager", "sContext"}) {
            Field field = PurchaseLogsManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void loginFetchesTheBoughtBooksAndOnlyTheyOpen() throws Exception {
        Store store = job.server.getStore();
        Store.User user = store.register("13800000372", "secret2", "Ben");
        user.age = "6";
        // The third and fifth books of the Store serve as the bought and the not-bought book.
        final String bought = store.books().get(2).guid;
        String notBought = store.books().get(4).guid;
        // the user buys the book with a code on another device (the coupon page's exchange)
        store.addExchangeCode("DB20260372", 0, bought);
        // The exchange request names a device other than this one; its third argument is passed as
        // null.
        Commerce.page("coin/coupon/exchange",
                "{\"code\":\"DB20260372\",\"deviceId\":\"device-elsewhere\",\"userId\":" + user.id + "}", null);

        MobileQuickLoginActivity screen = LoginJobTest.open();
        ((EditText) screen.findViewById(R.id.edittext_quick_login_phone_number)).setText("13800000372");
        ((EditText) screen.findViewById(R.id.et_login_password)).setText("secret2");
        screen.findViewById(R.id.relativelayout_quick_login).performClick();
        // The purchase log is filled in after the login request returns, so the checks wait for
        // it.
        Backend.waitUntil(() -> PurchaseLogsManager.getInstance().hasPurchased(bought));

        Context app = RuntimeEnvironment.getApplication();
        assertTrue(PurchaseLogsManager.getInstance().hasPurchased(bought));
        // The flag passed as true is the same in both UnlockBook checks, so only the purchase
        // differs between the two books.
        assertTrue(UnlockBook.isUnlocked(app, book(store, bought), true));
        assertTrue(UnlockedBookManager.getInstance().isUnlocked(app, bought));
        assertFalse(PurchaseLogsManager.getInstance().hasPurchased(notBought));
        assertFalse(UnlockBook.isUnlocked(app, book(store, notBought), true));
        assertFalse(UnlockedBookManager.getInstance().isUnlocked(app, notBought));
    }

    /**
     * Builds a Book with only the GUID, the Store's unlock type for that GUID and a price of 6;
     * the unlock checks above see no other fields.
     */
    private static Book book(Store store, String guid) {
        Book book = new Book();
        book.setGUID(guid);
        book.setUnlockType(store.book(guid).unlockType);
        book.setBookPrice(6);
        return book;
    }
}
