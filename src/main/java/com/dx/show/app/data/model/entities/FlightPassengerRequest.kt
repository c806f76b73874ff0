/*
 * Holds one passenger's data for a flight request as an immutable value.
 */
package com.dx.show.app.data.model.entities

/**
 * Only type, idType and idCard must be given; phoneCode defaults to "86", other text to empty
 * strings.
 */
data class FlightPassengerRequest(
    val type: String,
    val name: String = "",
    val chinesepinyin: List<FlightChinesePinyinRequest> = emptyList(),
    val idType: Int,
    val idCard: String,
    val birthday: String = "",
    val gender: Int = 0,
    val nationality: String = "",
    val countryType: Int = 0,
    val issueNa: String = "",
    val idValidDate: String = "",
    val phone: String = "",
    val phoneCode: String = "86",
    val ename: String = ""
)
