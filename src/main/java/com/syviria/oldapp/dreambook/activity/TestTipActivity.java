package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syviria.classroom.activity.TestWebActivity;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.oldapp.dreambook.R;

/**
 * Tip before a chapter test of a card course: how many questions there are ("testCount") and the
 * score that unlocks the next chapter ("unlockScore"). Starting opens the chapter's test page
 * ("chapterID" as the exam id); when it is closed, this screen returns its result to the caller.
 */
public class TestTipActivity extends ToolbarActivity implements View.OnClickListener {
    private static final int REQUEST_TEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_tip);
        Intent intent = getIntent();
        int unlockScore = intent.getIntExtra("unlockScore", 0);
        int testCount = intent.getIntExtra("testCount", 0);
        ((TextView) findViewById(R.id.tv_test_tip)).setText(getString(R.string.closurec_test_tip, testCount, unlockScore));
        findViewById(R.id.btn_start_test).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start_test) {
            Intent intent = new Intent(this, TestWebActivity.class);
            intent.putExtra("examId", getIntent().getIntExtra("chapterID", 0));
            startActivityForResult(intent, REQUEST_TEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TEST) {
            setResult(resultCode, data);
            finish();
        }
    }
}
