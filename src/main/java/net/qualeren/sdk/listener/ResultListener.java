package net.qualeren.sdk.listener;

import android.os.Bundle;

/**
 * Receives the recorder's results as a Bundle ("__function_code__", "what", "arg1", "arg2",
 * "ext").
 */
public abstract class ResultListener {

    public abstract void onResult(Bundle extras);
}
