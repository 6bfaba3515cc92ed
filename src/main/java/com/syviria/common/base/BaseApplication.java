/*
 * Sets up the process: it stores the Application in the static INSTANCE, installs multidex and
 * starts ARouter with logging and debug enabled. It also keeps one app-wide account-written-off
 * dialog in a static field, with a weak reference to the context that showed it, so repeated
 * requests do not stack dialogs.
 */
package com.syviria.common.base;

import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.dialog.AccountWrittenOffDialog;

import java.lang.ref.WeakReference;

public class BaseApplication extends MultiDexApplication {
    public static Application INSTANCE;
    public static AccountWrittenOffDialog accountWrittenOffDialog;//全局注销弹窗
    private static WeakReference<Context> accountWrittenOffDialogContext;

    /**
     * The owner counts as gone when the reference is unset or cleared, or when it is an Activity
     * that is finishing, or destroyed on API 17 and later. A non-Activity context is treated as
     * still alive.
     */
    private static boolean isDialogOwnerGone() {
        Context owner = accountWrittenOffDialogContext == null ? null : accountWrittenOffDialogContext.get();
        if (owner == null)
            return true;
        if (owner instanceof Activity) {
            Activity activity = (Activity) owner;
            return activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);
        INSTANCE = this;
        // ARouter's log and debug flags are set before init so that they apply to it.
        ARouter.openLog();     // Print log
        ARouter.openDebug();
        ARouter.init(this);

    }

    /**
     * 全局注销弹窗
     */
    public static void showAccountWrittenOffDialog(Context context){
        // Calls off the main thread do nothing. While a dialog exists, later calls return early.
        // The field is cleared by the dismiss callback, on failure so a later call can retry,
        // or when the context that showed the dialog has finished or been destroyed.
        if (android.os.Looper.myLooper() == Looper.getMainLooper()) {
            try {
                if(accountWrittenOffDialog != null && !isDialogOwnerGone())
                    return;
                // Reached when no dialog exists or its owner is gone. The stale dialog is
                // forgotten rather than dismissed.
                accountWrittenOffDialog = null;
                // AccountWrittenOffDialog calls onDis from its dismissDialog, which clears the
                // static field so the next call can show a new dialog.
                AccountWrittenOffDialog.DismissListener dis = new AccountWrittenOffDialog.DismissListener() {

                    @Override
                    public void onDis() {
                        accountWrittenOffDialog = null;
                    }
                };
                accountWrittenOffDialog = new AccountWrittenOffDialog(context);
                // A weak reference keeps this static field from holding the Activity in memory
                // after it is destroyed.
                accountWrittenOffDialogContext = new WeakReference<Context>(context);
                accountWrittenOffDialog.setDismissListener(dis);
                accountWrittenOffDialog.show();
            } catch (Exception e) {
                accountWrittenOffDialog = null;
                e.printStackTrace();
            }
        }
    }
}
