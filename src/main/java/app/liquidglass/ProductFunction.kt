/*
 * Returns the product of both stored factors, ignoring its argument.
 */
package app.liquidglass

private class ProductFunction(
    private val factorA: Int,
    private val factorB: Int
) : (Int) -> Int {
    override fun invoke(value: Int): Int = factorA * factorB
}
