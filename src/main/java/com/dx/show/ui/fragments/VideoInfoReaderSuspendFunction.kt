/*
 * Reads file information for the fragment's current videoPath through the TXVideoInfoReader
 * instance obtained from the given context.
 */
package com.dx.show.ui.fragments

import android.content.Context
import com.tencent.ugc.TXVideoInfoReader

class VideoInfoReaderSuspendFunction(
    private val context: Context,
    private val fragment: ShortVideoEditFragment
) {
    suspend fun read() =
        TXVideoInfoReader.getInstance(context)
            .getVideoFileInfo(fragment.videoPath)
}
