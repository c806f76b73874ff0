// Stand-in for AtomicXCore's (TUIKit) gift store (outside SDK over the live engine, not served).
package io.trtc.tuikit.atomicxcore.api.gift

abstract class GiftStore
