/*
 * Each test builds a small input by hand, calls one model or utility method and asserts the
 * result, so a failure points straight at one parsing or lookup rule. The Robolectric runner with
 * a plain Application supplies the Android classes, such as Bitmap, that these models touch,
 * without starting the app itself. The tests share no state except the ImageCache singleton, which
 * its own test clears before using.
 */
package com.syviria.dreambook.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.syviria.dreambook.util.ImageCache;
import com.syviria.oldapp.dreambook.broadcase.SmsReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the models' callers rest on: parsing the server's answers under its field names, the
 * book-store filter's level matching, the SMS code pick-up, option and book lookup, and the
 * image cache that keeps serving after it was cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelRulesTest {

    @Test
    public void pkMatchIsReadFromTheServerAnswer() throws Exception {
        // The keys are the server's field names (qaId, accuracy, questionList,
        // randomOpponentResult); both questions carry empty answer arrays, so the expected size of
        // 2 counts questions, not answers.
        JSONObject body = new JSONObject("{\"qaId\":7,\"accuracy\":60,"
                + "\"questionList\":[{\"questionId\":1,\"answer\":[]},{\"questionId\":2,\"answer\":[]}],"
                + "\"randomOpponentResult\":{\"userName\":\"kid\",\"accuracy\":80}}");
        PKExamTest test = PKExamTest.parseItem(body);
        assertEquals(7, test.getQaId());
        assertEquals(60, test.getAccuracy());
        assertEquals(2, test.getQuestionList().size());
        assertEquals("kid", test.getRandomOpponentResult().getUserName());
        assertEquals(80, test.getRandomOpponentResult().getAccuracy());
        // A null body gives back null rather than throwing, so callers can pass an absent answer
        // straight through.
        assertNull(PKExamTest.parseItem(null));
    }

    @Test
    public void filterCombinationStaysValidOnlyWhileEveryLevelMatches() {
        // One BookProperty is added per filter level, so indexes 0 and 1 exist and a fresh
        // relation starts out valid.
        BookStoreTagStructRelation relation = new BookStoreTagStructRelation();
        relation.addItem(new BookProperty());
        relation.addItem(new BookProperty());
        assertTrue(relation.isValid());
        // Marking level 1 as unmatched makes the whole combination invalid. Re-matching level 0
        // does not restore it while level 1 is still false; only re-matching level 1 does.
        relation.setVaildIfNeeded(false, 1);
        assertFalse(relation.isValid());
        relation.setVaildIfNeeded(true, 0);
        assertFalse(relation.isValid());
        relation.setVaildIfNeeded(true, 1);
        assertTrue(relation.isValid());
        // Index 2 is past the two added levels and gives null, not an exception.
        assertNull(relation.getBookProperty(2));
    }

    @Test
    public void smsCodeIsTheFirstFourToSixDigitNumber() {
        // The lone 5 is too short to count, so the first run of four to six digits, 4821, is
        // taken.
        assertEquals("4821", SmsReceiver.findCode("Your code is 4821, valid for 5 minutes"));
        // The eleven-digit order number comes after 123456, and 123456 is returned; no part of the
        // longer number is taken.
        assertEquals("123456", SmsReceiver.findCode("code 123456 (order 98765432109)"));
        // An eleven-digit phone number is not cut down to a shorter code, so with no other digits
        // the result is null.
        assertNull(SmsReceiver.findCode("call 13800138000 now"));
    }

    @Test
    public void optionsAreFoundByName() {
        List<Grade> ages = new ArrayList<Grade>();
        ages.add(new Grade(1, "3岁"));
        ages.add(new Grade(1, "4岁"));
        // Equality here goes by name alone: a Grade with id 9 still matches the second entry,
        // while id 1 with an unknown name gives -1.
        assertEquals(1, ages.indexOf(new Grade(9, "4岁")));
        assertEquals(-1, ages.indexOf(new Grade(1, "5岁")));
    }

    @Test
    public void booksAreFoundByGuidPastABookWithoutOne() {
        List<BookInfo> books = new ArrayList<BookInfo>();
        // The first book has no GUID. indexOf compares against it first, and the expected result
        // of 1 shows that it neither throws nor matches.
        books.add(new BookInfo());
        BookInfo book = new BookInfo();
        book.setGUID("G1");
        books.add(book);
        BookInfo same = new BookInfo();
        same.setGUID("G1");
        assertEquals(1, books.indexOf(same));
    }

    @Test
    public void imageCacheKeepsBitmapsAddedAfterItWasCleared() {
        // Clearing first puts the singleton into its cleared state, so the assertion checks that
        // adding still works afterwards and that the same Bitmap instance comes back for the key.
        ImageCache.getInstance().clearCache();
        Bitmap cover = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ImageCache.getInstance().addBitmapToCache("cover.png", cover);
        assertEquals(cover, ImageCache.getInstance().getBitmapFromMemCache("cover.png"));
    }
}
