package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.account.JobRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.Backend;
import server.Commerce;
import server.Store;

/**
 * A DIY picture book is made from a title, an author and a picture from the gallery: the
 * book is stored on the shelf as type 200 with its cover and page in the book's markers config,
 * and the reader opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DIYBookJobTest {
    @Rule
    public JobRule process = new JobRule();

    /** The device's gallery: one picture, answered with its file path as MediaStore does. */
    public static class Gallery extends ContentProvider {
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picture});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pictureAndTitleMakeABookOnTheShelf() throws Exception {
        DIYBookActivity screen = makeBook();
        Book made = shelfBook(screen);
        assertNotNull("no DIY book stored", made);
        assertEquals("MyCat", made.getBookName());
        assertEquals("Ann", made.getBookAuthor());
        // the cover and the picked page, where the reader looks for the book's pages
        String config = ARUtil.getInstance().getBookAbsolutePath(made.getGUID()) + MXRConstant.MARKER_CONFIG_PATH;
        assertEquals(2, JSONBuild.getInstance().getDIYMarkers(config).size());
        assertTrue(new File(made.getCoverImagePath()).exists());
        assertTrue(screen.isFinishing());

        // opened from the shelf, the reader lists the book's own pages: cover, picture and the entry after the last page
        final MXRARActivity reader = openFromShelf(made);
        assertEquals(3, ((ViewGroup) diyBook(reader, R.id.ll_photos)).getChildCount());
        assertEquals("MyCat", ((TextView) diyBook(reader, R.id.tv_book_name)).getText().toString());
    }

    /** The picture's page, chosen in the reader's strip and deleted: gone from the strip and the book, the cover left. */
    @Test
    public void deletedPageLeavesTheStripAndTheBook() throws Exception {
        Book made = shelfBook(makeBook());
        MXRARActivity reader = openFromShelf(made);
        ViewGroup strip = (ViewGroup) diyBook(reader, R.id.ll_photos);
        Commerce.tap(strip.getChildAt(1).findViewById(R.id.iv_photo_content));
        Commerce.tap(diyBook(reader, R.id.iv_delete));
        Commerce.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, strip.getChildCount());
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.tv_photo_selected).getVisibility());
        String config = ARUtil.getInstance().getBookAbsolutePath(made.getGUID()) + MXRConstant.MARKER_CONFIG_PATH;
        assertEquals(1, JSONBuild.getInstance().getDIYMarkers(config).size());
    }

    /** Title, author and a gallery picture on DIYBookActivity; the screen after the picture came back. */
    private static DIYBookActivity makeBook() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cat.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Gallery.picture = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        // as EditBooksActivity's btn_make_book starts it
        DIYBookActivity screen = Robolectric.buildActivity(DIYBookActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.et_mybook_name)).setText("MyCat");
        ((EditText) screen.findViewById(R.id.et_author_name)).setText("Ann");
        Commerce.tap(screen.findViewById(R.id.btn_create_new_book));
        Commerce.tap(screen.findViewById(R.id.btn_gallery_get));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return screen;
    }

    /** The DIY book (type 200) on the shelf; null if none was stored. */
    private static Book shelfBook(Activity screen) {
        Book made = null;
        for (Book book : MXRDBManager.getInstance(screen).getAllBooks()) {
            if ("200".equals(book.getBookType())) {
                made = book;
            }
        }
        return made;
    }

    /** The reader as the shelf opens the book, once its strip shows cover, picture and the entry after the last page. */
    private static MXRARActivity openFromShelf(Book made) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ARUtil.getInstance().openBook(made, shelf);
        final MXRARActivity reader = Robolectric.buildActivity(MXRARActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get();
        Backend.waitUntil(() -> diyBook(reader, R.id.ll_photos) != null
                && ((ViewGroup) diyBook(reader, R.id.ll_photos)).getChildCount() == 3);
        return reader;
    }

    /** The view with that id on the reader's DIY book screen, outside the page it shows; null until it shows. */
    private static View diyBook(MXRARActivity reader, int id) {
        for (android.support.v4.app.Fragment shown : reader.getSupportFragmentManager().getFragments()) {
            if (shown instanceof com.syviria.oldapp.dreambook.fragment.DIYBookOffLineReadFragment && shown.getView() != null) {
                ViewGroup screen = (ViewGroup) shown.getView();
                for (int i = 0; i < screen.getChildCount(); i++) {
                    View found = screen.getChildAt(i).findViewById(id);
                    if (found != null && screen.getChildAt(i).getId() != R.id.zv_fullscreen) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void bookDeletedFromTheEditListIsGoneOnTheServer() throws Exception {
        Store store = process.server.getStore();
        Store.User maker = store.register("13800000078", "secret78", "Maker");
        store.addDiyBook(maker.id, "D1A00000-0000-4000-8000-000000000078", "MyDog", "Ann");
        Commerce.signIn(maker, 0);
        // as BookMyFragment opens the user's own books
        EditBooksActivity screen = Robolectric.buildActivity(EditBooksActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.books_list);
        Backend.waitUntil(() -> list.getChildCount() == 1);
        Commerce.tap(list.getChildAt(0).findViewById(R.id.ll_del));
        Commerce.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        Backend.waitUntil(() -> screen.findViewById(R.id.ll_no_make_book).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_make_book).getVisibility());
        assertNull(store.diyBook("D1A00000-0000-4000-8000-000000000078"));
    }

    /** Two books deleted one after the other, before the server has answered the first: both go, from the list and the server. */
    @Test
    @Config(qualifiers = "h2400dp") // a screen tall enough for both books
    public void twoBooksDeletedTogetherAreBothGone() throws Exception {
        Store store = process.server.getStore();
        Store.User maker = store.register("13800000079", "secret79", "Maker");
        store.addDiyBook(maker.id, "D1A00000-0000-4000-8000-000000000079", "MyDog", "Ann");
        store.addDiyBook(maker.id, "D1A00000-0000-4000-8000-000000000080", "MyCat", "Ann");
        Commerce.signIn(maker, 0);
        EditBooksActivity screen = Robolectric.buildActivity(EditBooksActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.books_list);
        Backend.waitUntil(() -> list.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            Commerce.tap(list.getChildAt(i).findViewById(R.id.ll_del));
            Commerce.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        }
        Backend.waitUntil(() -> screen.findViewById(R.id.ll_no_make_book).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_make_book).getVisibility());
        assertNull(store.diyBook("D1A00000-0000-4000-8000-000000000079"));
        assertNull(store.diyBook("D1A00000-0000-4000-8000-000000000080"));
    }
}
