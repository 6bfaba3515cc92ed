/*
 * Robolectric tests of book comments against a local backend. They cover seeded comments on the
 * detail, writing a rated comment from the detail or from the end-of-book screen, sending while
 * offline, the quiz entry closing, likes and their undo, replies on the route detail, and stars in
 * a user's reply list. Each test registers users in the server's store and signs one in, either
 * with openDetailSignedIn or Commerce.signIn. It then drives the screens with taps and waits, and
 * checks both what shows and what the store kept. The private helpers share the view lookups that
 * several tests repeat, and text is located with BookDetailJobTest.find.
 */
package com.syviria.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;
import server.BackendServer;
import server.Commerce;
import server.Store;

/**
 * The comments readers left on a book (BOOK_COMMENT_LIST) show on its detail; a rating
 * without text counts for the book but is not listed. A comment written there with its stars
 * (COMMENT_BOOK_MOBILE) and a like and its cancel ((CANCEL_)PRAISE_BOOK_COMMENT) reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCommentsJobTest {

    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
    }

    @After
    public void stopServer() throws Exception {
        Commerce.stop(server);
    }

    @Test
    public void detailShowsTheBooksComments() throws Exception {
        int ann = server.getStore().register("13600000031", "pw", "Ann").id;
        int ben = server.getStore().register("13600000032", "pw", "Ben").id;
        server.getStore().addBookComment(ann, BookDetailJobTest.GUID, "孩子很喜欢小熊", 5);
        // Ben's entry has empty text and 3 stars; the test expects it to count as a rating without
        // producing a listed comment.
        server.getStore().addBookComment(ben, BookDetailJobTest.GUID, "", 3);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("bookGUID", BookDetailJobTest.GUID);
        intent.putExtra("download_source_type", 7);
        BookDetailActivity screen = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        final View page = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "孩子很喜欢小熊") != null);
        assertNotNull("the comment shows", BookDetailJobTest.find(page, "孩子很喜欢小熊"));
        assertNotNull("with its writer", BookDetailJobTest.find(page, "Ann"));
        // Ben's name must be absent from the page, which shows that the empty-text rating produced
        // no row. The store's list below also holds only one entry, although two were added.
        assertNull("a rating alone is no comment", BookDetailJobTest.find(page, "Ben"));
        assertEquals(1, server.getStore().bookComments(BookDetailJobTest.GUID).size());
    }

    /** The reader signed in by phone, on the book's detail once the book shows. */
    private BookDetailActivity openDetailSignedIn(Store.User reader) throws Exception {
        return openDetailSignedIn(reader, BookDetailActivity.class);
    }

    /**
     * The method is generic over AppCompatActivity, so the same sign-in and wait serve both the
     * detail in this package and the route detail in the oldapp package.
     */
    private <T extends android.support.v7.app.AppCompatActivity> T openDetailSignedIn(Store.User reader, Class<T> detail) throws Exception {
        // The reader is signed in on both sides. The app gets its own user row marked as logged
        // in, and the server gets a session through Backend.signIn, with a device id built from
        // the user id (for example, device-7 for id 7).
        com.syviria.dreambook.model.User user = new com.syviria.dreambook.model.User();
        user.setUserID(reader.id);
        user.setName(reader.nickName);
        user.setLogin(true);
        com.syviria.dreambook.util.db.MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        Backend.signIn(reader.id, "device-" + reader.id);
        // the phone login keeps that the phone is bound
        RuntimeEnvironment.getApplication().getSharedPreferences("database_isBind", 0).edit()
                .putInt(reader.id + "phone", 1).commit();
        // The preference above is written with commit rather than apply, so it is already stored
        // when the screen is built here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), detail);
        intent.putExtra("bookGUID", BookDetailJobTest.GUID);
        final T screen = Robolectric.buildActivity(detail, intent).setup().get();
        // The method returns only after the book's description shows, so callers tap on a page
        // whose detail request has already answered.
        Backend.waitUntil(() -> BookDetailJobTest.find(screen.getWindow().getDecorView(), "小熊第一次上幼儿园的故事。") != null);
        return screen;
    }

    /** The reader writes a comment with four stars: the server keeps text and stars, the detail lists it. */
    @Test
    public void postedCommentWithStarsIsStoredAndListed() throws Exception {
        Store.User ann = server.getStore().register("13600000033", "pw", "Ann");
        BookDetailActivity screen = openDetailSignedIn(ann);
        // Tapping the floating bar opens the comment editor as a fragment tagged editComment, and
        // the wait covers the time until that fragment is added.
        Commerce.tap(screen.findViewById(com.syviria.dreambook.R.id.ll_outside_float));
        Backend.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("editComment") != null);
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("editComment").getView();
        ((EditText) dialog.findViewById(com.syviria.oldapp.dreambook.R.id.et_comment)).setText("画得真好看");
        ((ViewGroup) dialog.findViewById(com.syviria.oldapp.dreambook.R.id.rb_comment_star)).getChildAt(3).performClick();
        // Child 3 of the star bar, clicked above, is the fourth star. The store keeps two points
        // per star, so 4 × 2 = 8 is expected once this send reaches it.
        Commerce.tap(dialog.findViewById(com.syviria.oldapp.dreambook.R.id.btn_send));
        final View page = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "画得真好看") != null);
        assertNotNull("the new comment shows", BookDetailJobTest.find(page, "画得真好看"));
        List<Store.BookComment> stored = server.getStore().bookComments(BookDetailJobTest.GUID);
        assertEquals(1, stored.size());
        assertEquals("画得真好看", stored.get(0).content);
        assertEquals("four stars, two points each", 8f, stored.get(0).stars, 0.01f);
        assertEquals(ann.id, stored.get(0).userId);
    }

    /** At the end of the book the reader gives two stars and writes why: the server keeps the two stars. */
    @Test
    public void lowRatingWrittenAtTheEndKeepsItsStars() throws Exception {
        Commerce.signIn(server.getStore().register("13600000037", "pw", "Ann"), 0);
        android.app.Dialog dialog = twoStarsWritten();
        // The finish button sends the comment. Because this screen lists nothing, the wait watches
        // the store instead.
        Commerce.tap(dialog.findViewById(com.syviria.oldapp.dreambook.R.id.comment_complete));
        Backend.waitUntil(() -> server.getStore().bookComments(BookDetailJobTest.GUID).size() > 0);
        List<Store.BookComment> stored = server.getStore().bookComments(BookDetailJobTest.GUID);
        assertEquals("字太小了", stored.get(0).content);
        // twoStarsWritten clicks child 1 of the heart bar, which is the second star, so 2 × 2 = 4
        // points.
        assertEquals("two stars, two points each", 4f, stored.get(0).stars, 0.01f);
    }

    /** At the end of the book the reader writes a comment with no network: nothing is sent, so no success shows. */
    @Test
    public void commentWrittenOfflineShowsNoSuccess() throws Exception {
        Commerce.signIn(server.getStore().register("13600000039", "pw", "Ann"), 0);
        android.app.Dialog dialog = twoStarsWritten();
        // Every network that the connectivity manager lists is set to disconnected after the
        // dialog is filled in but before the send, so the comment is written offline.
        for (android.net.NetworkInfo network : ((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            org.robolectric.Shadows.shadowOf(network).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }
        Commerce.tap(dialog.findViewById(com.syviria.oldapp.dreambook.R.id.comment_complete));
        // A wait cannot prove that something never happens, so settle runs before the two negative
        // checks: no success toast and nothing stored.
        Commerce.settle();
        assertFalse("no success shown", org.robolectric.shadows.ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(com.syviria.oldapp.dreambook.R.string.comment_success)));
        assertEquals(0, server.getStore().bookComments(BookDetailJobTest.GUID).size());
    }

    /** From the end of the book the reader opens its quiz, which closes with RESULT_OK as the quiz was taken down: its entry goes. */
    @Test
    public void quizTakenDownHidesItsEntryAtTheEnd() throws Exception {
        Commerce.signIn(server.getStore().register("13600000038", "pw", "Ann"), 0);
        // With a .qa_id extra, the quiz entry starts out visible, as the first assertion checks.
        RecommendDialogActivity end = Robolectric.buildActivity(RecommendDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecommendDialogActivity.class)
                        .putExtra("guid", BookDetailJobTest.GUID).putExtra(".qa_id", 12)).setup().get();
        View qa = end.findViewById(com.syviria.oldapp.dreambook.R.id.iv_recommend_qa);
        assertEquals(View.VISIBLE, qa.getVisibility());
        Commerce.tap(qa);
        Intent quiz = org.robolectric.Shadows.shadowOf(end).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), quiz.getComponent().getClassName());
        // receiveResult delivers RESULT_OK with no data to the end screen, as if the quiz had
        // returned. The screen must react by hiding the entry.
        org.robolectric.Shadows.shadowOf(end).receiveResult(quiz, android.app.Activity.RESULT_OK, null);
        assertEquals("the quiz entry goes", View.GONE, qa.getVisibility());
    }

    /** Opens the end of the book, gives it two stars and writes a comment in the dialog that opens. */
    private static android.app.Dialog twoStarsWritten() {
        RecommendDialogActivity end = Robolectric.buildActivity(RecommendDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecommendDialogActivity.class).putExtra("guid", BookDetailJobTest.GUID)).setup().get();
        // the page's own stars (the recommended books below carry stars too)
        ViewGroup page = (ViewGroup) end.getSupportFragmentManager().getFragments().get(0).getView();
        // Only the direct children of the first fragment's view are scanned, so a heart bar deeper
        // in the tree is never clicked. Child 1 of a matching bar is the second star.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getId() == com.syviria.oldapp.dreambook.R.id.rb_heart) {
                ((ViewGroup) page.getChildAt(i)).getChildAt(1).performClick();
            }
        }
        // The star click opens the comment dialog, so the latest dialog is taken to be that
        // dialog.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.syviria.oldapp.dreambook.R.id.comment_edit)).setText("字太小了");
        return dialog;
    }

    /** The first comment row's like count as shown; null when hidden. */
    private static String shownLikes(BookDetailActivity screen) {
        // Both helpers read only the first row of the container, so they rely on the comment under
        // test being listed first.
        View row = ((ViewGroup) screen.findViewById(com.syviria.dreambook.R.id.ll_comment_container)).getChildAt(0);
        TextView count = (TextView) row.findViewById(com.syviria.dreambook.R.id.tv_count_zan);
        // isShown is false when the view or any of its ancestors is not visible. A hidden count is
        // reported as null, which the tests treat as no likes.
        return count.isShown() ? count.getText().toString() : null;
    }

    private static void tapLike(BookDetailActivity screen) {
        View row = ((ViewGroup) screen.findViewById(com.syviria.dreambook.R.id.ll_comment_container)).getChildAt(0);
        // The same like area serves both directions: the first tap adds a like, and the second tap
        // takes it back.
        Commerce.tap(row.findViewById(com.syviria.dreambook.R.id.ll_zan));
    }

    /** A reader likes another's comment, then takes the like back: the count on screen and the server's follow. */
    @Test
    public void praiseAndCancelPraise() throws Exception {
        Store.User ben = server.getStore().register("13600000034", "pw", "Ben");
        final Store.BookComment bens = server.getStore().addBookComment(ben.id, BookDetailJobTest.GUID, "小熊真勇敢", 8);
        Store.User ann = server.getStore().register("13600000035", "pw", "Ann");
        final BookDetailActivity first = openDetailSignedIn(ann);
        Backend.waitUntil(() -> BookDetailJobTest.find(first.getWindow().getDecorView(), "小熊真勇敢") != null);
        assertNull("nobody liked it yet", shownLikes(first));
        tapLike(first);
        // No wait comes before this check, so the count must change on the tap itself.
        assertEquals("1", shownLikes(first));

        // the detail opened again shows the server's count and that Ann likes it: her tap takes it back
        final BookDetailActivity second = openDetailSignedIn(ann);
        Backend.waitUntil(() -> BookDetailJobTest.find(second.getWindow().getDecorView(), "小熊真勇敢") != null
                && "1".equals(shownLikes(second)));
        assertEquals("1", shownLikes(second));
        // commentPraisers gives the set of user ids who like the comment. Exactly Ann's id means
        // that her like reached the server.
        assertEquals(java.util.Collections.singleton(ann.id), server.getStore().commentPraisers(bens.id));
        tapLike(second);
        assertNull("no likes left", shownLikes(second));

        // A third fresh detail shows that the cancel was stored on the server, not only shown on
        // the second screen.
        final BookDetailActivity third = openDetailSignedIn(ann);
        Backend.waitUntil(() -> BookDetailJobTest.find(third.getWindow().getDecorView(), "小熊真勇敢") != null);
        assertNull(shownLikes(third));
        assertEquals(0, server.getStore().commentPraisers(bens.id).size());
    }

    /**
     * On the other root's detail (route "/oldApp/BookDetailActivity") the comment just written is
     * listed, and a reply to it counts under it: the dialogs' posts reach that screen's bus.
     */
    @Test
    public void routeDetailListsTheWrittenCommentAndItsReply() throws Exception {
        Store.User ann = server.getStore().register("13600000036", "pw", "Ann");
        final com.syviria.oldapp.dreambook.activity.BookDetailActivity screen =
                openDetailSignedIn(ann, com.syviria.oldapp.dreambook.activity.BookDetailActivity.class);
        // This is the same flow as the detail in this package, but on the oldapp screen with ids
        // from the oldapp R class.
        Commerce.tap(screen.findViewById(com.syviria.oldapp.dreambook.R.id.ll_outside_float));
        Backend.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("editComment") != null);
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("editComment").getView();
        ((EditText) dialog.findViewById(com.syviria.oldapp.dreambook.R.id.et_comment)).setText("字很大很好读");
        Commerce.tap(dialog.findViewById(com.syviria.oldapp.dreambook.R.id.btn_send));
        final View page = screen.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "字很大很好读") != null);
        assertNotNull("the new comment shows", BookDetailJobTest.find(page, "字很大很好读"));

        final View row = ((ViewGroup) screen.findViewById(com.syviria.oldapp.dreambook.R.id.ll_comment_container)).getChildAt(0);
        // The reply link on the first row opens a separate editor, found by the tag comment rather
        // than editComment.
        Commerce.tap(row.findViewById(com.syviria.oldapp.dreambook.R.id.tv_reply));
        Backend.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("comment") != null);
        View reply = screen.getSupportFragmentManager().findFragmentByTag("comment").getView();
        ((EditText) reply.findViewById(com.syviria.oldapp.dreambook.R.id.et_comment)).setText("谢谢");
        Commerce.tap(reply.findViewById(com.syviria.oldapp.dreambook.R.id.btn_send));
        // contentEquals compares the CharSequence directly, so the wait ends once the first row's
        // reply counter reads 1.
        Backend.waitUntil(() -> "1".contentEquals(((TextView) ((ViewGroup) screen.findViewById(
                com.syviria.oldapp.dreambook.R.id.ll_comment_container)).getChildAt(0)
                .findViewById(com.syviria.oldapp.dreambook.R.id.tv_count_reply)).getText()));
        View shown = ((ViewGroup) screen.findViewById(com.syviria.oldapp.dreambook.R.id.ll_comment_container)).getChildAt(0);
        assertEquals("the reply counts under the comment", "1",
                ((TextView) shown.findViewById(com.syviria.oldapp.dreambook.R.id.tv_count_reply)).getText().toString());
    }

    /** Ben answers Ann's comment that has no stars: among her replies (CommentActivity) its book shows full marks. */
    @Test
    public void replyToUnratedCommentShowsFullMarks() throws Exception {
        Store.User ann = server.getStore().register("13600000040", "pw", "Ann");
        Store.User ben = server.getStore().register("13600000041", "pw", "Ben");
        // The comment is stored with 0 stars, yet its row in Ann's reply list is expected to show
        // five filled stars.
        Store.BookComment anns = server.getStore().addBookComment(ann.id, BookDetailJobTest.GUID, "小熊真可爱", 0);
        server.getStore().addCommentReply(anns.id, ben.id, ann.id, "我也喜欢", "reply-1");
        Commerce.signIn(ann, 0);
        // An empty intent is enough here, because which replies appear depends only on the sign-in
        // above.
        CommentActivity replies = Robolectric.buildActivity(CommentActivity.class, new Intent()).setup().get();
        final View page = replies.getWindow().getDecorView();
        Backend.waitUntil(() -> BookDetailJobTest.find(page, "Ben") != null);
        // The star view is searched for in the parent of Ben's name, so the row must hold the name
        // and the stars as siblings.
        View row = (View) BookDetailJobTest.find(page, "Ben").getParent();
        assertEquals(5, ((com.syviria.oldapp.dreambook.view.widget.StarView) row.findViewById(com.syviria.dreambook.R.id.rb_heart)).getFillStars());
    }
}
