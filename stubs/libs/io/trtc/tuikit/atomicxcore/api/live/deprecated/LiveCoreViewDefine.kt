// Stand-in for AtomicXCore's (TUIKit) definitions of the deprecated live view API (outside SDK, not served).
package io.trtc.tuikit.atomicxcore.api.live.deprecated

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

object LiveCoreViewDefine {
    enum class LayoutMode { GRID_LAYOUT, FLOAT_LAYOUT, FREE_LAYOUT }

    interface BattleObserver {
        fun onBattleStarted(battleId: String) {}
        fun onBattleEnded(battleId: String) {}
    }

    interface ConnectionObserver {
        fun onConnectedUsersUpdated(userList: List<LiveUserInfo>) {}
    }

    interface BattleRequestCallback {
        fun onSendRequestSuccess(battleId: String) {}
        fun onError(error: TUICommonDefine.Error, message: String) {}
    }

    /**
     * These values are fixed in the stub (empty lists, muted microphone) and never change, unlike
     * the real live view state.
     */
    class ConnectionState { val connectedUserList: LiveData<List<LiveUserInfo>> = MutableLiveData(emptyList()) }

    class MediaState { val isMicrophoneMuted: LiveData<Boolean> = MutableLiveData(true) }

    class CoreState {
        val coHostState = ConnectionState()
        val coGuestState = ConnectionState()
        val mediaState = MediaState()
    }
}
