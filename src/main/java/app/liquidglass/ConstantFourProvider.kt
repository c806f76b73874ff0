/*
 * Supplies the fixed integer 4 on every call, ignoring any state.
 */
package app.liquidglass

private object ConstantFourProvider : () -> Int {
    override fun invoke(): Int = 4
}
