/*
 * Holds the immutable state of one recharge attempt and changes it by returning copies. withOrder
 * merges a fetched order, and startPolling sets a deadline only once.
 */
package com.dx.show.app.core.payment

import com.dx.show.app.data.model.entities.RechargeOrderStatus
import com.dx.show.app.data.model.entities.RechargeOrderVO

internal data class RechargeOrderAttempt(
    val requestNo: String,
    val orderNo: String = "",
    val orderRequested: Boolean = false,
    val status: Int = RechargeOrderStatus.INIT.value,
    val hasPendingStatus: Boolean = false,
    val pollDeadlineMillis: Long = 0L
) {
    /**
     * Paying is blocked once any PENDING status has been seen, and while the status is OK or
     * COMPLETE.
     */
    val canPay: Boolean
        get() = !hasPendingStatus &&
            status != RechargeOrderStatus.OK.value &&
            status != RechargeOrderStatus.COMPLETE.value

    fun startPolling(nowMillis: Long): RechargeOrderAttempt {
        // A repeat call keeps the first deadline: starting at 1_000 gives 61_000, and later calls
        // leave that value unchanged.
        if (pollDeadlineMillis > 0L) return this
        return copy(pollDeadlineMillis = nowMillis + 60_000L)
    }

    fun withOrder(order: RechargeOrderVO): RechargeOrderAttempt {
        return copy(
            orderNo = order.orderNo,
            status = order.status,
            hasPendingStatus = hasPendingStatus ||
                order.status == RechargeOrderStatus.PENDING.value
        )
    }
}
