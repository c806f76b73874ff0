/*
 * Predicate for the drama history pipeline that keeps only records carrying a contentId.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.HistoryRecordVO

internal object DramaIdFilter : (HistoryRecordVO) -> Boolean {
    override fun invoke(record: HistoryRecordVO): Boolean = record.contentId != null
}
