/*
 * Keeps at most one live player under a session id, so the same session can later take it back or
 * release it; every method is synchronized on the object.
 */
package com.dx.show.app.live

object LivePlayerHolder {
    private var player: LivePlayerController? = null
    private var sessionId: String = ""

    @Synchronized
    fun attachSession(sessionId: String, player: LivePlayerController) {
        require(sessionId.isNotBlank()) { "直播观看会话参数异常" }
        // Attaching a different player releases the old one; attaching the same instance again
        // keeps it alive.
        this.player?.takeIf { it !== player }?.release()
        this.sessionId = sessionId
        this.player = player
    }

    @Synchronized
    fun detachSession(sessionId: String): LivePlayerController? {
        // Hands the player back only to the matching session; the caller then owns it and must
        // release it.
        if (sessionId.isBlank() || this.sessionId != sessionId) return null
        val player = this.player
        this.sessionId = ""
        this.player = null
        return player
    }

    @Synchronized
    fun releaseSession(sessionId: String) {
        // A stale or blank id does nothing, so an old session cannot release a newer session's
        // player.
        if (sessionId.isBlank() || this.sessionId != sessionId) return
        player?.release()
        this.sessionId = ""
        this.player = null
    }
}
