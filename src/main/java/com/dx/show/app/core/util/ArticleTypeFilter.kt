/*
 * Predicate for the article history pipeline that keeps only records whose contentType is 2.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.HistoryRecordVO

internal object ArticleTypeFilter : (HistoryRecordVO) -> Boolean {
    override fun invoke(record: HistoryRecordVO): Boolean = record.contentType == 2
}
