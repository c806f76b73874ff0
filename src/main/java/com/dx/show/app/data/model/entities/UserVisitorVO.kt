/*
 * Records one visit: the visitor's id and summary, the visit time, and follow, friend and block
 * flags.
 */
package com.dx.show.app.data.model.entities

data class UserVisitorVO(
    val visitorUserId: Long? = null,
    val visitor: UserSummaryVO? = null,
    val visitTime: String? = null,
    val following: Boolean = false,
    val followedBy: Boolean = false,
    val friend: Boolean = false,
    val blocked: Boolean = false,
)
