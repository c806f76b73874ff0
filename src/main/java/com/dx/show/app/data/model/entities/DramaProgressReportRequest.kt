/*
 * Carries one progress report, and every field is required, with no defaults or nulls.
 */
package com.dx.show.app.data.model.entities

data class DramaProgressReportRequest(
    val dramaId: Long,
    val episodeVideoId: Long,
    val episodeNo: Int,
    val progressMs: Int,
    val durationMs: Int
)
