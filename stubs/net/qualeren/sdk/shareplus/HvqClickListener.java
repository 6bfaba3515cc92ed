// Stand-in for the recorder SDK: the control panel's HVQ button picks high video quality (1).
package net.qualeren.sdk.shareplus;

import android.view.View;

public class HvqClickListener implements View.OnClickListener {
    private final RecordControlPanel mPanel;

    public HvqClickListener(RecordControlPanel panel) {
        mPanel = panel;
    }

    @Override
    public void onClick(View v) {
        SharePlus.getInstance().setVideoQuality(1);
    }
}
