package com.syviria.classroom;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.syviria.classroom.api.model.VideoCourseModel;
import com.syviria.classroom.api.model.VideoInfoModel;
import com.syviria.classroom.iview.IVideoClassListView;
import com.syviria.classroom.presenter.VideoClassListPresenter;
import com.syviria.common.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 48 (video lessons): a course's lessons load, the balance decides what the buy dialog offers,
 * and a lesson counts as bought only when the server takes the payment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoClassListPresenterTest {
    private ClassroomServer server;
    private final List<String> calls = new ArrayList<>();

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private VideoClassListPresenter presenter() {
        BaseApplication.INSTANCE = RuntimeEnvironment.getApplication();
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
        server = new ClassroomServer((path, query, body) -> path.endsWith("/detail")
                ? new Object[]{0, "{\"courseId\":3,\"courseName\":\"自然\",\"isBuy\":0,\"videoList\":[{\"courseDetailId\":31,\"isFree\":1},{\"courseDetailId\":32,\"videoPrice\":5}]}"}
                : new Object[]{0, "{\"userMXZ\":12.5}"});
        VideoClassListPresenter presenter = presenter();
        presenter.initDetailData(3);
        ClassroomServer.waitUntil(() -> calls.size() == 1);
        presenter.getUserInfo(false, null);
        ClassroomServer.waitUntil(() -> calls.size() == 2);
        assertEquals("[detail:自然/2/free=true/bought=false, balance:false/12.5]", calls.toString());
    }

    @Test
    public void onlyAnAcceptedPaymentBuys() throws Exception {
        server = new ClassroomServer((path, query, body) -> query.contains("itemId=32")
                ? new Object[]{0, ""} : new Object[]{700001, ""});
        VideoClassListPresenter presenter = presenter();
        presenter.buyClass(33, 2);
        presenter.buyClass(32, 2);
        ClassroomServer.waitUntil(() -> server.requests.size() == 2 && !calls.isEmpty());
        assertEquals("[bought:32/2]", calls.toString());
    }
}
