/*
 * Carries a flight order creation result and derives two identifiers from its id fields, each
 * trying them in its own fallback order.
 */
package com.dx.show.app.data.model.entities

/**
 * Every field defaults to null; when id is null and the three string ids all clean to blank, both
 * getters return an empty string.
 */
data class FlightOrderCreateVO(
    val id: Long? = null,
    val orderId: String? = null,
    val orderNo: String? = null,
    val huoliOrderId: String? = null,
    val orderStatus: Int? = null,
    val seatStatus: Int? = null,
    val ticketPayPrice: Double? = null,
    val insurancePayPrice: Double? = null,
    val totalPayPrice: Double? = null,
    val payPrice: Double? = null,
    val payExpireTime: String? = null,
) {
    /** 详情用 orderId：依次取 orderId、orderNo、huoliOrderId、id 中第一个非空白值。 */
    fun getDetailOrderId(): String =
        orderId.orClean()
            .ifBlank { orderNo.orClean() }
            .ifBlank { huoliOrderId.orClean() }
            .ifBlank { id?.toString() ?: "" }

    /** 展示用单号：依次取 orderNo、huoliOrderId、orderId、id 中第一个非空白值。 */
    fun getDisplayOrderNo(): String =
        orderNo.orClean()
            .ifBlank { huoliOrderId.orClean() }
            .ifBlank { orderId.orClean() }
            .ifBlank { id?.toString() ?: "" }
}
