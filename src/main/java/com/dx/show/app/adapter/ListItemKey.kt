/*
 * Models the two kinds of rows in a list, month headers and record entries, and gives each a
 * string key. The "month:" and "record:" prefixes keep a header key from matching a record key
 * even when the numbers coincide.
 */
package com.dx.show.app.adapter

import app.model.RecordMonthSummary as MonthSummary
import app.model.PointIncomeRecordItem

sealed interface ListItemKey {
    val key: String

    data class MonthHeader(
        val summary: MonthSummary,
        val showGap: Boolean
    ) : ListItemKey {
        override val key: String = "month:${summary.year}-${summary.month}"
    }

    data class RecordEntry(
        val record: PointIncomeRecordItem
    ) : ListItemKey {
        override val key: String = "record:${record.id}"
    }
}
