/*
 * Checks that sharing a picture by private letter reaches the chosen friend, driving the real
 * activities against a local backend. The test registers two friends in the backend's Store and
 * signs the sharer in through the app's database. It opens the friends list, taps the one friend
 * and confirms the dialog. It then builds the letter page from the intent that the confirmation
 * started. It ends by asking the Store for the friend's conversation and downloading the picture
 * from the address stored in the letter.
 */
package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.activity.LetterPushContentActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Private letters: a picture is shared to a friend by letter: the friends list, the friend
 * picked and confirmed, the letter page that uploads the picture and sends it; the friend's
 * conversation then holds it and its address serves the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateLetterJobTest {
    /**
     * Started before each test and stopped after it; its Store is both where users are registered
     * and where the sent letter is looked up.
     */
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
        // Puts a fixed ANDROID_ID into secure settings, so the app reads the same device id on
        // every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pictureIsSentToTheFriendPicked() throws Exception {
        Store store = server.getStore();
        Store.User sharer = store.register("13800000081", "secret", "小明");
        Store.User friend = store.register("13800000082", "secret", "小红");
        // The two users are made friends, so the sharer's friend list has exactly one entry, which
        // the wait at the list relies on.
        store.addFriends(sharer, friend);
        User user = new User();
        user.setUserID(sharer.id);
        user.setName("小明");
        user.setLogin(true);
        // Saving a logged-in User with the sharer's id makes the app act as the sharer; the
        // letter's senderId is later compared with this same id.
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        byte[] picture = "JFIF a photo of the AR dinosaur".getBytes("UTF-8");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dino.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(picture);
        out.close();

        StoreBook book = new StoreBook();
        book.setSdkShareType(2);
        Intent share = new Intent(RuntimeEnvironment.getApplication(), LetterFriendsActivity.class)
                .putExtra("StoreBook", book).putExtra("image_path", file.getPath());
        LetterFriendsActivity friends = Robolectric.buildActivity(LetterFriendsActivity.class, share).setup().get();
        final RecyclerView list = (RecyclerView) friends.findViewById(R.id.lv_friends_list);
        // The friend list fills in the background, so this polls until the adapter exists and
        // holds the single friend.
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out, so without this
        // getChildAt(0) would have nothing to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Tapping a friend shows a confirmation dialog; its positive button is what goes on to
        // start the letter page.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation", confirm);
        ((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE).performClick();
        // The lambda can only capture effectively final locals, so the one-element array carries
        // out the intent it finds; getNextStartedActivity removes the intent from the queue, so it
        // must be kept the first time it is non-null.
        final Intent[] next = new Intent[1];
        Backend.waitUntil(() -> (next[0] = shadowOf(friends).getNextStartedActivity()) != null);
        assertNotNull("the letter page did not open", next[0]);
        assertEquals(LetterPushContentActivity.class.getName(), next[0].getComponent().getClassName());
        // getIntExtra falls back to 0 when receiver_id is absent.
        assertEquals(friend.id, next[0].getIntExtra("receiver_id", 0));

        // Only setup is run here, with no tap, so the upload and send happen as the page opens.
        Robolectric.buildActivity(LetterPushContentActivity.class, next[0]).setup();
        Backend.waitUntil(() -> !store.letterListsOf(friend.id).isEmpty());
        List<Store.LetterList> conversations = store.letterListsOf(friend.id);
        assertEquals(1, conversations.size());
        Store.LetterItem letter = conversations.get(0).items.get(0);
        assertEquals(sharer.id, letter.senderId);
        assertEquals("image", letter.type);
        assertEquals(true, letter.content.startsWith(URLS.LETTER_IMAGE_URL));
        InputStream in = new URL(letter.content).openStream();
        // Reads exactly picture.length bytes, looping because one read may return fewer; a shorter
        // body leaves zeros and fails the comparison, while only the first picture.length bytes of
        // a longer one are compared.
        byte[] served = new byte[picture.length];
        int read = 0;
        for (int n; read < served.length && (n = in.read(served, read, served.length - read)) > 0; ) {
            read += n;
        }
        in.close();
        assertArrayEquals(picture, served);
    }
}
