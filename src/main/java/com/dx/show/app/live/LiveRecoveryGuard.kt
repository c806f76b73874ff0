package com.dx.show.app.live

/**
 * Lets one recovery of an anchor's live room run at a time. A token is handed out only while no
 * other recovery holds one and the user's recovery has not been settled yet; consume settles it
 * for the rest of the process, release frees the claim so a later attempt can run.
 */
object LiveRecoveryGuard {

    class Token internal constructor(val userId: String, internal val id: Long)

    private var active: Token? = null
    private var nextId = 0L
    private val settledUserIds = mutableSetOf<String>()

    @Synchronized
    fun acquire(userId: String): Token? {
        if (userId.isBlank() || active != null || userId in settledUserIds) return null
        return Token(userId, ++nextId).also { active = it }
    }

    @Synchronized
    fun canRecover(token: Token): Boolean = active === token && token.userId !in settledUserIds

    @Synchronized
    fun consume(token: Token) {
        settledUserIds += token.userId
    }

    @Synchronized
    fun release(token: Token) {
        if (active === token) active = null
    }
}
