// Stand-in for the recorder SDK: passes the app's activity pause/resume on to SharePlus, as the app would call SharePlus.onPause()/onResume().
package qualeren.sharep.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import net.qualeren.sdk.shareplus.SharePlus;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    public ActivityLifecycleListener(Bundle extra) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SharePlus.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        SharePlus.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
