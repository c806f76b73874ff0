/*
 * Declares one call that maps a message request to an estimated token count.
 */
package app.pritarix.context

import com.dx.show.app.data.model.entities.PritaRixMessageRequest

interface MessageTokenEstimator {
    fun estimateTokens(message: PritaRixMessageRequest): Int
}
