/*
 * Holds transient playback audio focus for one owner per process, on the main thread. requestFocus
 * builds a FocusRequest through the injected factory and acquires it. It then records the request
 * with a fresh token and makes this instance the static activeHolder. Finally it notifies the
 * previous holder, which runs its onFocusLost and releases. System loss callbacks reach
 * notifyFocusLost only while their token is still current. release clears state before abandoning
 * focus, so a repeated call does nothing.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import app.logging.CrashLogger as AppLog

/**
 * 主线程上的播放音频焦点持有者。[requestFocus]获取焦点，[release]释放焦点；
 * 焦点丢失时执行[onFocusLost]并释放。进程内只保留最后一个获取焦点的持有者，
 * 之前的持有者会被视为丢失焦点。无同步，仅在主线程使用。
 */
@MainThread
class AudioFocusHolder internal constructor(
  private val createRequest: ((() -> Unit) -> FocusRequest),
  private val onFocusLost: () -> Unit,
) {
  /**
   * Binds the system-backed factory to the application context, so wrappers never use the passed
   * context itself.
   */
  constructor(context: Context, contentType: Int = AudioAttributes.CONTENT_TYPE_MOVIE, onFocusLost: () -> Unit) : this(
      createRequestFactory(context.applicationContext, contentType),
      onFocusLost,
  )

  private var request: FocusRequest? = null
  /**
   * Identity of the current request. It is replaced on each acquire and nulled on release, so a
   * loss callback captured for an older token does nothing.
   */
  private var token: Any? = null

  /** 主动释放focus。未持有时无动作。 */
  fun release() {
    val current = request ?: return
    // Fields are cleared before the platform release, so a callback during release already sees
    // the holder as not held.
    request = null
    token = null
    if (activeHolder === this) activeHolder = null
    current.release()
  }

  fun isHeld(): Boolean = request != null

  /**
   * 获取focus，成功（或已持有）时返回true。获取后上一个持有者会收到焦点丢失通知。
   */
  fun requestFocus(): Boolean {
    if (isHeld()) return true
    val requestToken = Any()
    // 只响应本次请求的焦点丢失，避免旧请求的回调影响新请求
    val newRequest = createRequest { if (token === requestToken) notifyFocusLost() }
    // On denial nothing is recorded, and the previous holder keeps its state.
    if (!newRequest.acquire()) return false
    request = newRequest
    token = requestToken
    // activeHolder is switched before the victim is notified. The victim's release only nulls
    // activeHolder when it points to the victim, so this holder stays registered.
    val victim = activeHolder
    activeHolder = this
    victim?.notifyFocusLost()
    // Returns isHeld() rather than true, so false results if the victim's onFocusLost released
    // this holder.
    return isHeld()
  }

  private fun notifyFocusLost() {
    try {
      onFocusLost()
    } finally {
      release()
    }
  }

  /** 焦点请求的抽象，便于替换实现。 */
  internal interface FocusRequest {
    fun acquire(): Boolean

    fun release()
  }

  private class AudioFocusRequestWrapper(
    context: Context,
    contentType: Int,
    onLoss: () -> Unit,
  ) : FocusRequest {
    private val audioManager = context.getSystemService(AudioManager::class.java)!!
    private val listener = FocusLossListener(onLoss)
    /**
     * Built once per wrapper on API 26+, with the listener dispatched on the main looper. Older
     * APIs pass the listener to the deprecated calls instead.
     */
    private val focusRequest: AudioFocusRequest? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
              .setAudioAttributes(
                  AudioAttributes.Builder()
                      .setUsage(AudioAttributes.USAGE_MEDIA)
                      .setContentType(contentType)
                      .build(),
              )
              .setWillPauseWhenDucked(true)
              .setOnAudioFocusChangeListener(listener, Handler(Looper.getMainLooper()))
              .build()
        } else {
          null
        }

    override fun acquire(): Boolean {
      val result =
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.requestAudioFocus(focusRequest!!)
          } else {
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(
                listener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
            )
          }
      // Any result other than GRANTED is logged and reported as failure.
      if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        AppLog.logger.warn(TAG, "Playback audio focus denied, result=$result")
      }
      return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    override fun release() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        audioManager.abandonAudioFocusRequest(focusRequest!!)
      } else {
        @Suppress("DEPRECATION")
        audioManager.abandonAudioFocus(listener)
      }
    }
  }

  private class FocusLossListener(
    private val onLoss: () -> Unit,
  ) : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
      when (focusChange) {
        // All three loss kinds count as loss, including duckable loss; gains and other codes are
        // ignored.
        AudioManager.AUDIOFOCUS_LOSS,
        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
        -> onLoss()

        else -> Unit
      }
    }
  }

  companion object {
    private const val TAG = "PlaybackAudioFocus"

    /** 进程内当前持有焦点的实例。 */
    private var activeHolder: AudioFocusHolder? = null

    /**
     * Each call of the returned factory creates a new wrapper whose listener is bound to the given
     * loss callback.
     */
    internal fun createRequestFactory(
      context: Context,
      contentType: Int,
    ): ((() -> Unit) -> FocusRequest) = { requestFocusLost -> AudioFocusRequestWrapper(context, contentType, requestFocusLost) }
  }
}
