package com.syviria.classroom;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.entity.CourseInfo;
import com.syviria.classroom.iview.IClassInfoView;
import com.syviria.classroom.presenter.ClassInfoPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Backend;
import server.BackendServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 46 (course detail): the course's price and purchase state come from the server; when they
 * cannot be had the screen is told so (null) and shows its units from what it was opened with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassInfoPresenterTest {
    private BackendServer server;
    private final List<String> calls = new ArrayList<>();

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void courseDetailOrNull() throws Exception {
        server = Backend.start();
        // Course 5 is stored (not bought by the user, whose phone number is bound); course 6 is not.
        server.getStore().addCourse(5, "英语", 1, 30, 20);
        Backend.signIn(server.getStore().register("13800000046", "secret", "小红").id, "device-46");
        ClassInfoPresenter presenter = new ClassInfoPresenter(RuntimeEnvironment.getApplication(), new IClassInfoView() {
            @Override
            public void showBanner(List<CourseBanner> courseBanner) {
                calls.add("banner");
            }

            @Override
            public void onCourse(CourseInfo info) {
                calls.add(info == null ? "null" : info.getCourseName() + "/" + info.getCoinNum() + "/" + info.getDiscountCoinNum()
                        + "/" + info.getIsBuy() + "/" + info.getIsBindUser());
            }
        });
        presenter.getCourseInfo(5);
        Backend.waitUntil(() -> calls.size() == 1);
        presenter.getCourseInfo(6);
        Backend.waitUntil(() -> calls.size() == 2);
        assertEquals("[英语/30/20/0/1, null]", calls.toString());
    }
}
