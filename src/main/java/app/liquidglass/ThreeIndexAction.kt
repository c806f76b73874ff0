/*
 * Wraps an Int callback as a no-argument action passing 3.
 */
package app.liquidglass

private class ThreeIndexAction(
    private val action: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        action(3)
    }
}
