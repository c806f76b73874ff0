package io.trtc.tuikit.atomicxcore.api.ai

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.ai.AITranscriberStoreImpl

/**
 * AI Transcriber Store
 *
 * Manages AI-powered real-time speech transcription and translation.
 * Provides lifecycle control of the transcriber via Start/Stop/Update API.
 *
 * Capabilities:
 * - Start/stop real-time speech recognition
 * - Dynamically update translation target languages
 * - Receive transcription results via realtimeMessageList in transcriberState
 *
 * Singleton access: Use AITranscriberStore.shared to get the singleton instance.
 */
abstract class AITranscriberStore {

    /**
     * Observable transcription state.
     *
     * - realtimeMessageList: reactive list of transcription messages.
     *   isCompleted=true marks a finalized segment.
     */
    abstract val transcriberState: TranscriberState

    /**
     * Start real-time speech transcription
     *
     * @param config Transcription configuration (source language, translation languages)
     * @param completion Callback with success or error information
     */
    abstract fun startRealtimeTranscriber(config: TranscriberConfig, completion: CompletionHandler?)

    /**
     * Stop real-time speech transcription
     *
     * @param completion Callback with success or error information
     */
    abstract fun stopRealtimeTranscriber(completion: CompletionHandler?)

    /**
     * Update real-time transcription configuration (e.g. adjust translation languages)
     *
     * Example:
     *   val newConfig = TranscriberConfig(
     *       translationLanguages = mutableListOf(TranslationLanguage.ENGLISH, TranslationLanguage.JAPANESE)
     *   )
     *   AITranscriberStore.shared.updateRealtimeTranscriber(newConfig, null)
     *
     * @param config New transcription configuration
     * @param completion Callback with success or error information
     */
    abstract fun updateRealtimeTranscriber(config: TranscriberConfig, completion: CompletionHandler?)

    companion object {
        /**
         * Singleton instance for shared AI transcriber management.
         */
        @JvmField
        val shared: AITranscriberStore = AITranscriberStoreImpl()
    }
}
