package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.BurnMessageRepository
import com.dx.show.app.data.repository.CommunicationUnreadState
import com.dx.show.core.base.vm.BaseViewModel
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * State of the main screen, shared by MainActivity and its MainFragment: the unread count of the
 * messages tab, whether the user may go live, and whether the bottom bar shows its glass.
 */
class MainViewModel : BaseViewModel() {

    private val _statusFlow = MutableStateFlow(CommunicationUnreadState())
    val statusFlow: StateFlow<CommunicationUnreadState> = _statusFlow.asStateFlow()

    /** True while the logged-in user is an anchor, who may start a live room. */
    val anchorFlow: Flow<Boolean> = AuthSessionManager.loginResultFlow
        .map { it?.userInfo?.isAnchor == true }
        .distinctUntilChanged()

    private val _featureEnabledFlow = MutableStateFlow(false)
    /** Whether the bottom navigation shows its glass, set from the scroll of the page in front. */
    val featureEnabledFlow: StateFlow<Boolean> = _featureEnabledFlow.asStateFlow()

    private var conversationListener: V2TIMConversationListener? = null

    fun setGlassVisible(visible: Boolean) {
        _featureEnabledFlow.value = visible
    }

    /**
     * Starts following the total unread count once the communication session is ready. A second
     * call keeps the listener already installed.
     */
    fun startListening() {
        if (conversationListener != null) return
        val listener = object : V2TIMConversationListener() {
            override fun onTotalUnreadMessageCountChanged(totalUnreadCount: Long) {
                updateUnread(totalUnreadCount)
            }
        }
        conversationListener = listener
        val manager = V2TIMManager.getConversationManager()
        manager.addConversationListener(listener)
        manager.getTotalUnreadMessageCount(object : V2TIMValueCallback<Long> {
            override fun onSuccess(count: Long) = updateUnread(count)

            override fun onError(code: Int, desc: String?) {
                CrashLogger.warn(TAG, "Total unread count failed: $code")
            }
        })
    }

    /** Sends again the burn-message read reports that could not be sent before. */
    fun retryStoredReads() {
        viewModelScope.launch {
            try {
                BurnMessageRepository.clearReads()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error(TAG, "Retry of pending reads failed", e)
            }
        }
    }

    private fun updateUnread(count: Long) {
        _statusFlow.value = CommunicationUnreadState(count.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt())
    }

    override fun onCleared() {
        conversationListener?.let(V2TIMManager.getConversationManager()::removeConversationListener)
        conversationListener = null
        super.onCleared()
    }

    private companion object {
        const val TAG = "MainViewModel"
    }
}
