/*
 * Enumerates chat message roles with their wire strings; the SerializedName annotations make Gson
 * write each constant as the same lowercase string as its value.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

enum class PritaRixChatRole(val value: String) {
    @SerializedName("system")
    SYSTEM("system"),

    @SerializedName("user")
    USER("user"),

    @SerializedName("assistant")
    ASSISTANT("assistant"),
    ;

    companion object {
        /**
         * Matches ignoring case, so "User" finds USER; null or unknown input returns null.
         */
        fun fromValue(value: String?): PritaRixChatRole? {
            return entries.firstOrNull { role ->
                role.value.equals(value, ignoreCase = true)
            }
        }
    }
}
