/*
 * Unpacks each emitted Int-Boolean pair and forwards both parts, in order, to the stored callback.
 */
package app.liquidglass

import kotlinx.coroutines.flow.FlowCollector

private class PagerStateCollector(
    private val onChange: (Int, Boolean) -> Unit
) : FlowCollector<Pair<Int, Boolean>> {
    override suspend fun emit(value: Pair<Int, Boolean>) {
        onChange(value.first, value.second)
    }
}
