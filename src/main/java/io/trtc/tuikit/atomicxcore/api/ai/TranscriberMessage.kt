package io.trtc.tuikit.atomicxcore.api.ai

/**
 * Speech transcription message (TranscriberMessage)
 *
 * Represents a single transcription result, including speaker info and multi-language text.
 *
 * @param segmentId        Message segment ID
 * @param speakerUserId    Speaker user ID
 * @param speakerUserName  Speaker display name
 * @param sourceText       Original transcription text (in source language)
 * @param translationTexts Translation result map keyed by language
 * @param timestamp        Message timestamp
 * @param isCompleted      Whether this message is final
 */
data class TranscriberMessage(
    val segmentId: String,
    var speakerUserId: String = "",
    var speakerUserName: String = "",
    var sourceText: String = "",
    val translationTexts: MutableMap<TranslationLanguage, String> = mutableMapOf(),
    var timestamp: Long = 0,
    var isCompleted: Boolean = false
)
