/*
 * Splits wallet logs into consecutive per-month index ranges and finds each run's end by binary
 * search, so logs of the same month must sit next to each other.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.WalletLogVO

fun List<WalletLogVO>.groupByMonth(): List<WalletBillMonthRange> {
    val logs = this
    if (logs.isEmpty()) return emptyList()
    val result = ArrayList<WalletBillMonthRange>()
    // The run for the final month always reaches the list end, so it skips the search.
    val lastMonth = logs[logs.lastIndex].month
    var index = 0
    while (index < logs.size) {
        val month = logs[index].month
        var end = logs.size
        if (month != lastMonth) {
            // 二分查找当前月份的结束下标
            var lo = index + 1
            var hi = logs.lastIndex
            // Example with months A,A,B,B from index 0: lo=1 and hi=3; mid 2 is B, so hi=2; mid 1
            // is A, so lo=2, giving the range [0,2).
            while (lo < hi) {
                val mid = (lo + hi) ushr 1
                if (logs[mid].month == month) {
                    lo = mid + 1
                } else {
                    hi = mid
                }
            }
            end = lo
        }
        result.add(WalletBillMonthRange(month, index, end))
        index = end
    }
    return result
}
