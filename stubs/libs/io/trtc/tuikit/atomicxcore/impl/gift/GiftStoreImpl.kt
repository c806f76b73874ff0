// Stand-in for AtomicXCore's (TUIKit) gift store implementation (outside SDK, not served).
package io.trtc.tuikit.atomicxcore.impl.gift

import io.trtc.tuikit.atomicxcore.api.gift.GiftStore

class GiftStoreImpl(val liveID: String) : GiftStore()
