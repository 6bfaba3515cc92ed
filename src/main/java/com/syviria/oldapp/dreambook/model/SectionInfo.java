/*
 * Describes one section of a book's chapter as a plain bean: every field is written and read back
 * through its own accessor, and no code links one field to another. The lock state lives in five
 * separate fields, and nothing here derives one from the others, so a caller must decide itself
 * how they combine.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 梦想树的一节: 所属书和章、节序号和名字、正确率, 以及解锁状态(0 未解锁)和解锁所需分数
 */
public class SectionInfo {
    private int bookId;
    private int chapterId;
    private int sectionId;
    /**
     * Stored apart from sectionId; setting either one leaves the other unchanged.
     */
    private int sectionIndex;
    private String sectionName;
    private int correctRate;
    /**
     * Independent of lockStatus: setting this boolean does not update the int status, and the
     * reverse holds too.
     */
    private boolean lock;
    private int lockStatus;
    /**
     * Kept as text, so comparing it with a numeric score needs parsing by the caller.
     */
    private String lockValue;
    private int questionLockStatus;
    private int finalLockStatus;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public int getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(int correctRate) {
        this.correctRate = correctRate;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getLockValue() {
        return lockValue;
    }

    public void setLockValue(String lockValue) {
        this.lockValue = lockValue;
    }

    public int getQuestionLockStatus() {
        return questionLockStatus;
    }

    public void setQuestionLockStatus(int questionLockStatus) {
        this.questionLockStatus = questionLockStatus;
    }

    public int getFinalLockStatus() {
        return finalLockStatus;
    }

    public void setFinalLockStatus(int finalLockStatus) {
        this.finalLockStatus = finalLockStatus;
    }
}
