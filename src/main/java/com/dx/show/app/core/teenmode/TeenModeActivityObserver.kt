/*
 * Counts visible activities through lifecycle callbacks to detect a return from the background.
 * When the count goes from zero to one outside a configuration change, it calls
 * TeenModeManager.clearVerification and sets a pending flag. On each later resume while the flag
 * is set, it either drops the flag, when shouldRequireVerify is false, or posts a
 * ScreenCheckRunnable for activities that shouldEnforceOn accepts. Only a passing launchVerify in
 * that runnable clears the flag.
 */
package com.dx.show.app.core.teenmode

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity 生命周期监听 — 纯事件驱动。
 *
 * 利用 Activity 生命周期回调追踪可见性变化，
 * 仅在从后台切换回前台（无可见 Activity → 有可见 Activity）后的下一次 onResume 触发校验。
 *
 * 不使用轮询。
 */
internal class TeenModeActivityObserver : Application.ActivityLifecycleCallbacks {

    /** 当前可见 Activity 数量（onStart +1, onStop -1） */
    private var activityStartCount = 0

    /** 是否刚从后台回来，等待下一个 onResume 触发校验 */
    private var pendingCheck = false

    /** 最近一次 onStop 是否由配置变更（如旋转屏幕）引起 */
    private var isChangingConfigs = false

    override fun onActivityStarted(activity: Activity) {
        activityStartCount++
        if (activityStartCount == 1 && !isChangingConfigs) {
            // 第一个 Activity 进入可见状态 = 从后台切回前台
            // 清除上次验证，设置待校验标志
            TeenModeManager.clearVerification()
            pendingCheck = true
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (pendingCheck) {
            if (!TeenModeManager.shouldRequireVerify()) {
                pendingCheck = false
                return
            }
            if (TeenModeManager.shouldEnforceOn(activity)) {
                // 用 post 等一帧再校验
                activity.window.decorView.post(ScreenCheckRunnable(activity, this))
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Recorded before the decrement so that, after a rotation, the recreated activity's
        // onStart sees true and skips the reset; the value always reflects only the most recent
        // stop.
        isChangingConfigs = activity.isChangingConfigurations
        // Clamped so a stop without a matching start leaves the count at 0, not -1; at -1 the next
        // start would land on 0 and miss the foreground transition.
        activityStartCount = (activityStartCount - 1).coerceAtLeast(0)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    // 校验仍存活的 Activity，通过后清除待校验标志
    private class ScreenCheckRunnable(
        private val activity: Activity,
        private val observer: TeenModeActivityObserver
    ) : Runnable {
        override fun run() {
            // The runnable runs later on the main thread, so the activity may have finished
            // meanwhile; a failed launchVerify leaves pendingCheck set, so the next resume posts
            // again.
            if (!activity.isFinishing && !activity.isDestroyed) {
                val pass = TeenModeManager.launchVerify(activity, false)
                if (pass) {
                    observer.pendingCheck = false
                }
            }
        }
    }
}
