/*
 * Shows a looping loading animation, looks up the stored book whose GUID arrives in the "bookGuid"
 * intent extra, and three seconds later asks ARUtil to open that book and finishes itself. If the
 * intent, the extra or the stored book is missing, onCreate returns early, so the animation keeps
 * running and nothing is opened. onPause stops the animation.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.db.MXRDBManager;

public class LoadingActivity extends AppCompatActivity {

    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        loadingView = findViewById(R.id.iv_loading);
        ARUtil.getInstance().startAnimDrawable(loadingView);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String bookGuid = intent.getStringExtra("bookGuid");
        if (bookGuid == null) {
            return;
        }
        final Book book = MXRDBManager.getInstance(this).getBook(bookGuid);
        if (book == null) {
            return;
        }
        // The delayed task runs on the UI thread through the view's handler; finishing right after
        // openBook removes this screen from the back stack.
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ARUtil.getInstance().openBook(book, LoadingActivity.this);
                finish();
            }
        }, 3 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loadingView != null) {
            ARUtil.getInstance().stopAnimDrawable(loadingView);
        }
    }
}
