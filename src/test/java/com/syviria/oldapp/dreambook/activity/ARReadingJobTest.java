package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;
import android.widget.TextView;

import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.dreambook.activity.BookDetailJobTest;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.fragment.ShelfPageFragment;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.account.JobRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.Backend;

/**
 * Job 20/21: opening a shelf book starts the AR reader on it (ARUtil.openBook). The camera and the
 * 3D engine are stand-ins, so what runs here is the reader's load of the book's pages from the files
 * the download unpacked (others/config.xml and the markers), what it hands the engine, and its
 * offline pages; a book whose page files are missing is reported as a failed download, marked for
 * downloading again, and the reader closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ARReadingJobTest {
    private static final String GUID = "4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001";
    @Rule
    public JobRule process = new JobRule();

    /** The book's folder is under the files root of the test JVM, which other tests may have downloaded it to. */
    @Before
    public void noFilesOfTheBook() {
        FileOperator.delFolder(ARUtil.getInstance().getBookAbsolutePath(GUID));
    }

    @Test
    public void bookWithoutItsPagesIsMarkedForDownloadAgain() throws Exception {
        // a device has an ANDROID_ID from its first boot
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        Book book = new Book();
        book.setGUID(GUID);
        book.setBookType("1");
        book.setBookName("Forest");
        book.setDownloadPercent(100);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveBook(book);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ARUtil.getInstance().openBook(book, shelf);
        Intent opened = shadowOf(shelf).getNextStartedActivity();
        assertEquals(MXRARActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(book.getGUID(), opened.getStringExtra("guid"));

        final MXRARActivity reader = Robolectric.buildActivity(MXRARActivity.class, opened).setup().get();
        Backend.waitUntil(() -> reader.getString(R.string.download_error).equals(shownTip()));
        assertEquals(reader.getString(R.string.download_error), shownTip());
        assertTrue(MethodUtil.getInstance().isNeedRedownloadBook(reader));
        assertEquals(book.getGUID(), MethodUtil.getInstance().getRedownloadBookGUID(reader));
        Backend.waitUntil(reader::isFinishing);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void downloadedBookOpensFromTheShelfInTheReader() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, BookDetailActivity.class);
        intent.putExtra("bookGUID", GUID);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        final View page = detail.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "小熊第一次上幼儿园的故事。") != null);
        detail.findViewById(com.syviria.dreambook.R.id.pb_download).performClick();
        Backend.waitUntil(() -> {
            Book book = MXRDBManager.getInstance(app).getBook(GUID);
            return book != null && book.getLoadState() == 3;
        });

        MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class, new Intent(app, MainManageActivity.class)).setup().get();
        final View root = main.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(root, "绘本故事") != null);
        Thread.sleep(250); // the tab bar drops a tap within 200 ms of the last
        main.findViewById(com.syviria.dreambook.R.id.linear_bookshelf).performClick();
        final Fragment[] shelf = new Fragment[1];
        Backend.waitUntil(() -> (shelf[0] = main.getSupportFragmentManager().findFragmentByTag(ShelfPageFragment.class.getSimpleName())) != null
                && shelf[0].getView() != null && BookDetailJobTest.find(shelf[0].getView(), "小熊的第一天") != null);
        View item = BookDetailJobTest.find(shelf[0].getView(), "小熊的第一天");
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MXRARActivity.class.getName(), opened.getComponent().getClassName());

        // the pages of the book's config.xml, each on its marker, go to the 3D engine
        final MXRARActivity reader = Robolectric.buildActivity(MXRARActivity.class, opened).setup().get();
        Backend.waitUntil(() -> sentToEngine("LoadBookMarker") != null);
        String markers = sentToEngine("LoadBookMarker");
        assertTrue(markers, markers.contains("\"page\":{\"1\":\"1\",\"2\":\"2\",\"3\":\"3\",\"4\":\"4\"}")
                && markers.contains(GUID));
        // offline, the reader shows the book's coloured pages (a hand-draw book's color_ files)
        reader.findViewById(R.id.iv_ar_offline).performClick();
        Backend.waitUntil(() -> reader.findViewById(R.id.ll_photos) != null
                && ((ViewGroup) reader.findViewById(R.id.ll_photos)).getChildCount() == 4);
        assertEquals(4, ((ViewGroup) reader.findViewById(R.id.ll_photos)).getChildCount());
        ImageView shown = ((ViewSwitcher) reader.findViewById(R.id.iv_content)).getCurrentView().findViewById(R.id.iv_page_image);
        assertNotNull("the first page shows", shown.getDrawable());
        assertFalse(reader.isFinishing());
    }

    /** The last message of that name the app sent the 3D engine (the stand-in logs each). */
    private static String sentToEngine(String method) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith("UnitySendMessage Game." + method + "(")) {
                found = item.msg;
            }
        }
        return found;
    }

    private static String shownTip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.txt_toastcontent);
        return text == null ? null : text.getText().toString();
    }
}
