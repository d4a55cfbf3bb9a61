/*
 * Tracks live activities by registering as lifecycle callbacks on the Application: creation pushes
 * to the front, destruction removes, and getActivityList hands out a snapshot.
 */
package com.common.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 当前存活的 Activity，最新的在最前
 */
public class ActivityStackHelper implements Application.ActivityLifecycleCallbacks {
    /**
     * Replaced rather than reused whenever getInstance sees a different Application.
     */
    private static ActivityStackHelper instance;

    private final Application app;
    private final LinkedList<Activity> activities = new LinkedList<>();

    private ActivityStackHelper(Application app) {
        this.app = app;
        // Registering in the constructor means tracking starts as soon as the first getInstance
        // call returns.
        app.registerActivityLifecycleCallbacks(this);
    }

    public static synchronized ActivityStackHelper getInstance(Context context) {
        Application app = (Application) context.getApplicationContext();
        // A different Application gets a fresh helper registered on it; the earlier helper stays
        // registered with its own app.
        if (instance == null || instance.app != app) {
            instance = new ActivityStackHelper(app);
        }
        return instance;
    }

    public synchronized List<Activity> getActivityList() {
        // A copy, so callers can iterate while later lifecycle callbacks change the list.
        return new ArrayList<>(activities);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Front insertion keeps the newest activity first, which AppStateHelper relies on.
        activities.addFirst(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Removing an activity that is absent leaves the list unchanged.
        activities.remove(activity);
    }

    /**
     * The remaining callbacks do not affect the list.
     */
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
}
