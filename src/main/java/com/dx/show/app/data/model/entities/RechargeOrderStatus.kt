/*
 * Maps recharge order states to integer codes; negative codes mark closure or refunds.
 */
package com.dx.show.app.data.model.entities

enum class RechargeOrderStatus(val value: Int) {
    CLOSED(-99),
    REFUNDED(-2),
    REFUNDING(-1),
    INIT(0),
    PENDING(1),
    OK(2),
    COMPLETE(3)
}
