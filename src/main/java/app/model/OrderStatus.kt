package app.model

/** Status of a live shopping order: waiting for payment, or paid. */
enum class OrderStatus {
    PENDING,
    COMPLETED,
}
