package com.syviria.dreambook;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test creates the Application anew in one JVM, and MainApplication.onCreate registers its
 * managers on the default EventBus (OttoBus) and initialises ARouter with itself, as a device does once
 * per process. Before each test's Application is set up both are dropped, so that the new Application
 * starts with an empty bus and a router that opens screens from it, as a new process would. (Found by
 * Robolectric through META-INF/services.)
 */
public class NewProcessPerTest implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(com.alibaba.android.arouter.launcher.ARouter.class, "hasInit", false);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(
                NewProcessPerTest.class.getClassLoader(), "com.alibaba.android.arouter.launcher._ARouter"), "hasInit", false);
    }
}
