package com.syviria.dreambook.view.dialog;

import android.content.Context;

import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.oldapp.dreambook.view.dialog.GiveBooksDialog;

import java.util.List;

/**
 * The given-books notice of the dreambook store: GiveBooksDialog, shown once (".has_get_give_book"
 * is set when it shows); "go to shelf" gives the books through MainManageActivity.giveBooks.
 */
public class GiveBookDialog extends GiveBooksDialog {

    public GiveBookDialog(final Context context, final List<Book> books) {
        super(context, books, new ResultCallback() {
            @Override
            public void onResult() {
                ((MainManageActivity) context).giveBooks(books);
            }

            @Override
            public void onCancel() {
                // closed: nothing is taken; the store's next opening goes on to its adverts
            }
        });
    }

    @Override
    public void show() {
        super.show();
        PreferenceUtil.putBoolean(getContext(), ".has_get_give_book", true);
    }
}
