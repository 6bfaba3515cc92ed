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

import com.syviria.bookhome.networkinterface.response.PackageZoneModel;
import com.syviria.bookhome.present.ZonePackageDetailPresenter;
import com.syviria.bookhome.view.ZonePackageDetailView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Job 37 (zone package purchase): the detail screen's presenter pages the package's zones from the
 * server and tells the screen whether the package is bought, its prices and zone count; buying
 * starts from the user's coin balance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZonePackageDetailPresenterTest {
    private BackendServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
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
        server = Backend.start();
        Store store = server.getStore();
        // Package 7 holds zones Zoo (5) and Sea (25); the user already bought Zoo and holds 12.9.
        store.addZone(71, "Zoo", 5);
        store.addZone(72, "Sea", 25);
        store.addSuit(7, "Nature", "Animals", 30, 71, 72);
        Store.User user = store.register("13800000037", "secret", "小周");
        store.giveZone(user.id, 71);
        store.setMxz(user, 12.9);
        Backend.signIn(user.id, "device-37");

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
        assertEquals(Boolean.FALSE, view.bought);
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
