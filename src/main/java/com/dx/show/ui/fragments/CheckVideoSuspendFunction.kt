/*
 * Asks VideoContainerChecker, as a suspending call, whether the fragment's current videoPath needs
 * an SDK export, given the processing flag and an optional bitrate.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.VideoContainerChecker

class CheckVideoSuspendFunction(
    private val fragment: ShortVideoEditFragment,
    private val needsProcessing: Boolean,
    private val videoBitrate: Int?
) {
    suspend fun check(): Boolean =
        VideoContainerChecker.requiresSdkExport(
            fragment.videoPath,
            needsProcessing,
            videoBitrate
        )
}
