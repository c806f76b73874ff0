package com.dx.show.ui.activities.live

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.logging.CrashLogger
import app.logging.GsonUtils
import app.toast.ToastHelper
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.UserBehaviorContentType
import com.dx.show.app.data.model.entities.UserBehaviorType
import com.dx.show.app.data.repository.UserBehaviorRepository
import com.dx.show.app.live.LivePlayerController
import com.dx.show.app.live.NetworkNotice
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Each flow gets its own coroutine because collect suspends until its flow ends; one shared
 * coroutine would never reach the later collectors.
 */
private fun LiveRoomActivity.launchLiveCollectors(scope: CoroutineScope, controller: LivePlayerController, channelId: Long) {
    scope.launch {
        observePlayerState(controller)
    }

    scope.launch {
        controller.firstFrames.collect { onFirstFrame(channelId) }
    }

    scope.launch {
        controller.errors.collect(object : FlowCollector<String> {
            override suspend fun emit(value: String) {
                handleError(value)
            }

            // Retries a pending URL first, then asks for login, and only then shows the error.
            suspend fun handleError(error: String) {
                val nextUrl = pendingPlayUrl(this@launchLiveCollectors)
                if (nextUrl.isNotBlank()) {
                    // Cleared before replaying so a second error from the same URL falls through
                    // to the login or toast branch instead of retrying forever.
                    setPendingPlayUrl(this@launchLiveCollectors, "")
                    controller.play(nextUrl)
                } else if (!isLoggedIn(this@launchLiveCollectors)) {
                    setLoginRequested(this@launchLiveCollectors, true)
                    requestLogin(this@launchLiveCollectors)
                } else {
                    hideLoading(this@launchLiveCollectors)
                    ToastHelper.showToast(error, ToastType.Confirmation)
                    onLoginSucceeded(this@launchLiveCollectors)
                    refreshLoginState(this@launchLiveCollectors)
                }
            }
        })
    }

    scope.launch {
        controller.seiLayouts.collect(this@launchLiveCollectors::renderSeiLayout)
    }

    scope.launch {
        // Collects only while the activity is at least STARTED and restarts on each start, so
        // notices emitted while stopped are not collected.
        this@launchLiveCollectors.repeatOnLifecycle(Lifecycle.State.STARTED) {
            controller.networkNotice.collect(object : FlowCollector<NetworkNotice> {
                override suspend fun emit(value: NetworkNotice) {
                    handleNetworkNotice(value)
                }

                // Ignores notices from a controller that is no longer the active one.
                suspend fun handleNetworkNotice(notice: NetworkNotice) {
                    if (currentController(this@launchLiveCollectors) === controller) {
                        updateNetworkNotice(this@launchLiveCollectors, notice)
                    }
                }
            })
        }
    }
}

private suspend fun LiveRoomActivity.reportLiveShare(channelId: Long, channel: String) {
    try {
        UserBehaviorRepository.reportBehavior(
            UserBehaviorType.Share,
            UserBehaviorContentType.Live,
            channelId,
            metadataJson = GsonUtils.getSharedGson().toJson(mapOf("channel" to channel))
        )
    } catch (error: CancellationException) {
        // Rethrown so cancelling the caller's coroutine still stops it; the generic catch below
        // would otherwise swallow it.
        throw error
    } catch (error: Exception) {
        // A failed report is only logged; the caller never sees it.
        CrashLogger.error("LiveRoomActivity", "report live share failed: channel=$channel", error)
    }
}
