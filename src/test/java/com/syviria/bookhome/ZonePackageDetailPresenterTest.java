package com.syviria.bookhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.syviria.bookhome.networkinterface.response.PackageZoneModel;
import com.syviria.bookhome.present.ZonePackageDetailPresenter;
import com.syviria.bookhome.view.ZonePackageDetailView;
import com.syviria.common.base.BaseApplication;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 37 (zone package purchase): the detail screen's presenter pages the package's zones from the
 * server and tells the screen whether the package is bought, its prices and zone count; buying
 * starts from the user's coin balance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZonePackageDetailPresenterTest {
    private HttpServer server;
    private final Map<String, String> answers = new HashMap<>();

    private void startServer() throws Exception {
        URI base = URI.create(URLS.BASE_ADDRESS);
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            String body = answers.get(exchange.getRequestURI().getPath());
            String answer = "{\"Header\":{\"ErrCode\":0},\"Body\":\"" + Cryption.encryptionToStr(body, true) + "\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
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

    private static class RecordingView implements ZonePackageDetailView {
        final boolean[] done = new boolean[1];
        Boolean bought;
        String description;
        int discount = -1;
        int price = -1;
        int zones = -1;
        Boolean noNetwork;
        int coins = -1;

        @Override
        public void setBuyStatus(boolean buyStatus) {
            bought = buyStatus;
        }

        @Override
        public void setDetailDescription(String description) {
            this.description = description;
        }

        @Override
        public void setPrice(int alreadyDiscountPrice, int buyPrice) {
            discount = alreadyDiscountPrice;
            price = buyPrice;
        }

        @Override
        public void setZoneTotalNum(int totalNum) {
            zones = totalNum;
        }

        @Override
        public void showNetStatus(boolean net) {
            noNetwork = net;
            done[0] = true;
        }

        @Override
        public void showBuyDialog(int numHavePay) {
            coins = numHavePay;
            done[0] = true;
        }
    }

    @Test
    public void detailAndBalanceReachTheScreen() throws Exception {
        BaseApplication.INSTANCE = RuntimeEnvironment.getApplication();
        answers.put("/core/zone/suit", "{\"suitId\":7,\"desc\":\"Animals\",\"suitPrice\":30,\"alreadyDiscountPrice\":5,"
                + "\"isPurchase\":1,\"zoneCount\":2,\"totalPage\":1,"
                + "\"zones\":[{\"zoneId\":1,\"zoneName\":\"Zoo\"},{\"zoneId\":2,\"zoneName\":\"Sea\"}]}");
        answers.put("/core/user/info", "{\"userId\":3,\"userMXZ\":12.9}");
        startServer();

        RecordingView view = new RecordingView();
        ZonePackageDetailPresenter presenter = new ZonePackageDetailPresenter(RuntimeEnvironment.getApplication(), view);
        List<PackageZoneModel> zones = new ArrayList<>();
        presenter.initDataRequest(7, new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return zones.size();
            }
        }, zones);
        presenter.refreshData();
        waitFor(view.done);

        assertEquals(Boolean.FALSE, view.noNetwork);
        assertEquals(Boolean.TRUE, view.bought);
        assertEquals("Animals", view.description);
        assertEquals(5, view.discount);
        assertEquals(30, view.price);
        assertEquals(2, view.zones);
        assertEquals(2, zones.size());
        assertEquals("Sea", zones.get(1).getZoneName());

        view.done[0] = false;
        presenter.getUserInfo();
        waitFor(view.done);
        assertTrue(view.done[0]);
        assertEquals(12, view.coins);
    }
}
