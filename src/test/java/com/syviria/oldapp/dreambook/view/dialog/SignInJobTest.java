package com.syviria.oldapp.dreambook.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MyCouponActivity;
import com.syviria.oldapp.dreambook.activity.SignWebViewActivity;
import com.syviria.oldapp.dreambook.model.personal.SignResultModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.Backend;
import server.BackendServer;
import server.Commerce;
import server.Store;

/**
 * Daily check-in and coins: the sign-in dialog, opened as the main screen opens it, signs
 * the user in on the server and hands on the day's coins; a second sign-in the same day is refused
 * and gives nothing. The sign page the check-in dialog opens signs in with its script and shows the coins;
 * the dreambook root's "my" page signs in and shows the day's coins too.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
    private BackendServer server;

    @After
    public void tearDown() throws Exception {
        Commerce.stop(server);
    }

    /** The dialog with the arguments MainManageActivity builds from NEW_SING_IN; taps "sign". */
    private static SignResultModel[] sign(MyCouponActivity host, int coinNum) throws Exception {
        final SignResultModel[] result = new SignResultModel[1];
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasSign", false);
        bundle.putInt("coinNum", coinNum);
        bundle.putInt("signDayNum", 0);
        bundle.putString("signRules", "");
        bundle.putInt("vipFlag", 0);
        SignInNewDialog dialog = SignInNewDialog.newInstance();
        dialog.setArguments(bundle);
        dialog.setDismissListener(new SignInNewDialog.SignDialogDismissListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onSign(SignResultModel resultModel) {
                result[0] = resultModel;
            }
        });
        dialog.show(host.getSupportFragmentManager(), "sign");
        Commerce.settle();
        Commerce.tap(dialog.getView().findViewById(R.id.new_sign));
        return result;
    }

    @Test
    public void signingInGivesTheDaysCoinsOncePerDay() throws Exception {
        server = Backend.start();
        final Store store = server.getStore();
        final Store.User user = store.register("13800000039", "secret", "小签");
        Commerce.signIn(user, 0);
        final int coins = user.coins;
        MyCouponActivity host = Robolectric.buildActivity(MyCouponActivity.class).setup().get();

        final SignResultModel[] first = sign(host, 1);
        Backend.waitUntil(() -> first[0] != null);
        assertEquals(Store.SIGN_COINS[0], first[0].getNum());
        assertEquals(coins + Store.SIGN_COINS[0], user.coins);
        assertTrue(store.signedToday(user.id));

        final SignResultModel[] second = sign(host, 1);
        Backend.waitUntil(() -> host.getString(R.string.str_signed_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(host.getString(R.string.str_signed_failed), ShadowToast.getTextOfLatestToast());
        assertNull(second[0]);
        assertEquals(coins + Store.SIGN_COINS[0], user.coins);
    }

    /** The sign page (SignWebViewActivity) as the check-in dialog opens it; its script signs in and shows the coins. */
    @Test
    public void signPageGivesTheDaysCoinsAndShowsThem() throws Exception {
        server = Backend.start();
        Store.User user = server.getStore().register("13800000139", "secret", "小签");
        Commerce.signIn(user, 0);
        int coins = user.coins;
        MyCouponActivity host = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        SignInDialog ad = SignInDialog.newInstance();
        ad.show(host.getSupportFragmentManager(), "AdSignDialog");
        Commerce.settle();
        Commerce.tap(ad.getView().findViewById(R.id.iv_sign_dialog));
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(SignWebViewActivity.class.getName(), open.getComponent().getClassName());

        final SignWebViewActivity page = Robolectric.buildActivity(SignWebViewActivity.class, open).setup().get();
        ShadowWebView web = shadowOf(webView(page.findViewById(R.id.container)));
        Uri url = Uri.parse(web.getLastLoadedUrl());
        String ids = "{\"userId\":" + url.getQueryParameter("userId") + ",\"deviceId\":\"" + url.getQueryParameter("deviceId") + "\"}";
        // the page shows the day's coins of the sign rules (NEW_SING_IN) once the sign-in went through
        int num = JSON.parseObject(Cryption.decryption(Commerce.page("coin/sign/new", ids, null).getString("Body"))).getIntValue("coinNum");
        assertEquals("\"True\"", Cryption.decryption(Commerce.page("coin/sign", ids, null).getString("Body")));
        ((SignWebViewActivity.SignFunJS) web.getJavascriptInterface("sign")).showAddCoinAnimation(num);
        Backend.waitUntil(() -> page.getSupportFragmentManager().findFragmentByTag("AdSignDialog") != null
                && page.getSupportFragmentManager().findFragmentByTag("AdSignDialog").getView() != null);
        View shown = page.getSupportFragmentManager().findFragmentByTag("AdSignDialog").getView();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.sign_content).getVisibility());
        // the day's coins, one digit image after the layout's first child
        assertEquals(2, ((ViewGroup) shown.findViewById(R.id.sign_num_layout)).getChildCount());
        assertEquals(Store.SIGN_COINS[0], num);
        assertEquals(coins + Store.SIGN_COINS[0], user.coins);
    }

    /** The sign page's script calls sign.goBack, on the page's bridge thread: the page closes. */
    @Test
    public void signPageGoBackClosesThePage() throws Exception {
        server = Backend.start();
        Commerce.signIn(server.getStore().register("13800000339", "secret", "小签"), 0);
        SignWebViewActivity page = Robolectric.buildActivity(SignWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignWebViewActivity.class).putExtra("url", URLS.SIGN_DIALOG_H5)).setup().get();
        SignWebViewActivity.SignFunJS sign = (SignWebViewActivity.SignFunJS) shadowOf(webView(page.findViewById(R.id.container))).getJavascriptInterface("sign");
        final Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(sign::goBack);
        bridge.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        bridge.start();
        bridge.join();
        Commerce.settle();
        assertNull(thrown[0]);
        assertTrue(page.isFinishing());
    }

    /** The dreambook root's "my" page: its check-in signs in on the server and shows the day's coins. */
    @Test
    public void myPageCheckInShowsTheDaysCoins() throws Exception {
        server = Backend.start();
        Store.User user = server.getStore().register("13800000239", "secret", "小签");
        Commerce.signIn(user, 0);
        int coins = user.coins;
        final com.syviria.dreambook.activity.MainManageActivity main =
                Robolectric.buildActivity(com.syviria.dreambook.activity.MainManageActivity.class).setup().get();
        Thread.sleep(250); // the tab bar drops a tap within 200 ms of the last
        main.findViewById(com.syviria.dreambook.R.id.linear_bookmy).performClick();
        final View[] sign = new View[1];
        Backend.waitUntil(() -> (sign[0] = main.findViewById(com.syviria.dreambook.R.id.tv_continue_sign_now)) != null
                && server.requests().toString().contains("/coin/sign/days"));
        Commerce.settle();
        sign[0].performClick();
        Backend.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("AdSignDialog") != null
                && main.getSupportFragmentManager().findFragmentByTag("AdSignDialog").getView() != null);
        View shown = main.getSupportFragmentManager().findFragmentByTag("AdSignDialog").getView();
        // the day's coins, one digit image after the layout's first child
        assertEquals(2, ((ViewGroup) shown.findViewById(com.syviria.dreambook.R.id.sign_num_layout)).getChildCount());
        assertEquals(coins + Store.SIGN_COINS[0], user.coins);
        assertNotEquals(main.getString(com.syviria.dreambook.R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
