/*
 * Starts a new short-video publish log flow, records the entry click, then requests camera and
 * microphone permission. Permission events are logged on the same flow, and the record navigation
 * is passed in as the granted callback.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.CameraMicPermissionHelper
import com.dx.show.app.core.util.SocialPublishLogger

class MainFragmentRecordEntryAction(private val fragment: MainFragment) :
    Function0<Unit> {
    override fun invoke() {
        val flow = SocialPublishLogger.createFlow("short_video")
        flow.logInfo("record_entry_clicked", "source" to "main_publish_dialog")
        CameraMicPermissionHelper.requestCameraAndMic(
            fragment = fragment,
            onEvent = MainFragmentPermissionEventHandler(flow),
            onGranted = MainFragmentRecordNavigation(fragment, flow)
        )
    }
}
