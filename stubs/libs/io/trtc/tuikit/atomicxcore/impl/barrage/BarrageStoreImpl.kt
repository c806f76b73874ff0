// Stand-in for AtomicXCore's (TUIKit) barrage store implementation (outside SDK, not served).
package io.trtc.tuikit.atomicxcore.impl.barrage

import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore

class BarrageStoreImpl(val liveID: String) : BarrageStore()
