package com.dx.show.app.viewmodel

/** 保险产品的选择状态。 */
data class FlightInsuranceProductDraft(
    val productNo: String,
    val productName: String,
    val unitPrice: Double,
    val insureDay: Int,
    val selected: Boolean
)
