/*
 * Profile update reply: an overall audit status, a message and a list of per-field audit entries.
 */
package com.dx.show.app.data.repository

import com.google.gson.annotations.SerializedName

data class UserProfileUpdateVO(
    @SerializedName("auditStatus")
    val auditStatus: Int? = null,
    val message: String? = null,
    val items: List<UserProfileAuditVO>? = null
)
