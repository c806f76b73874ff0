/*
 * One user from a search, with profile fields, an optional phone, and friend and blocked flags
 * that default to false.
 */
package com.dx.show.app.data.repository

data class UserSearchResult(
    val id: Long? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val showId: Long? = null,
    val signature: String? = null,
    val phone: String? = null,
    val friend: Boolean = false,
    val blocked: Boolean = false
)
