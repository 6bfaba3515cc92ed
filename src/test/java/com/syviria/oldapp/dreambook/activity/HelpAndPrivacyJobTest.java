/*
 * Robolectric tests of the launch terms dialog, the scan error dialog and the help center web
 * view. A backend is started before and stopped after each test, and a fixed ANDROID_ID is written
 * to secure settings. The first test follows intents across screens: the intent recorded by one
 * screen builds the next, and the URL its web view loaded is compared with the URLS constants. The
 * other two call the help center's WebViewClient through its shadow, as the web view would, and
 * check the last loaded URL and any started intent.
 */
package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.view.dialog.LaunchDialog;
import com.syviria.oldapp.dreambook.view.dialog.ShowScanErrorDialog;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Backend;
import server.BackendServer;

/**
 * Help, privacy, agreement: the first start's terms dialog opens the privacy page, and the
 * scan error dialog's help button opens the help center on the scan help page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpAndPrivacyJobTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
        // Gives screens that read the device id the same value in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0d1c2b3a4f5e6d");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void termsDialogOpensPrivacyAndScanErrorOpensHelp() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Lets main-looper work scheduled within the first second run, so the terms dialog is up
        // before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue("no terms dialog", terms instanceof LaunchDialog && terms.isShowing());
        // The click must start X5PrivacyWebActivity; that very intent then builds the page, so its
        // extras decide which URL the web view loads.
        terms.findViewById(R.id.tv_tip2).performClick();
        Intent privacy = shadowOf(launch).getNextStartedActivity();
        assertNotNull("the privacy page did not open", privacy);
        assertEquals(X5PrivacyWebActivity.class.getName(), privacy.getComponent().getClassName());
        X5PrivacyWebActivity page = Robolectric.buildActivity(X5PrivacyWebActivity.class, privacy).setup().get();
        assertEquals(URLS.URL_PRIVACY, ((X5WebView) page.findViewById(R.id.x5_webview)).getUrl());

        // A bare FragmentActivity hosts the scan error dialog, so the help intent is recorded on
        // this host's shadow.
        FragmentActivity scanner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShowScanErrorDialog error = new ShowScanErrorDialog(scanner);
        error.show();
        error.findViewById(R.id.btnHelp).performClick();
        Intent help = shadowOf(scanner).getNextStartedActivity();
        assertNotNull("the help center did not open", help);
        assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());
        HelpCenterActivity center = Robolectric.buildActivity(HelpCenterActivity.class, help).setup().get();
        assertEquals(URLS.SCAN_HELP, shadowOf((WebView) center.findViewById(R.id.webview_declare)).getLastLoadedUrl());
    }

    /** A link of the help page to an outside site opens in the browser; the app's own pages stay in the help center. */
    @Test
    public void helpPageOpensOutsideLinksInTheBrowser() {
        HelpCenterActivity center = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        WebView web = center.findViewById(R.id.webview_declare);
        // Calls the client as the web view would on a link tap; an outside URL must start an
        // ACTION_VIEW intent with that URL as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/faq.html");
        Intent browser = shadowOf(center).getNextStartedActivity();
        assertNotNull("the outside link did not open in the browser", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/faq.html", browser.getDataString());
        // Started without extras, the help center still loaded SCAN_HELP, and the outside link did
        // not replace it.
        assertEquals(URLS.SCAN_HELP, shadowOf(web).getLastLoadedUrl());

        // DECLARE_WEBSITE counts as the app's own page, so it loads in the same web view and
        // starts no intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URLS.DECLARE_WEBSITE);
        assertEquals(URLS.DECLARE_WEBSITE, shadowOf(web).getLastLoadedUrl());
    }

    /** After a failed load the error page's reload (the page's LOAD.reload) brings the help page back. */
    @Test
    public void errorPageReloadLoadsTheHelpPageAgain() {
        HelpCenterActivity center = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        WebView web = center.findViewById(R.id.webview_declare);
        // A connection error for SCAN_HELP makes the client load the bundled 404 asset page.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "offline", URLS.SCAN_HELP);
        assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
        ((HelpCenterActivity.JSNotify) shadowOf(web).getJavascriptInterface("LOAD")).reload();
        // Idling lets work posted to the main thread by reload finish before the loaded URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URLS.SCAN_HELP, shadowOf(web).getLastLoadedUrl());
    }
}
