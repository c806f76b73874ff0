/*
 * Contract for tying ads and in-flight ad loads to an Activity so they can be released with it,
 * for swapping a finished load for its ad, for dropping tracking without releasing, and for
 * shutting the binder down.
 */
package com.ixlabex.trustads.sdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;

import com.ixlabex.trustads.sdk.api.Ad;
import com.ixlabex.trustads.sdk.api.AdLoadHandle;

public interface ActivityLifecycleBinder {
    void register(Application application);

    void bind(Activity activity, Ad ad);

    void unbind(Activity activity, Ad ad);

    void bind(Activity activity, AdLoadHandle handle);

    boolean replace(Activity activity, AdLoadHandle oldHandle, Ad newAd);

    void unbind(Activity activity, AdLoadHandle handle);

    void unbind(Activity activity);

    void onActivityDestroyed(Activity activity);

    void shutdown();
}
