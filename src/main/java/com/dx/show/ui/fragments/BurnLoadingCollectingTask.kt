/*
 * Shows or hides the burn-message send loading indicator each time the view model's loading flow
 * emits.
 */
package com.dx.show.ui.fragments

class BurnLoadingCollectingTask(
    private val fragment: ConversationMessageFragment,
) {
    suspend fun run() {
        fragment.getViewModel().observeBurnLoading().collect { isLoading ->
            fragment.updateBurnSendLoading(isLoading)
        }
    }
}
