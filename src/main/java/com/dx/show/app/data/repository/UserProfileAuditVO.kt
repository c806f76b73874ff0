/*
 * One audit entry: a field name, a numeric audit status, result text and an audit time.
 */
package com.dx.show.app.data.repository

import com.google.gson.annotations.SerializedName

data class UserProfileAuditVO(
    val fieldName: String? = null,
    @SerializedName("auditStatus")
    val auditStatus: Int? = null,
    val auditResult: String? = null,
    val auditTime: String? = null
)
