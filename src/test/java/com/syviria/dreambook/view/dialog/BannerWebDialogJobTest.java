/*
 * Each test starts the local Backend server, puts a web banner into its store, builds
 * MainManageActivity, and waits until the banner list shows up. openBannerPage then binds the
 * first banner by hand and opens BannerWebDialog with that banner's address. The tests then call
 * the page's JS interfaces, taken from the WebView's shadow, directly. next() polls the activity's
 * queue of started intents for the screen each bridge call is expected to open. A locally saved
 * logged-in User decides whether the page is handed a user id or the guest path.
 */
package com.syviria.dreambook.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.dreambook.activity.BooksActivity;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.model.PressBanner;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Web pages with a JS bridge: the store's web banner (core/banner/list/) in BannerWebDialog, as
 * BookStoreNewFragment.onBannerItemClick opens it when its host is no FragmentActivity (the app's
 * MainManageActivity is one, so a tap there opens MessagePushContentActivity); the page's JUMP bridge
 * knows the user and opens a book's detail or the DIY book list, its COMMON bridge asks a guest to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerWebDialogJobTest {
    private static final String GUID = "4C2E3A10-0003-4B8E-9A51-6D2C1F0A0003";
    /**
     * A new server is started for each test and stopped after it, so stores and request logs do
     * not carry over.
     */
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A depth-first search through the view tree that returns the first WebView found, or null if
     * the tree has none.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The store's banner page, in the dialog over the main screen; the page's web view. */
    private WebView openBannerPage(MainManageActivity screen, String page) throws Exception {
        final RecyclerView[] banners = new RecyclerView[1];
        // The assignment inside the condition keeps the found RecyclerView for use once the wait
        // ends.
        Backend.waitUntil(() -> (banners[0] = (RecyclerView) screen.findViewById(R.id.rv_banner)) != null
                && banners[0].getAdapter() != null && banners[0].getAdapter().getItemCount() > 0);
        assertTrue("the store got no banner", banners[0].getAdapter() != null && banners[0].getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = banners[0].getAdapter();
        RecyclerView.ViewHolder item = adapter.createViewHolder(banners[0], adapter.getItemViewType(0));
        adapter.bindViewHolder(item, 0);
        PressBanner banner = (PressBanner) item.itemView.getTag();
        assertEquals(page, banner.getBannerContent());

        // as BookStoreNewFragment.onBannerItemClick's web banner branch opens it
        BannerWebDialog dialog = new BannerWebDialog(screen, banner.getBannerContent());
        dialog.show();
        assertTrue(dialog.isShowing());
        WebView web = webViewIn(dialog.getWindow().getDecorView());
        assertNotNull("no web view", web);
        return web;
    }

    private static Intent next(MainManageActivity screen, Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        Backend.waitUntil(() -> {
            // Each intent taken from the queue is consumed, and ones of other types are dropped,
            // so a later call to next() cannot see them.
            for (Intent intent; found[0] == null && (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        assertNotNull("did not open " + type.getSimpleName(), found[0]);
        return found[0];
    }

    @Test
    public void bannerPageKnowsTheUserAndOpensABook() throws Exception {
        Store.User reader = server.getStore().register("13800000153", "secret", "小横");
        User user = new User();
        user.setUserID(reader.id);
        user.setLogin(true);
        // Saving a logged-in User with the server's id makes the app treat the reader as signed
        // in.
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        String page = server.getAddress() + "h5/agreement.html?from=banner";
        server.getStore().addPressBanner("pictures/banner1.png", PressBanner.TYPE_WEB, page);

        MainManageActivity screen = Robolectric.buildActivity(MainManageActivity.class).setup().get();
        WebView web = openBannerPage(screen, page);
        // For a signed-in reader, the last thing the web view loads is the SetUserID script call
        // carrying the reader's id, not the page itself.
        assertEquals(String.format("javascript:SetUserID('%d')", reader.id), shadowOf(web).getLastLoadedUrl());

        BannerWebDialog.Jump jump = (BannerWebDialog.Jump) shadowOf(web).getJavascriptInterface("JUMP");
        assertEquals(reader.id, jump.getUserID());
        // The bridge call is expected to open BookDetailActivity, carrying the GUID under
        // "bookGUID" and a download_source_type of 11.
        jump.goToBookDetail(GUID);
        Intent detail = next(screen, BookDetailActivity.class);
        assertEquals(GUID, detail.getStringExtra("bookGUID"));
        assertEquals(11, detail.getIntExtra("download_source_type", 0));

        // the DIY entry opens the book list of the DIY tag
        jump.goToDIY();
        // BooksActivity is built from the intent the bridge started; only then does it make the
        // category request the server log is checked for.
        Robolectric.buildActivity(BooksActivity.class, next(screen, BooksActivity.class)).setup();
        Backend.waitUntil(() -> server.requests().contains("/core/book/category?id=10000"));
        assertTrue(server.requests().toString(), server.requests().contains("/core/book/category?id=10000"));
    }

    @Test
    public void bannerPageAsksAGuestToLogIn() throws Exception {
        String page = server.getAddress() + "h5/agreement.html?from=banner";
        server.getStore().addPressBanner("pictures/banner1.png", PressBanner.TYPE_WEB, page);
        MainManageActivity screen = Robolectric.buildActivity(MainManageActivity.class).setup().get();
        WebView web = openBannerPage(screen, page);
        // With no saved user, the page address itself is the last URL loaded; no SetUserID call
        // follows it.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        ((BannerWebDialog.Common) shadowOf(web).getJavascriptInterface("COMMON")).needLogin();
        final MaterialDialog[] ask = new MaterialDialog[1];
        // The prompt can appear after the call returns, so the check waits until the latest dialog
        // is a MaterialDialog and is showing.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && (ask[0] = (MaterialDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertNotNull("no login prompt", ask[0]);
        assertEquals(screen.getString(R.string.competition_after_login), ask[0].getContentView().getText().toString());
        // Confirming the prompt is expected to open LoginActivity with type 1.
        ask[0].getActionButton(DialogAction.POSITIVE).performClick();
        Intent login = next(screen, LoginActivity.class);
        assertEquals(1, login.getIntExtra("type", 0));
    }
}
