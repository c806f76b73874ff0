/*
 * Wraps an Int callback as a no-argument action passing 0.
 */
package app.liquidglass

private class ZeroIndexAction(
    private val action: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        action(0)
    }
}
