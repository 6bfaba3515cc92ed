/*
 * One chapter of a card book. The page list grows through addPageIndex and is handed out directly
 * by getPageIndexs, while the other fields are set one at a time.
 */
package com.syviria.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片书(课程表)的一个章节: 章节id、上级章节、包含的页码、解锁所需分数和练习题数
 */
public class CardCourse {
    private String mCardName;
    private int mChapterID;
    /**
     * Refers to another chapter by its id and defaults to 0 when never set.
     */
    private int mParentChapterID;
    private int mLockScore;
    private int mTestPaperCount;
    /**
     * Starts empty and is never null. Pages keep the order in which addPageIndex appended them,
     * and duplicates are kept.
     */
    private List<Integer> mPageIndexs = new ArrayList<Integer>();
    private boolean mLocked;

    public String getCardName() {
        return mCardName;
    }

    public void setCardName(String cardName) {
        mCardName = cardName;
    }

    public int getChapterID() {
        return mChapterID;
    }

    public void setChapterID(int chapterID) {
        mChapterID = chapterID;
    }

    public int getParentChapterID() {
        return mParentChapterID;
    }

    public void setParentChapterID(int parentChapterID) {
        mParentChapterID = parentChapterID;
    }

    public int getLockScore() {
        return mLockScore;
    }

    public void setLockScore(int lockScore) {
        mLockScore = lockScore;
    }

    public int getTestPaperCount() {
        return mTestPaperCount;
    }

    public void setTestPaperCount(int testPaperCount) {
        mTestPaperCount = testPaperCount;
    }

    /**
     * Returns the live list, so callers that add or remove through it change this chapter's pages.
     */
    public List<Integer> getPageIndexs() {
        return mPageIndexs;
    }

    public void addPageIndex(int pageIndex) {
        mPageIndexs.add(pageIndex);
    }

    /**
     * 章节还没解锁
     */
    public boolean islocked() {
        // Returns mLocked, which is false by default. Note the method name is spelled islocked,
        // with a lower-case l.
        return mLocked;
    }
}
