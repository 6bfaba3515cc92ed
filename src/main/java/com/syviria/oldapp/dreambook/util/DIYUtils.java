package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.db.MXRDBManager;

/**
 * 自制书: helpers for books users make themselves (book type "200").
 */
public class DIYUtils {
    public static final String DIY_BOOK_TYPE = "200";

    /** Whether the book is a self-made book of the logged-in user. */
    public static boolean isMyDiyBook(Context context, Book book) {
        if (book == null || !DIY_BOOK_TYPE.equals(book.getBookType())) {
            return false;
        }
        String me = String.valueOf(MXRDBManager.getInstance(context).getLoginUserID());
        return me.equals(book.getCreaterUserID());
    }
}
