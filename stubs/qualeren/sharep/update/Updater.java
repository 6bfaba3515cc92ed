// Stand-in for the recorder SDK (vendor update): there is no recorder add-on to update, so every check answers "not available".
package qualeren.sharep.update;

import android.content.Context;

public class Updater {

    /** The outcome of a check. */
    public interface Callback {
        void onUpdated();

        void onNotAvailable();
    }

    public Updater(Context context, String url, boolean silent, int gameId) {
    }

    public void checkUpdate(Callback callback) {
        if (callback != null) {
            callback.onNotAvailable();
        }
    }
}
