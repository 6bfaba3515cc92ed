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
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ViewSwitcher;
import android.widget.TextView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.dreambook.activity.BookDetailJobTest;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.fragment.ShelfPageFragment;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.account.JobRule;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.util.BookReadingLogUtil;
import com.syviria.oldapp.dreambook.view.dialog.VideoViewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowLog;

import server.Backend;
import server.Commerce;
import server.Store;

/**
 * Opening a shelf book starts the AR reader on it (ARUtil.openBook). The camera and the
 * 3D engine are stand-ins, so what runs here is the reader's load of the book's pages from the files
 * the download unpacked (others/config.xml and the markers), what it hands the engine, and its
 * offline pages; a book whose page files are missing is reported as a failed download, marked for
 * downloading again, and the reader closes. A book with its pages loads, and the Unity scene asks the
 * reader by name for what it needs: a page from the locked one on, of a book not bought, is refused
 * with the unlock check until the book is bought.
 */
@RunWith(RobolectricTestRunner.class)
public class ARReadingJobTest {
    private static final String GUID = "4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001";
    @Rule
    public JobRule process = new JobRule();
    private ActivityController<MXRARActivity> reading;

    /** The book's folder is under the files root of the test JVM, which other tests may have downloaded it to. */
    @Before
    public void noFilesOfTheBook() {
        FileOperator.delFolder(ARUtil.getInstance().getBookAbsolutePath(GUID));
    }

    /**
     * The user leaves a book whose scene runs (Unity is up): the reader's camera-focus loop ends and frees
     * AsyncTask's queue for the next tests. A reader that closed itself started none.
     */
    @After
    public void leaveTheBook() throws Exception {
        if (reading != null && !reading.get().isFinishing()) {
            ((MainApplication) reading.get().getApplication()).setIsUnityInit();
            Backend.leave(reading);
        }
    }

    @Test
    public void bookWithoutItsPagesIsMarkedForDownloadAgain() throws Exception {
        Book book = shelfBook(GUID);
        final MXRARActivity reader = open(book);
        Backend.waitUntil(() -> reader.getString(R.string.download_error).equals(shownTip()));
        assertEquals(reader.getString(R.string.download_error), shownTip());
        assertTrue(MethodUtil.getInstance().isNeedRedownloadBook(reader));
        assertEquals(book.getGUID(), MethodUtil.getInstance().getRedownloadBookGUID(reader));
        Backend.waitUntil(reader::isFinishing);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void lockedPageOfABookNotBoughtIsRefusedUntilItIsBought() throws Exception {
        // the app's process starts afresh: no purchase log in memory yet
        for (String name : new String[] {"sPurchaseLogsManager", "sContext"}) {
            Field field = PurchaseLogsManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Store store = process.server.getStore();
        Store.User user = store.register("13800000201", "secret20", "Mia");
        Commerce.signIn(user, 0);
        // a downloaded book of three pages, sold with its pages from P03 on locked
        Book book = shelfBook("4C2E3A10-0003-4B8E-9A51-6D2C1F0A0003");
        book.setUnlockType(store.book(book.getGUID()).unlockType);
        book.setBookPrice(6);
        book.setLockedPage("P03");
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveBook(book);
        threePages(book);

        final MXRARActivity reader = open(book);
        Backend.waitUntil(() -> reader.getLockedPageIndex() != -1);
        assertEquals(3, reader.getLockedPageIndex());
        // the scene's questions on start, by name as Unity asks them
        assertEquals("Portrait", unity(reader, "GetScanOritation"));
        assertEquals(0.75f, unity(reader, "MsgGetMarkerSizeRatio"));
        assertEquals(1, unity(reader, "MsgIfActiveThisBook"));
        assertEquals(false, unity(reader, "MsgIsMarkerNotExist", 0));
        for (String question : new String[] {"MsgGetCommonPath", "MsgGetResStoreRootPath", "MsgGetIsSmoothStyle",
                "MsgGetIsARCamereOn", "MsgNeedCloseAntiAliasing", "MsgGetUserAcceleration", "MsgGetNoiseLevel",
                "MsgGetStatusBarHeight", "MsgOperationMode", "MsgIsSuperColorEggs", "MsgGetRandomModelPathIndex"}) {
            unity(reader, question);
        }
        assertEquals(0, unity(reader, "MsgCheckFolderIsDownloadedAtIndex", 0));
        assertEquals(1, unity(reader, "MsgModelIsActiveInsideBook", "model", 1));

        // the reader is on page 1: the scene may switch
        final String refused = reader.getString(R.string.unlock_book_locked);
        assertEquals(false, unity(reader, "MsgNeedUnLockBook"));
        assertFalse(ShadowToast.showedToast(refused));
        // the reader reaches the third page, the locked one: the unlock check refuses it
        BookReadingLogUtil.saveReadIndex(reader.getBookPath() + "/reading_log.json", 2);
        assertEquals(true, unity(reader, "MsgNeedUnLockBook"));
        Backend.waitUntil(() -> ShadowToast.showedToast(refused));
        assertTrue(ShadowToast.showedToast(refused));
        assertEquals(true, unity(reader, "MsgNeedUnLockBook"));

        // the user buys the book (a code exchanged on the coupon page) and the purchase log is fetched
        store.addExchangeCode("DB20260201", 0, book.getGUID());
        Commerce.page("coin/coupon/exchange",
                "{\"code\":\"DB20260201\",\"deviceId\":\"device-elsewhere\",\"userId\":" + user.id + "}", null);
        PurchaseLogsManager.getInstance().updateDownLoadLogs("device-elsewhere", String.valueOf(user.id), true, null);
        Backend.waitUntil(() -> PurchaseLogsManager.getInstance().hasPurchased(book.getGUID()));
        ShadowToast.reset();
        unity(reader, "MsgNeedUnLockBook");
        Backend.waitUntil(() -> reader.getLockedPageIndex() == -1);
        assertFalse(ShadowToast.showedToast(refused));
        assertEquals(false, unity(reader, "MsgNeedUnLockBook"));
    }

    @Test
    public void videoButtonOfAPageOpensTheVideo() throws Exception {
        Dialog video = pressVideoButton();
        assertTrue(video instanceof VideoViewDialog);
        assertTrue(video.isShowing());
    }

    @Test
    public void videoPausedWithTheButtonStaysPausedWhenTheBarIsDragged() throws Exception {
        // the device's player knows the video's length (Robolectric decodes no video)
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ARUtil.getInstance().getBookAbsolutePath(GUID) + "video.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Dialog video = pressVideoButton();
        // the screen gives the video its surface, and it plays
        TextureView texture = video.findViewById(R.id.vv_content);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 270);
        Backend.waitUntil(() -> player[0].isPlaying());
        assertTrue(player[0].isPlaying());
        video.findViewById(R.id.iv_start_pause).performClick();
        assertFalse(player[0].isPlaying());

        // the user drags the seek bar to its middle
        SeekBar bar = video.findViewById(R.id.skb_video);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        assertTrue(bar.getProgress() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player[0].isPlaying());
    }

    /** A downloaded book of three pages with a video opens; the scene's video button on the page is pressed. */
    private Dialog pressVideoButton() throws Exception {
        Book book = shelfBook(GUID);
        threePages(book);
        new FileOutputStream(ARUtil.getInstance().getBookAbsolutePath(GUID) + "video.mp4").close();
        final MXRARActivity reader = open(book);
        Backend.waitUntil(() -> sentToEngine("LoadBookMarker") != null);
        unity(reader, "MsgBtnClick", 0, "1", "video.mp4", 0f, 0f);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bookOfPressOneIsReadWithTheCamera() throws Exception {
        final MXRARActivity reader = openPressOneBook();
        assertTrue(reader.findViewById(R.id.iv_camera).isShown());
        assertTrue(reader.findViewById(R.id.iv_ar_offline).isShown());
        assertFalse(reader.isFinishing());
    }

    @Test
    public void aSecondKnowledgeAudioStopsTheFirst() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        final MXRARActivity reader = openPressOneBook();
        // the scene plays two knowledge audios of the page, the second while the first still plays
        for (String name : new String[] {"a.mp3", "b.mp3"}) {
            String audio = reader.getBookPath() + "/audio/" + name;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
            unity(reader, "MsgPlayKnowledageAudio", audio);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reader.findViewById(R.id.cl_ar_audio_layout).isShown());
        reader.findViewById(R.id.iv_audio_stop).performClick();
        assertFalse(reader.findViewById(R.id.cl_ar_audio_layout).isShown());
        assertEquals(2, players.size());
        for (MediaPlayer player : players) {
            assertEquals("no audio plays on", ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void pressOneBookSwitchedToOfflineShowsItsPagesAndIsLeft() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        final MXRARActivity reader = openPressOneBook();
        reader.findViewById(R.id.iv_ar_offline).performClick();
        // the offline reader shows the book's page strip
        Backend.waitUntil(() -> reader.mOffLineReadFragment.getView() != null
                && reader.mOffLineReadFragment.getView().findViewById(R.id.ll_photos).isShown());
        ViewGroup pages = reader.mOffLineReadFragment.getView().findViewById(R.id.ll_photos);
        assertTrue(pages.isShown());
        assertTrue(pages.getChildCount() > 0);
        // the user taps back in the offline reader: it closes and is left without a crash
        reader.mOffLineReadFragment.getView().findViewById(R.id.iv_back).performClick();
        assertTrue(reader.isFinishing());
        ((MainApplication) reader.getApplication()).setIsUnityInit();
        Backend.leave(reading);
        assertTrue(reader.isDestroyed());
        // the offline reader's face-record player went with it
        for (MediaPlayer player : players) {
            assertEquals("the left reader holds no player", ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void videoPickedFromTheDeviceIsAddedToThePage() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        new FileOutputStream(clip).close();
        DIYBookJobTest.Gallery.picture = clip.getPath();
        Robolectric.setupContentProvider(DIYBookJobTest.Gallery.class, "media");
        final MXRARActivity reader = openPressOneBook();
        reader.findViewById(R.id.iv_ar_offline).performClick();
        Backend.waitUntil(() -> reader.mOffLineReadFragment.getView() != null);
        // the user adds a video to the page and picks one of the device's
        reader.showAddVideoAnim();
        reader.findViewById(R.id.btn_video_local).performClick();
        Intent pick = shadowOf(reader).getNextStartedActivityForResult().intent;
        shadowOf(reader).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/3")));
        ViewGroup added = reader.mOffLineReadFragment.getView().findViewById(R.id.fl_custom_parent);
        assertEquals(1, added.getChildCount());
        String copy = ((Button3D) added.getChildAt(0).findViewById(R.id.ugc_image).getTag()).getUrl();
        assertTrue(copy, copy.startsWith(reader.getMarkerPathByIndex()) && new File(copy).exists());
    }

    @Test
    public void pageAddedAndDeletedOfflineLeavesNoBookmarkStored() throws Exception {
        final MXRARActivity reader = openPressOneBook();
        reader.findViewById(R.id.iv_ar_offline).performClick();
        Backend.waitUntil(() -> reader.mOffLineReadFragment.getView() != null
                && reader.mOffLineReadFragment.getView().findViewById(R.id.ll_photos).isShown());
        // the user adds a picture as a page after the first, then deletes it
        reader.mOffLineReadFragment.addPage(ARUtil.getInstance().getBookAbsolutePath(GUID) + "markers/P01.png");
        assertEquals(1, reader.mOffLineReadFragment.getBookMarkerList(GUID + "addBookMarker").size());
        reader.responseDeleteAddPage();
        assertEquals(0, reader.mOffLineReadFragment.getBookMarkerList(GUID + "addBookMarker").size());
    }

    /** A book of press "1" opens in the camera reading; the scene reports its loading done. */
    private MXRARActivity openPressOneBook() throws Exception {
        Book book = shelfBook(GUID);
        threePages(book);
        return openAsPressOne(book);
    }

    /** The book, made one of press "1", opens in the camera reading. */
    private MXRARActivity openAsPressOne(Book book) throws Exception {
        book.setBookType("0");
        book.setPressID("1");
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveBook(book);
        final MXRARActivity reader = open(book);
        Backend.waitUntil(() -> reader.findViewById(R.id.iv_camera) != null);
        unity(reader, "MsgRemoveGameLoadingView");
        Backend.waitUntil(() -> reader.findViewById(R.id.iv_camera).isShown());
        return reader;
    }

    /** The book's three pages as the download unpacks them: others/config.xml and a marker image each. */
    private static void threePages(Book book) throws Exception {
        String path = ARUtil.getInstance().getBookAbsolutePath(book.getGUID());
        new File(path, "markers").mkdirs();
        new File(path, "others").mkdirs();
        StringBuilder markers = new StringBuilder();
        StringBuilder pages = new StringBuilder();
        for (int page = 1; page <= 3; page++) {
            try (FileOutputStream out = new FileOutputStream(path + "markers/P0" + page + ".png")) {
                Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            markers.append("<marker><id>P0" + page + "</id><path>markers/P0" + page + ".png</path></marker>");
            pages.append("<page><id>" + page + "</id><page_index>" + page + "</page_index><marker_id>P0" + page + "</marker_id></page>");
        }
        try (FileOutputStream out = new FileOutputStream(path + "others/config.xml")) {
            out.write(("<book><resources><markers>" + markers + "</markers></resources><courses><course><id>1</id><read_through/><pages>"
                    + pages + "</pages></course></courses></book>").getBytes("UTF-8"));
        }
    }

    private static Book shelfBook(String guid) {
        // a device has an ANDROID_ID from its first boot
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
        Book book = new Book();
        book.setGUID(guid);
        book.setBookType("1");
        book.setBookName("Forest");
        book.setDownloadPercent(100);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveBook(book);
        return book;
    }

    /** The shelf opens the book: the AR reader starts on it. */
    private MXRARActivity open(Book book) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ARUtil.getInstance().openBook(book, shelf);
        Intent opened = shadowOf(shelf).getNextStartedActivity();
        assertEquals(MXRARActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(book.getGUID(), opened.getStringExtra("guid"));
        reading = Robolectric.buildActivity(MXRARActivity.class, opened).setup();
        return reading.get();
    }

    /** A call of the Unity scene: a public method of the current activity, found by its name. */
    private static Object unity(Activity activity, String name, Object... args) throws Exception {
        for (Method method : activity.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(activity, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void backInTheCameraReadingOfADownloadedBookClosesTheReader() throws Exception {
        final MXRARActivity reader = openAsPressOne(downloaded());
        reader.findViewById(R.id.iv_back).performClick();
        assertTrue(reader.isFinishing());
    }

    /** The user downloads the book from its detail page, as the stand-in serves it. */
    private static Book downloaded() throws Exception {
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
        Backend.waitUntilDownloaded(GUID);
        return MXRDBManager.getInstance(app).getBook(GUID);
    }

    @Test
    public void downloadedBookOpensFromTheShelfInTheReader() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        downloaded();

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
        reading = Robolectric.buildActivity(MXRARActivity.class, opened).setup();
        final MXRARActivity reader = reading.get();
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
