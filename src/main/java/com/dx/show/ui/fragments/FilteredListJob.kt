/*
 * Builds a new list from the picked media, keeping input order and dropping each video that
 * LongDurationChecker flags.
 */
package com.dx.show.ui.fragments

import app.model.PickedMedia
import com.dx.show.app.core.util.LongDurationChecker
import com.dx.show.app.core.util.VideoMetadataReader

 class FilteredListJob(private val items: List<PickedMedia>) {

    // Leaves out videos whose duration is too long
    suspend operator fun invoke() = buildList {
        // Because && short-circuits, metadata is read only for videos, and a missing duration
        // reaches the checker as null.
        items.forEach { item ->
            val shouldRemove = item.isVideo() && LongDurationChecker.isLongDuration(
                VideoMetadataReader
                    .readVideoMetadata(item.path)
                    .durationMs
                    ?.toLong()
            )
            if (!shouldRemove) {
                add(item)
            }
        }
    }

}
