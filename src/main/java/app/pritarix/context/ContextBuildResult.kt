/*
 * Bundles a list of outgoing message requests with a context state.
 */
package app.pritarix.context

import com.dx.show.app.data.model.entities.PritaRixMessageRequest

data class ContextBuildResult(
    val messages: List<PritaRixMessageRequest>,
    val state: PritaRixContextState
)
