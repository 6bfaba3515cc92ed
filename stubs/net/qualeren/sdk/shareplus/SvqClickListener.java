// Stand-in for the recorder SDK: the control panel's SVQ button picks standard video quality (0).
package net.qualeren.sdk.shareplus;

import android.view.View;

public class SvqClickListener implements View.OnClickListener {
    private final RecordControlPanel mPanel;

    public SvqClickListener(RecordControlPanel panel) {
        mPanel = panel;
    }

    @Override
    public void onClick(View v) {
        SharePlus.getInstance().setVideoQuality(0);
    }
}
