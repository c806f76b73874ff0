/*
 * Predicate for the video history pipeline that keeps only records whose contentType is 1.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.HistoryRecordVO

internal object VideoTypeFilter : (HistoryRecordVO) -> Boolean {
    override fun invoke(record: HistoryRecordVO): Boolean = record.contentType == 1
}
