/*
 * Pairs a BuglyScene with a screen string as one immutable value.
 */
package app.crashlog

data class SceneSnapshot(
    val scene: BuglyScene,
    val screen: String,
)
