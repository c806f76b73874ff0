// Stand-in for AtomicXCore's (TUIKit) hybrid API dispatchers of the live-room, beauty, audio-effect and login
// stores (outside SDK over the native live engine, not served): the listener keys are kept; the engine stand-in
// has no live state, so these send no event.
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey

abstract class SilentDispatcher(eventEmitter: (String, String) -> Unit) : Dispatcher(eventEmitter) {
    override fun startObserving() {}
    override fun stopObserving() = keys.clear()
    override fun dispatchCurrentState(key: HybridListenerKey) {}
}

class BarrageDispatcher(val liveID: String, eventEmitter: (String, String) -> Unit) : SilentDispatcher(eventEmitter)
class BattleDispatcher(val liveID: String, eventEmitter: (String, String) -> Unit) : SilentDispatcher(eventEmitter)
class CoGuestDispatcher(val liveID: String, eventEmitter: (String, String) -> Unit) : SilentDispatcher(eventEmitter)
class CoHostDispatcher(val liveID: String, eventEmitter: (String, String) -> Unit) : SilentDispatcher(eventEmitter)
class GiftDispatcher(val liveID: String, eventEmitter: (String, String) -> Unit) : SilentDispatcher(eventEmitter)
class LiveAudienceDispatcher(val liveID: String, eventEmitter: (String, String) -> Unit) : SilentDispatcher(eventEmitter)
class LiveSeatDispatcher(val liveID: String, eventEmitter: (String, String) -> Unit) : SilentDispatcher(eventEmitter)
class LiveSummaryDispatcher(val liveID: String, eventEmitter: (String, String) -> Unit) : SilentDispatcher(eventEmitter)
class AudioEffectDispatcher(eventEmitter: (String, String) -> Unit) : SilentDispatcher(eventEmitter)
class BaseBeautyDispatcher(eventEmitter: (String, String) -> Unit) : SilentDispatcher(eventEmitter)
class LoginDispatcher(eventEmitter: (String, String) -> Unit) : SilentDispatcher(eventEmitter)
