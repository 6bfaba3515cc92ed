// Stand-in for the recorder SDK: the control panel marks a resumed recording.
package net.qualeren.sdk.shareplus;

import com.aipai.recnow.RecNow;

public class ResumeListenerAdapter implements RecNow.OnResumeListener {
    private final RecordControlPanel mPanel;

    public ResumeListenerAdapter(RecordControlPanel panel) {
        mPanel = panel;
    }

    @Override
    public void onResume() {
        mPanel.isPaused = false;
        mPanel.pauseButton.setText("Pause");
    }
}
