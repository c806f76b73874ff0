/*
 * Application lifecycle callback that passes each activity's simple class name to CrashLogger on
 * create, resume and pause. It also keeps ActivityStack in step by pushing an activity on create
 * and removing it on destroy. Start, stop and save-state events are ignored. It gets events only
 * after it is registered with the Application.
 */
package app.lifecycle.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.logging.ActivityStack
import app.logging.CrashLogger

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        CrashLogger.recordActivity(activity.javaClass.simpleName)
        ActivityStack.push(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        CrashLogger.recordActivity(activity.javaClass.simpleName)
    }

    override fun onActivityPaused(activity: Activity) {
        CrashLogger.recordActivity(activity.javaClass.simpleName)
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Removing only on destroy keeps stopped but still-living activities on the stack.
     */
    override fun onActivityDestroyed(activity: Activity) {
        ActivityStack.remove(activity)
    }
}
