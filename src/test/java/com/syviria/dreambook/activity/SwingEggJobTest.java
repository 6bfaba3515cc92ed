package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.web.AdSwingEggHandler;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.account.JobRule;
import com.syviria.oldapp.dreambook.activity.ShackingEggActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

/**
 * A first download brings a colour egg, which the main screen and the book's detail hear of;
 * the book city's swing-egg entry opens the egg page on its route; a guest gets the page
 * as user 0 with the login prompt over it, and the page's bonus book opens the book's detail. The store
 * tab offers the server's egg to a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingEggJobTest {
    @Rule
    public JobRule process = new JobRule();

    @Test
    public void guestGetsTheEggPageAndItsBookOpens() throws Exception {
        // as BookCityFragment's entry type 11 opens it
        ARouter.getInstance().build("/oldApp/SwingEggWebViewActivity").withString("url", URLS.GET_SWING_EGG).navigation();
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] opened = new Intent[1];
        Backend.waitUntil(() -> (opened[0] = app.getNextStartedActivity()) != null);
        assertNotNull("the route opened nothing", opened[0]);
        assertEquals(SwingEggWebViewActivity.class.getName(), opened[0].getComponent().getClassName());

        SwingEggWebViewActivity screen = Robolectric.buildActivity(SwingEggWebViewActivity.class, opened[0]).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebView page = webView(screen.findViewById(R.id.container));
        String loaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(URLS.GET_SWING_EGG));
        assertTrue(loaded, loaded.endsWith("&userId=0"));

        // the page's script calls adSwingEgg.openBookDetail with the bonus book
        ((AdSwingEggHandler) shadowOf(page).getJavascriptInterface("adSwingEgg")).openBookDetail("4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002");
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002", detail.getStringExtra("bookGUID"));
    }

    /** The old egg page (ShackingEggActivity) opens a link to an outside site in the browser; the app's own pages stay in it. */
    @Test
    public void eggPageOpensOutsideLinksInTheBrowser() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShackingEggActivity.class).putExtra("url", URLS.GET_SWING_EGG);
        ShackingEggActivity screen = Robolectric.buildActivity(ShackingEggActivity.class, open).setup().get();
        WebView page = screen.findViewById(R.id.web_view);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.com/game.html");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the outside link did not open in the browser", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/game.html", browser.getDataString());
        assertEquals(URLS.GET_SWING_EGG, shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, URLS.ACTIVATION_URL);
        assertEquals(URLS.ACTIVATION_URL, shadowOf(page).getLastLoadedUrl());
    }

    /** The store's shaking egg is offered on the store tab to a signed-in user, not to a guest, and opens the egg page. */
    @Test
    public void eggShowsForASignedInUser() throws Exception {
        server.Store.LuckyBag egg = new server.Store.LuckyBag();
        egg.show = true;
        process.server.getStore().shakingEgg = egg;
        MainManageActivity guest = Robolectric.buildActivity(MainManageActivity.class).setup().get();
        Backend.waitUntil(() -> process.server.requests().toString().contains("/core/egg/check"));
        server.Commerce.settle();
        assertFalse("no egg to open for a guest", guest.findViewById(R.id.iv_shake_egg).hasOnClickListeners());

        server.Commerce.signIn(process.server.getStore().register("13800000028", "secret", "小蛋"), 0);
        final MainManageActivity main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
        Backend.waitUntil(() -> main.findViewById(R.id.iv_shake_egg).hasOnClickListeners());
        main.findViewById(R.id.iv_shake_egg).performClick();
        final Intent[] next = new Intent[1];
        Backend.waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && SwingEggWebViewActivity.class.getName().equals(next[0].getComponent().getClassName()));
        Intent page = next[0];
        assertEquals(SwingEggWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(process.server.getAddress() + "h5/egg/swing.html", page.getStringExtra("url"));
    }

    /** A first download brings a colour egg the reader hasn't got: the main screen keeps that there is a new egg. */
    @Test
    public void firstDownloadsEggReachesTheMainScreen() throws Exception {
        process.server.getStore().colourEggs.add("4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002");
        Robolectric.buildActivity(MainManageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainManageActivity.class)).setup();
        download();
        Backend.waitUntil(() -> MethodUtil.getInstance().hasNewColorEgg(RuntimeEnvironment.getApplication()));
        assertTrue(MethodUtil.getInstance().hasNewColorEgg(RuntimeEnvironment.getApplication()));
    }

    /** The egg the first download brings is a book the reader has already: the open detail says it was got before. */
    @Test
    public void eggAlreadyHeldIsToldOnTheDetail() throws Exception {
        process.server.getStore().colourEggs.add(BookDetailJobTest.GUID);
        final BookDetailActivity detail = download();
        final String told = detail.getString(R.string.getted_egg_later);
        Backend.waitUntil(() -> shown(told));
        assertTrue(shown(told));
    }

    /** The store book's detail, its download tapped. */
    private static BookDetailActivity download() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("bookGUID", BookDetailJobTest.GUID);
        BookDetailActivity screen = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        final View page = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "小熊第一次上幼儿园的故事。") != null);
        screen.findViewById(R.id.pb_download).performClick();
        return screen;
    }

    /** Whether a message dialog of the app has shown the text. */
    private static boolean shown(String text) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            View message = dialog.findViewById(R.id.txt_toastcontent);
            if (message != null && text.contentEquals(((android.widget.TextView) message).getText())) {
                return true;
            }
        }
        return false;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
