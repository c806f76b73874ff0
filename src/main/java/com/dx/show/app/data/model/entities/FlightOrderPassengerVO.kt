package com.dx.show.app.data.model.entities

/**订单乘机人对应passenger模型*/
data class FlightOrderPassengerVO(
    val passengerType: String? = null,
    val name: String? = null,
    val idType: Int? = null,             // 证件类型
    val idCard: String? = null,
    val birthday: String? = null,
    val gender: Int? = null,
    val nationality: String? = null,
    val countryType: String? = null,
    val phone: String? = null,
    val ename: String? = null,
)
