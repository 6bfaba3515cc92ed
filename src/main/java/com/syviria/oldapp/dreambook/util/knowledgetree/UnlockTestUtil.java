/*
 * Reads a book's unlocked course ID from a private preference file keyed by book GUID, and
 * compares a page's course ID against it.
 */
package com.syviria.oldapp.dreambook.util.knowledgetree;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 每本书通过测试解锁到的卡片课程(courseID), 存在 SharedPreferences 里.
 */
public class UnlockTestUtil {

    private static final String PREFERENCE_NAME = "unlock_test";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** 该书已解锁到的课程; 还没有时为 "". */
    public static String getUnlockCourseID(Context context, String bookGuid) {
        return getPreferences(context).getString(bookGuid, "");
    }

    /** 该页的课程是否就是该书当前解锁到的课程. */
    public static boolean getCurrentUnlockCourseID(Context context, String bookGuid, String pageCourseID) {
        // A null page course ID is never the current one; otherwise plain string equality decides.
        return pageCourseID != null && pageCourseID.equals(getUnlockCourseID(context, bookGuid));
    }
}
