// Stand-in for the recorder SDK: the control panel marks a paused recording.
package net.qualeren.sdk.shareplus;

import com.aipai.recnow.RecNow;

public class PauseListenerAdapter implements RecNow.OnPauseListener {
    private final RecordControlPanel mPanel;

    public PauseListenerAdapter(RecordControlPanel panel) {
        mPanel = panel;
    }

    @Override
    public void onPause() {
        mPanel.isPaused = true;
        mPanel.pauseButton.setText("Resume");
    }
}
