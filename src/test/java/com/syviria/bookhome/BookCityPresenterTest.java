package com.syviria.bookhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.syviria.bookhome.networkinterface.LuckyBagModel;
import com.syviria.bookhome.networkinterface.response.LuckyBagEntryModel;
import com.syviria.bookhome.present.BookCityPresenter;
import com.syviria.bookhome.view.IViewBookCity;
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
import java.util.List;

/**
 * Job 33 (first-charge and lucky-bag promotions): the book city's floating entry shows what the
 * server offers, and the shaking entry shows only for isShow 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookCityPresenterTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(final int errCode, final String body) throws Exception {
        URI base = URI.create(URLS.BASE_ADDRESS);
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            String answer = "{\"Header\":{\"ErrCode\":" + errCode + ",\"ErrMsg\":\"x\"},\"Body\":\""
                    + Cryption.encryptionToStr(body, true) + "\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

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

    private RecordingView run(int errCode, String body, boolean entry) throws Exception {
        BaseApplication.INSTANCE = RuntimeEnvironment.getApplication();
        serve(errCode, body);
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
        RecordingView view = run(0, "{\"contentType\":15,\"content\":\"\",\"imageUrl\":\"http://x/bag.png\"}", true);
        assertEquals("[show2]", view.calls.toString());
        assertEquals(15, view.entry.getContentType());
        assertEquals("http://x/bag.png", view.entry.getImageUrl());
    }

    @Test
    public void shakingEntryFollowsIsShow() throws Exception {
        assertEquals("[show:http://x/egg.gif]", run(0, "{\"isShow\":1,\"image\":\"http://x/egg.gif\"}", false).calls.toString());
        stopServer();
        assertEquals("[dismiss]", run(0, "{\"isShow\":0}", false).calls.toString());
    }
}
