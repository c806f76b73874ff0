package app.model

import java.math.BigDecimal

// Sum of absolute amounts; null as soon as any item has no amount.
internal fun List<PointIncomeRecordItem>.sumAbsoluteAmounts(): BigDecimal? {
    var total = BigDecimal.ZERO
    forEach { item ->
        val amount = item.amount ?: return null
        total += amount.abs()
    }
    return total
}

// Groups items by the "yyyy-MM" prefix of their date and marks month boundaries,
// attaching the month's income/expense summary to the first item of each month.
internal fun List<PointIncomeRecordItem>.groupByMonth(): List<PointIncomeRecordItem> =
    groupBy { item -> item.dateText.take(7) }.values.flatMapIndexed { index, monthItems ->
        val first = monthItems.first()
        val year = first.dateText.take(4).toIntOrNull()
        val month = first.dateText.drop(5).take(2).toIntOrNull()
        // Unparseable year or a month outside 1..12 gives a null summary; boundary flags are still
        // set.
        val summary = if (year == null || month == null || month !in 1..12) {
            null
        } else {
            RecordMonthSummary(
                year = year,
                month = month,
                income = monthItems.filter { it.income }.sumAbsoluteAmounts(),
                expense = monthItems.filter { !it.income }.sumAbsoluteAmounts()
            )
        }
        // index counts month groups in order of first appearance, so only later groups show a
        // header.
        monthItems.mapIndexed { monthIndex, item ->
            item.copy(
                monthSummary = summary.takeIf { monthIndex == 0 },
                startsMonth = monthIndex == 0,
                endsMonth = monthIndex == monthItems.lastIndex,
                showMonthGap = monthIndex == 0 && index > 0
            )
        }
    }
