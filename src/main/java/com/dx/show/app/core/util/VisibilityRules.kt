package com.dx.show.app.core.util

object VisibilityRules {
    // visibility 1 is public, 2 is friends only; audit status 1 is approved
    fun canView(visibility: Int, auditStatus: Int, isOwner: Boolean, isFriend: Boolean): Boolean {
        // Owners see their content whatever its audit status.
        if (isOwner) return true
        if (auditStatus != 1) return false
        return visibility == 1 || (isFriend && visibility == 2)
    }

    /**
     * Friends-only content never counts here, even when approved.
     */
    fun isPublicApproved(visibility: Int, auditStatus: Int): Boolean =
        visibility == 1 && auditStatus == 1
}
