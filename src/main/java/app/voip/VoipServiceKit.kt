/*
 * Bridges the call engine's observable state to a system CallKit service, and routes that
 * service's user actions back into the engine. init attaches observers to the engine's call
 * status, media type, microphone and audio-device values. Each observer hops to the main thread.
 * There, reportNewCall registers the service and reports a call once a role is known, and the
 * report methods push later changes under the stored call id. CallKit callbacks also run on the
 * main thread: they check the call id, drive CallManager, and on reject or hang-up unregister the
 * service and clear the cached state.
 */
package app.voip

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.dx.show.app.core.util.AppParamConfigManager
import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.qcloud.tuikit.tuicallkit.manager.CallManager
import com.tencent.qcloud.tuikit.tuicallkit.state.UserState
import com.tencent.qcloud.tuikit.tuicallkit.view.CallMainActivity
import com.trtc.tuikit.common.livedata.Observer
import com.dalromex.service.CallKitCallBack
import com.dalromex.service.CallKitManager
import com.dalromex.service.VoipCall
import app.logging.CrashLogger
import java.util.concurrent.atomic.AtomicBoolean

internal object VoipServiceKit {
    /**
     * Guards init so the observers are attached at most once, even if init is called from several
     * threads at the same moment.
     */
    private val started = AtomicBoolean(false)

    /**
     * Set by init; registerService and openCallScreen read it, so neither may run before init has
     * been called.
     */
    private lateinit var application: Application

    /**
     * True between a successful on/register in registerService and the next unregisterService; it
     * is only read and written from main-thread code paths.
     */
    private var initialized = false

    /**
     * Every engine observer and most CallKit callbacks post here, so the cached call fields below
     * are read and written from one thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val callKitManager = CallKitManager.getInstance()

    /**
     * Id of the call currently reported to CallKit; while it is null every report method returns
     * without sending anything.
     */
    private var callId: String? = null

    /**
     * callState, callType, muted and audioRoute cache the last values sent to CallKit; each report
     * method skips the call when the new value equals its cached one.
     */
    private var callState: Int? = null

    private var callType: Int? = null

    /**
     * muted and audioRoute are reset to null for each new call, so their first report for that
     * call is always sent.
     */
    private var muted: Boolean? = null

    private var audioRoute: Int? = null

    /**
     * The engine may emit on any thread, so status handling is posted to the main looper before
     * touching the cached fields.
     */
    private val statusObserver = Observer<TUICallDefine.Status> { status ->
        mainHandler.post { handleStatusChange(status) }
    }

    private val mediaTypeObserver = Observer<TUICallDefine.MediaType> { mediaType ->
        mainHandler.post { reportCallType(convertMediaType(mediaType)) }
    }

    private val micMuteObserver = Observer<Boolean> { isMuted ->
        mainHandler.post { reportMute(isMuted) }
    }

    /**
     * Both the selected device and the playout device feed one route number, so a change in either
     * recomputes it through getAudioRoute.
     */
    private val audioRouteObserver = Observer<Int> {
        mainHandler.post { reportAudioRoute() }
    }

    private val audioPlayoutObserver = Observer<TUICommonDefine.AudioPlaybackDevice> {
        mainHandler.post { reportAudioRoute() }
    }

    /**
     * Actions from the system call UI; every handler except onCallKitEvent posts to the main
     * thread and drops the action when isCallIdMatch fails.
     */
    private val callKitCallback = object : CallKitCallBack {
        override fun rejectCall(callId: String) {
            mainHandler.post {
                if (!isCallIdMatch(callId)) {
                    return@post
                }
                // State 7 is sent while callId is still set; after clearCallState every report
                // method would return early.
                reportCallState(7)
                unregisterService()
                CallManager.instance.reject(null)
                clearCallState()
            }
        }

        override fun answerCall(callId: String) {
            mainHandler.post {
                if (!isCallIdMatch(callId)) {
                    return@post
                }
                // No engine accept call is made here; the call screen is opened with the accept
                // action instead.
                reportCallState(11)
                openCallScreen(true)
            }
        }

        override fun disconnectCall(callId: String) {
            mainHandler.post {
                if (!isCallIdMatch(callId)) {
                    return@post
                }
                reportCallState(7)
                unregisterService()
                CallManager.instance.hangup(null)
                clearCallState()
            }
        }

        override fun onCallKitEvent(event: Int, extras: Bundle?) {
            // Only logs, and runs on the caller's thread without the call id check.
            if (!isCallKitEnabled()) {
                return
            }
            CrashLogger.info("VoipServiceKit", "onCallKitEvent event:$event, extras:$extras")
        }

        override fun answerCallWithType(callId: String, callType: Int) {
            mainHandler.post {
                if (!isCallIdMatch(callId)) {
                    return@post
                }
                // 0: answered as a voice call
                if (callType == 0) {
                    // Forcing the engine media type to Audio also makes isCallKitEnabled read the
                    // audio flag from now on; the echo posted by mediaTypeObserver runs after this
                    // block and is skipped because reportCallType has already cached 0.
                    CallManager.instance.callState.mediaType.set(TUICallDefine.MediaType.Audio)
                    CallManager.instance.closeCamera()
                }
                reportCallType(callType)
                reportCallState(11)
                openCallScreen(true)
            }
        }

        override fun mute(callId: String, mute: Boolean) {
            mainHandler.post {
                if (!isCallIdMatch(callId)) {
                    return@post
                }
                if (mute) {
                    CallManager.instance.closeMicrophone()
                } else {
                    CallManager.instance.openMicrophone(null)
                }
                // reportMute caches the value, so the later micMuteObserver echo of the same value
                // is not sent back to CallKit.
                reportMute(mute)
            }
        }

        override fun changeCallType(callId: String, callType: Int) {
            mainHandler.post {
                if (!isCallIdMatch(callId)) {
                    return@post
                }
                // 0: switched to a voice call
                if (callType == 0) {
                    CallManager.instance.callState.mediaType.set(TUICallDefine.MediaType.Audio)
                    CallManager.instance.closeCamera()
                }
                reportCallType(callType)
            }
        }

        override fun changeAudioRoute(callId: String, route: Int) {
            mainHandler.post {
                if (!isCallIdMatch(callId)) {
                    return@post
                }
                // Route 1 selects the earpiece and 8 the speakerphone; 4 and 5 also select the
                // earpiece; any other value changes no device but is still reported.
                when (route) {
                    1 -> {
                        CallManager.instance.selectAudioPlaybackDevice(TUICommonDefine.AudioPlaybackDevice.Earpiece)
                    }

                    8 -> {
                        CallManager.instance.selectAudioPlaybackDevice(TUICommonDefine.AudioPlaybackDevice.Speakerphone)
                    }

                    4,
                    5,
                        -> {
                        CallManager.instance.selectAudioPlaybackDevice(TUICommonDefine.AudioPlaybackDevice.Earpiece)
                    }
                }
                // Reports the requested number rather than getAudioRoute's result; a device
                // observer echo is sent again only if getAudioRoute then yields a different
                // number.
                reportAudioRoute(route)
            }
        }
    }

    fun init(application: Application) {
        // compareAndSet turns every later call into a no-op; no method in this object detaches the
        // observers.
        if (!started.compareAndSet(false, true)) {
            return
        }
        this.application = application
        val manager = CallManager.instance
        // Status changes drive the whole call lifecycle through handleStatusChange.
        manager.userState.selfUser.get().callStatus.observe(statusObserver)
        manager.callState.mediaType.observe(mediaTypeObserver)
        manager.mediaState.isMicrophoneMuted.observe(micMuteObserver)
        manager.mediaState.selectedAudioDevice.observe(audioRouteObserver)
        manager.mediaState.audioPlayoutDevice.observe(audioPlayoutObserver)
    }

    private fun handleStatusChange(status: TUICallDefine.Status) {
        // When the flag for the current media type is off, any held call is dropped without
        // sending a final state to CallKit.
        if (!isCallKitEnabled()) {
            unregisterService()
            clearCallState()
            return
        }
        when (status) {
            TUICallDefine.Status.Waiting -> reportNewCall(status)
            // reportNewCall returns early if a call is already held, so a call first seen at
            // Accept is still reported; state 5 is then sent unless the cache already holds it, as
            // it does when buildVoipCall set 5.
            TUICallDefine.Status.Accept -> {
                reportNewCall(status)
                reportCallState(5)
            }

            // Other statuses fall through the when and do nothing.
            TUICallDefine.Status.None -> cleanupCall()
        }
    }

    /**
     * Direction must be known and the service registered before reporting. The call id and caches
     * are stored only after a zero result, so a failed report leaves no call held and a later
     * status change can try again.
     */
    private fun reportNewCall(status: TUICallDefine.Status) {
        if (!isCallKitEnabled()) {
            return
        }
        if (this.callId != null) {
            return
        }
        val direction = getDirection()
        if (direction == 0) {
            return
        }
        if (!registerService()) {
            return
        }
        val callId = generateCallId(direction)
        val call = buildVoipCall(callId, direction, status)
        val result = if (direction == 1) {
            callKitManager.reportIncomingCall(call)
        } else {
            callKitManager.reportOutgoingCall(call)
        }
        if (result != 0) {
            CrashLogger.error("VoipServiceKit", "report call failed, result:$result, direction:$direction")
            unregisterService()
            return
        }
        this.callId = callId
        this.callState = call.voipCallState
        this.callType = call.voipCallType
        this.muted = null
        this.audioRoute = null
        // The caches were set to null just above, so both reports are always sent for a new call.
        reportAudioRoute()
        reportMute(CallManager.instance.mediaState.isMicrophoneMuted.get())
    }

    private fun generateCallId(direction: Int): String {
        // Prefers the engine's id; otherwise builds one from direction, a sanitized remote user id
        // and the time, e.g. direction 1 and user "a.b" give local_1_a_b_ followed by the millis.
        val engineCallId = CallManager.instance.callState.callId
        if (engineCallId.isNotBlank()) {
            return engineCallId
        }
        val remoteUser = getRemoteUser(direction)
        val stableUserId = remoteUser?.id.orEmpty().ifBlank { "unknown" }
        // Every character outside ASCII letters, digits and underscore becomes an underscore, then
        // the result is cut to 32 characters.
        val safeUserId = stableUserId.replace(Regex("[^A-Za-z0-9_]"), "_").take(32)
        return "local_${direction}_${safeUserId}_${System.currentTimeMillis()}"
    }

    /**
     * While no call is held (null or blank id) any incoming id matches, so the engine actions
     * still run; otherwise the ids must be equal.
     */
    private fun isCallIdMatch(targetId: String): Boolean =
        isCallKitEnabled() && (this.callId == null || this.callId.isNullOrBlank() || this.callId == targetId)

    private fun cleanupCall() {
        // With no reported call there is nothing to finish.
        if (callId == null) {
            return
        }
        reportCallState(7)
        unregisterService()
        clearCallState()
    }

    private fun registerService(): Boolean {
        if (!isCallKitEnabled()) {
            return false
        }
        // Already on: only the callback is refreshed.
        if (initialized) {
            callKitManager.updateCallKitCallBack(callKitCallback)
            return true
        }
        // An exception from on() is logged and turned into 11; any non-zero result leaves the
        // service off and reportNewCall gives up.
        val result = runCatching {
            callKitManager.on(application)
        }.onFailure {
            CrashLogger.error("VoipServiceKit", "VoIP Service Kit on failed", it)
        }.getOrDefault(11)
        if (result != 0) {
            CrashLogger.warn("VoipServiceKit", "VoIP Service Kit unsupported or unavailable, result:$result")
            return false
        }
        callKitManager.register(callKitCallback)
        initialized = true
        return true
    }

    private fun unregisterService() {
        // initialized is reset even if off() throws, so the next registerService calls on() again.
        if (!initialized) {
            return
        }
        runCatching {
            callKitManager.off()
        }.onFailure {
            CrashLogger.error("VoipServiceKit", "VoIP Service Kit off failed", it)
        }
        initialized = false
    }

    private fun clearCallState() {
        callId = null
        callState = null
        callType = null
        muted = null
        audioRoute = null
    }

    private fun reportCallState(callState: Int) {
        if (!isCallKitEnabled()) {
            return
        }
        // The cache is updated after the attempt even when it threw, so a failed update is not
        // retried for the same value.
        val id = callId ?: return
        if (this.callState == callState) {
            return
        }
        runCatching {
            callKitManager.updateCallState(id, callState)
        }.onFailure {
            CrashLogger.error("VoipServiceKit", "updateCallState failed", it)
        }
        this.callState = callState
    }

    private fun reportMute(isMuted: Boolean) {
        if (!isCallKitEnabled()) {
            return
        }
        val id = callId ?: return
        if (muted == isMuted) {
            return
        }
        runCatching {
            callKitManager.reportCallMuteEvent(id, isMuted)
        }.onFailure {
            CrashLogger.error("VoipServiceKit", "reportCallMuteEvent failed", it)
        }
        muted = isMuted
    }

    private fun reportCallType(callType: Int) {
        if (!isCallKitEnabled()) {
            return
        }
        val id = callId ?: return
        if (this.callType == callType) {
            return
        }
        runCatching {
            callKitManager.updateCallType(id, callType)
        }.onFailure {
            CrashLogger.error("VoipServiceKit", "updateCallType failed", it)
        }
        this.callType = callType
    }

    /**
     * The default route is computed at call time from the engine's current devices.
     */
    private fun reportAudioRoute(route: Int = getAudioRoute()) {
        if (!isCallKitEnabled()) {
            return
        }
        val id = callId ?: return
        if (audioRoute == route) {
            return
        }
        runCatching {
            // 31: all audio routes are supported
            callKitManager.reportCallAudioRouteEvent(
                id,
                route,
                31
            )
        }.onFailure {
            CrashLogger.error("VoipServiceKit", "reportCallAudioRouteEvent failed", it)
        }
        audioRoute = route
    }

    // Maps the engine's selected audio device to the CallKit audio route value
    private fun getAudioRoute(): Int {
        val manager = CallManager.instance
        val selectedDevice = manager.mediaState.selectedAudioDevice.get()
        // Selected device 0 gives 8, 1 gives 1, 2 gives 4 and 3 gives 2; any other value falls
        // back to the playout device: 8 for speakerphone and 1 otherwise.
        return when (selectedDevice) {
            0 -> 8
            1 -> 1
            2 -> 4
            3 -> 2
            else -> {
                val playoutDevice = manager.mediaState.audioPlayoutDevice.get()
                if (playoutDevice == TUICommonDefine.AudioPlaybackDevice.Speakerphone) {
                    8
                } else {
                    1
                }
            }
        }
    }

    private fun openCallScreen(accept: Boolean) {
        if (!isCallKitEnabled()) {
            return
        }
        // NEW_TASK is required because an application context starts the activity; SINGLE_TOP
        // reuses a call screen already on top.
        val intent = Intent(application, CallMainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (accept) {
                action = "accept_call_action"
            }
        }
        runCatching {
            application.startActivity(intent)
        }.onFailure {
            CrashLogger.error("VoipServiceKit", "start CallMainActivity failed", it)
        }
    }

    private fun isCallKitEnabled(): Boolean {
        // Reads the engine's current media type, so the result can change mid-call when the type
        // switches; other types fall to isAnyFlagEnabled.
        val mediaType = CallManager.instance.callState.mediaType.get()
        return when (mediaType) {
            TUICallDefine.MediaType.Video -> AppParamConfigManager.isPushFlagEnabled()
            TUICallDefine.MediaType.Audio -> AppParamConfigManager.isShowFlagEnabled()
            else -> AppParamConfigManager.isAnyFlagEnabled()
        }
    }

    private fun convertMediaType(mediaType: TUICallDefine.MediaType): Int {
        // Only Video maps to 1; Audio and every other type map to 0, the same voice value the
        // callbacks test for.
        return when (mediaType) {
            TUICallDefine.MediaType.Video -> 1
            else -> 0
        }
    }

    private fun convertCallStatus(status: TUICallDefine.Status, direction: Int): Int {
        // Accept gives 5 in either direction; any other status gives 4 for incoming and 3 for
        // outgoing.
        return when (status) {
            TUICallDefine.Status.Accept -> 5
            else -> if (direction == 1) {
                4
            } else {
                3
            }
        }
    }

    // 2: outgoing, 1: incoming, 0: no call
    private fun getDirection(): Int {
        val userState = CallManager.instance.userState
        val selfRole = userState.selfUser.get().callRole
        // Any role other than Caller or Called gives 0, and reportNewCall then reports nothing.
        return when (selfRole) {
            TUICallDefine.Role.Caller -> 2
            TUICallDefine.Role.Called -> 1
            else -> 0
        }
    }

    private fun getRemoteUser(direction: Int): UserState.User? {
        val remoteUsers = CallManager.instance.userState.remoteUserList.get()
        // For incoming calls the first remote user whose role is Caller is taken; for outgoing
        // calls the first remote user qualifies. If none matches, the first remote user is used,
        // or null when the list is empty.
        return remoteUsers.firstOrNull { user ->
            direction != 1 ||
                user.callRole == TUICallDefine.Role.Caller
        } ?: CallManager.instance.userState.remoteUserList.get().firstOrNull()
    }

    private fun getDisplayName(direction: Int): String {
        val remoteUser = getRemoteUser(direction)
        // Falls back from nickname to id to a fixed label chosen by direction, skipping blank
        // values at each step.
        return remoteUser?.nickname?.get()?.takeIf { it.isNotBlank() }
            ?: remoteUser?.id?.takeIf { it.isNotBlank() }
            ?: if (direction == 1) {
                "语音通话"
            } else {
                "正在呼叫"
            }
    }

    private fun buildVoipCall(
        callId: String,
        direction: Int,
        status: TUICallDefine.Status,
    ): VoipCall {
        // msgId reuses the call id, the media type is read from the engine at build time, and the
        // conference flag is set for any scene other than a single call.
        return VoipCall().apply {
            this.callId = callId
            this.msgId = callId
            this.userName = getDisplayName(direction)
            this.userProfile = ByteArray(0)
            this.packageName = application.packageName
            this.activityName = CallMainActivity::class.java.name
            this.voipCallType = convertMediaType(CallManager.instance.callState.mediaType.get())
            this.voipCallState = convertCallStatus(status, direction)
            this.direction = direction
            setShowBannerForIncomingCall(true)
            setConferenceCall(
                CallManager.instance.callState.scene.get() != TUICallDefine.Scene.SINGLE_CALL
            )
            setVoiceAnswerSupported(true)
        }
    }
}
