/*
 * Tracks the activity lifecycle for the whole application. Created activities go into two static
 * lists, one by simple class name and one by instance, and are removed again when destroyed. A
 * count of started-but-not-stopped activities shows when the app moves between foreground and
 * background. Resume and pause are forwarded to MobclickAgent analytics. When an activity starts
 * while the count is zero, a pending "click_home" flag is cleared and calls AppWork.startRemind,
 * except on two named screens, and "is_voice" is set true.
 */
package com.syviria.oldapp.dreambook.listen;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.util.AppWork;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppRunningStatusCallbacks implements Application.ActivityLifecycleCallbacks {

	/**
	 * Entries are simple class names, so on destroy the first matching name is removed; two live
	 * instances of one class leave one name behind until both are destroyed.
	 */
	public static List<String> activityList=new ArrayList<String>();
	public static List<Activity> actClassList=new ArrayList<Activity>();
    /**
     * Indicates how many activities are in foreground.
     */
    public static int foregroundCount = 0;
    /**
     * True only when the most recently paused activity was MainManageActivity; each pause
     * overwrites it.
     */
    private boolean mMainOnPaused = false;

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		Log.e("Activity-1-onCreated", activity.getClass().getName() + "----------------");
		activityList.add(activity.getClass().getSimpleName());
		actClassList.add(activity);
	}

    private boolean mMainOnResumed = false;
	@Override
	public void onActivityResumed(Activity activity) {
		mMainOnResumed = activity instanceof MainManageActivity;
        MobclickAgent.onResume(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		mMainOnPaused = activity instanceof MainManageActivity;
        MobclickAgent.onPause(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
        // The count is zero only when no activity is started, so this branch runs on launch and on
        // each return from the background.
        if(foregroundCount <= 0){
            if (PreferenceKit.getBoolean(activity, "click_home", false)) {
                PreferenceKit.putBoolean(activity, "click_home", false);

                String str = activity.toString();
                // Cuts the text between the last dot and the '@' of the default Object.toString
                // form, e.g. "com.x.PKExamActivity@1a2b" gives "PKExamActivity".
                String actName = str.substring(str.lastIndexOf(".") + 1, str.indexOf("@"));
                // 这两个页面不弹出提醒
                if (actName.contains("DurationReminderActivity")) {

                } else if (actName.contains("PKExamActivity")) {

                } else {
                    AppWork.startRemind(activity);
                }
            }
            PreferenceKit.putBoolean(activity, "is_voice", true);
        }
        ++foregroundCount;
	}

	@Override
	public void onActivityStopped(Activity activity) {
        // During a screen switch the next activity starts before the previous one stops (A starts
        // 1, B starts 2, A stops 1), so the count reaches zero only when the app really leaves the
        // foreground.
        --foregroundCount;
        if(foregroundCount <= 0)
            MXRDebug.print("从前台进入到后台");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Log.e("Activity-1-onDestroyed", activity.getClass().getSimpleName() + "----------------");
		activityList.remove(activity.getClass().getSimpleName());
		actClassList.remove(activity);
	}

}
