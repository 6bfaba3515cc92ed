package com.syviria.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.syviria.common.base.BaseApplication;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;
import com.syviria.user.model.entity.VipWelfare;
import com.syviria.user.model.entity.VipWelfareItem;
import com.syviria.user.presenter.VipWelfarePresenter;
import com.syviria.user.view.VipWelfareView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Job 34 (VIP welfare): the coupon page reaches the screen, and a coupon the server refuses is not
 * reported as claimed while the loading indicator still closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipWelfarePresenterTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(final String path, final int errCode, final String body) throws Exception {
        URI base = URI.create(URLS.BASE_ADDRESS);
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            String answer = exchange.getRequestURI().getPath().equals(path)
                    ? "{\"Header\":{\"ErrCode\":" + errCode + ",\"ErrMsg\":\"refused\"},\"Body\":\"" + Cryption.encryptionToStr(body, true) + "\"}"
                    : "{\"Header\":{\"ErrCode\":404,\"ErrMsg\":\"unknown\"}}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    private static void waitFor(boolean[] done) {
        for (int i = 0; i < 100 && !done[0]; i++) {
            SystemClock.sleep(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static class RecordingView implements VipWelfareView {
        final boolean[] done = new boolean[1];
        VipWelfare page;
        VipWelfare claimed;
        int loading;

        @Override
        public void onNoticePageRefresh(VipWelfare vipWelfare) {
            page = vipWelfare;
        }

        @Override
        public void getWelfare(VipWelfare vipWelfare) {
            claimed = vipWelfare;
        }

        @Override
        public void getDetail(VipWelfareItem vipWelfareItem) {
        }

        @Override
        public void showLoading() {
            loading++;
        }

        @Override
        public void dismissLoading() {
            loading--;
            done[0] = true;
        }

        @Override
        public void showNoNetwork() {
        }
    }

    @Test
    public void couponPageArrives() throws Exception {
        BaseApplication.INSTANCE = RuntimeEnvironment.getApplication();
        serve("/core/vip/welfare", 0, "{\"hasNextPage\":true,\"list\":[{\"couponId\":9,\"name\":\"5 coins\",\"coinNum\":5,\"status\":0}]}");
        RecordingView view = new RecordingView();
        new VipWelfarePresenter(RuntimeEnvironment.getApplication(), view).getVipWelfare(1, 20);
        waitFor(view.done);
        assertEquals(0, view.loading);
        assertTrue(view.page.isHasNextPage());
        assertEquals(9, view.page.getList().get(0).getCouponId());
        assertEquals(5, view.page.getList().get(0).getCoinNum());
    }

    @Test
    public void refusedCouponIsNotClaimed() throws Exception {
        BaseApplication.INSTANCE = RuntimeEnvironment.getApplication();
        serve("/core/user/coupon/add", 201001, "");
        RecordingView view = new RecordingView();
        new VipWelfarePresenter(RuntimeEnvironment.getApplication(), view).getVipWelfare("{\"couponId\":9}");
        waitFor(view.done);
        assertNull(view.claimed);
        assertEquals(0, view.loading);
    }
}
