package com.syviria.common.base;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.dialog.AccountWrittenOffDialog;

public class BaseApplication extends MultiDexApplication {
    public static Application INSTANCE;
    /**
     * Static, so the dialog and the context it was built with stay referenced until it is
     * dismissed.
     */
    public static AccountWrittenOffDialog accountWrittenOffDialog;//全局注销弹窗

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);
        INSTANCE = this;
        // Logging and debug mode are switched on before init so that they apply to it.
        ARouter.openLog();     // Print log
        ARouter.openDebug();
        ARouter.init(this);

    }

    /**
     * 全局注销弹窗
     */
    public static void showAccountWrittenOffDialog(Context context){
        // Calls off the main thread do nothing. While a dialog exists, later calls return early.
        // The field is cleared by the dismiss callback, or on failure so a later call can retry.
        if (android.os.Looper.myLooper() == Looper.getMainLooper()) {
            try {
                if(accountWrittenOffDialog != null)
                    return;
                AccountWrittenOffDialog.DismissListener dis = new AccountWrittenOffDialog.DismissListener() {

                    @Override
                    public void onDis() {
                        accountWrittenOffDialog = null;
                    }
                };
                accountWrittenOffDialog = new AccountWrittenOffDialog(context);
                accountWrittenOffDialog.setDismissListener(dis);
                accountWrittenOffDialog.show();
            } catch (Exception e) {
                accountWrittenOffDialog = null;
                e.printStackTrace();
            }
        }
    }
}
