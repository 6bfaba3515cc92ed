/*
 * Drives DreamTreeActivity under Robolectric against a local backend filled with three quizzes,
 * their knowledge sections and two players' quiz results. The activity is opened with no book, as
 * the local user saved in the database, and the test waits until loading ends and the ranking list
 * has an adapter. It then walks the whole view tree, collecting the SectionInfo each section view
 * carries as its tag, and checks each section's score and lock.
 */
package com.syviria.oldapp.dreambook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.SectionInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Backend;
import server.BackendServer;
import server.Store;

/**
 * Dream tree: "my knowledge tree" (BookMyFragment opens it without a book) draws the user's sections with
 * the score of each one's quiz, the next section open only once the one before is passed, and the ranking below.
 */
@RunWith(RobolectricTestRunner.class)
public class DreamTreeJobTest {
    /**
     * Null until the test starts a backend, which is why the teardown checks it first.
     */
    private BackendServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Depth-first walk of the view tree that gathers each SectionInfo tag once; a section drawn by
     * several views is kept only once, as equal tags are skipped.
     */
    private static void collect(View view, List<SectionInfo> into) {
        if (view.getTag() instanceof SectionInfo && view.getTag() != null && !into.contains(view.getTag())) {
            into.add((SectionInfo) view.getTag());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void treeShowsScoresLocksAndRanking() throws Exception {
        server = Backend.start();
        Store store = server.getStore();
        Store.Quiz first = store.addQuiz(51, "认识海洋");
        Store.QuizQuestion question = store.addQuestion(first, 1, "最大的海洋?", "", new String[] {"太平洋", "北冰洋"}, 0);
        store.addQuiz(52, "海洋动物");
        store.addQuiz(53, "海底地形");
        store.addKnowledgeSection("book-44", "第一章 海洋", 1, "认识海洋", 51);
        store.addKnowledgeSection("book-44", "第一章 海洋", 2, "海洋动物", 52);
        store.addKnowledgeSection("book-44", "第二章 海底", 3, "海底地形", 53);
        Store.User player = store.register("13800000045", "secret", "小明");
        // The player answers the one question of quiz 51 correctly, a score of 100 that passes the
        // first section.
        store.commitQuiz(player.id, 51, Collections.singletonMap(1, question.correct));
        Store.User other = store.register("13800000046", "secret", "小红");
        // The other player submits quiz 51 with no answers, so both players have a result to be
        // ranked by.
        store.commitQuiz(other.id, 51, Collections.<Integer, java.util.Set<Integer>>emptyMap());
        // The local user saved as logged in is the player, so the tree shows that player's scores.
        User user = new User();
        user.setUserID(player.id);
        user.setName("小明");
        user.setLogin(true);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);

        DreamTreeActivity tree = Robolectric.buildActivity(DreamTreeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DreamTreeActivity.class)).setup().get();
        final View loading = tree.findViewById(R.id.ll_loading);
        final RecyclerView ranking = (RecyclerView) tree.findViewById(R.id.rv);
        // Waiting for both the loading view to hide and the ranking adapter to exist means the
        // sections and the ranking have both been filled.
        Backend.waitUntil(() -> loading.getVisibility() == View.GONE && ranking.getAdapter() != null);

        List<SectionInfo> sections = new ArrayList<>();
        collect(tree.getWindow().getDecorView(), sections);
        // Exactly one SectionInfo for each of the three added sections.
        assertEquals(3, sections.size());
        for (SectionInfo section : sections) {
            if ("认识海洋".equals(section.getSectionName())) {
                assertEquals(100, section.getCorrectRate());
                assertFalse(section.isLock());
            } else if ("海洋动物".equals(section.getSectionName())) {
                assertEquals(0, section.getCorrectRate());
                assertFalse(section.isLock());
            } else {
                assertTrue(section.getSectionName(), section.isLock());
            }
        }
        // both players are ranked, the one who passed a section first
        assertEquals(2, ranking.getAdapter().getItemCount());
    }
}
