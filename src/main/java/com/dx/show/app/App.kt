/*
 * Sets up application-wide startup: crash handling is configured in attachBaseContext and
 * installed at the start of onCreate, then storage, screen-size adaptation and placeholder images
 * are set up in every process. Main-process-only work follows: toast and teen-mode lifecycle
 * observers, token sync, log-upload provider, Bugly and push. A first task group runs in every
 * process. Further startup waits in a lazily built AppInitializer that runs on a background scope
 * only when startInitialization is called. The class also supplies WorkManager's configuration.
 */
package com.dx.show.app

import android.app.Application
import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.work.Configuration
import ads.sdk.TrustAdsIdentity
import com.dx.show.app.core.teenmode.TeenModeActivityObserver
import com.dx.show.app.core.util.ToastManager
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.init.AppInitializer
import com.dx.show.app.init.BuglyTask
import com.dx.show.app.init.CrashHandlerConfig
import com.dx.show.app.init.NetInitTask
import com.dx.show.app.init.TencentLicenseInit
import com.dx.show.app.init.XLogInitTask
import display.ScreenAdaptStrategy
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.crashlog.CrashLogStsUploader
import app.crashlog.CrashLogUploadManager
import app.logging.CrashLogger
import app.logging.UiConfig
import app.logging.isMainProcess
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import app.net.HttpClientFactory
import push.PushRegistry
import app.resources.DrawableIds
import startup.InitTaskGroup
import app.init.AppInitializer as StorageManager
import wechat.transfer.WeChatSdk

@StabilityInferred(parameters = 0)
class App : Application(), Configuration.Provider {

    /**
     * SupervisorJob keeps one failed task from cancelling the others, and the handler logs any
     * exception a launched coroutine leaves uncaught; work runs on the IO dispatcher.
     */
    private val scope: CoroutineScope by lazy {
        CoroutineScope(
            SupervisorJob() + Dispatchers.IO +
                    CoroutineExceptionHandler { _, e ->
                        CrashLogger.error("AppStartup", "Deferred initialization failed", e)
                    },
        )
    }

    /**
     * Built on first access, so nothing here runs until startInitialization or another caller
     * touches it; the identity step resets the ad identity before syncing token state.
     */
    val initManager: AppInitializer by lazy {
        AppInitializer(
            scope = scope,
            initializeNetwork = HttpClientFactory::init,
            registerWeChat = { WeChatSdk.registerAppAsync(this@App) },
            initializePlayback = { TencentLicenseInit.awaitLicense(this@App) },
            reportFailure = { stage, throwable ->
                CrashLogger.error("AppStartup", "Initialization task failed: $stage", throwable)
            },
            initializeDeviceIdentity = {
                TrustAdsIdentity.resetIdentity()
                AuthSessionManager.syncTokenState()
            },
        )
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, where CrashHandlerConfig.install completes the setup.
        CrashHandlerConfig.configure()
    }

    fun startInitialization() {
        // Each call launches a separate runStartup coroutine on the shared scope.
        scope.launch {
            initManager.runStartup()
        }
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        CrashHandlerConfig.install(this)

        // Computed once and reused by the three process checks below.
        val isMainProcess = isMainProcess()

        StorageManager.initStorage(this)

        AutoSize.checkAndInit(this)
        AutoSizeConfig.getInstance()
            .setDesignWidthInDp(360)
            .setDesignHeightInDp(640)
            .setUseDeviceSize(false)
            .setAutoAdaptStrategy(ScreenAdaptStrategy())
        UiConfig.placeholderRes = DrawableIds.placeholder

        if (isMainProcess) {
            registerActivityLifecycleCallbacks(ToastManager)
            registerActivityLifecycleCallbacks(TeenModeActivityObserver())
            StorageManager.init(this)
            AuthSessionManager.syncTokenState()
            // The settings page's log upload fetches its credentials through this provider.
            CrashLogUploadManager.setProvider(CrashLogStsUploader())
        }

        // The network task is only added outside the main process
        val tier1 = InitTaskGroup.start(XLogInitTask())
        // In the main process, network setup is handed to initManager as initializeNetwork
        // instead.
        if (!isMainProcess) tier1.add(NetInitTask())
        tier1.execute(this)

        if (isMainProcess) {
            // These run only in the main process, after the first task group has executed.
            BuglyTask.initBugly(this)
            PushRegistry.initPush(this)
        }
    }

    companion object
}
