/*
 * Decides whether an incoming call may ring. Audio calls depend on the show flag and video calls
 * on the push flag. When the flag is on, a coroutine on the shared CallKitInitTask scope checks
 * friendship and real-name status within five seconds. Every path hands its answer to
 * CallKitInitTask.deliverResult, so a callback that throws is only logged.
 */
package com.dx.show.app.init

import com.dx.show.app.core.util.AppParamConfigManager
import com.dx.show.app.data.repository.FaceVerifyRepository
import com.dx.show.app.data.repository.FriendRepository
import app.logging.CrashLogger
import com.tencent.cloud.tuikit.engine.call.TUICallDefine.MediaType
import com.tencent.qcloud.tuikit.tuicallkit.IncomingCallInterceptor
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

internal object AppIncomingCallInterceptor : IncomingCallInterceptor {

    /**
     * A null media type, or any type other than Audio or Video, counts as disabled, so such calls
     * are refused.
     */
    fun isMediaTypeEnabled(mediaType: MediaType?): Boolean {
        return when (mediaType) {
            MediaType.Audio -> AppParamConfigManager.isShowFlagEnabled()
            MediaType.Video -> AppParamConfigManager.isPushFlagEnabled()
            else -> false
        }
    }

    override fun shouldAllowIncomingCall(
        callerId: String,
        mediaType: MediaType?,
        isGroupCall: Boolean,
        result: (Boolean) -> Unit
    ) {
        // A disabled type is refused at once, on the caller's thread, without launching a
        // coroutine or querying any repository.
        if (!isMediaTypeEnabled(mediaType)) {
            CallKitInitTask.deliverResult(result, false)
            return
        }
        CallKitInitTask.getScope().launch {
            val allowed = try {
                // If the checks take longer than 5,000 ms the block returns null, which becomes
                // false and a warning is logged.
                withTimeoutOrNull(5_000) {
                    // Group calls skip the friend check; the real-name status is always queried.
                    val isFriend = isGroupCall || FriendRepository.checkIsFriend(callerId)
                    val isVerified = FaceVerifyRepository.isRealNameVerified()
                    // The flag is read again after the suspending checks, so a flag switched off
                    // during them still blocks the call.
                    isFriend && isVerified && isMediaTypeEnabled(mediaType)
                } ?: false.also {
                    CrashLogger.warn("CallKitTask", "Incoming call capability check timed out")
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown instead of becoming false, so a cancelled check never
                // logs a failure or delivers a result.
                throw error
            } catch (error: Exception) {
                CrashLogger.error("CallKitTask", "Verify capability for incoming call failed", error)
                false
            }
            if (!allowed) {
                CrashLogger.warn("CallKitTask", "Blocked an incoming call by application policy")
            }
            // Reached on the timeout, error and success paths alike, so the callback gets exactly
            // one answer unless the coroutine is cancelled.
            CallKitInitTask.deliverResult(result, allowed)
        }
    }

}
