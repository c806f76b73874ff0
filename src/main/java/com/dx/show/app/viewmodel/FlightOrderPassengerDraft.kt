/*
 * Holds one passenger's editable form fields for a flight order. It defaults to a selected adult
 * with an ID card and male gender, with text fields empty, and exposes the label of the chosen ID
 * type.
 */
package com.dx.show.app.viewmodel

data class FlightOrderPassengerDraft(
    val passengerId: Long? = null,
    val selected: Boolean = true,
    val idType: IdType = IdType.ID_CARD,
    val name: String = "",
    val idCard: String = "",
    val gender: Gender = Gender.MALE,
    val passengerType: PassengerType = PassengerType.ADULT,
    val phone: String = "",
    val birthday: String = "",
    val nationality: String = "",
    val issueNa: String = "",
    val idValidDate: String = "",
    val ename: String = "",
) {
    fun getIdTypeLabel(): String {
        return idType.label
    }
}
