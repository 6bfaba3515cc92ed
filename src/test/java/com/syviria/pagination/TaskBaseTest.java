/*
 * Drives Task_Base's paging through PagedTask, a subclass whose post answers on the spot, so each
 * excute call has its page handled before the assertions run. Two tasks share one list and one
 * Events listener, and setNextTask chains them so that once the first has no pages left, excute
 * carries on with the second. The tests cover appending pages and handing over to the next task.
 * They also check that a failed page is requested again because the page number did not advance,
 * and that without an active network nothing is posted and only the no-network event is reported.
 */
package com.syviria.pagination;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.syviria.network.BaseObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Paged lists (book city ranks, zone packages, tool shop): a task loads page after page into the
 * shared list and hands over to the next task when it has no more pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskBaseTest {

    /** Answers page n with the items "name-n" until its total pages are used up. */
    static class PagedTask extends Task_Base<List<String>> {
        final String name;
        final int pages;
        /**
         * When true, post reports an error instead of a page, so a test can make a single request
         * fail.
         */
        boolean fail;
        /**
         * Every page number passed to post, in order, so a test can see a page being asked for
         * twice.
         */
        final List<Integer> requested = new ArrayList<>();

        PagedTask(Context context, List list, String name, int pages, ITaskListener listener) {
            super(context, list, null, listener);
            this.name = name;
            this.pages = pages;
        }

        @Override
        public void post(BaseObserver<List<String>> observer, int pageNum) {
            requested.add(pageNum);
            if (fail) {
                observer.onError(new RuntimeException("boom"));
            } else {
                // Pages past the total answer with an empty list: with name a and pages 2, page 1
                // gives [a-1], page 2 gives [a-2] and page 3 gives [].
                observer.onNext(pageNum <= pages ? Arrays.asList(name + "-" + pageNum) : new ArrayList<String>());
            }
        }

        @Override
        public void onGetResult(List<String> result) {
            // Sets the inherited totalPage on each result, giving hasMore its bound, then appends
            // into the shared list before calling onSuccess.
            totalPage = pages;
            list.addAll(result);
            onSuccess(result);
        }
    }

    static class Events extends BaseTaskListener {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onExcuteSuccess() {
            seen.add("success");
        }

        @Override
        public void onExcuteFail() {
            seen.add("fail");
        }

        @Override
        public void onExcuteNoNetwork() {
            seen.add("noNetwork");
        }

        @Override
        public void onExcuteResetSuccess() {
            seen.add("resetSuccess");
        }
    }

    private Context context;
    private final List<String> list = new ArrayList<>();
    private final Events events = new Events();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pagesAreAppendedThenTheNextTaskContinues() {
        PagedTask first = new PagedTask(context, list, "a", 2, events);
        PagedTask second = new PagedTask(context, list, "b", 1, events);
        first.setNextTask(second);

        // excuteReset loads page 1 (a-1) and reports resetSuccess first; the following excute asks
        // for the next page, which loads a-2.
        first.excuteReset();
        first.excute();
        assertEquals(Arrays.asList("a-1", "a-2"), list);
        assertFalse(first.hasMore());

        // The first task has used both of its pages, so this call goes to the chained second task,
        // which appends b-1 to the same list.
        first.excute();
        assertEquals(Arrays.asList("a-1", "a-2", "b-1"), list);
        assertFalse(first.allHaveMore());
        assertEquals("resetSuccess", events.seen.get(0));
    }

    @Test
    public void aFailedPageIsAskedForAgain() {
        PagedTask task = new PagedTask(context, list, "a", 3, events);
        task.excuteReset();
        task.fail = true;
        task.excute();
        // The failed request for page 2 left the page number at 1.
        assertEquals(1, task.getPageNumber());
        assertTrue(events.seen.contains("fail"));

        task.fail = false;
        task.excute();
        // Trace: the reset asks for 1, the failing call asks for 2, and the retry asks for 2 again
        // because the page number never moved past 1.
        assertEquals(Arrays.asList(1, 2, 2), task.requested);
        assertEquals(Arrays.asList("a-1", "a-2"), list);
    }

    @Test
    public void withoutNetworkNothingIsRequested() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the task must not reach post at all, which the empty requested
        // list then proves.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        PagedTask task = new PagedTask(context, list, "a", 3, events);
        task.excute();
        assertTrue(task.requested.isEmpty());
        assertEquals(Arrays.asList("noNetwork"), events.seen);
        assertFalse(task.needFresh());
    }
}
