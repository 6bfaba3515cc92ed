/*
 * Drives MyClassListPresenter with a stub view and an empty adapter while it fills a plain list of
 * courses from a local backend. The test owns 23 courses and loads the first two pages. It then
 * asks for one more page and expects nothing to be sent. Finally it refreshes with a type filter
 * and expects the list to be replaced, with three requests in all.
 */
package com.syviria.classroom;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.classroom.entity.Course;
import com.syviria.classroom.iview.IMyClassListView;
import com.syviria.classroom.presenter.MyClassListPresenter;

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
 * My courses: the user's courses page into the screen's list; a new filter starts again
 * from the first page, and no page is asked for past the last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyClassListPresenterTest {
    private BackendServer server;
    private int answers;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Stores the course and unlocks it for the user with a code of its own. */
    private static void own(Store store, Store.User user, int courseId, int type) {
        // Each course gets its own code, redeemed at once, so ownership comes through activation.
        store.addCourse(courseId, "课程" + courseId, type, 10, 0);
        store.addCourseCode("CODE-" + courseId, courseId, 0);
        store.activateCourse(user.id, "CODE-" + courseId);
    }

    @Test
    public void coursesPageAndRefresh() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User user = store.register("13800000045", "secret", "小刚");
        // 21 AR courses and 2 video courses: all of them fill a page of 20 and part of a second
        StringBuilder all = new StringBuilder();
        // Ids 10 through 30 inclusive; all collects them space-separated for the final comparison.
        for (int id = 10; id <= 30; id++) {
            own(store, user, id, 1);
            all.append(all.length() == 0 ? "" : " ").append(id);
        }
        own(store, user, 50, 2);
        own(store, user, 51, 2);
        Backend.signIn(user.id, "device-45");
        List<Course> courses = new ArrayList<>();
        MyClassListPresenter presenter = new MyClassListPresenter(RuntimeEnvironment.getApplication(), new IMyClassListView() {
            @Override
            public void onGetListSuccess() {
                answers++;
            }

            @Override
            public void onGetListFail() {
                // A failure adds 100, so any failed load keeps answers away from the counts the
                // test waits for.
                answers += 100;
            }
        });
        // The adapter shows nothing; only the courses list is checked.
        presenter.initTask(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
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
                return 0;
            }
        }, courses);
        // First page: 20 of the 23 courses.
        presenter.refreshData("");
        Backend.waitUntil(() -> answers == 1);
        // Second page: the remaining 3.
        presenter.loadData();
        Backend.waitUntil(() -> answers == 2);
        // Past the last page no request is expected, so the list is checked at once without a
        // wait.
        presenter.loadData();
        assertEquals(all + " 50 51", ids(courses));
        // The filter "2" starts again from the first page and replaces the list with the two
        // type-2 courses.
        presenter.refreshData("2");
        Backend.waitUntil(() -> answers == 3);
        assertEquals("50 51", ids(courses));
        // First page, second page and the filtered page; the extra loadData sent nothing.
        assertEquals(3, server.requests().size());
    }

    private static String ids(List<Course> courses) {
        StringBuilder text = new StringBuilder();
        for (Course course : courses) {
            text.append(text.length() == 0 ? "" : " ").append(course.getCourseId());
        }
        return text.toString();
    }
}
