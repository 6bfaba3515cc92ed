/*
 * Inflates a radio group into a focusable popup sized to its content. A change of checked button
 * maps the button id to a speed, closes the popup and passes the speed to the callback given at
 * construction.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.syviria.oldapp.dreambook.R;

/**
 * Picks the playback speed of a book's audio (0.5x to 2x). A pick closes the popup and goes to
 * the SpeedSelectInterface.
 */
public class SelectAudioSpeedPopupWindow extends PopupWindow {

    /**
     * Receives the chosen rate as a multiplier from 0.5 to 2.0.
     */
    public interface SpeedSelectInterface {
        void onSpeedChecked(float speed);
    }

    public SelectAudioSpeedPopupWindow(Context context, final SpeedSelectInterface speedSelectInterface) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_audio_speed, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        RadioGroup speeds = (RadioGroup) getContentView().findViewById(R.id.rg_audio_speed);
        // Fires only when the checked button changes, so tapping the button that is already
        // checked neither closes the popup nor reports a speed.
        speeds.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                float speed;
                if (checkedId == R.id.rb_speed_0_5) {
                    speed = 0.5f;
                } else if (checkedId == R.id.rb_speed_1_5) {
                    speed = 1.5f;
                } else if (checkedId == R.id.rb_speed_2_0) {
                    speed = 2.0f;
                } else {
                    // Any other id, including the 1x button, gives normal speed 1.0.
                    speed = 1.0f;
                }
                dismiss();
                speedSelectInterface.onSpeedChecked(speed);
            }
        });
    }
}
