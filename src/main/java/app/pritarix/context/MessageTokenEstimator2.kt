package app.pritarix.context

import com.dx.show.app.data.model.entities.PritaRixMessageRequest

interface MessageTokenEstimator2 {
    /**
     * Estimates tokens for one message; the interface sets no range on results.
     */
    fun estimateTokens(message: PritaRixMessageRequest): Int
}
