/*
 * Wraps an Int callback as a no-argument action passing 2.
 */
package app.liquidglass

private class TwoIndexAction(
    private val action: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        action(2)
    }
}
