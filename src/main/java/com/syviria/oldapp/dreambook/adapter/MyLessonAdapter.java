package com.syviria.oldapp.dreambook.adapter;

import com.syviria.dreambook.model.Book;

/**
 * Lesson list hooks: a book removed from the list is reported through EditListener.
 */
public class MyLessonAdapter {

    public interface EditListener {
        void onDeleteBook(Book deleteBook);
    }
}
