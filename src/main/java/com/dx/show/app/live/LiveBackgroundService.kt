/*
 * Keeps a live session alive in the background as a foreground service with an ongoing
 * notification, and for viewers also publishes a system media session whose state callers push
 * through updatePlaybackState. A client binds, gets the instance through LocalBinder and calls
 * startLivePlayback, which starts the service, builds the notification and enters the foreground;
 * stopLivePlayback undoes all of it. isRunning and mediaSession are the shared state:
 * onStartCommand stops any start that arrives while not running, and both task removal and
 * destruction go through stopLivePlayback.
 */
package com.dx.show.app.live

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import app.logging.CrashLogger
import app.resources.DrawableIds
import app.resources.ResourceIds

/**
 * 直播后台保活服务（前台服务 + 系统媒体会话）。
 */
class LiveBackgroundService : Service() {

    /**
     * Returned by onBind so a client in the same process can call startLivePlayback and the other
     * public methods on the instance directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): LiveBackgroundService = this@LiveBackgroundService
    }

    companion object {
        private const val CHANNEL_ID = "live_playback"
        private const val NOTIFICATION_ID = 6201
    }

    /**
     * Set to true only after startForeground succeeds; it makes repeated starts return early and
     * decides whether stopForeground is needed.
     */
    var isRunning: Boolean = false
        private set

    /**
     * Only viewers get a session, so this stays null for anchors and after release, and
     * updatePlaybackState then does nothing.
     */
    private var mediaSession: MediaSession? = null

    /**
     * Called on task removal before teardown; onDestroy clears it so it can't fire on a destroyed
     * service.
     */
    var onStopCallback: (() -> Unit)? = null

    override fun onBind(intent: Intent): IBinder {
        return LocalBinder()
    }

    /**
     * A start with no successful startLivePlayback behind it stops that start id at once, and
     * START_NOT_STICKY keeps the system from recreating the service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!isRunning) {
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // The owner is told first so it can stop its own player before the service tears down.
        onStopCallback?.invoke()
        stopLivePlayback()
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        onStopCallback = null
        stopLivePlayback()
        super.onDestroy()
    }

    /**
     * Returns true at once when already running; anchor picks the title, the foreground types and
     * whether a media session is made, and any failure releases the session, stops the service and
     * returns false.
     */
    fun startLivePlayback(returnIntent: Intent, anchor: Boolean): Boolean {
        if (isRunning) return true

        val notificationManager = getSystemService(NotificationManager::class.java)!!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering a channel id that already exists creates no duplicate, so this can run
            // on every start.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    getString(ResourceIds.liveChannelName),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        // With NOTIFICATION_ID as request code and FLAG_UPDATE_CURRENT, a later start updates the
        // same PendingIntent with the new returnIntent's extras.
        val pendingIntent = PendingIntent.getActivity(
            this,
            NOTIFICATION_ID,
            returnIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(DrawableIds.liveNotificationIcon)
            .setContentTitle(getString(if (anchor) ResourceIds.liveAnchorTitle else ResourceIds.liveViewerTitle))
            .setContentText(getString(ResourceIds.liveRunningText))
            .setContentIntent(pendingIntent)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
        // Anchors capture camera and microphone; viewers only play media.
        val serviceType = if (anchor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        } else {
            // Used for viewers, and for anchors below Android R, where they fall back to the media
            // playback type.
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        }

        return try {
            val publishedNotification = if (anchor) {
                notification
            } else {
                val session = MediaSession(this, "LiveBackgroundService").also {
                    mediaSession = it
                    it.setSessionActivity(pendingIntent)
                    it.setMetadata(
                        MediaMetadata.Builder()
                            .putString(MediaMetadata.METADATA_KEY_TITLE, getString(ResourceIds.liveViewerTitle))
                            .putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, getString(ResourceIds.liveRunningText))
                            .build()
                    )
                    it.isActive = true
                }
                // The compat notification is rebuilt as a platform builder so MediaStyle can take
                // the platform session token; the category changes to transport.
                Notification.Builder.recoverBuilder(this, notification)
                    .setCategory(Notification.CATEGORY_TRANSPORT)
                    .setStyle(Notification.MediaStyle().setMediaSession(session.sessionToken))
                    .build()
            }
            // Makes the service started, not only bound, so it doesn't end when the client
            // unbinds, and it must come before startForeground.
            startService(Intent(this, LiveBackgroundService::class.java))
            ServiceCompat.startForeground(this, NOTIFICATION_ID, publishedNotification, serviceType)
            isRunning = true
            true
        } catch (error: Exception) {
            CrashLogger.error(
                "LiveBackgroundService",
                "Start live foreground service failed: anchor=$anchor",
                error
            )
            // Releases a session made before the failure so no active session is left behind.
            releaseMediaSession()
            stopSelf()
            false
        }
    }

    /**
     * For example, PAUSED becomes STATE_PAUSED at speed 0f; only PLAYING reports speed 1f, and the
     * position is always unknown.
     */
    fun updatePlaybackState(state: PlayerState) {
        val activeSession = mediaSession ?: return
        val playbackState = when (state) {
            PlayerState.IDLE -> PlaybackState.STATE_NONE
            PlayerState.PREPARING -> PlaybackState.STATE_BUFFERING
            PlayerState.PLAYING -> PlaybackState.STATE_PLAYING
            PlayerState.PAUSED -> PlaybackState.STATE_PAUSED
            PlayerState.ENDED -> PlaybackState.STATE_STOPPED
            PlayerState.ERROR -> PlaybackState.STATE_ERROR
        }
        activeSession.setPlaybackState(
            PlaybackState.Builder()
                .setState(playbackState, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f.takeIf { state == PlayerState.PLAYING } ?: 0f)
                .build()
        )
    }

    /**
     * The null check and reset let this be called more than once; a second call does nothing.
     */
    fun releaseMediaSession() {
        mediaSession?.release()
        mediaSession = null
    }

    /**
     * Leaves the foreground only if running, but always clears the flag, releases the session and
     * stops the service, so both onTaskRemoved and onDestroy can call it.
     */
    fun stopLivePlayback() {
        if (isRunning) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        }
        isRunning = false
        releaseMediaSession()
        stopSelf()
    }
}
