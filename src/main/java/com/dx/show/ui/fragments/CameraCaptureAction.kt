/*
 * Gates the camera capture button by reading the current publish state once. It launches the
 * fragment's camera launcher only when there is room for more media and no video is attached yet;
 * otherwise it logs a capture_blocked reason and shows a toast.
 */
package com.dx.show.ui.fragments

import app.resources.AppResources
import app.toast.ToastHelper
import com.dx.show.app.data.model.ToastType

class CameraCaptureAction(
    private val fragment: SocialPostPublishFragment
) : () -> Unit {
    override fun invoke() {
        val currentState = fragment.viewModel.state.value
        // The media-limit check runs first, so a post that is full and also holds a video reports
        // media_limit, not media_type_conflict.
        if (!currentState.hasRoomForMoreMedia) {
            fragment.publishFlow.logInfo(
                "capture_blocked",
                "reason" to "media_limit"
            )
            ToastHelper.showToast(
                fragment.getString(AppResources.media_limit_reached),
                ToastType.Confirmation
            )
            return
        }
        if (currentState.hasVideo) {
            fragment.publishFlow.logInfo(
                "capture_blocked",
                "reason" to "media_type_conflict"
            )
            ToastHelper.showToast(
                fragment.getString(AppResources.media_type_conflict),
                ToastType.Confirmation
            )
            return
        }
        fragment.cameraLauncher.launch()
    }
}
