package com.syviria.classroom;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.classroom.entity.Course;
import com.syviria.classroom.iview.IMyClassListView;
import com.syviria.classroom.presenter.MyClassListPresenter;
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
 * Job 45 (my courses): the user's courses page into the screen's list; a new filter starts again
 * from the first page, and no page is asked for past the last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyClassListPresenterTest {
    private ClassroomServer server;
    private int answers;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private static String page(int firstId, boolean hasNext) {
        return "{\"hasNextPage\":" + hasNext + ",\"list\":[{\"courseId\":" + firstId + "},{\"courseId\":" + (firstId + 1) + "}]}";
    }

    @Test
    public void coursesPageAndRefresh() throws Exception {
        BaseApplication.INSTANCE = RuntimeEnvironment.getApplication();
        server = new ClassroomServer((path, query, body) -> new Object[]{0,
                query.contains("type=2") ? page(50, false) : query.contains("page=1") ? page(10, true) : page(20, false)});
        List<Course> courses = new ArrayList<>();
        MyClassListPresenter presenter = new MyClassListPresenter(RuntimeEnvironment.getApplication(), new IMyClassListView() {
            @Override
            public void onGetListSuccess() {
                answers++;
            }

            @Override
            public void onGetListFail() {
                answers += 100;
            }
        });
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
        presenter.refreshData("");
        ClassroomServer.waitUntil(() -> answers == 1);
        presenter.loadData();
        ClassroomServer.waitUntil(() -> answers == 2);
        presenter.loadData();
        assertEquals("10 11 20 21", ids(courses));
        presenter.refreshData("2");
        ClassroomServer.waitUntil(() -> answers == 3);
        assertEquals("50 51", ids(courses));
        assertEquals(3, server.requests.size());
    }

    private static String ids(List<Course> courses) {
        StringBuilder text = new StringBuilder();
        for (Course course : courses) {
            text.append(text.length() == 0 ? "" : " ").append(course.getCourseId());
        }
        return text.toString();
    }
}
