/*
 * Tracks, per Activity, the ads and pending load handles bound to it, and cancels or destroys them
 * when that Activity is destroyed or the binder shuts down. The binder registers itself as the
 * application's lifecycle callbacks, and only onActivityDestroyed does any work. The map and the
 * registered application are guarded by the instance lock. Release runs outside the lock on
 * entries already removed under it. A load is normally bound first and later swapped for its ad
 * with replace.
 */
package com.ixlabex.trustads.sdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixlabex.trustads.sdk.api.Ad;
import com.ixlabex.trustads.sdk.api.AdLoadHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class DefaultActivityLifecycleBinder implements ActivityLifecycleBinder, Application.ActivityLifecycleCallbacks {
    /**
     * Keys are held weakly, so this map by itself does not keep an Activity reachable;
     * removeIfEmpty drops entries with nothing bound.
     */
    private final Map<Activity, TrackedResources> resourcesByActivity = new WeakHashMap<>();
    /**
     * Application currently registered with, or null before register and after shutdown.
     */
    private Application application;

    @Override
    public synchronized void register(Application application) {
        // A null or already registered application is a no-op; switching applications unregisters
        // from the previous one first, so this binder does not receive callbacks from two
        // applications.
        if (application == null || this.application == application) {
            return;
        }
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public synchronized void bind(Activity activity, Ad ad) {
        if (activity == null || ad == null) {
            return;
        }
        TrackedResources resources = resourcesByActivity.computeIfAbsent(activity, k -> new TrackedResources());
        // The lists act as sets, so binding the same ad twice keeps one entry and it is destroyed
        // once on release.
        if (!resources.ads.contains(ad)) {
            resources.ads.add(ad);
        }
    }

    @Override
    public synchronized void unbind(Activity activity, Ad ad) {
        TrackedResources resources = resourcesByActivity.get(activity);
        if (resources == null) {
            return;
        }
        resources.ads.remove(ad);
        // An Activity with no entry is ignored; the entry is dropped once neither ads nor loads
        // remain.
        removeIfEmpty(activity, resources);
    }

    @Override
    public synchronized void bind(Activity activity, AdLoadHandle handle) {
        if (activity == null || handle == null) {
            return;
        }
        TrackedResources resources = resourcesByActivity.computeIfAbsent(activity, k -> new TrackedResources());
        if (!resources.loads.contains(handle)) {
            resources.loads.add(handle);
        }
    }

    @Override
    public synchronized void unbind(Activity activity, AdLoadHandle handle) {
        TrackedResources resources = resourcesByActivity.get(activity);
        if (resources == null) {
            return;
        }
        resources.loads.remove(handle);
        removeIfEmpty(activity, resources);
    }

    @Override
    public synchronized boolean replace(Activity activity, AdLoadHandle oldHandle, Ad newAd) {
        if (activity == null || oldHandle == null || newAd == null) {
            return false;
        }
        TrackedResources resources = resourcesByActivity.get(activity);
        // The old handle must be tracked for this Activity; otherwise false is returned and newAd
        // is not tracked.
        if (resources == null || !resources.loads.remove(oldHandle)) {
            return false;
        }
        // For a finishing or destroyed Activity the handle is already removed but newAd is not
        // bound, so this binder will not destroy it; the entry is cleared if now empty.
        if (activity.isFinishing() || activity.isDestroyed()) {
            removeIfEmpty(activity, resources);
            return false;
        }
        if (!resources.ads.contains(newAd)) {
            resources.ads.add(newAd);
        }
        return true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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
        TrackedResources resources;
        // The entry is removed under the lock but released after it, so cancel and destroy run
        // without holding this binder's lock.
        synchronized (this) {
            resources = resourcesByActivity.remove(activity);
        }
        release(resources);
    }

    @Override
    public synchronized void unbind(Activity activity) {
        // Stops tracking only; nothing is cancelled or destroyed, so the caller keeps
        // responsibility for those resources.
        resourcesByActivity.remove(activity);
    }

    @Override
    public void shutdown() {
        List<TrackedResources> resources;
        synchronized (this) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
                application = null;
            }
            // Entries are copied and cleared under the lock, then released outside it, as in
            // onActivityDestroyed.
            resources = new ArrayList<>(resourcesByActivity.values());
            resourcesByActivity.clear();
        }
        for (TrackedResources resource : resources) {
            release(resource);
        }
    }

    /**
     * Loads are cancelled before ads are destroyed. Both loops run over copies of the lists, and
     * each failure is swallowed so one bad resource does not stop the rest.
     */
    private static void release(TrackedResources resources) {
        if (resources == null) {
            return;
        }
        for (AdLoadHandle handle : new ArrayList<>(resources.loads)) {
            try {
                handle.cancel();
            } catch (Throwable ignored) {
                // Ignore failures and keep releasing the rest.
            }
        }
        for (Ad ad : new ArrayList<>(resources.ads)) {
            try {
                ad.destroy();
            } catch (Throwable ignored) {
                // Ignore failures and keep releasing the rest.
            }
        }
    }

    /**
     * Callers hold the lock; dropping empty entries keeps the map from holding lists for
     * activities with nothing bound.
     */
    private void removeIfEmpty(Activity activity, TrackedResources resources) {
        if (resources.ads.isEmpty() && resources.loads.isEmpty()) {
            resourcesByActivity.remove(activity);
        }
    }

    /**
     * Resources currently owned by an Activity lifecycle group.
     */
    public static final class TrackedResources {
        /** Live ads bound to the Activity. */
        private final List<Ad> ads = new ArrayList<>();

        /** In-flight ad requests bound to the Activity. */
        private final List<AdLoadHandle> loads = new ArrayList<>();

        /**
         * Only the binder creates instances.
         */
        private TrackedResources() {
        }
    }
}
