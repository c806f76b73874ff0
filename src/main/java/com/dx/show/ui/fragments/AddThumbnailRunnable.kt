package com.dx.show.ui.fragments

import android.graphics.Bitmap
import android.view.View
import com.tencent.qcloud.ugckit.UGCKitVideoCut
import com.tencent.ugc.TXVideoEditer

/**
 * Captures view, editor, cut and bitmap when created, so run can detect that any of them has since
 * been replaced.
 */
class AddThumbnailRunnable(
    private val fragment: ShortVideoEditFragment,
    private val view: View,
    private val editer: TXVideoEditer,
    private val cut: UGCKitVideoCut,
    private val index: Int,
    private val bitmap: Bitmap?
) : Runnable {
    override fun run() {
        // Add the thumbnail only if view, editor and cut UI are still the current ones; otherwise free it
        if (fragment.view === view &&
            fragment.editor === editer &&
            fragment.videoCut === cut
        ) {
            cut.videoCutLayout.addThumbnail(index, bitmap)
        } else {
            bitmap?.recycle()
        }
    }
}
