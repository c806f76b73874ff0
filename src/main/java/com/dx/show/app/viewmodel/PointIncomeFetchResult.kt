/*
 * Bundles one page fetch of point records and pending records, the next page number, a more-pages
 * flag and an optional month.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.UserPointLogVO

internal data class PointIncomeFetchResult(
    val records: List<UserPointLogVO>,
    val pendingRecords: List<UserPointLogVO>,
    val nextPage: Int,
    val hasNextPage: Boolean,
    val readThroughMonth: String?
)
