// Stand-in for the recorder SDK: the control panel's UVQ button picks ultra video quality (2).
package net.qualeren.sdk.shareplus;

import android.view.View;

public class UvqClickListener implements View.OnClickListener {
    private final RecordControlPanel mPanel;

    public UvqClickListener(RecordControlPanel panel) {
        mPanel = panel;
    }

    @Override
    public void onClick(View v) {
        SharePlus.getInstance().setVideoQuality(2);
    }
}
