/*
 * Reports whether the app is in the foreground by tracking started activities through the
 * Application lifecycle callbacks. At register time a process-importance check gives an initial
 * value. That value only covers the time before the first started, stopped or destroyed callback;
 * any of those clears it, and from then on the set of started activities decides. register swaps
 * the registration away from any previous Application and resets state, and shutdown unregisters
 * and clears everything.
 */
package com.ixlabex.trustads.sdk.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

public final class DefaultAppStateProvider implements AppStateProvider, Application.ActivityLifecycleCallbacks {
    private final BooleanSupplier processForegroundReader;
    /**
     * Weak keys mean an activity that has been garbage-collected no longer counts, even if no stop
     * or destroy callback removed it.
     */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private Application application;
    private boolean initialForeground;

    public DefaultAppStateProvider() {
        // By default the initial value comes from the process importance reported by
        // ActivityManager.
        this(() -> isProcessForeground());
    }

    public DefaultAppStateProvider(BooleanSupplier processForegroundReader) {
        this.processForegroundReader = processForegroundReader;
    }

    private static boolean isProcessForeground() {
        try {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            // Lower importance values mean more visible, so foreground and visible processes count
            // and anything less important does not. Any exception reads as background.
            return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        } catch (Throwable throwable) {
            return false;
        }
    }

    @Override
    public synchronized boolean isForeground() {
        return this.initialForeground || !this.startedActivities.isEmpty();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // A destroy without a prior stop still removes the activity from the set.
        this.initialForeground = false;
        this.startedActivities.remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // Even a null activity clears the initial value, though only non-null activities are
        // stored.
        this.initialForeground = false;
        if (activity != null) {
            this.startedActivities.add(activity);
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        this.initialForeground = false;
        this.startedActivities.remove(activity);
    }

    public synchronized void register(Application application) {
        // Registering the same Application again does nothing and keeps the current state.
        if (application == null || this.application == application) {
            return;
        }
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.startedActivities.clear();
        // The initial value is read before callbacks are registered, so it stands in until the
        // first lifecycle event arrives.
        this.initialForeground = this.processForegroundReader.getAsBoolean();
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public synchronized void shutdown() {
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = null;
        this.startedActivities.clear();
        this.initialForeground = false;
    }
}
