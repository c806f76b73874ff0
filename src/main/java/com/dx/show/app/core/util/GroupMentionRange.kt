/*
 * Describes one user mention in group text by user, name and start/end offsets, under matching
 * Gson keys.
 */
package com.dx.show.app.core.util

import com.google.gson.annotations.SerializedName

data class GroupMentionRange(
    @SerializedName("userId")
    val userId: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("start")
    val start: Int = 0,
    @SerializedName("end")
    val end: Int = 0,
)
