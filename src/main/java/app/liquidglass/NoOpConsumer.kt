/*
 * Accepts any DraftKind value and discards it without side effects.
 */
package app.liquidglass

import app.model.DraftKind

private object NoOpConsumer : (DraftKind) -> Unit {
    override fun invoke(p1: DraftKind) = Unit
}
