/*
 * Holds user profile data as an immutable value; every field defaults to an empty string or zero,
 * so a record can be built without arguments and no field is null.
 */
package com.dx.show.app.data.model.entities

data class UmsUserSearchRecord(
    val birthday: String = "",
    val city: String = "",
    val gender: String = "",
    val growth: Int = 0,
    val sign: String = "",
    val icon: String = "",
    val bgIcon: String = "",
    val accid: Long = 0,
    val integration: Int = 0,
    val job: String = "",
    val email: String = "",
    val name: String = "",
    val mobile: String = "",
    val sourceType: Int = 0,
    val token: String = "",
    val username: String = "",
)
