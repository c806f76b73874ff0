package com.dx.show.app.data.model.entities

/**
 * 机票退票提交结果。
 */
data class FlightRefundSubmitResult(
    val data: FlightRefundSubmitVO,
    val message: String
)
