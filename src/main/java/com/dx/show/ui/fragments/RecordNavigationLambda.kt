/*
 * Opens the short video recorder from the conversation camera entry. A blocked view model makes it
 * a no-op; otherwise it logs the request and then navigates.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.SocialPublishLogger
import app.resources.ResourceIds

class RecordNavigationLambda(
    private val fragment: ConversationMessageFragment,
    private val flow: SocialPublishLogger.PublishFlow,
) : () -> Unit {
    override fun invoke() {
        if (fragment.getViewModel().isInteractionBlocked()) {
            return
        }
        flow.logInfo("record_navigation_requested", "source" to "conversation_camera")
        // The recorder gets the flow id, which ties it to the same publish flow that was logged.
        fragment.navigateTo(
            ResourceIds.recordNavAction,
            ShortVideoRecordFragment.newInstance(ResourceIds.recordTitle, flow.getFlowId()),
        )
    }
}
