/*
 * Lets the user pick a reminder interval on a stepped seek bar and stores it under "alarm_time".
 * The four steps are one, two and three times a server-configured base value, plus 0. Choosing a
 * step restarts reminders with the new value, or leaves them stopped for 0. On each resume the
 * stored value is matched back to a step to position the bar.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.ToolbarActivity;
import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.util.AppWork;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.dreambook.view.widget.SetTextSizeView;

public class SetReminderActivity extends ToolbarActivity implements SetTextSizeView.OnPointResultListener{

    private  int[] times = null;
    private SetTextSizeView customSeekbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_reminder_layout);
        DataStatistics.getInstance(this).time_setting();
        initView();
    }

    private void initView() {
        int initTime = PreferenceKit.getInt(this, "server_config_time");
        // With a base of 600 the steps are 600, 1200, 1800 and 0.
        times = new int[]{initTime,initTime*2,initTime*3,0};
        customSeekbar = (SetTextSizeView) findViewById(R.id.setCustomSeekBar);
        customSeekbar.setScale(initTime);
        customSeekbar.setOnPointResultListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        setClick();
    }

    @Override
    public void onPointSelected(int position) {
        // Reminders are stopped first, so the old schedule ends before the new value applies; a
        // value of 0 leaves them off.
        AppWork.stopRemind(this);
        int value = times[position];
        PreferenceKit.putInt(this , "alarm_time", value);
        if(value != 0) {
            AppWork.startRemind(this);
        }
    }
    private void setClick() {
        int times = PreferenceKit.getInt(SetReminderActivity.this, "alarm_time", -1);
        // With no stored value yet, 1200 is saved and used as the default.
        if (times == -1) {
            PreferenceKit.putInt(SetReminderActivity.this, "alarm_time", 20 * 60);
            times = 20 * 60;
        }
        // Index 0 is kept when the stored value matches no step; when steps are equal, the last
        // match wins.
        int timeIndex = 0;
            for (int i = 0; i < this.times.length; i++) {
                if (times == this.times[i]) {
                    timeIndex = i;
                }
            }
            customSeekbar.setPosition(timeIndex);
    }
}
