/*
 * Keeps the notification-permission guide state and the in-app push switch in CacheConfig, and
 * publishes red-dot events through a shared flow. Scheduling methods first call
 * promoteToWaitingForRedDot, then read the state with getPromptState, decide via nextOpportunity
 * and write back with savePromptState. Methods that advance or consume the guide are synchronized
 * on this object, so each read-decide-write sequence runs as one step.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.CacheConfig
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 统一管理通知许可相关的本地状态。
 *
 * 该组件同时承载“应用内 APP 推送”和“系统通知权限引导”两部分状态：
 * 1. `appPushEnabled` 是用户在 App 内可直接切换的推送开关
 * 2. 系统通知权限引导记录申请次数、引导阶段、红点序号以及下一次允许弹出引导的时间
 *
 * 推进或消费引导状态的方法加锁执行，避免并发读写状态时出现竞态。
 */
object GroupApplicationNotifier {

    /** 冷却阶段距下一次允许弹出引导的时长（4 小时）。 */
    const val NOTIFICATION_PROMPT_COOLDOWN_MILLIS: Long = 14400000L

    /**
     * With one extra buffer slot and DROP_OLDEST, tryEmit never suspends, and a slow collector
     * sees at most one pending event. With no replay, an event emitted while nothing collects is
     * not kept for later collectors.
     */
    private val _redDotMessageEvents = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Read-only view, so outside code can collect events but cannot emit them.
     */
    private val redDotMessageEvents: SharedFlow<Unit> = _redDotMessageEvents.asSharedFlow()

    /** 系统通知权限申请次数的记录上限。 */
    private const val MAX_SYSTEM_REQUEST_COUNT = 2

    /**
     * 等待红点阶段每记录一次红点消息时发出的事件。
     */
    val redDotMessages: SharedFlow<Unit>
        get() = redDotMessageEvents

    /** 当前用户在应用内是否仍期望接收手机推送通知。 */
    val isAppPushEnabled: Boolean
        get() = CacheConfig.appPushEnabled

    /** 系统通知权限是否至少已经申请过一次。 */
    val hasSystemRequests: Boolean
        get() = systemRequestCount > 0

    /** 系统通知权限申请累计次数。 */
    val systemRequestCount: Int
        get() = CacheConfig.notificationPermissionSystemRequestCount.coerceIn(0, MAX_SYSTEM_REQUEST_COUNT).let { count ->
            // 已标记申请过但未记录次数时按 1 次计
            if (count == 0 && CacheConfig.systemNotificationPermissionRequested) 1 else count
        }

    /**
     * 更新应用内 App 推送开关。
     */
    fun setAppPushEnabled(enabled: Boolean) {
        CacheConfig.appPushEnabled = enabled
    }

    /**
     * 根据调度条件尝试展示应用内弹窗并消费对应阶段名额。
     *
     * @return 本次调度是否成功决定要展示引导弹窗
     */
    @Synchronized
    fun tryShowPrompt(opportunity: NotificationOpportunity, nowMillis: Long): Boolean {
        // Runs the INITIAL-to-WAITING_FOR_RED_DOT transition first, so the state read next already
        // reflects a recorded permission request.
        promoteToWaitingForRedDot()
        // Login is passed as ready, so acceptance depends only on the stored state, the time and
        // the requested opportunity.
        val state = getPromptState()
        // 判断当前允许触发的机会是否命中目标机会。
        val accepted = nextOpportunity(
            state = state,
            loginSessionReady = true,
            nowMillis = nowMillis,
        ) == opportunity
        // A mismatch returns false and leaves the stored state untouched.
        if (!accepted) return false
        // 命中后推进阶段并统一提交状态。
        savePromptState(advance(state, opportunity, nowMillis))
        // The advanced state is saved before returning, so the same opportunity is not granted
        // again by a later call.
        return true
    }

    /** 记录系统运行时通知权限授权结果，同时授权成功后清除应用内引导状态。 */
    fun recordSystemNotificationState(enabled: Boolean) {
        // Marked as initialized whatever the result, so a denial is also recorded as a known
        // outcome.
        CacheConfig.systemNotificationInitialized = true
        CacheConfig.systemNotificationEnabled = enabled
        // A grant moves the guide to COMPLETED, while a denial leaves the current stage as it is.
        if (enabled) {
            reset()
        }
    }

    /** 记录运行时通知权限申请动作，最多累计到 [MAX_SYSTEM_REQUEST_COUNT] 次。 */
    @Synchronized
    fun recordSystemRequest() {
        // Builds on the normalized count, so a stored 1 becomes 2 and a stored 2 stays 2. If only
        // the requested flag was set with a count of 0, the count is read as 1 and this call
        // stores 2.
        CacheConfig.notificationPermissionSystemRequestCount = (systemRequestCount + 1)
            .coerceAtMost(MAX_SYSTEM_REQUEST_COUNT)
        CacheConfig.systemNotificationPermissionRequested = true
    }

    /**
     * 已申请过系统通知权限时，把初始阶段推进为等待红点阶段，并以当前红点序号的下一个作为目标。
     */
    @Synchronized
    fun promoteToWaitingForRedDot() {
        // Acts only from INITIAL after a request has been recorded, so repeated calls are no-ops
        // once the stage has moved on.
        if (CacheConfig.notificationPermissionPromptStage != PromptStage.INITIAL.value ||
            !CacheConfig.systemNotificationPermissionRequested
        ) {
            return
        }
        val currentSequence = CacheConfig.notificationPermissionRedDotSequence.coerceAtLeast(0L)
        // 只把后续新的红点作为下一次弹窗目标，序号到达上限时不再递增。
        CacheConfig.notificationPermissionPromptStage = PromptStage.WAITING_FOR_RED_DOT.value
        // A current sequence of 5 makes 6 the required one, so only a red dot counted after this
        // point can match. Long.MAX_VALUE is kept as is to avoid overflow.
        CacheConfig.notificationPermissionRequiredRedDotSequence =
            if (currentSequence != Long.MAX_VALUE) currentSequence + 1L else Long.MAX_VALUE
        // 申请次数尚未记录时补齐到 1。
        if (CacheConfig.notificationPermissionSystemRequestCount == 0) {
            CacheConfig.notificationPermissionSystemRequestCount = 1
        }
    }

    /** 将系统通知权限引导标记为完成并清空下一次弹出时间。 */
    @Synchronized
    fun reset() {
        // Clearing the next prompt time leaves no cooldown pending after completion.
        CacheConfig.notificationPermissionPromptStage = PromptStage.COMPLETED.value
        CacheConfig.notificationPermissionNextPromptAtMillis = 0L
    }

    /** 读取下一次允许弹出系统通知权限引导的时间戳。 */
    fun getNextPromptAtMillis(): Long =
        CacheConfig.notificationPermissionNextPromptAtMillis.coerceAtLeast(0L)

    /**
     * 读取当前持久化的权限引导状态，负数值按 0 处理。
     */
    fun getPromptState(): NotificationPermissionPromptPolicyState =
        NotificationPermissionPromptPolicyState(
            stage = PromptStage.fromValue(CacheConfig.notificationPermissionPromptStage),
            redDotSequence = CacheConfig.notificationPermissionRedDotSequence.coerceAtLeast(0L),
            requiredRedDotSequence = CacheConfig.notificationPermissionRequiredRedDotSequence.coerceAtLeast(0L),
            nextPromptAtMillis = CacheConfig.notificationPermissionNextPromptAtMillis.coerceAtLeast(0L),
        )

    /**
     * 在等待红点阶段递增红点序号并发出一条红点事件。
     */
    @Synchronized
    fun emitRedDotEvent() {
        // Promotes first, so the first red dot after a permission request is already counted in
        // the waiting stage.
        promoteToWaitingForRedDot()
        if (PromptStage.fromValue(
                CacheConfig.notificationPermissionPromptStage,
            ) != PromptStage.WAITING_FOR_RED_DOT
        ) {
            return
        }
        val currentSequence = CacheConfig.notificationPermissionRedDotSequence.coerceAtLeast(0L)
        // For example, 0 becomes 1, while Long.MAX_VALUE is held rather than wrapping to a
        // negative value.
        val sequence = if (currentSequence != Long.MAX_VALUE) currentSequence + 1L else Long.MAX_VALUE
        CacheConfig.notificationPermissionRedDotSequence = sequence
        // tryEmit does not suspend, so it can run while this object's lock is held.
        _redDotMessageEvents.tryEmit(Unit)
    }

    /**
     * 根据当前策略状态评估当前可用的弹窗机会。
     */
    @Synchronized
    fun evaluateOpportunity(
        loginSessionReady: Boolean,
        nowMillis: Long,
    ): NotificationOpportunity {
        promoteToWaitingForRedDot()
        return nextOpportunity(
            state = getPromptState(),
            loginSessionReady = loginSessionReady,
            nowMillis = nowMillis,
        )
    }

    /**
     * 在阶段处于冷却期时记录下一次允许弹出引导的时间。
     */
    @Synchronized
    fun startCooldown(nowMillis: Long) {
        promoteToWaitingForRedDot()
        if (PromptStage.fromValue(
                CacheConfig.notificationPermissionPromptStage,
            ) == PromptStage.COOLDOWN
        ) {
            // Stores an absolute time, so nowMillis 1000 gives 14401000. Stages other than
            // COOLDOWN leave the stored time unchanged.
            CacheConfig.notificationPermissionNextPromptAtMillis =
                nowMillis + NOTIFICATION_PROMPT_COOLDOWN_MILLIS
        }
    }

    /** 持久化整份权限引导状态，供调度和弹窗消费保持同一基线。 */
    internal fun savePromptState(state: NotificationPermissionPromptPolicyState) {
        // Not synchronized itself, so tryShowPrompt relies on its own lock to keep this write
        // atomic with its read.
        CacheConfig.notificationPermissionPromptStage = state.stage.value
        CacheConfig.notificationPermissionRedDotSequence = state.redDotSequence
        CacheConfig.notificationPermissionRequiredRedDotSequence = state.requiredRedDotSequence
        CacheConfig.notificationPermissionNextPromptAtMillis = state.nextPromptAtMillis
    }
}
