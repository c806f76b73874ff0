package com.dx.show.app.viewmodel

/** 一个月份的流水区间：[start, endExclusive) 指向 logs 列表的下标范围。 */
data class WalletBillMonthRange(val month: String, val start: Int, val endExclusive: Int)
