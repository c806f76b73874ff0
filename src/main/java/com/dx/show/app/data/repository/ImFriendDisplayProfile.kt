/*
 * Display data for one IM friend: user id, names, avatar, remark and optional custom fields.
 */
package com.dx.show.app.data.repository

import app.model.FriendCustomField

data class ImFriendDisplayProfile(
    val userId: String,
    val displayName: String,
    val avatarUrl: String,
    val friendRemark: String,
    val defaultDisplayName: String,
    val friendCustomFields: Map<FriendCustomField, String>?,
)
