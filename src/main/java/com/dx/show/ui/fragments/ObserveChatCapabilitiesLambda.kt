/*
 * Collects chat capabilities from the fragment's view model and passes each value to the fragment.
 * It returns only when the flow ends or the coroutine is cancelled.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.ConversationMessageViewModel

class ObserveChatCapabilitiesLambda(private val fragment: ConversationMessageFragment) {
    suspend fun observe() {
        (fragment.getViewModel() as ConversationMessageViewModel).chatCapabilitiesFlow().collect { capabilities ->
            fragment.updateChatCapabilities(capabilities)
        }
    }
}
