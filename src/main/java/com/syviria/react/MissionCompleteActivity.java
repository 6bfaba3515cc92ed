/*
 * Activity that adds nothing to BaseReactActivity beyond calling its onCreate.
 */
package com.syviria.react;

import android.os.Bundle;

public class MissionCompleteActivity extends BaseReactActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
