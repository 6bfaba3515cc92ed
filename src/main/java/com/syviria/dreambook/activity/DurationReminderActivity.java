package com.syviria.dreambook.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.ServiceController;

/**
 * The reading-rest reminder that MXRAlarmreceiver opens once the child has read for "alarm_time"
 * seconds: it says how long that was and asks for a rest. Closing it starts the next countdown.
 */
public class DurationReminderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duration_reminder);
        int minutes = PreferenceUtil.getInt(this, "alarm_time", 0) / 60;
        ((TextView) findViewById(R.id.tv_reminder_message))
                .setText(getString(R.string.duration_reminder_message, minutes));
        findViewById(R.id.btn_reminder_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        ServiceController.startRestReminder(this);
        super.onBackPressed();
    }
}
