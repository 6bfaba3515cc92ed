// Stand-in for Weex's WXSDKEngine: keeps the native modules registered by name; with no JS engine here, callModuleMethod is the path a page's weex.requireModule(name)[method](args) takes to them.
package com.taobao.weex;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new HashMap<String, Class<? extends WXModule>>();

    public static synchronized boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        if (moduleName == null || moduleClass == null) {
            return false;
        }
        MODULES.put(moduleName, moduleClass);
        return true;
    }

    /** Calls the @JSMethod of that name on a new instance of the module registered under moduleName. */
    public static Object callModuleMethod(String moduleName, String methodName, Object... args) throws Exception {
        Class<? extends WXModule> moduleClass;
        synchronized (WXSDKEngine.class) {
            moduleClass = MODULES.get(moduleName);
        }
        if (moduleClass == null) {
            throw new IllegalStateException("no module registered as " + moduleName);
        }
        for (Method method : moduleClass.getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(JSMethod.class)
                    && method.getParameterTypes().length == args.length) {
                return method.invoke(moduleClass.newInstance(), args);
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }
}
