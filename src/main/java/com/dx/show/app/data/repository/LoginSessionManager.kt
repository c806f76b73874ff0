/*
 * Tracks the IM login and readiness of one session generation, and exposes the result as a
 * StateFlow. onConnected, setOnline and onSessionChanged update the connected and online flags,
 * then call tryLogin. tryLogin either marks the session ready at once or starts a single login
 * coroutine. That coroutine retries network failures with growing delays and hands any other error
 * to onInvalidSession. markReady increases revision only when the session goes from not ready to
 * ready, so observers can tell each new readiness apart.
 */
package com.dx.show.app.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 通信会话管理器 — 管理腾讯 IM 的登录状态和会话准备就绪信号。
 *
 * ## 如何工作？
 * 1. SDK 连接/断开时通知此管理器 2. 此管理器触发登录（带重试逻辑） 3. 登录成功后更新 [state]，会话变为"已准备好"
 * 4. 业务代码通过 [state] 判断是否可以发请求
 */
class LoginSessionManager(
    private val scope: CoroutineScope,
    /** 判断给定会话 ID 是否是"当前活跃会话"（防止旧会话的异步操作干扰新会话）。 */
    private val isCurrentSession: (Long) -> Boolean,
    /** 判断 SDK 当前是否已登录。 */
    private val isLoggedIn: () -> Boolean,
    /** 触发实际的 IM 登录。返回成功/失败结果。 */
    private val login: suspend () -> TencentSdkLoginResult?,
    /** 登录结果表明当前会话无效时触发。 */
    private val onInvalidSession: (TencentSdkLoginResult.LoginError) -> Unit,
    /** 向外部报告状态变化。 */
    private val reportState: (String) -> Unit,
) {
    /** 当前的会话状态：会话 ID、是否就绪、版本号。 */
    private val _state = MutableStateFlow(CommunicationSessionState())
    val state: StateFlow<CommunicationSessionState> = _state.asStateFlow()

    // ---- 内部状态 ----
    /** 登录任务的 Job 引用，用于取消/检查重复调度。 */
    private var loginJob: Job? = null
    /** SDK 是否已连接。 */
    private var connected = false
    /** 网络是否可用。 */
    private var online = false

    // ---- 外部可以直接操作的方法 ----
    /** SDK 连接成功后调用——触发登录流程。 */
    fun onConnected() {
        connected = true
        tryLogin()
    }

    /** SDK 断开连接时调用——标记会话为未就绪。 */
    fun onDisconnected() {
        connected = false
        // Only readiness is cleared here; generation and revision stay, and the next markReady
        // adds one to revision.
        _state.value = _state.value.copy(isReady = false)
    }

    /** 设置在线状态——用于判断是否允许登录（网络可用时才有意义去登录）。 */
    fun setOnline(available: Boolean) {
        // A repeated value is ignored, so duplicate notifications neither cancel the login nor
        // start it again.
        if (online == available) return
        online = available
        if (!available) {
            onDisconnected()
            // Going offline cancels any running login, and nulling the job lets a later tryLogin
            // start a fresh one.
            loginJob?.cancel()
            loginJob = null
            return
        }
        tryLogin()
    }

    /** 标记会话为"已准备好"。通常在登录成功后被自动调用。 */
    fun markReady(generation: Long) {
        // For example, with revision 3 and not ready, the call sets ready and revision 4; a second
        // call leaves revision at 4.
        if (online && isCurrentSession(generation) && !_state.value.isReady) {
            _state.value =
                _state.value.copy(
                    isReady = true,
                    revision = _state.value.revision + 1,
                )
            reportState("stage=ready revision=${_state.value.revision}")
        }
    }

    /**
     * 尝试登录——核心逻辑：
     * 1. 检查：在线 + 当前会话；已登录且已连接则直接标记就绪；未登录且没有已在运行的登录任务时才登录
     * 2. 创建协程：调用 login() 函数 → 成功则标记就绪 → 网络失败则按次数递增延迟重试（最多 30 秒） → 其他失败则通知上层
     */
    fun tryLogin() {
        // The generation is captured now, so the coroutine keeps checking the session it was
        // started for.
        val generation = _state.value.generation
        if (!online || !isCurrentSession(generation)) return
        if (isLoggedIn()) {
            // When already logged in but not yet connected, nothing happens until onConnected
            // calls this again.
            if (connected) markReady(generation)
            return
        }
        // Only one login coroutine runs at a time.
        if (loginJob?.isActive == true) return
        loginJob =
            scope.launch {
                // The flags are checked again, since they may have changed before the coroutine
                // started.
                if (!online || !isCurrentSession(generation)) return@launch
                var attempt = 0
                var result = login()
                while (true) {
                    // This throws if setOnline(false) or reset cancelled the job during login or
                    // delay.
                    currentCoroutineContext().ensureActive()
                    if (!isCurrentSession(generation)) return@launch
                    when (result) {
                        TencentSdkLoginResult.LoginSuccess -> {
                            // A successful login counts as connected, so readiness does not wait
                            // for onConnected.
                            connected = true
                            markReady(generation)
                            return@launch
                        }

                        is TencentSdkLoginResult.LoginError -> {
                            if (!result.isNetworkFailure()) {
                                onInvalidSession(result)
                                return@launch
                            }
                            reportState("stage=login_retry_pending code=${result.code}")
                            attempt += 1
                            // Attempt 1 waits 5 s, 2 waits 10 s, and from attempt 6 on every wait
                            // stays at 30 s.
                            delay((attempt * 5000L).coerceAtMost(30000L))
                            if (!online || !isCurrentSession(generation)) return@launch
                            result = login()
                        }

                        null -> {
                            // 没有登录结果时直接结束
                            return@launch
                        }
                    }
                }
            }
    }

    /**
     * 会话发生变化时调用——重置状态，用新的 generation 开始。
     */
    fun onSessionChanged(generation: Long) {
        // The same generation is ignored, so a running login is not disturbed.
        if (_state.value.generation == generation) return
        reset()
        // reset leaves online false, so the tryLogin below returns early until setOnline(true) is
        // called.
        connected = isLoggedIn()
        _state.value = CommunicationSessionState(generation = generation)
        tryLogin()
    }

    /** 重置所有状态。 */
    fun reset() {
        loginJob?.cancel()
        loginJob = null
        connected = false
        online = false
        _state.value = CommunicationSessionState()
    }
}
