// Stand-in for ARouter's auto-register Gradle plugin, which a Maven build cannot run: it registers the route
// tables that arouter-compiler generates (module "app") and those that arouter-api ships, as the calls that
// the plugin writes into LogisticsCenter.loadRouterMap() do, so paths resolve where no dex file can be scanned.
package com.alibaba.android.arouter.register;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Method;

public final class RouteRegister {
    private static final String[] TABLES = {
            "ARouter$$Root$$app", "ARouter$$Providers$$app", "ARouter$$Interceptors$$app",
            "ARouter$$Root$$arouterapi", "ARouter$$Providers$$arouterapi"};

    private RouteRegister() {
    }

    /** Called before ARouter.init: init keeps what is registered when its own scan finds nothing. */
    public static void registerAll() {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : TABLES) {
                try {
                    Class.forName("com.alibaba.android.arouter.routes." + table);
                } catch (ClassNotFoundException e) {
                    continue; // a module with no routes, providers or interceptors has no such table
                }
                register.invoke(null, "com.alibaba.android.arouter.routes." + table);
            }
        } catch (ReflectiveOperationException e) {
            ARouter.logger.error("ARouter::", "route tables not registered: " + e);
        }
    }
}
