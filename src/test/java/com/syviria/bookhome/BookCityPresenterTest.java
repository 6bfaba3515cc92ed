/*
 * Starts a local backend whose Store holds a promotion, then runs BookCityPresenter's lucky-bag
 * entry request (getLuckyBag) or its shaking check (checkShaking) against it. RecordingView logs
 * each view callback as a string. waitFor pumps the main looper until the first callback appears,
 * and the test asserts the whole log. The server is started on the first run call of a test,
 * reused by later calls in that test, and stopped after the test.
 */
package com.syviria.bookhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.syviria.bookhome.networkinterface.LuckyBagModel;
import com.syviria.bookhome.networkinterface.response.LuckyBagEntryModel;
import com.syviria.bookhome.present.BookCityPresenter;
import com.syviria.bookhome.view.IViewBookCity;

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
 * First-charge and lucky-bag promotions: the book city's floating entry shows what the
 * server offers, and the shaking entry shows only for isShow 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookCityPresenterTest {
    /**
     * Shared by every run call in one test; later calls only overwrite the promotion in its Store.
     */
    private BackendServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** A promotion as the server stores it. */
    private static Store.LuckyBag bag(boolean show, String image, int contentType, String imageUrl) {
        Store.LuckyBag bag = new Store.LuckyBag();
        bag.show = show;
        bag.image = image;
        bag.contentType = contentType;
        bag.imageUrl = imageUrl;
        return bag;
    }

    /**
     * Records callbacks in arrival order, so the assertions also catch extra or repeated calls;
     * swingLuckyBagShow2 also keeps its model for field checks.
     */
    private static class RecordingView implements IViewBookCity {
        final List<String> calls = new ArrayList<>();
        LuckyBagEntryModel entry;

        @Override
        public void swingLuckyBagShow(LuckyBagModel luckyBagModel) {
            calls.add("show:" + luckyBagModel.getImage());
        }

        @Override
        public void swingLuckyBagDismiss() {
            calls.add("dismiss");
        }

        @Override
        public void swingLuckyBagShow2(LuckyBagEntryModel luckyBagModel) {
            entry = luckyBagModel;
            calls.add("show2");
        }

        @Override
        public void swingLuckyBagDismiss2() {
            calls.add("dismiss2");
        }
    }

    /**
     * Each round advances Robolectric's clock, gives the network thread real time, then runs the
     * main looper's pending messages. The loop stops at the first recorded call or after 100
     * rounds (about 5 s of real sleeping). An interrupt simply returns, and the caller's assertion
     * then fails on the empty log.
     */
    private static void waitFor(List<String> calls) {
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            SystemClock.sleep(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RecordingView run(Store.LuckyBag offer, boolean entry) throws Exception {
        if (server == null) {
            server = Backend.start();
        }
        // The entry request reads luckyBagEntry and the shaking check reads shakingEgg, so only
        // the field for the chosen call is set.
        if (entry) {
            server.getStore().luckyBagEntry = offer;
        } else {
            server.getStore().shakingEgg = offer;
        }
        RecordingView view = new RecordingView();
        BookCityPresenter presenter = new BookCityPresenter(RuntimeEnvironment.getApplication(), view);
        if (entry) {
            presenter.getLuckyBag();
        } else {
            presenter.checkShaking();
        }
        waitFor(view.calls);
        return view;
    }

    @Test
    public void entryShowsTheServersOffer() throws Exception {
        // The show flag is false here, yet the entry still shows, carrying the server's content
        // type and image URL.
        RecordingView view = run(bag(false, "", 15, "http://x/bag.png"), true);
        assertEquals("[show2]", view.calls.toString());
        assertEquals(15, view.entry.getContentType());
        assertEquals("http://x/bag.png", view.entry.getImageUrl());
    }

    @Test
    public void shakingEntryFollowsIsShow() throws Exception {
        assertEquals("[show:http://x/egg.gif]", run(bag(true, "http://x/egg.gif", 0, ""), false).calls.toString());
        // The second run reuses the same server with a new shakingEgg; isShow false must produce a
        // dismiss and no show.
        assertEquals("[dismiss]", run(bag(false, "http://x/egg.gif", 0, ""), false).calls.toString());
    }
}
