// Stand-in for AtomicXCore's (TUIKit) barrage store (outside SDK over the live engine, not served).
package io.trtc.tuikit.atomicxcore.api.barrage

abstract class BarrageStore
