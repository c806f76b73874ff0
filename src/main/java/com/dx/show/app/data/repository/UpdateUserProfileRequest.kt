/*
 * Fields for a profile update request; every field is optional and defaults to null.
 */
package com.dx.show.app.data.repository

data class UpdateUserProfileRequest(
    val nickname: String? = null,
    val avatar: String? = null,
    val avatarTencentFileId: String? = null,
    val signature: String? = null,
    val sex: Int? = null
)
