/*
 * Performs one-time process setup in two stages: storage (the Application handle and MMKV), then
 * logging switches, activity lifecycle tracking, network bar behaviors with service registration,
 * Toaster, and the default SmartRefreshLayout header, footer and initializer. init always calls
 * initStorage first, so the lateinit app is set before Toaster.init(app) reads it. Both stages use
 * double-checked locking on one shared lock with volatile flags, so repeated or concurrent calls
 * do each stage's work once. initStorage can also be called alone, earlier. Reading application
 * before either stage has run throws, because app is lateinit.
 */
package app.init

import android.app.Application
import android.content.Context
import android.view.Gravity
import app.lifecycle.util.ActivityLifecycleTracker
import app.logging.CrashLogger
import app.logging.dpToPx
import app.logging.getColorRes
import app.logging.isDebuggable
import status.NetworkConfigBuilder
import app.service.ServiceRegistry
import app.resources.ColorIds as ThemeColors
import app.ui.barbehavior.NavigationBarBehavior
import app.ui.barbehavior.ShowAlwaysBehavior
import app.ui.barbehavior.StatusBarBehavior
import com.hjq.toast.Toaster
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator
import com.scwang.smart.refresh.layout.listener.DefaultRefreshInitializer
import com.tencent.mmkv.MMKV
import debug.LogSwitch

object AppInitializer {

    /**
     * Guards both stages; each stage takes it separately, never nested.
     */
    private val lock = Any()

    private var loggingEnabled: Boolean = true


    /**
     * Volatile so the unlocked first check sees a write made inside the lock by another thread.
     */
    @Volatile
    private var initialized: Boolean = false


    @Volatile
    private var storageReady: Boolean = false

    private lateinit var app: Application

    val application: Application
        get() = app

    /**
     * 初始化入口。
     */
    fun init(application: Application) {
        initStorage(application)
        if (initialized) return

        synchronized(lock) {
            // Rechecked under the lock because another thread may have finished init while this
            // one waited.
            if (initialized) return

            // Any earlier setLoggingEnabled call is overridden here by the debuggable flag.
            setLoggingEnabled(isDebuggable())

            // 初始化应用生命周期管理
            application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())

            NetworkConfigBuilder.getInstance()
                .setNavigationBarBehavior(NavigationBarBehavior())
                .setStatusBarBehavior(StatusBarBehavior())
                .setShowAlwaysBehavior(ShowAlwaysBehavior())
                .register(ServiceRegistry::class.java)
                .build()

            // 轻量通知/Toast 初始化
            Toaster.init(app)
            // Toasts sit at the bottom, raised by 100dp converted to pixels.
            Toaster.setGravity(Gravity.BOTTOM, 0, dpToPx(100))

            // 下拉刷新库默认初始化
            SmartRefreshLayout.setDefaultRefreshInitializer(SmartRefreshInitializer)
            // These creators are used for refresh layouts that set no header or footer of their
            // own.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(RefreshHeaderCreator)
            SmartRefreshLayout.setDefaultRefreshFooterCreator(RefreshFooterCreator)

            // Set last, so a throw in any step above leaves it false and a later call runs the
            // whole block again.
            initialized = true
        }
    }

    /**
     * 仅初始化存储层。
     */
    fun initStorage(application: Application) {
        if (storageReady) return

        synchronized(lock) {
            if (storageReady) return

            // Stored here so that application is readable even when only the storage stage has
            // run.
            setApp(application)
            // 初始化 MMKV
            MMKV.initialize(application)

            storageReady = true
        }
    }

    fun setApp(application: Application) {
        app = application
    }

    /**
     * Pushes one flag to both CrashLogger console output and LogSwitch.
     */
    fun setLoggingEnabled(enabled: Boolean) {
        loggingEnabled = enabled
        CrashLogger.setConsoleLogEnabled(enabled)
        LogSwitch.setEnabled(enabled)
    }


    /**
     * 下拉刷新默认初始化
     */
    private object SmartRefreshInitializer : DefaultRefreshInitializer {
        override fun initialize(context: Context, layout: RefreshLayout) {
            // 启用内容滚动：当加载完成时向上移动内容
            layout.setEnableScrollContentWhenLoaded(true)

            // 设置 footer 触发比例：当拖动比例达到 60% 时触发加载更多
            layout.setFooterTriggerRate(0.6f)
        }
    }

    /**
     * 下拉刷新经典头布局
     */
    private object RefreshHeaderCreator : DefaultRefreshHeaderCreator {
        override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
            return ClassicsHeader(context).apply {
                setAccentColor(getColorRes(ThemeColors.WHITE))
            }
        }
    }

    /**
     * 上拉加载经典尾布局
     */
    private object RefreshFooterCreator : DefaultRefreshFooterCreator {
        override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
            return ClassicsFooter(context).apply {
                setAccentColor(getColorRes(ThemeColors.WHITE))
            }
        }
    }
}
