/*
 * Predicate for the drama history pipeline that keeps only records whose contentType is 4.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.HistoryRecordVO

internal object DramaTypeFilter : (HistoryRecordVO) -> Boolean {
    override fun invoke(record: HistoryRecordVO): Boolean = record.contentType == 4
}
