/*
 * Drives the coupon flows end to end against a test backend that each test starts itself. Each
 * test signs a user in through Commerce, builds real activities with Robolectric, and then checks
 * two things: what the user sees (toasts, dialogs, started intents, list rows) and what the
 * server's Store recorded. Answers that arrive later are awaited with Backend.waitUntil on a
 * condition. Commerce.settle sits between the steps that queue work and the checks that follow.
 * Calls a page script would make are made directly on the WebView's JavaScript interface objects,
 * some from a separate thread standing in for the page's bridge thread.
 */
package com.syviria.oldapp.dreambook.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.syviria.dreambook.activity.ExchangeCouponsActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.view.dialog.MessageDialog;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.X5WebCouponCenterActivity;
import com.syviria.oldapp.dreambook.activity.jsinterface.CouponForJs;
import com.syviria.oldapp.dreambook.activity.MyCouponActivity;
import com.syviria.oldapp.dreambook.manager.CouponManager;
import com.syviria.oldapp.dreambook.model.CouponModel;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.BackendServer;
import server.Commerce;
import server.Store;

/**
 * Coupons: the zone page's coupon sheet lists the zone's coupons from the server; tapping
 * one claims it (members only), and a claimed coupon shows in "my coupons"; the coupon centre's
 * "use" opens the coupon's zone; a code exchanged on the coupon page gives its coins and books.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponJobTest {
    /**
     * Assigned by each test from Backend.start; it gives the Store that assertions read back, and
     * tearDown hands it to Commerce.stop.
     */
    private BackendServer server;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones, so the server a test started is always
        // passed to Commerce.stop.
        Commerce.stop(server);
    }

    /** Zone 5's coupons, as BooksPageFragment.getCouponList asks for them. */
    private static List<CouponModel> zoneCoupons() throws Exception {
        // Filled by the callback once the server answers; it is final so the anonymous class can
        // add to it.
        final List<CouponModel> coupons = new ArrayList<>();
        // The coupons come back through loadData rather than as a return value, so the method has
        // to wait for them below.
        CouponManager.getZoneCouponList(5, new CouponManager.ILoadData() {
            @Override
            public void loadData(List<CouponModel> list) {
                coupons.addAll(list);
            }

            @Override
            public void netError() {
            }
        });
        // Polls until the first batch arrives; an empty answer never satisfies this condition.
        Backend.waitUntil(() -> !coupons.isEmpty());
        return coupons;
    }

    /** The coupon sheet as BooksPageFragment.getCouponList opens it, for zone 5; taps its first coupon. */
    private MyCouponActivity claimFirstZoneCoupon() throws Exception {
        // setup() takes the activity through create, start and resume so its fragment manager can
        // show the sheet; MyCouponActivity only serves as the host here.
        final MyCouponActivity host = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        List<CouponModel> coupons = zoneCoupons();
        // Precondition: the first coupon arrives as not yet taken by this user, so a stored claim
        // afterwards is a change the tests can detect.
        assertEquals(0, coupons.get(0).getIsGet());
        CouponBottomDialog sheet = new CouponBottomDialog(coupons);
        sheet.show(host.getSupportFragmentManager(), "coupons");
        // DialogFragment.show only commits the transaction, so it is settled before getDialog() is
        // read.
        Commerce.settle();
        RecyclerView rows = sheet.getDialog().findViewById(R.id.rv_dialog);
        // Taps the first row; its claim completes later, so callers wait for its effects rather
        // than checking at once.
        Commerce.tap(rows.getChildAt(0));
        return host;
    }

    @Test
    public void memberClaimsAZoneCoupon() throws Exception {
        server = Backend.start();
        final Store store = server.getStore();
        final Store.User user = store.register("13800000038", "secret", "小券");
        store.addVipDays(user, 30, true);
        Commerce.signIn(user, 1);

        claimFirstZoneCoupon();
        // Waits for both the server record and the success toast, because they can arrive at
        // different times and either one alone could pass too early.
        Backend.waitUntil(() -> store.userCoupon(user.id, 1) != null && "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(store.userCoupon(user.id, 1));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

        // A fresh activity loads its list from the server, so the row shows the claim was stored,
        // not only announced.
        MyCouponActivity mine = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        final RecyclerView list = mine.findViewById(R.id.rv_my_coupon);
        Backend.waitUntil(() -> list.getChildCount() > 0);
        // Exactly one item: the claim was recorded once.
        assertEquals(1, list.getAdapter().getItemCount());
        // The row text is the claimed coupon's rule, a spend-30-save-5 coupon.
        assertEquals("满30减5", ((TextView) list.getChildAt(0).findViewById(R.id.tvCellInfo)).getText().toString());
    }

    @Test
    public void nonMemberCannotClaim() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User user = store.register("13800000039", "secret", "小券");
        Commerce.signIn(user, 0);

        claimFirstZoneCoupon();
        // Waits until the claim request has reached the server, so the null check below cannot
        // pass merely because it ran early.
        Backend.waitUntil(() -> server.requests().toString().contains("/coin/coupon/add"));
        // Lets the app handle the server's refusal before the toast is read.
        Commerce.settle();
        assertNull(store.userCoupon(user.id, 1));
        // assertNotEquals, not a specific message, so any refusal text, or no toast at all,
        // passes.
        assertNotEquals("领取成功", ShadowToast.getTextOfLatestToast());
    }

    /** The screen turns while the zone's coupon sheet is open: the screen comes back, without the sheet. */
    @Test
    public void screenTurnsWithTheSheetOpen() throws Exception {
        server = Backend.start();
        ActivityController<MyCouponActivity> host = Robolectric.buildActivity(MyCouponActivity.class).setup();
        new CouponBottomDialog(zoneCoupons()).show(host.get().getSupportFragmentManager(), "coupons");
        Commerce.settle();
        // recreate() destroys and rebuilds the activity as a configuration change would; the sheet
        // is expected not to be restored along with it.
        host.recreate();
        Commerce.settle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("coupons"));
    }

    @Test
    public void couponCentreUsesAZoneCouponInItsZone() throws Exception {
        server = Backend.start();
        Commerce.signIn(server.getStore().register("13800000138", "secret", "小券"), 1);
        X5WebCouponCenterActivity centre = Robolectric.buildActivity(X5WebCouponCenterActivity.class).setup().get();
        String url = ((X5WebView) centre.findViewById(R.id.x5_webview)).getUrl();
        // The URL is the assertion message, so a mismatch prints it; it must start with the
        // coupon-centre base URL and end with nav=0.
        assertTrue(url, url.startsWith(URLS.URL_COUPON_CERTER) && url.endsWith("&nav=0"));

        // the page's "use" button: COUPONS.useCoupon with a coupon of one zone
        new CouponForJs(centre).useCoupon("{\"couponId\":7,\"type\":3,\"zoneIds\":\"5\"}");
        Commerce.settle();
        // getNextStartedActivity returns the intent the activity asked to start; nothing is
        // actually launched.
        Intent zone = shadowOf(centre).getNextStartedActivity();
        assertEquals(BooksActivity.class.getName(), zone.getComponent().getClassName());
        // Worked case: zoneIds "5" arrives as the int extra tagId 5, and couponId 7 as couponId 7;
        // the -1 defaults make a missing extra fail.
        assertEquals(5, zone.getIntExtra("tagId", -1));
        assertEquals(7, zone.getIntExtra("couponId", -1));
    }

    /** The coupon centre's back icon leaves the screen, as the back key does. */
    @Test
    public void couponCentreBackIconLeavesTheScreen() throws Exception {
        server = Backend.start();
        Commerce.signIn(server.getStore().register("13800000338", "secret", "小返"), 1);
        X5WebCouponCenterActivity centre = Robolectric.buildActivity(X5WebCouponCenterActivity.class).setup().get();
        // Moves the clock on by a second before the click.
        SystemClock.sleep(1000);
        centre.findViewById(R.id.ac_back).performClick();
        assertTrue("the back icon did not leave the coupon centre", centre.isFinishing());
    }

    /** Opened from the launch ad, the coupon centre's back key goes on to the main screen and leaves the centre. */
    @Test
    public void couponCentreFromLaunchGoesOnToTheMainScreen() throws Exception {
        server = Backend.start();
        X5WebCouponCenterActivity centre = Robolectric.buildActivity(X5WebCouponCenterActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), X5WebCouponCenterActivity.class).putExtra("isFromLaunch", true)).setup().get();
        // Only a key-down event is delivered, straight to onKeyDown, with no key-up.
        centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainManageActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the coupon centre stayed under the main screen", centre.isFinishing());
    }

    /** Coupons through ExchangeCouponsActivity: the page's script exchanges the code typed in and hands its books on. */
    @Test
    public void exchangedCodeGivesItsCoinsAndBookToDownload() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User user = store.register("13800000238", "secret", "小兑");
        Commerce.signIn(user, 0);
        // the device the login bound, as MobileQuickLoginActivity keeps it with the user
        DBUserManager.getInstance().setDeviceId(RuntimeEnvironment.getApplication(), String.valueOf(user.id), "device-" + user.id);
        String guid = "4C2E3A10-0003-4B8E-9A51-6D2C1F0A0003";
        // Code DB20260001 is worth 20 coins and bound to the book guid; the checks below expect 20
        // more coins and that guid activated.
        store.addExchangeCode("DB20260001", 20, guid);
        // Read before the exchange, so the coin check is relative to whatever the new user starts
        // with.
        int coins = user.coins;

        // BookMyFragment's "coupon" entry
        final ExchangeCouponsActivity page = Robolectric.buildActivity(ExchangeCouponsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExchangeCouponsActivity.class).putExtra("type", 0)).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(com.syviria.dreambook.R.id.webView));
        // The device id is taken from the device_id parameter of the loaded URL, the same value
        // the page script would send.
        String deviceId = Uri.parse(web.getLastLoadedUrl()).getQueryParameter("device_id");
        // Sends the exchange as the page would, with the headers the WebView last loaded with; the
        // answer's Body then goes unchanged to the EXCHANGE bridge.
        JSONObject answer = Commerce.page("coin/coupon/exchange",
                "{\"code\":\"DB20260001\",\"deviceId\":\"" + deviceId + "\"}", web.getLastAdditionalHttpHeaders());
        ((ExchangeCouponsActivity.JSEXCHANGE) web.getJavascriptInterface("EXCHANGE")).exchangeCoupons(answer.getString("Body"));
        // once the server has counted the download, the given book is kept as activated on the device
        Backend.waitUntil(() -> DBActivationManager.getInstance().isBookActivated(page, guid));
        assertTrue(DBActivationManager.getInstance().isBookActivated(page, guid));
        // The same Store.User object is read after the exchange: the starting coins plus 20.
        assertEquals(coins + 20, user.coins);
        // The activation record ties this user, this device and this book to the code.
        assertEquals("DB20260001", store.activationCode(user.id, deviceId, guid));

        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // 4 GB free on the device
        ((ExchangeCouponsActivity.JSDOWNLOAD) web.getJavascriptInterface("DOWNLOAD")).download();
        // The download bridge leaves for the dreambook MainManageActivity, not the oldapp class of
        // the same name, and finishes the page.
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(com.syviria.dreambook.activity.MainManageActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /** Opened by a scan that gave coins, the channel page tells the coins once, not again on each page it loads later. */
    @Test
    public void scannedCoinsAreToldOnce() throws Exception {
        server = Backend.start();
        Commerce.signIn(server.getStore().register("13800000438", "secret", "小币"), 0);
        // type 1 with coinNum 5 opens the page as it is opened after a scan that gave 5 coins.
        ExchangeCouponsActivity page = Robolectric.buildActivity(ExchangeCouponsActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), ExchangeCouponsActivity.class).putExtra("type", 1).putExtra("coinNum", 5)).setup().get();
        WebView web = page.findViewById(com.syviria.dreambook.R.id.webView);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100); // the first page
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100); // a page the user opens from it
        // Counts only MessageDialog instances among all dialogs shown so far; two page loads must
        // still give exactly one.
        int told = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            told += dialog instanceof MessageDialog ? 1 : 0;
        }
        assertEquals(1, told);
    }

    /** The coupon page's script calls DOWNLOAD.download, on the page's bridge thread, with the device nearly full: the page says so. */
    @Test
    public void downloadOnANearlyFullDeviceSaysSo() throws Exception {
        server = Backend.start();
        ExchangeCouponsActivity page = Robolectric.buildActivity(ExchangeCouponsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExchangeCouponsActivity.class).putExtra("type", 0)).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(com.syviria.dreambook.R.id.webView));
        ShadowStatFs.registerStats("/", 1 << 20, 16, 16); // 64 KB free on the device
        final Throwable[] thrown = new Throwable[1];
        // Runs the bridge call on its own thread, as a page script would. An uncaught exception
        // there would not fail the test by itself, so it is captured and checked for null.
        Thread bridge = new Thread(((ExchangeCouponsActivity.JSDOWNLOAD) web.getJavascriptInterface("DOWNLOAD"))::download);
        bridge.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        bridge.start();
        // join waits for the bridge call to return before settling, so the dialog checked below
        // has had its chance to appear.
        bridge.join();
        Commerce.settle();
        assertNull(thrown[0]);
        MaterialDialog told = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(told.isShowing());
        // The dialog's content must be the out_of_disk_space string from the dreambook resources.
        assertEquals(page.getString(com.syviria.dreambook.R.string.out_of_disk_space), told.getContentView().getText().toString());
    }

    /** The coupon page's script calls EXCHANGE.exchangeCoupons, on the page's bridge thread, with the device offline: the page says so. */
    @Test
    public void exchangeOfflineSaysSo() throws Exception {
        server = Backend.start();
        ExchangeCouponsActivity page = Robolectric.buildActivity(ExchangeCouponsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExchangeCouponsActivity.class).putExtra("type", 0)).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(com.syviria.dreambook.R.id.webView));
        // Marks every network the connectivity service reports as disconnected before the exchange
        // is called.
        for (android.net.NetworkInfo network : ((android.net.ConnectivityManager) page.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }
        final Throwable[] thrown = new Throwable[1];
        // An empty JSON array is passed as the page's answer; the check below expects the
        // network-error message for it.
        Thread bridge = new Thread(() -> ((ExchangeCouponsActivity.JSEXCHANGE) web.getJavascriptInterface("EXCHANGE")).exchangeCoupons("[]"));
        bridge.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        bridge.start();
        bridge.join();
        Commerce.settle();
        assertNull(thrown[0]);
        // The error appears as a dialog holding a toast-style text view, not an Android Toast, so
        // it is read from the latest dialog.
        TextView told = ShadowDialog.getLatestDialog().findViewById(com.syviria.dreambook.R.id.txt_toastcontent);
        assertEquals(page.getString(com.syviria.dreambook.R.string.share_network_error_message), told.getText().toString());
    }
}
