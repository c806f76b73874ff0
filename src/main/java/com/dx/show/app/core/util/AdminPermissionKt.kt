/*
 * Returns an AdminRole from the message sub-type only for a message not sent by this client,
 * outside any group, of platform type and from "administrator"; otherwise null.
 */
package com.dx.show.app.core.util

import app.model.AdminRole
import app.model.InteractionType

fun ChatMessage.resolveAdminRole(
    senderId: String?,
    groupId: String?,
    isSelf: Boolean
): AdminRole? {
    if (!isSelf && groupId.isNullOrBlank()) {
        if (senderId != "administrator") return null
        if (type != InteractionType.PLATFORM.code) return null
        return AdminRole.fromSubType(subType)
    }
    return null
}
