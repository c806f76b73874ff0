package app.model

data class PlatformMessageItem(
    val id: String,
    val contentId: String,
    val subType: Int,
    val content: String,
    val auditReason: String,
    val workName: String,
    val coverUrl: String,
    val notifyTime: String
) {
    /** Maps [subType] to a content type, but only when [contentId] is a positive number. */
    fun resolveJumpTarget(): ContentType? {
        // Non-numeric text or values beyond Long range give null instead of throwing.
        val target = contentId.toLongOrNull() ?: return null
        // Zero and negatives, e.g. "0" or "-5", give no target.
        if (target <= 0L) {
            return null
        }
        return ContentType.InteractionSubTypeMapper.fromSubType(subType)
    }
}
