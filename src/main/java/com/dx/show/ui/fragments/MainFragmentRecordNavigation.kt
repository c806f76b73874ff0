/*
 * Opens the short-video record screen and passes it this publish flow's id as the parent flow id.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.SocialPublishLogger
import app.resources.ResourceIds

class MainFragmentRecordNavigation(
    private val fragment: MainFragment,
    private val flow: SocialPublishLogger.PublishFlow
) : Function0<Unit> {
    override fun invoke() {
        // A callback that arrives after the fragment's view is gone does nothing: there is no log
        // entry and no navigation.
        if (fragment.view == null) return
        flow.logInfo("record_navigation_requested", "source" to "main_publish_dialog")
        fragment.navigateTo(
            ResourceIds.shortVideoRecordFragment,
            ShortVideoRecordFragment.createArguments(parentFlowId = flow.flowId)
        )
    }
}
