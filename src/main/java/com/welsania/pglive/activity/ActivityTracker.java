/*
 * Keeps a list of live activities, finishes them all when an uncaught exception reaches it, and
 * then passes the exception to the handler it was given. The constructor registers lifecycle
 * callbacks that add an activity when it is created and remove it when it is destroyed, and it
 * stores the new object in the static instance. For a crash to finish the activities, this object
 * must be installed as a thread's uncaught exception handler; the constructor does not install it.
 */
package com.welsania.pglive.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Thread.UncaughtExceptionHandler {
    static ActivityTracker instance;
    /**
     * Filled only by the lifecycle callbacks, so activities created before the constructor runs
     * are never listed.
     */
    List<Activity> activities = new ArrayList<>();
    /**
     * May be null; in that case the exception goes no further once the activities are finished.
     */
    Thread.UncaughtExceptionHandler previousHandler;

    public ActivityTracker(Application application, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.previousHandler = uncaughtExceptionHandler;
        this.registerCallbacks(application);
        instance = this;
    }

    private void registerCallbacks(Application application) {
        // registerActivityLifecycleCallbacks exists only from API 14; below that nothing is
        // tracked and finishAll finishes nothing.
        if(Build.VERSION.SDK_INT >= 14){
            Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks(){

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    activities.add(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activities != null && !activities.isEmpty()) {
                        if (activities.contains(activity)) {
                            activities.remove(activity);
                        }
                    }
                }
            };
            application.registerActivityLifecycleCallbacks(callbacks);
        }
    }

    public void finishAll(){
        for(Activity activity: activities){
            if(activity != null)
                activity.finish();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        finishAll();
        if(previousHandler != null)
            previousHandler.uncaughtException(t, e);

    }
}
