package net.qualeren.sdk.listener;

import android.os.Bundle;

/**
 * Receives the actions asked of the recorder as a Bundle (e.g. "mediaplus_action").
 */
public abstract class ActionListener {

    public abstract void onAction(Bundle extras);
}
