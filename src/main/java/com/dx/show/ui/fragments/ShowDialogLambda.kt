/*
 * Opens the fragment's dialog for the configured layout unless the view model reports interaction
 * as blocked.
 */
package com.dx.show.ui.fragments

import app.resources.ResourceIds

class ShowDialogLambda(
    private val fragment: ConversationMessageFragment,
) : () -> Unit {
    override fun invoke() {
        if (fragment.getViewModel().isInteractionBlocked()) {
            return
        }
        fragment.showDialog(ResourceIds.dialogLayoutId)
    }
}
