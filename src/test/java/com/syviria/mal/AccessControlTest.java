package com.syviria.mal;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The AR engine's licence check stays in force: no key the app holds is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccessControlTest {

    @Test
    public void verificationFailsForTheAppsKeyAndWhenExpired() {
        final List<String> results = new ArrayList<>();
        AccessControl.IAuthorityListener listener = new AccessControl.IAuthorityListener() {
            @Override
            public void onAuthoritySuccess() {
                results.add("success");
            }

            @Override
            public void onAuthorityFailed(String reason) {
                results.add(reason);
            }
        };
        AccessControl ac = new AccessControl(RuntimeEnvironment.getApplication(), "YOUR_ACCESS_CONTROL_KEY");
        ac.setOnAuthorityListener(listener);
        AccessControl.setTimeStamp(2000000000L);
        ac.startVerify();
        AccessControl.setTimeStamp(1L);
        ac.startVerify();
        ShadowLooper.idleMainLooper();

        assertEquals(2, results.size());
        assertTrue(results.get(0).startsWith("licence key not confirmed"));
        assertEquals("licence expired", results.get(1));
    }
}
