package com.dx.show.app.viewmodel

/** A flight passenger's fare type; [code] is the server's passengerType (FlightUserPassengerSaveRequest: ADULT, CHILD, INFANT). */
enum class PassengerType(val code: String) {
    ADULT("ADULT"),
    CHILD("CHILD"),
    INFANT("INFANT");

    companion object {
        fun fromCode(code: String): PassengerType? = entries.firstOrNull { it.code.equals(code.trim(), ignoreCase = true) }

        /** An unknown or absent code reads as an adult. */
        fun fromValue(code: String?): PassengerType = code?.let(::fromCode) ?: ADULT
    }
}
