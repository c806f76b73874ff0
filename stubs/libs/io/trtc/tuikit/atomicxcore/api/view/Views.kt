// Stand-in for AtomicXCore's (TUIKit) camera preview view (outside SDK over the native renderer, not served).
package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import android.widget.FrameLayout

open class CameraView(context: Context) : FrameLayout(context)
