/*
 * Abstracts a backend that accepts playable requests and can be released.
 */
package app.playable

internal interface BridgeSession {
    fun send(request: PlayableRequest)

    fun release()
}
