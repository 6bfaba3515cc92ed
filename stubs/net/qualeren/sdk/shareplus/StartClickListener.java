// Stand-in for the recorder SDK: the control panel's start button starts, or stops a started, recording.
package net.qualeren.sdk.shareplus;

import android.view.View;

public class StartClickListener implements View.OnClickListener {
    private final RecordControlPanel mPanel;

    public StartClickListener(RecordControlPanel panel) {
        mPanel = panel;
    }

    @Override
    public void onClick(View v) {
        SharePlus.postEventFromNative(mPanel.isStarted ? SharePlus.ACTION_STOP_RECORD : SharePlus.ACTION_START_RECORD, 0, 0, null);
    }
}
