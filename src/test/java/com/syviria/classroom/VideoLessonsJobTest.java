package com.syviria.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.classroom.activity.VideoClassListActivity;
import com.syviria.classroom.activity.VideoShowActivity;
import com.syviria.classroom.dialog.VideoClassBuyDialog;
import com.syviria.classroom.dialog.VideoClassBuySuccessDialog;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Video lessons: the video course opened by its route lists its lessons; a free lesson plays, a paid one
 * asks to buy the course: with too little balance the tap goes to recharge and nothing is bought, with enough the
 * server sells the course and its lessons play.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLessonsJobTest {
    private static final int LESSONS = 2;
    private BackendServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private static View row(View list, int position) {
        if (Integer.valueOf(position).equals(list.getTag()) && list.hasOnClickListeners()) {
            return list;
        }
        if (list instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                View found = row(((ViewGroup) list).getChildAt(i), position);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static VideoView videoView(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            VideoView found = videoView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next screen the application was asked to open (routes start screens from the application). */
    private static Intent opened() throws Exception {
        Backend.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Course 11 (a free lesson, then a paid one), the player signed in, and the course opened by its route. */
    private static VideoClassListActivity openCourse(Store store, Store.User player) throws Exception {
        Store.Course course = store.addCourse(11, "动画英语", 2, 30, 0);
        store.addLesson(course, 111, "第1课", 0, true);
        store.addLesson(course, 112, "第2课", 10, false);
        Backend.signIn(player.id, "device-48");
        User user = new User();
        user.setUserID(player.id);
        user.setName(player.nickName);
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);

        ARouter.getInstance().build("/classroom/VideoClassListActivity").withInt("courseId", 11)
                .withString("courseName", "动画英语").navigation();
        return Robolectric.buildActivity(VideoClassListActivity.class, opened()).setup().get();
    }

    /** Taps the lesson at the position. */
    private static void tapLesson(VideoClassListActivity screen, int position) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_video_list);
        // the lessons (LESSONS of them) come below the list's headers: scrolled to, as a finger would
        Backend.waitUntil(() -> {
            list.scrollToPosition(Math.max(0, list.getAdapter().getItemCount() - LESSONS + position));
            return row(list, position) != null;
        });
        assertNotNull("no lesson row " + position + " of " + list.getAdapter().getItemCount(), row(list, position));
        SystemClock.sleep(1000);
        row(list, position).performClick();
    }

    private static Button buyButton() throws Exception {
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VideoClassBuyDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof VideoClassBuyDialog);
        return (Button) dialog.findViewById(R.id.btn_buy);
    }

    @Test
    public void freeLessonPlaysPaidLessonIsBought() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User player = store.register("13800000050", "secret", "小明");
        VideoClassListActivity lessons = openCourse(store, player);

        tapLesson(lessons, 0);
        Intent play = opened();
        assertNotNull("the free lesson does not play", play);
        assertEquals(VideoShowActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("choosePosition", -1));

        // no balance: "buy" leads to recharge, nothing is sold
        tapLesson(lessons, 1);
        Button buy = buyButton();
        SystemClock.sleep(1000);
        buy.performClick();
        Intent recharge = opened();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertFalse(store.ownsCourse(player.id, 11));

        synchronized (store) {
            player.mxz = 50;
        }
        tapLesson(lessons, 1);
        Button confirm = buyButton();
        SystemClock.sleep(1000);
        confirm.performClick();
        // sold on the server, the lessons play once the screen has the answer and says so
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VideoClassBuySuccessDialog);
        assertTrue(store.ownsCourse(player.id, 11));
        assertEquals(20.0, player.mxz, 0.001);
        tapLesson(lessons, 1);
        Intent paid = opened();
        assertNotNull("the bought lesson does not play", paid);
        assertEquals(1, paid.getIntExtra("choosePosition", -1));

        // the lesson screen gets the bought lesson's address from the server and plays it
        VideoShowActivity show = Robolectric.buildActivity(VideoShowActivity.class, paid).setup().get();
        final VideoView video = videoView(show.findViewById(R.id.player));
        Backend.waitUntil(() -> shadowOf(video).getVideoURIString() != null);
        assertTrue(String.valueOf(shadowOf(video).getVideoURIString()), String.valueOf(shadowOf(video).getVideoURIString()).endsWith("/11/112.mp4"));
    }

    /**
     * On the lesson screen a paid lesson asks to buy the course; once the course is bought there, that lesson plays.
     */
    @Test
    public void lessonBoughtOnTheLessonScreenPlays() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.User player = store.register("13800000051", "secret", "小红");
        player.mxz = 50;
        VideoClassListActivity lessons = openCourse(store, player);
        tapLesson(lessons, 0);
        VideoShowActivity show = Robolectric.buildActivity(VideoShowActivity.class, opened()).setup().get();
        final VideoView video = videoView(show.findViewById(R.id.player));
        Backend.waitUntil(() -> String.valueOf(shadowOf(video).getVideoURIString()).endsWith("/11/111.mp4"));

        // the paid lesson of the screen's list: the player offers to buy it
        final View list = show.findViewById(R.id.rv_video_list);
        Backend.waitUntil(() -> row(list, 1) != null);
        SystemClock.sleep(1000);
        row(list, 1).performClick();
        SystemClock.sleep(1000);
        show.findViewById(R.id.btn_buy).performClick();
        Button confirm = buyButton();
        SystemClock.sleep(1000);
        confirm.performClick();
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VideoClassBuySuccessDialog);
        assertTrue(store.ownsCourse(player.id, 11));
        Backend.waitUntil(() -> String.valueOf(shadowOf(video).getVideoURIString()).endsWith("/11/112.mp4"));
        assertTrue(String.valueOf(shadowOf(video).getVideoURIString()), String.valueOf(shadowOf(video).getVideoURIString()).endsWith("/11/112.mp4"));
    }
}
