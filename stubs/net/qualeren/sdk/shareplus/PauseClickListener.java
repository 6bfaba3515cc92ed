// Stand-in for the recorder SDK: the control panel's pause button pauses, or resumes a paused, recording.
package net.qualeren.sdk.shareplus;

import android.view.View;

public class PauseClickListener implements View.OnClickListener {
    private final RecordControlPanel mPanel;

    public PauseClickListener(RecordControlPanel panel) {
        mPanel = panel;
    }

    @Override
    public void onClick(View v) {
        if (mPanel.isStarted) {
            SharePlus.postEventFromNative(mPanel.isPaused ? SharePlus.ACTION_RESUME_RECORD : SharePlus.ACTION_PAUSE_RECORD, 0, 0, null);
        }
    }
}
