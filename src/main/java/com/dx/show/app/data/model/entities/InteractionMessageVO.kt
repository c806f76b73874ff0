/*
 * Holds one interaction notification that may merge several events and actors, and derives which
 * actors to show and how many to report, whether actors arrive as one actor or a list.
 */
package com.dx.show.app.data.model.entities

data class InteractionMessageVO(
    val id: String? = null,
    val aggregateId: String? = null,
    val type: Int = 0,
    val subType: Int = 0,
    val actor: InteractionActorVO? = null,
    val actors: List<InteractionActorVO> = emptyList(),
    val eventCount: Long = 1,
    val actorCount: Long = if (actor == null) 0L else 1L,
    val contentId: String? = null,
    val commentId: String? = null,
    val replyToCommentId: String? = null,
    val replyToUserId: String? = null,
    val title: String? = null,
    val summary: String? = null,
    val content: String? = null,
    val auditReason: String? = null,
    val workName: String? = null,
    val workContent: String? = null,
    val workUrl: String? = null,
    val coverUrl: String? = null,
    val isRead: Int = 0,
    val unreadCount: Long = 0L,
    val notifyTime: String? = null,
) {
    /**
     * Prefers the list, capped at three: five listed actors show the first three, and one actor
     * with an empty list shows that one.
     */
    val displayActors: List<InteractionActorVO>
        get() = when {
            actors.isNotEmpty() -> actors.take(MAX_DISPLAY_ACTORS)
            actor != null -> listOf(actor)
            else -> emptyList()
        }

    /**
     * A zero or negative count falls back to the number shown, so it is then at most three.
     */
    val effectiveActorCount: Long
        get() = if (actorCount > 0) actorCount else displayActors.size.toLong()

    private companion object {
        const val MAX_DISPLAY_ACTORS = 3
    }
}
