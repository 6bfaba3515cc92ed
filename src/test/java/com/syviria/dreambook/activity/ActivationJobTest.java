/*
 * Robolectric tests that drive the activation screen against a local backend, which is started
 * before each test and stopped after it. The first test fetches a book's detail and passes it to
 * ARUtil.openBook, which starts ActivationActivity. It then types a wrong serial code and the
 * right one, and checks both the local activation flag and the server's record for each. The
 * second test builds the screen directly and follows the sign-in branch instead. Both tests set
 * the emulated device id to a device that the server store registers, and the process reset runs
 * around each test so that each one starts with a fresh database helper.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import server.Backend;
import server.BackendServer;

/**
 * A type-3 book (so on the server) that is not activated opens the activation screen (ARUtil.openBook); the
 * serial code typed there is sent to ActivateBook and only the book's own code activates it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationJobTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // If a helper is reachable at setup, the same reset as teardown runs first, so the test
        // does not start on a database left over from an earlier test.
        if (MXRDBManager.getInstance(RuntimeEnvironment.getApplication()) != null) {
            endProcess();
        }
        server = Backend.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        endProcess();
    }

    private static void endProcess() throws Exception {
        // the process ends: the app's unlock manager leaves the bus, the database helper closes
        BookUnlockManager.getInstance().unregister();
        // The static sInstance field is reached by reflection, and it must be non-null, or the
        // close call throws NullPointerException. Clearing the field after close means the next
        // getInstance call cannot hand back the closed helper.
        Field db = MXRDBManager.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        ((MXRDBManager) db.get(null)).close();
        db.set(null, null);
    }

    @Test
    public void serialCodeActivatesTheBook() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // Index 2 picks the store's third seeded book, so this test depends on the order of the
        // seeded books.
        final String guid = server.getStore().books().get(2).guid;
        // The code is tied to this book's guid with a last argument of 1. The sign-in test
        // registers the same code with 0 and gets a sign-in request instead of activation.
        server.getStore().addActivationCode(guid, "CARD-7731", 1);
        String device = server.getStore().newDevice("2", "a").id;
        // The shadow TelephonyManager now reports the store's new device id, so activationCode(0,
        // device, guid) can later be looked up for this device.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(device);

        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        // the book as the download keeps it on the shelf: its detail (GET_BOOK_DETAIL), type 3 on the server
        final Book[] book = new Book[1];
        // The detail arrives through a callback, so it is kept in a one-element array that the
        // wait lambda can read. A failure leaves it null, and the wait below never sees it.
        BookDetailUtils.getBookDetail(guid, new BookDetailUtils.BookDetail() {
            public void onDetailSuccess(Book detail) {
                book[0] = detail;
            }

            public void onDetailFailed(VolleyError error) {
            }
        });
        Backend.waitUntil(() -> book[0] != null);
        ARUtil.getInstance().openBook(book[0], shelf);
        // openBook starts an activity rather than opening the book. The intent it started is read
        // from the shelf's shadow to check its target, then reused to build that screen with the
        // same extras.
        Intent opened = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), opened.getComponent().getClassName());

        final ActivationActivity screen = Robolectric.buildActivity(ActivationActivity.class, opened).setup().get();
        EditText code = (EditText) screen.findViewById(R.id.edt_activation_code);

        // another book's code (and a made-up one) leaves the book locked
        code.setText("CARD-0000");
        screen.findViewById(R.id.btn_confirm_activate).performClick();
        // The server answers asynchronously, so the test waits on the tip dialog's text before
        // asserting.
        Backend.waitUntil(() -> screen.getString(R.string.code_not_match).equals(shownTip()));
        assertEquals(screen.getString(R.string.code_not_match), shownTip());
        assertFalse(DBActivationManager.getInstance().isBookActivated(app, guid));
        // Both sides must stay locked: the local flag is false, and the server stores no code for
        // this device and book.
        assertNull(server.getStore().activationCode(0, device, guid));

        code.setText("CARD-7731");
        screen.findViewById(R.id.btn_confirm_activate).performClick();
        // Success is detected through the local flag; after that, the server must hold exactly the
        // typed code for this device.
        Backend.waitUntil(() -> DBActivationManager.getInstance().isBookActivated(app, guid));
        assertTrue(DBActivationManager.getInstance().isBookActivated(app, guid));
        assertEquals("CARD-7731", server.getStore().activationCode(0, device, guid));
    }

    /** A code used up on other devices asks for a sign-in; a QQ sign-in that fails (no service here) says so. */
    @Test
    public void failedQQSignInShowsTheFailure() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final String guid = server.getStore().books().get(2).guid;
        server.getStore().addActivationCode(guid, "CARD-7731", 0);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(server.getStore().newDevice("2", "a").id);
        // The screen is built from an intent carrying only the bookGUID extra, which skips the
        // detail fetch and the openBook step.
        final ActivationActivity screen = Robolectric.buildActivity(ActivationActivity.class,
                new Intent(app, ActivationActivity.class).putExtra("bookGUID", guid)).setup().get();
        ((EditText) screen.findViewById(R.id.edt_activation_code)).setText("CARD-7731");
        screen.findViewById(R.id.btn_confirm_activate).performClick();
        // The sign-in button exists only once the server's answer has brought up the sign-in view,
        // so its presence is the signal to tap it.
        Backend.waitUntil(() -> screen.findViewById(R.id.iv_login_qq) != null);
        screen.findViewById(R.id.iv_login_qq).performClick();
        Backend.waitUntil(() -> screen.getString(R.string.login_failed).equals(shownTip()));
        assertEquals(screen.getString(R.string.login_failed), shownTip());
    }

    /** The text of the tip dialog (MethodUtil.showToast) showing last. */
    private static String shownTip() {
        // When no dialog has shown yet, or the dialog has no tip view, this returns null, so the
        // equals checks in the waits get false instead of throwing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.txt_toastcontent);
        return text == null ? null : text.getText().toString();
    }
}
