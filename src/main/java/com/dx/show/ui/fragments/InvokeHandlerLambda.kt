/*
 * Runs the fragment's action handler each time this callback is invoked.
 */
package com.dx.show.ui.fragments

class InvokeHandlerLambda(
    private val fragment: ConversationMessageFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.getActionHandler().handle()
    }
}
