/*
 * Holds one comment for a preview list as a Parcelable value. Parent, reply and target fields
 * default to null, commentTime to empty, while content must always be given.
 */
package com.dx.show.app.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SocialCommentPreviewItem(
    val id: String,
    val senderUserId: String,
    val senderNickname: String,
    val parentId: String? = null,
    val replyToCommentId: String? = null,
    val targetUserId: String? = null,
    val targetNickname: String? = null,
    val content: String,
    val commentTime: String = ""
) : Parcelable
