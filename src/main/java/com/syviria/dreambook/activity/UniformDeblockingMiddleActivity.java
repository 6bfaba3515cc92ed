/*
 * Forwards the received BookInfo to UniformDeblockingActivity with is_external_unlock set to
 * false, so the book is activated without downloading. It waits for that result, reports success
 * or cancellation to StatisticsManager, and then closes itself whatever the result.
 */
package com.syviria.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syviria.dreambook.manager.StatisticsManager;
import com.syviria.dreambook.model.BookInfo;

public class UniformDeblockingMiddleActivity extends Activity {

    private BookInfo bookInfo;

    private void readBookInfo() {
        Intent intent = getIntent();
        bookInfo = (BookInfo) intent.getSerializableExtra("bookInfo");
    }

    private void startActivation() {
        Intent intent = new Intent(UniformDeblockingMiddleActivity.this, UniformDeblockingActivity.class);
        intent.putExtra("bookInfo", bookInfo);
        intent.putExtra("is_external_unlock", false);
        // Request code 0 is the one onActivityResult checks.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    StatisticsManager.getInstance().onActivateSuccess();
                    break;
                case Activity.RESULT_CANCELED:
                    StatisticsManager.getInstance().onActivateCanceled();
                    break;
            }
            // Finishes for any result code, including ones not counted in statistics.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readBookInfo();
        startActivation();
    }
}
