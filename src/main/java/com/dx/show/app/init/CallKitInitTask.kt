/*
 * Blocking startup task that creates the call kit instance and installs the incoming-call
 * interceptor. It turns on the float window and incoming banner, then initializes the VoIP
 * service. Its companion holds the shared coroutine scope and the result delivery used by the
 * interceptor.
 */
package com.dx.show.app.init

import android.app.Application
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit
import app.logging.CrashLogger
import startup.InitTask
import app.voip.VoipServiceKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class CallKitInitTask(
    override val name: String = "CallKitTask",
    override val runOnMainThread: Boolean = true,
    override val isBlocking: Boolean = true
) : InitTask() {

    override suspend fun init(app: Application) {
        TUICallKit.createInstance(app).apply {
            setIncomingCallInterceptor(AppIncomingCallInterceptor)
            enableFloatWindow(true)
            enableIncomingBanner(true)
        }
        VoipServiceKit.init(app)
    }

    companion object {
        private const val TAG = "CallKitTask"
        /**
         * SupervisorJob keeps one failed check from cancelling the scope for later calls.
         * Main.immediate runs the checks on the main thread, without a redispatch when already
         * there.
         */
        private val taskScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

        fun getScope(): CoroutineScope = taskScope

        /**
         * Exceptions thrown by the call kit callback are logged here so they do not escape into
         * the interceptor or its coroutine.
         */
        internal fun deliverResult(result: (Boolean) -> Unit, allowed: Boolean) {
            try {
                result(allowed)
            } catch (error: Exception) {
                CrashLogger.error(TAG, "Apply incoming call capability result failed", error)
            }
        }
    }
}
