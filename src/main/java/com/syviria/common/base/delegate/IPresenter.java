package com.syviria.common.base.delegate;

import android.arch.lifecycle.LifecycleObserver;

/**
 * A presenter of the MVP screens; it observes the lifecycle of the screen it is registered with.
 */
public interface IPresenter extends LifecycleObserver {
}
