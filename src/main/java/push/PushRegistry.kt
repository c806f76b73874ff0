/*
 * Manages Tencent Cloud IM offline push registration. initPush sets up the SDK once: it turns off
 * automatic registration and adds a listener that forwards received, clicked and revoked pushes to
 * PushManager and PushHelper. setEnabled and refreshOnLogin go through PushEnabledState and
 * PushRegistrationCoordinator, which launch setPushEnabled on a main-thread supervisor scope,
 * while onUserLoggedOut unregisters inside the coordinator's runExclusive. setPushEnabled turns
 * the SDK's callback API into a suspending Boolean and resumes it on the main thread. Each public
 * entry point calls initPush before registering or unregistering.
 */
package push

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.logging.CrashLogger
import com.dx.show.app.data.model.entities.imLoginUserId
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.GroupApplicationNotifier
import com.tencent.qcloud.tim.push.TIMPushCallback
import com.tencent.qcloud.tim.push.TIMPushListener
import com.tencent.qcloud.tim.push.TIMPushManager
import com.tencent.qcloud.tim.push.TIMPushMessage
import com.tencent.qcloud.tuicore.TUILogin
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 腾讯云 IM 离线推送注册表
 */
object PushRegistry {
    val instance: PushRegistry
        get() = this

    private const val TAG = "TimPush"

    // 腾讯云 IM 应用的 SDKAppID
    private const val SDK_APP_ID = 0

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed launch from cancelling the whole scope, and the handler logs
     * uncaught failures instead of crashing. Main.immediate runs launched work at once when the
     * caller is already on the main thread.
     */
    private val scope = CoroutineScope(
        SupervisorJob() +
            Dispatchers.Main.immediate +
            CoroutineExceptionHandler { _, throwable ->
                CrashLogger.error(TAG, "Push registration operation failed", throwable)
            },
    )
    /**
     * A function reference is passed, so the coordinator reads the current IM user each time it
     * asks rather than a copy taken at construction.
     */
    private val registration = PushRegistrationCoordinator(::currentImUserId)
    /**
     * Saving a disabled state also notifies PushManager. Saving an enabled state only stores the
     * preference.
     */
    private val stateHolder = PushEnabledState(
        saveEnabled = { enabled ->
            GroupApplicationNotifier.setAppPushEnabled(enabled)
            if (!enabled) {
                PushManager.instance.onPushDisabled()
            }
        },
    )
    val enabledFlow: StateFlow<Boolean> = stateHolder.enabled

    /**
     * Set to true only after the listener has been added, so an early failure in initPush leaves
     * it false and the next call tries again.
     */
    @Volatile
    private var initialized = false

    /**
     * 协程版本：等待当前注册或注销的回调返回结果后再继续。
     */
    private suspend fun setPushEnabled(
        context: Context,
        enabled: Boolean,
        isCurrent: () -> Boolean = { true },
    ): Boolean = suspendCancellableCoroutine { continuation ->
        val callback = object : TIMPushCallback<Any>() {
            override fun onError(code: Int, desc: String?, data: Any?) {
                CrashLogger.error(TAG, "Update push registration failed, enabled:$enabled, code:$code")
                resumeOnMain(continuation, false)
            }

            override fun onSuccess(data: Any?) {
                CrashLogger.debug(TAG, "Update push registration success, enabled:$enabled")
                resumeOnMain(continuation, true)
            }
        }

        // Enabling is a two-step chain: first an experimental call stops the SDK from requesting
        // notification permission, then registerPush runs in that call's success callback.
        // Disabling calls unRegisterPush directly.
        try {
            val timPushManager = TIMPushManager.getInstance()
            if (!enabled) {
                timPushManager.unRegisterPush(callback)
            } else {
                timPushManager.callExperimentalAPI(
                    "disableRequestPostNotificationPermission",
                    true,
                    object : TIMPushCallback<Any>() {
                        // An error in the permission step is routed through the main callback, so
                        // the suspended caller resumes with false instead of waiting forever.
                        override fun onError(code: Int, desc: String?, data: Any?) {
                            callback.onError(code, desc, data)
                        }

                        override fun onSuccess(data: Any?) {
                            runOnMain {
                                // The session is checked after the permission step returns. If the
                                // user changed in the meantime, registration is skipped and the
                                // result is false.
                                if (!isCurrent()) {
                                    resumeOnMain(continuation, false)
                                    return@runOnMain
                                }
                                try {
                                    timPushManager.registerPush(context, SDK_APP_ID, null, callback)
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (e: Exception) {
                                    CrashLogger.error(TAG, "Register TIMPush invocation failed", e)
                                    resumeOnMain(continuation, false)
                                }
                            }
                        }
                    },
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error(TAG, "Update push registration invocation failed, enabled:$enabled", e)
            // A synchronous throw from the SDK resumes with false, so the caller never hangs on a
            // callback that will not come.
            resumeOnMain(continuation, false)
        }
    }

    // 在主线程恢复挂起的注册结果，已结束的协程不再恢复
    private fun resumeOnMain(continuation: CancellableContinuation<Boolean>, value: Boolean) {
        runOnMain {
            // Resuming a continuation twice throws. This check lets late or duplicate SDK
            // callbacks arrive without harm.
            if (continuation.isActive) continuation.resume(value)
        }
    }

    private fun createPushListener(context: Context): TIMPushListener = object : TIMPushListener() {
        override fun onRecvPushMessage(msg: TIMPushMessage?) {
            CrashLogger.debug(TAG, "onRecvPushMessage, messageID:" + msg?.messageID)
            PushManager.instance.handlePushMessage(msg)
        }

        override fun onNotificationClicked(ext: String?) {
            CrashLogger.debug(TAG, "onNotificationClicked")
            PushHelper.instance.launchFromPush(context, ext)
        }

        override fun onRevokePushMessage(messageID: String?) {
            CrashLogger.debug(TAG, "onRevokePushMessage, messageID:$messageID")
            PushManager.instance.handleMessageId(messageID)
        }
    }

    /**
     * Yields an id only when all of these hold: the login result has a non-blank IM id, the
     * Tencent SDK session is active, and TUILogin reports that same user. For example, a stored id
     * "a" while TUILogin holds "b" gives null.
     */
    private fun currentImUserId(): String? {
        val loginResult = AuthSessionManager.getLoginResult()
            ?: return null
        return loginResult.imLoginUserId()
            ?.takeIf { it.isNotBlank() }
            ?.takeIf { userId ->
                AuthSessionManager.isTencentSdkSessionActive() &&
                    TUILogin.getLoginUser() == userId
            }
    }

    @Synchronized
    fun initPush(context: Context) {
        if (initialized) return
        val applicationContext = context.applicationContext
        try {
            // Failures here are logged and ignored so that SDK setup still continues.
            PushConfig.instance.subscribeTopics(applicationContext)
        } catch (e: Exception) {
            CrashLogger.error(TAG, "Create chat and interaction notification channels failed", e)
        }

        PushManager.instance.init(applicationContext)
        val timPushManager = try {
            TIMPushManager.getInstance()
        } catch (e: Exception) {
            CrashLogger.error(TAG, "Get TIMPush manager for listener failed", e)
            // Returning here leaves initialized false, so a later call retries the whole setup.
            return
        }
        try {
            // With automatic registration off, the SDK registers only when setPushEnabled asks it
            // to, which keeps registration under the user's setting.
            timPushManager.callExperimentalAPI(
                "disableAutoRegisterPush",
                true,
                object : TIMPushCallback<Any>() {
                    override fun onError(code: Int, desc: String?, data: Any?) {
                        CrashLogger.error(TAG, "Disable automatic push registration failed, code:$code")
                    }
                },
            )
        } catch (e: Exception) {
            CrashLogger.error(TAG, "Disable automatic push registration invocation failed", e)
        }
        try {
            timPushManager.addPushListener(createPushListener(applicationContext))
            initialized = true
        } catch (e: Exception) {
            CrashLogger.error(TAG, "Register TIMPush listener failed", e)
            // Without the listener, setup counts as failed and is retried on the next call.
            return
        }
        try {
            // This runs after initialized is set, so a failure here does not cause setup to
            // repeat.
            timPushManager.disablePostNotificationInForeground(true)
        } catch (e: Exception) {
            CrashLogger.error(TAG, "Disable foreground TIMPush notification failed", e)
        }
    }

    /**
     * 用户登录后记录当前 IM 用户，并恢复离线推送注册。
     */
    fun refreshOnLogin(context: Context) {
        runOnMain {
            // This does nothing unless the IM session is fully valid. The session is updated
            // before setEnabled so that applyIfCurrent compares against the new user.
            val imUserId = currentImUserId() ?: return@runOnMain
            registration.updateSession(imUserId)
            // The stored preference is re-applied, so a user who turned push off stays
            // unregistered after logging in.
            setEnabled(context, GroupApplicationNotifier.isAppPushEnabled)
        }
    }

    /**
     * 用于切换离线推送。
     */
    fun setEnabled(
        context: Context,
        enabled: Boolean,
        onComplete: (Boolean) -> Unit = {},
    ) {
        val applicationContext = context.applicationContext
        // initPush runs first, so the listener exists and auto-registration is disabled before any
        // registration call.
        initPush(applicationContext)
        runOnMain {
            // apply receives the target state and a result callback. It launches a coroutine and
            // reports the Boolean outcome back through callback.
            stateHolder.runOnce(
                enabled = enabled,
                apply = { target, callback ->
                    scope.launch {
                        // isCurrent is passed down so that the session check happens after the
                        // permission step, not just before it starts.
                        val result = registration.applyIfCurrent(target) { nextEnabled, isCurrent ->
                            setPushEnabled(applicationContext, nextEnabled, isCurrent)
                        }
                        callback(result)
                    }
                },
                onComplete = onComplete,
            )
        }
    }

    suspend fun onUserLoggedOut(context: Context) {
        // Switching to the main thread keeps this unregister on the same thread as the setEnabled
        // and coordinator work.
        withContext(Dispatchers.Main.immediate) {
            val applicationContext = context.applicationContext
            initPush(applicationContext)
            PushManager.instance.onAppBackground()
            // Pending pushes are cleared before unregistering, even if the unregister later fails.
            PendingPushStore.clear(context)
            // No isCurrent check is passed here, so the unregister goes ahead whatever the session
            // state.
            val result = registration.runExclusive {
                setPushEnabled(applicationContext, false)
            }
            PushManager.instance.onAppBackground()
            // A failed unregister is only logged, and logout carries on.
            if (!result) {
                CrashLogger.warn(TAG, "Push unregister failed during logout")
            }
        }
    }

    private fun runOnMain(action: () -> Unit) {
        // Work runs inline when already on the main thread, which keeps the order of steps. From
        // other threads it is posted to mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post { action() }
        }
    }
}
