/*
 * Income and expense for one year and month; either total may be null.
 */
package app.model

import java.math.BigDecimal

data class RecordMonthSummary(
    val year: Int,
    val month: Int,
    val income: BigDecimal?,
    val expense: BigDecimal?
)
