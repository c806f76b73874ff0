/*
 * Forwards thumbnail callbacks from one editor to VideoEditerSDK, keyed by timestamp, only while
 * that editor is still the fragment's current one.
 */
package com.dx.show.ui.fragments

import android.graphics.Bitmap
import com.tencent.qcloud.ugckit.module.effect.VideoEditerSDK
import com.tencent.ugc.TXVideoEditer

class ThumbnailListener(
    private val fragment: ShortVideoEditFragment,
    private val editer: TXVideoEditer,
    private val sdk: VideoEditerSDK
) : TXVideoEditer.TXThumbnailListener {
    /**
     * The index is ignored; only the timestamp and the bitmap are passed on.
     */
    override fun onThumbnail(index: Int, timestamp: Long, bitmap: Bitmap?) {
        processResult(timestamp, bitmap)
    }

    private fun processResult(timestamp: Long, bitmap: Bitmap?) {
        // Thumbnails from a stale editor are dropped and their bitmaps freed
        if (fragment.editor === editer) {
            sdk.addThumbnailBitmap(timestamp, bitmap)
        } else {
            // Recycling frees the pixel memory of a bitmap that will not be shown.
            bitmap?.recycle()
        }
    }
}
