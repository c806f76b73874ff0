/*
 * Immutable payment attempt keyed by request number, with channel, order number and an
 * order-requested flag.
 */
package com.dx.show.app.viewmodel

data class ShowPushPaymentAttempt(
    val requestNo: String,
    val channelId: Long = 0L,
    val orderNo: String = "",
    val orderRequested: Boolean = false
)
