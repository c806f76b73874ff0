// Stand-in for AndroidAutoSize: hands each created activity to the configured strategy (density itself is left as is).
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class AutoSize {
    private static boolean initialized;

    private AutoSize() {}

    public static synchronized void checkAndInit(Application application) {
        if (initialized) return;
        initialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Runs inside the activity's super.onCreate, before its content view is set.
                AutoAdaptStrategy strategy = AutoSizeConfig.getInstance().getAutoAdaptStrategy();
                if (strategy != null) strategy.applyAdapt(activity, activity);
            }
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }
}
