/*
 * Tracks which page is in front and reports a SceneSnapshot only when it differs from the last one
 * reported. It listens to activity lifecycle events and, through one recursive fragment callback
 * registered on each FragmentActivity, to fragment resumes and detaches. Each refresh walks the
 * current activity's fragment tree and tries dialogs first, then the primary navigation fragment,
 * then the newest fragments; if none gives a scene, it falls back to the activity's class. A weak
 * reference marks the resumed activity, and pause or destroy clears it so no refresh runs for a
 * page that is not in front.
 */
package com.dx.show.app.core.log

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.NavHostFragment
import app.crashlog.BuglyScene
import app.crashlog.PageRouteRegistry
import app.crashlog.SceneSnapshot
import com.dx.show.app.core.navigation.RouteOverlayScrimFragment
import com.dx.show.ui.fragments.MainTabPageFragment
import java.lang.ref.WeakReference

/**
 * 轻量追踪「当前最前页面」，场景变化时回调 [onSceneChanged]。
 *
 * 仅在 Activity 级别注册 FragmentLifecycleCallbacks（递归）。
 */
class BuglySceneTracker(
    private val onSceneChanged: (SceneSnapshot) -> Unit,
    private val sceneOf: (Class<*>) -> BuglyScene? = PageRouteRegistry::findGroup,
) : Application.ActivityLifecycleCallbacks {

    /**
     * Last reported snapshot; setScene compares against it with == so an identical refresh is not
     * reported again.
     */
    private var currentScene: SceneSnapshot? = null
    /**
     * Holds activities that already carry the callback, so create and resume do not register it
     * twice; entries leave on destroy.
     */
    private val registeredActivities = mutableSetOf<FragmentActivity>()

    // Activity 级别的 FragmentLifecycleCallbacks，用于监听 Fragment onResumed/onDetached
    private val fragments = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            // Detaches are ignored while no activity is resumed.
            val activity = currentActivityRef.get() ?: return
            // 延迟执行，待 Fragment 事务完成后再判断场景
            activity.window.decorView.post(ActivityRefreshTask(activity, this@BuglySceneTracker))
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            val activity = f.activity ?: return
            // A fragment resuming in an activity that is not current cannot change the front page.
            if (activity == currentActivityRef.get()) {
                updateScene(activity)
            }
        }
    }

    /**
     * Stays empty until start gets a live activity or an activity resumes.
     */
    private var currentActivityRef: WeakReference<Activity> = WeakReference(null)

    private fun registerFragmentCallbacks(activity: Activity) {
        if (activity is FragmentActivity && registeredActivities.add(activity)) {
            // 只注册 Activity 级别（递归版），覆盖所有嵌套层级
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragments, true)
        }
    }

    private fun setScene(scene: SceneSnapshot) {
        if (scene == currentScene) return
        currentScene = scene
        onSceneChanged(scene)
    }

    private fun updateScene(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return

        val fragmentScene = if (activity is FragmentActivity) {
            findSceneFromFragments(activity.supportFragmentManager)
        } else null

        // If no fragment gives a scene, the activity class is looked up and OTHER is used when
        // that fails, labelled with the activity's simple name.
        setScene(
            fragmentScene ?: (sceneOf(activity::class.java) ?: BuglyScene.OTHER).let { scene ->
                SceneSnapshot(scene, activity::class.java.simpleName)
            }
        )
    }

    /**
     * 注册 Activity 回调并先标记为 startup 场景。
     * [currentActivity] 传 null 表示暂无 Activity，由后续回调补齐。
     */
    fun start(
        application: Application,
        currentActivity: Activity? = null,
    ) {
        application.registerActivityLifecycleCallbacks(this)
        // STARTUP is reported on every start call; a live current activity then replaces it
        // straight away if its scene differs.
        setScene(SceneSnapshot(BuglyScene.STARTUP, "startup"))

        // A finishing or destroyed activity is skipped here and left for later lifecycle
        // callbacks.
        currentActivity
            ?.takeIf { !it.isFinishing && !it.isDestroyed }
            ?.let { activity ->
                registerFragmentCallbacks(activity)
                currentActivityRef = WeakReference(activity)
                updateScene(activity)
            }
    }

    private fun findSceneFromFragments(manager: FragmentManager): SceneSnapshot? {
        // Reversed so the most recently added fragments are tried first.
        val reversed = manager.fragments.asReversed()
        // 优先检查 DialogFragment（对话框/弹框等弹层）
        val dialogs = reversed.filterIsInstance<DialogFragment>()
        // 其次检查 primary navigation fragment
        // 最后检查普通 fragments
        val ordered = (dialogs + listOfNotNull(manager.primaryNavigationFragment) + reversed).distinct()

        for (fragment in ordered) {
            // Hidden, removed or non-resumed fragments cannot be the front page.
            if (!fragment.isAdded || fragment.isHidden) continue
            if (fragment.lifecycle.currentState != Lifecycle.State.RESUMED) continue

            // 先递归查找子 Fragment（支持嵌套导航）
            findSceneFromFragments(fragment.childFragmentManager)?.let { return it }

            // 按 Fragment 类型解析场景
            sceneOf(fragment::class.java)?.let { return SceneSnapshot(it, fragment::class.java.simpleName) }

            // 跳过框架类 Fragment / DialogFragment
            if (fragment is NavHostFragment ||
                fragment is MainTabPageFragment ||
                fragment is RouteOverlayScrimFragment ||
                fragment is DialogFragment
            ) continue

            // 未解析到场景的普通 Fragment，返回 OTHER
            return SceneSnapshot(BuglyScene.OTHER, fragment::class.java.simpleName)
        }
        // Null lets updateScene fall back to the activity's own scene.
        return null
    }

    override fun onActivityResumed(activity: Activity) {
        registerFragmentCallbacks(activity)
        currentActivityRef = WeakReference(activity)
        updateScene(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The result of remove means only an activity that was registered gets unregistered.
        if (activity is FragmentActivity && registeredActivities.remove(activity)) {
            activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragments)
        }
        // Clearing the reference stops posted refreshes and fragment callbacks from acting on a
        // destroyed activity.
        if (activity == currentActivityRef.get()) {
            currentActivityRef.clear()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Registering at creation and again on resume does no harm, because the set skips repeats.
        registerFragmentCallbacks(activity)
    }

    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) {
        // Activity 失去焦点，清空引用避免在非前台时执行场景检测
        if (activity == currentActivityRef.get()) {
            currentActivityRef.clear()
        }
    }
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    /** 仅当 Activity 仍是当前 Activity 时刷新场景 */
    private class ActivityRefreshTask(
        private val activity: Activity,
        private val tracker: BuglySceneTracker,
    ) : Runnable {
        override fun run() {
            // The posted task may run after the activity has paused or another one has resumed, so
            // it refreshes only while that activity is still current.
            if (activity == tracker.currentActivityRef.get()) {
                tracker.updateScene(activity)
            }
        }
    }
}
