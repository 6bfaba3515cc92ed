// Stand-in for the recorder SDK: the control panel marks a stopped recording.
package net.qualeren.sdk.shareplus;

import com.aipai.recnow.RecNow;

public class StopListenerAdapter implements RecNow.OnStopListener {
    private final RecordControlPanel mPanel;

    public StopListenerAdapter(RecordControlPanel panel) {
        mPanel = panel;
    }

    @Override
    public void onStop(int duration, int size, String path) {
        mPanel.isStarted = false;
        mPanel.isPaused = false;
        mPanel.startButton.setText("Start");
        mPanel.pauseButton.setText("Pause");
    }
}
