// Stand-in for the recorder SDK: the control panel's stop button stops the recording.
package net.qualeren.sdk.shareplus;

import android.view.View;

public class StopClickListener implements View.OnClickListener {
    private final RecordControlPanel mPanel;

    public StopClickListener(RecordControlPanel panel) {
        mPanel = panel;
    }

    @Override
    public void onClick(View v) {
        SharePlus.postEventFromNative(SharePlus.ACTION_STOP_RECORD, 0, 0, null);
    }
}
