package com.syviria.dreambook.view.dialog;

import android.content.Context;

import com.syviria.dreambook.model.Book;
import com.syviria.oldapp.dreambook.view.dialog.GiveBooksDialog;

import java.util.List;

/**
 * The given-books notice of the dreambook store: GiveBooksDialog, with no one to tell how it was
 * closed.
 */
public class GiveBookDialog extends GiveBooksDialog {

    public GiveBookDialog(Context context, List<Book> books) {
        super(context, books, null);
    }
}
