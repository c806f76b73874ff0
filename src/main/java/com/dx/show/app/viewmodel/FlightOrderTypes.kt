package com.dx.show.app.viewmodel

/** The order list's status tabs; [statusCode] is the order status the page request filters by (null: all). */
enum class TabType(val statusCode: Int?) {
    ALL(null),
    WAIT_PAY(1),
    WAIT_TRAVEL(5),
    CANCELLED(3),
}

/** Where an order flies: within the mainland, or to or from an overseas airport (airport region type 1). */
enum class Region {
    MAINLAND,
    OVERSEAS,
}

/** An action an order row offers, with its button text. */
enum class OrderAction(val label: String) {
    CANCEL("取消订单"),
    PAY("去支付"),
    REFUND("退票"),
    DELETE("删除订单"),
}

/**
 * A flight order's status by its server code, as the order detail reads them: 1 waits for payment, 2 closed,
 * 3 cancelled, 4 issuing, 5 issued, 6 refunding, 7 refunded, 8 changing, 9 refund applied.
 */
enum class OrderStatus(val code: Int?, val label: String, val actions: List<OrderAction>) {
    WAIT_PAY(1, "待支付", listOf(OrderAction.CANCEL, OrderAction.PAY)),
    CLOSED(2, "已关闭", listOf(OrderAction.DELETE)),
    CANCELLED(3, "已取消", listOf(OrderAction.DELETE)),
    ISSUING(4, "出票中", emptyList()),
    ISSUED(5, "已出票", listOf(OrderAction.REFUND)),
    REFUNDING(6, "退票中", emptyList()),
    REFUNDED(7, "已退票", listOf(OrderAction.DELETE)),
    CHANGING(8, "改签中", emptyList()),
    REFUND_APPLIED(9, "已申请退票", emptyList()),
    UNKNOWN(null, "其他", emptyList());

    companion object {
        fun fromCode(code: Int?): OrderStatus = entries.firstOrNull { it.code != null && it.code == code } ?: UNKNOWN
    }
}

/** The action the order detail's bottom bar offers. */
enum class PayActionType {
    PAY,
    REBOOK,
    REFUND,
    HIDDEN,
}
