/*
 * Holds one record as an immutable data class whose fields are all nullable and default to null,
 * so any subset of values can be built or deserialized.
 */
package com.dx.show.app.data.model.entities

/**
 * Nothing is validated here; coded fields such as idType, gender and isDefault stay raw Int
 * values.
 */
data class FlightUserPassengerVO(
    val id: Long? = null,
    val passengerType: String? = null,
    val name: String? = null,
    val chinesepinyin: String? = null,
    val idType: Int? = null,
    val idCard: String? = null,
    val birthday: String? = null,
    val gender: Int? = null,
    val nationality: String? = null,
    val countryType: String? = null,
    val issueNa: String? = null,
    val idValidDate: String? = null,
    val phone: String? = null,
    val phoneCode: String? = null,
    val alias: String? = null,
    val isDefault: Int? = null,
    val sortOrder: Int? = null,
    val ename: String? = null
)
