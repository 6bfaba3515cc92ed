// Stand-in for the recorder SDK: the control panel marks a started recording.
package net.qualeren.sdk.shareplus;

import com.aipai.recnow.RecNow;

public class StartListenerAdapter implements RecNow.OnStartListener {
    private final RecordControlPanel mPanel;

    public StartListenerAdapter(RecordControlPanel panel) {
        mPanel = panel;
    }

    @Override
    public void onStart(int width, int height, String path) {
        mPanel.isStarted = true;
        mPanel.isPaused = false;
        mPanel.startButton.setText("Stop");
    }
}
