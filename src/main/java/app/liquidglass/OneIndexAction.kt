/*
 * Wraps an Int callback as a no-argument action passing 1.
 */
package app.liquidglass

private class OneIndexAction(
    private val action: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        action(1)
    }
}
