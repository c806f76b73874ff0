/*
 * Sets up Bugly crash reporting on the main thread once the privacy notice is acknowledged, and
 * keeps the current scene attached to reports. initBugly configures the SDK, stores fixed build
 * and device metadata as user data, registers BuglyLogBridge as a logger sink and starts a scene
 * tracker. Each tracker update goes through applySnapshot. The volatile snapshot is read by the
 * crash callback, which merges it into a copy of the fixed metadata, so every crash carries the
 * scene and screen current at that moment.
 */
package com.dx.show.app.init

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.annotation.MainThread
import com.dx.show.app.core.log.BuglySceneTracker
import com.dx.show.app.data.model.CacheConfig
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport
import app.crashlog.BuglyScene
import app.crashlog.CrashReportLimiter
import app.crashlog.SceneSnapshot
import app.logging.ActivityStack
import app.logging.CrashLogger
import app.logging.getProcessName
import org.json.JSONObject

object BuglyTask {
    val instance: BuglyTask
        get() = this


    val isInitialized
        get() = initialized

    @Volatile
    private var initialized = false

    @Volatile
    private var snapshot = SceneSnapshot(BuglyScene.STARTUP, "startup")
    /**
     * This is the scene last pushed to Bugly, so the scene tag and its user data are rewritten
     * only when the scene changes.
     */
    private var lastScene: BuglyScene? = null

    /**
     * BuglyLogBridge consults this limiter before posting caught exceptions.
     */
    internal val diagnostics = CrashReportLimiter()

    @MainThread
    fun initBugly(context: Context) {
        // Nothing happens if Bugly is already set up, the app id is blank or the privacy notice is
        // unacknowledged; a later call after acknowledgement can still initialize.
        if (initialized || "YOUR_BUGLY_APP_ID".isBlank() || !CacheConfig.privacyNoticeAcknowledged) {
            return
        }
        try {
            val app = context.applicationContext
            val processName = getProcessName().orEmpty()
            // The ":error_activity" process is treated apart: it uploads reports and does so with
            // no delay.
            val isErrorActivity = processName == "${app.packageName}:error_activity"
            val baseMetadata = linkedMapOf(
                "versionCode" to "335",
                "versionName" to "2.2.1.3",
                "channel" to "yingyongbao",
                "buildType" to "release",
                "manufacturer" to Build.MANUFACTURER,
                "model" to Build.MODEL,
                "androidVersion" to Build.VERSION.RELEASE,
                "androidSdk" to Build.VERSION.SDK_INT.toString(),
                "process" to processName
            )
            CrashReport.setIsDevelopmentDevice(app, false)
            CrashReport.setCollectPrivacyInfo(app, false)
            CrashReport.enableObtainId(app, false)
            CrashReport.setAllThreadStackEnable(app, false, false)
            val strategy = CrashReport.UserStrategy(app).apply {
                setAppChannel("yingyongbao")
                setAppVersion("2.2.1.3-yingyongbao-335")
                setAppPackageName("com.dx.show")
                setDeviceModel(Build.MODEL)
                setEnableNativeCrashMonitor(true)
                setEnableANRCrashMonitor(true)
                setEnableCatchAnrTrace(false)
                setEnableRecordAnrMainStack(false)
                setEnableUserInfo(false)
                setBuglyLogUpload(true)
                // Only the main process, whose name equals the package name, and the
                // error-activity process upload reports.
                setUploadProcess(processName == app.packageName || isErrorActivity)
                setUploadSpotCrash(true)
                // The error-activity process reports at once; every other process waits 10 000 ms.
                setAppReportDelay(if (isErrorActivity) 0L else 10_000L)
                setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
                    override fun onCrashHandleStart(
                        crashType: Int,
                        errorType: String?,
                        errorMessage: String?,
                        errorStack: String?
                    ): Map<String, String?> {
                        // The volatile field is read once, so all three scene fields come from one
                        // snapshot even if the tracker replaces it meanwhile.
                        val current = snapshot
                        // A fresh copy is filled each time, so the shared baseMetadata is never
                        // changed by a crash.
                        return LinkedHashMap(baseMetadata).apply {
                            this["sceneTag"] = current.scene.tagId.toString()
                            this["scene"] = current.scene.name
                            this["screen"] = current.screen
                        }
                    }

                    // The same map is sent again as UTF-8 JSON bytes in the extra-data slot.
                    override fun onCrashHandleStart2GetExtraDatas(
                        crashType: Int,
                        errorType: String?,
                        errorMessage: String?,
                        errorStack: String?
                    ): ByteArray =
                        JSONObject(
                            onCrashHandleStart(crashType, errorType, errorMessage, errorStack)
                        ).toString().toByteArray(Charsets.UTF_8)
                })
            }
            CrashReport.initCrashReport(app, "YOUR_BUGLY_APP_ID", false, strategy)
            // The flag is set only after initCrashReport returns; if that call or an earlier step
            // throws, it stays false and a later call tries again.
            initialized = true
            BuglyLog.setCache(12_288)
            baseMetadata.forEach { (key, value) -> CrashReport.putUserData(app, key, value) }
            CrashLogger.addSink(BuglyLogBridge)
            // The cast requires the application context to be an Application. The tracker starts
            // from the activity currently on top of the stack.
            BuglySceneTracker({ applySnapshot(app, it) }).start(app as Application, ActivityStack.top())
        } catch (t: Exception) {
            CrashLogger.error("BuglyTask", "Bugly initialization failed", t)
        }
    }

    // Remembers the snapshot for crash callbacks and pushes scene changes to Bugly.
    private fun applySnapshot(context: Context, value: SceneSnapshot) {
        snapshot = value
        try {
            // For example, moving between two screens of the same scene skips this block and only
            // updates "screen" below.
            if (lastScene != value.scene) {
                CrashReport.setUserSceneTag(context, value.scene.tagId)
                CrashReport.putUserData(context, "scene", value.scene.name)
                CrashReport.putUserData(context, "sceneTag", value.scene.tagId.toString())
                lastScene = value.scene
            }
            // The screen name is written on every update, even when the scene is unchanged.
            CrashReport.putUserData(context, "screen", value.screen)
        } catch (error: Exception) {
            CrashLogger.error("BuglyTask", "Unable to update diagnostic scene", error)
        }
    }
}
