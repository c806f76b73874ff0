/*
 * Watches for the screen being captured, recorded or shown on another display, and calls onCapture
 * when any of these begins. start registers a display listener, a live-video route callback and
 * the ScreenshotObserver, plus the platform screenshot and screen-recording callbacks on API
 * levels that have them. stop unregisters them all and resets the state. Recording and
 * presentation are edge-triggered: the recording and presenting flags hold the last seen state, so
 * onCapture fires only when one turns from off to on.
 */
package com.dx.show.app.core.util

import android.app.Activity
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope

class ScreenCaptureMonitor(
    private val activity: Activity,
    scope: CoroutineScope,
    private val onCapture: () -> Unit
) {
    private val controller = ScreenshotObserver(
        context = activity,
        scope = scope,
        onCapture = onCapture
    )
    private val displayManager = activity.getSystemService(DisplayManager::class.java)
    private val mediaRouter = activity.getSystemService(MediaRouter::class.java)
    private val displayListener = DisplayChangeListener()
    private val routeCallback = RouteChangeCallback()

    /**
     * Makes repeated start or stop calls no-ops, and makes the callbacks ignore events that arrive
     * after stop.
     */
    private var active = false
    /**
     * Last seen recording state, so that a repeated visible state does not fire onCapture again.
     */
    private var recording = false
    /**
     * Last seen presentation state, used the same way as recording.
     */
    private var presenting = false
    private var screenCaptureCallback: Activity.ScreenCaptureCallback? = null
    private var recordingCallback: Consumer<Int>? = null

    fun start() {
        if (active) {
            return
        }
        active = true
        // The handler on the main looper delivers display events on the main thread.
        displayManager.registerDisplayListener(displayListener, Handler(Looper.getMainLooper()))
        mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback)
        // Checks the state once at start, so a presentation display that is already attached fires
        // onCapture right away.
        updatePresentationState()
        controller.start()
        // registerScreenCaptureCallback exists only from API 34, so older devices rely on the
        // observer alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val callback = object : Activity.ScreenCaptureCallback {
                override fun onScreenCaptured() {
                    if (active) {
                        onCapture()
                    }
                }
            }
            activity.registerScreenCaptureCallback(activity.mainExecutor, callback)
            screenCaptureCallback = callback
        }
        // Screen-recording callbacks exist only from API 35.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val callback = Consumer<Int> { state ->
                if (!active) {
                    return@Consumer
                }
                // For example, the states VISIBLE, VISIBLE, NOT_VISIBLE, VISIBLE fire onCapture on
                // the first and fourth calls only.
                val recordingNow = state == WindowManager.SCREEN_RECORDING_STATE_VISIBLE
                val started = recordingNow && !recording
                recording = recordingNow
                if (started) {
                    onCapture()
                }
            }
            // Kept so that stop can remove the same instance.
            recordingCallback = callback
            // Feed the current recording state in right away
            callback.accept(
                activity.windowManager.addScreenRecordingCallback(
                    activity.mainExecutor,
                    callback
                )
            )
        }
    }

    fun stop() {
        if (!active) {
            return
        }
        active = false
        controller.stop()
        displayManager.unregisterDisplayListener(displayListener)
        mediaRouter.removeCallback(routeCallback)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Does nothing if no callback was registered.
            screenCaptureCallback?.let(activity::unregisterScreenCaptureCallback)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            recordingCallback?.let { activity.windowManager.removeScreenRecordingCallback(it) }
        }
        screenCaptureCallback = null
        recordingCallback = null
        // Clearing these flags makes a recording or presentation that is still running fire
        // onCapture again after the next start.
        recording = false
        presenting = false
    }

    private fun updatePresentationState() {
        if (!active) {
            return
        }
        val currentRoute = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
        val defaultRoute = mediaRouter.defaultRoute
        // If the selected live-video route is the default one, presenting depends on whether any
        // presentation-category display exists. Any other selected route counts as presenting.
        val hasPresentation = if (currentRoute == defaultRoute) {
            displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).isNotEmpty()
        } else {
            true
        }
        // For example, presenting false and hasPresentation true fires onCapture once. A later
        // true then false then true fires it again.
        val started = hasPresentation && !presenting
        presenting = hasPresentation
        if (started) {
            onCapture()
        }
    }

    private fun notifyPresentationChanged() {
        updatePresentationState()
    }

    /**
     * Every display that is added, changed or removed triggers a full re-check of the presentation
     * state.
     */
    private inner class DisplayChangeListener : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = notifyPresentationChanged()
        override fun onDisplayChanged(displayId: Int) = notifyPresentationChanged()
        override fun onDisplayRemoved(displayId: Int) = notifyPresentationChanged()
    }

    /**
     * Route changes that could move video to another screen all trigger the same re-check.
     */
    private inner class RouteChangeCallback : MediaRouter.SimpleCallback() {
        override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) = notifyPresentationChanged()
        override fun onRoutePresentationDisplayChanged(router: MediaRouter, route: MediaRouter.RouteInfo) = notifyPresentationChanged()
        override fun onRouteSelected(router: MediaRouter, type: Int, route: MediaRouter.RouteInfo) = notifyPresentationChanged()
        override fun onRouteUnselected(router: MediaRouter, type: Int, route: MediaRouter.RouteInfo) = notifyPresentationChanged()
    }
}
