package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.View
import com.dx.show.ui.activities.MediaSelectorActivity
import com.luck.picture.lib.PictureSelectorPreviewFragment

/**
 * The gallery's preview inside MediaSelectorActivity. It shows full screen: while it is open the
 * host hides the system bars and drops its inset padding, and gives both back when it closes.
 */
class MediaSelectorPreviewFragment : PictureSelectorPreviewFragment() {
    private val host get() = activity as? MediaSelectorActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reapplySlide()
    }

    /** Applies the full-screen state again, e.g. after new insets reached the host. */
    fun reapplySlide() {
        host?.setFullscreen(true)
        host?.setInsetsProgress(1f)
    }

    override fun onDestroyView() {
        host?.setFullscreen(false)
        host?.setInsetsProgress(0f)
        super.onDestroyView()
    }
}
