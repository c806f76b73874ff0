/*
 * Pairs a phone number with its phone code as one immutable value.
 */
package com.dx.show.app.viewmodel

data class AccountPhone(
    val phone: String,
    val phoneCode: String
)
