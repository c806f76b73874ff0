// Stand-in for AtomicXCore's (TUIKit) live view (outside SDK over the native live renderer, not served):
// the deprecated API's view with its battle widget layer; it renders no stream.
package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDeprecated

class LiveCoreView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LiveCoreViewDeprecated(context, attrs, defStyleAttr) {
    val layoutBattleWidgetsLayerLayer = FrameLayout(context).also { addView(it) }
}
