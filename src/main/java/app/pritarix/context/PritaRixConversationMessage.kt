/*
 * Pairs a message request with a sequence number; zero or negative sequences throw
 * IllegalArgumentException.
 */
package app.pritarix.context

import com.dx.show.app.data.model.entities.PritaRixMessageRequest

data class PritaRixConversationMessage(
    val sequence: Long,
    val message: PritaRixMessageRequest
) {
    init {
        require(sequence > 0)
    }
}
