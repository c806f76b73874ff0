/*
 * One user row in home search results; its ids and nickname may be null.
 */
package com.dx.show.app.data.model.entities

data class HomeSearchUserVO(
    val id: Long? = null,
    val showId: Long? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val fansCount: Long = 0,
    val following: Boolean = false
)
