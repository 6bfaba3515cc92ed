package com.syviria.classroom;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.syviria.classroom.api.model.VideoCourseModel;
import com.syviria.classroom.api.model.VideoInfoModel;
import com.syviria.classroom.iview.IVideoClassListView;
import com.syviria.classroom.presenter.VideoClassListPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Backend;
import server.BackendServer;
import server.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 48 (video lessons): a course's lessons load, the balance decides what the buy dialog offers,
 * and a lesson counts as bought only when the server takes the payment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoClassListPresenterTest {
    private BackendServer server;
    private Store.User user;
    private final List<String> calls = new ArrayList<>();

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Course 3 with a free lesson 31 and lesson 32 for 5; the user holds 12.5. */
    private VideoClassListPresenter presenter() {
        server = Backend.start();
        Store store = server.getStore();
        Store.Course course = store.addCourse(3, "自然", 2, 20, 0);
        store.addLesson(course, 31, "森林", 0, true);
        store.addLesson(course, 32, "海洋", 5, false);
        user = store.register("13800000048", "secret", "小林");
        store.setMxz(user, 12.5);
        Backend.signIn(user.id, "device-48");
        return new VideoClassListPresenter(RuntimeEnvironment.getApplication(), new IVideoClassListView() {
            @Override
            public void onLoadDetail(VideoCourseModel model) {
                calls.add(model == null ? "detail:null" : "detail:" + model.getCourseName() + "/" + model.getVideoList().size()
                        + "/free=" + model.getVideoList().get(0).isFree() + "/bought=" + model.isBuy());
            }

            @Override
            public void onBuyClass(int itemId, int itemType) {
                calls.add("bought:" + itemId + "/" + itemType);
            }

            @Override
            public void onCheckBuyType(boolean isWholeCourse, VideoInfoModel model, double coinNum) {
                calls.add("balance:" + isWholeCourse + "/" + coinNum);
            }

            @Override
            public void onAddFreeCourse(int resultCode) {
                calls.add("added:" + resultCode);
            }

            @Override
            public void onPlayVideo(VideoInfoModel info) {
                calls.add("play:" + info.getVideoUrl());
            }
        });
    }

    @Test
    public void lessonsLoadAndBalanceReachesTheBuyChoice() throws Exception {
        VideoClassListPresenter presenter = presenter();
        presenter.initDetailData(3);
        Backend.waitUntil(() -> calls.size() == 1);
        presenter.getUserInfo(false, null);
        Backend.waitUntil(() -> calls.size() == 2);
        assertEquals("[detail:自然/2/free=true/bought=false, balance:false/12.5]", calls.toString());
    }

    @Test
    public void onlyAnAcceptedPaymentBuys() throws Exception {
        VideoClassListPresenter presenter = presenter();
        // the whole course (20) costs more than the balance; the lesson (5) does not
        presenter.buyClass(3, 1);
        presenter.buyClass(32, 2);
        Backend.waitUntil(() -> server.requests().size() == 2 && !calls.isEmpty());
        assertEquals("[bought:32/2]", calls.toString());
        assertEquals(7.5, user.mxz, 0.001);
    }
}
