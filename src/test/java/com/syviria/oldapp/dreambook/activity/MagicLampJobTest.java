package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.view.dialog.GiveBookDialog;
import com.syviria.oldapp.dreambook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.BackendServer;
import server.Commerce;
import server.Store;

/**
 * The magic lamp (the AR scene is Unity's and not run here) shows the book it offers: on
 * the first visit what is stored, from then on the server's offer, kept on the device; its button
 * opens the offered book's detail as a magic-lamp download.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicLampJobTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        server.stop();
        com.syviria.oldapp.dreambook.manager.BookUnlockManager.getInstance().unregister();
    }

    @Test
    public void lampShowsTheOfferedBookAndOpensIt() throws Exception {
        final Store.Book book = server.getStore().books().get(1);
        server.getStore().magicLampId = 7;
        server.getStore().magicLampBook = book.guid;

        // as BookStoreNewFragment.openShenDengAd opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShenDengActivity.class);
        ShenDengActivity first = Robolectric.buildActivity(ShenDengActivity.class, intent).setup().get();
        assertEquals("", ((TextView) first.findViewById(R.id.tv_bookname)).getText().toString());

        final ShenDengActivity lamp = Robolectric.buildActivity(ShenDengActivity.class, intent).setup().get();
        final TextView name = (TextView) lamp.findViewById(R.id.tv_bookname);
        Backend.waitUntil(() -> book.name.equals(name.getText().toString()));
        assertEquals(book.name, name.getText().toString());
        assertEquals(7, lamp.getSharedPreferences("magic_lamp_data", 0).getInt("id", -1));

        Commerce.tap(lamp.findViewById(R.id.btn_show_book));
        Intent detail = shadowOf(lamp).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(book.guid, detail.getStringExtra("bookGUID"));
        assertTrue(detail.getBooleanExtra("is_from_magic_lamp", false));
        assertEquals(12, detail.getIntExtra("download_source_type", 0));
    }

    /** Leaving the lamp lets go of the motion sensors it listens to: the closed screen gets no more of their events. */
    @Test
    public void leftLampNoLongerListensToTheSensors() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShenDengActivity.class);
        ActivityController<ShenDengActivity> lamp = Robolectric.buildActivity(ShenDengActivity.class, intent).setup();
        SensorManager sensors = (SensorManager) lamp.get().getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(lamp.get().mAccelerometerListener));
        lamp.pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(lamp.get().mAccelerometerListener));
    }

    /** The invite state, asked for at the start, is in before the store opens; the store still runs its start chain and its magic-lamp advert opens the lamp. */
    @Test
    public void storeOpenedAfterTheInviteStateShowsTheLampAdvert() throws Exception {
        server.getStore().addAdvert(2, "神灯", "image/cover/lamp.png", 7, "");
        InviteFriendsJobTest.refreshInviteStates(); // as LaunchActivity asks at the start

        // the main screen as SelecteAgeActivity opens it, with the store first
        final MainManageActivity screen = Robolectric.buildActivity(MainManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class)).setup().get();
        Backend.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("AdDialog") != null);
        DialogFragment ads = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AdDialog");
        assertNotNull("the store's adverts show", ads);
        ViewGroup pages = (ViewGroup) ads.getDialog().findViewById(R.id.viewpager_image);
        pages.getChildAt(1).findViewById(R.id.adv_image).performClick();
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null
                && !ShenDengActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        assertNotNull("the magic-lamp advert opens the lamp", next);
    }

    /** A first start at age 1: the store tells of the starter books once; going to the shelf takes them, the next start shows the adverts. */
    @Test
    public void starterBooksAreToldOnceAndGoToTheShelf() throws Exception {
        Store store = server.getStore();
        Store.User user = store.register("13500000027", "secret27", "Ann");
        Commerce.signIn(user, 0);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).updateUserAge("1");
        InviteFriendsJobTest.refreshInviteStates();

        MainManageActivity screen = Robolectric.buildActivity(MainManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class)).setup().get();
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GiveBookDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        List<Store.Book> books = store.starterBooks(user, 3);
        String names = ((TextView) notice.findViewById(R.id.tv_book_names)).getText().toString();
        assertEquals(books.get(0).name + "\n" + books.get(1).name + "\n" + books.get(2).name, names);
        Commerce.tap(notice.findViewById(R.id.btn_confirm));
        Backend.waitUntil(() -> store.tookStarterBooks(user));
        assertEquals(3, store.takenStarterBooks(user).size());
        for (Store.Book book : books) {
            Backend.waitUntilDownloaded(book.guid); // so nothing still loads when the next test starts
        }
        List<String> shelf = new ArrayList<String>(); // as ShelfFragment lists the shelf
        for (com.syviria.dreambook.model.Book onShelf : DBBookShelfManager.getInstance().getShelfItem(screen, 2)) {
            shelf.add(onShelf.getGUID());
        }
        for (Store.Book book : books) {
            assertTrue(book.name + " is on the shelf", shelf.contains(book.guid));
            assertTrue(book.name + " can be read", book.unlockType == 0 || DBActivationManager.getInstance().isBookActivated(screen, book.guid));
        }

        MainManageActivity again = Robolectric.buildActivity(MainManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class)).setup().get();
        Backend.waitUntil(() -> again.getSupportFragmentManager().findFragmentByTag("AdDialog") != null);
        assertNotNull("the adverts show", again.getSupportFragmentManager().findFragmentByTag("AdDialog"));
        int notices = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            notices += shown instanceof GiveBookDialog ? 1 : 0;
        }
        assertEquals("the notice shows once", 1, notices);
    }
}
