/*
 * Bundles a wallet log page with its month ranges, request cursor, replace-records flag and
 * published count, which starts at zero.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.WalletLogPage

internal data class PendingBillPage(
    val page: WalletLogPage,
    val ranges: List<WalletBillMonthRange>,
    val requestCursor: String?,
    val replaceRecords: Boolean,
    val publishedCount: Int = 0
)
