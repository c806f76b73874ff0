/*
 * Carries one bridge call: a method name plus positional arguments, any of which may be null.
 */
package app.playable

data class PlayableRequest(
    val method: String,
    val args: List<String?>
)
