/*
 * Resolves a login grant name, trimmed and case-insensitive, to its constant. Only the four app
 * login types can match, so REFRESH_TOKEN is never returned here.
 */
package com.dx.show.app.data.model

enum class AuthGrantType(val value: String) {
    PASSWORD("password"),
    SMS("sms"),
    REFRESH_TOKEN("refresh_token"),
    ONE_CLICK("one_click"),
    WECHAT("wechat");

    companion object {
        private val appLoginTypes = setOf(PASSWORD, SMS, ONE_CLICK, WECHAT)

        fun fromAppGrantType(value: String): AuthGrantType? {
            val normalized = value.trim()
            return appLoginTypes.firstOrNull { it.value.equals(normalized, ignoreCase = true) }
        }
    }
}
