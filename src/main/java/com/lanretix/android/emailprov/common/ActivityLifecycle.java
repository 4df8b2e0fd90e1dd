/*
 * Tracks how many activities are currently resumed, by registering itself for the application's
 * activity lifecycle callbacks, so isForeground can report whether any activity is showing;
 * onDestory undoes the registration.
 */
package com.lanretix.android.emailprov.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    private int activeActivityCount    = 0;
    private Application mApplication   = null;
    private static final String CLASSNAME = "ActivityLifecycle";

    /**
     * The caller seeds the count, and registration happens here, so callbacks start as soon as the
     * object is built; with a null application nothing is registered and the count only changes if
     * the callbacks are invoked directly.
     */
    public ActivityLifecycle(Application mApplication, int count) {
        CustomLog.DbgLog(CLASSNAME, "ActivityLifecycle activeActivityCount=" + count);
        this.mApplication = mApplication;
        this.activeActivityCount = count;
        if (mApplication != null) {
            mApplication.registerActivityLifecycleCallbacks(this);
        }
    }

    boolean isForeground() {
        CustomLog.DbgLog(CLASSNAME, "isForeground activeActivityCount=" + activeActivityCount);
        // One or more resumed activities counts as foreground; zero or a negative count counts as
        // background.
        return activeActivityCount >= 1;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Nothing stops this from going below zero, for example when the object is created with
        // count 0 while an activity is already resumed.
        activeActivityCount--;
        CustomLog.DbgLog(CLASSNAME, "onActivityPaused activity=" + activity.getLocalClassName() + " activeActivityCount=" + activeActivityCount);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activeActivityCount++;
        // Clamps up to 1 so a count pushed negative by unmatched pauses recovers on the next
        // resume: -2 would become -1 and is then raised to 1.
        if (activeActivityCount < 1) {
            activeActivityCount = 1;
        }
        CustomLog.DbgLog(CLASSNAME, "onActivityResumed activity=" + activity.getLocalClassName() + " activeActivityCount=" + activeActivityCount);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Must be called before the object is dropped, or the application keeps it registered and its
     * callbacks keep firing.
     */
    public void onDestory() {
        CustomLog.DbgLog(CLASSNAME, "onDestory");
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
    }
}
