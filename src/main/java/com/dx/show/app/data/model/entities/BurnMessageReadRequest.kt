/*
 * Immutable value grouping four non-null string ids; the data class supplies equals, hashCode and
 * copy.
 */
package com.dx.show.app.data.model.entities

data class BurnMessageReadRequest(
    val messageId: String,
    val imMsgId: String,
    val fromUserId: String,
    val toUserId: String
)
