/*
 * Validates phone numbers against a mainland China mobile pattern only when the country code
 * normalizes to 86.
 */
package com.dx.show.app.core.util

/**
 * 手机号基础校验，中国大陆号规则集中在此。
 */
object PhoneNumberValidator {
    private val mobilePattern = Regex("^1[3-9]\\d{9}$")

    fun normalizeCountryCode(countryCode: String): String{
        // For example "+86" becomes "86", and an empty or digit-free code also falls back to "86".
        val normalized = countryCode.filter(Char::isDigit)
        return normalized.ifBlank { "86" }
    }

    fun isChinaCode(countryCode: String): Boolean = normalizeCountryCode(countryCode) == "86"

    fun isValidPhone(phone: String, countryCode: String): Boolean {
        val normalized = phone.trim()
        if (normalized.isEmpty()) return false
        // Other country codes require only a non-empty number.
        return if (isChinaCode(countryCode)) mobilePattern.matches(normalized) else true
    }
}
