/*
 * Immutable point income row with display text, an income flag and a nullable BigDecimal amount.
 */
package app.model

import java.math.BigDecimal

/**
 * The month summary, month start and end flags, gap flag and task name default to null or false.
 */
data class PointIncomeRecordItem(
    val id: String,
    val title: String,
    val dateText: String,
    val timeText: String,
    val amountText: String,
    val income: Boolean,
    val amount: BigDecimal?,
    val balanceText: String,
    val monthSummary: RecordMonthSummary? = null,
    val startsMonth: Boolean = false,
    val endsMonth: Boolean = false,
    val showMonthGap: Boolean = false,
    val taskName: String? = null
)
