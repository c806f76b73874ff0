/*
 * Names one conversation that a message can be forwarded to, as a Parcelable value.
 */
package com.dx.show.app.model

import android.os.Parcelable
import app.model.ConversationType
import kotlinx.parcelize.Parcelize

@Parcelize
data class MessageForwardTarget(
    val type: ConversationType,
    val targetId: String,
    val name: String
) : Parcelable {
    /**
     * For example, targetId "42" gives "<type name>:42". Name is ignored, so targets differing
     * only by name share a key.
     */
    val key: String get() = "${type.name}:$targetId"
}
