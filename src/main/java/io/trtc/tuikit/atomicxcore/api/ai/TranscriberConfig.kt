package io.trtc.tuikit.atomicxcore.api.ai

/**
 * Transcription configuration (TranscriberConfig)
 *
 * @param sourceLanguage          Source language, default [SourceLanguage.CHINESE_ENGLISH]
 * @param translationLanguages    Translation target languages list, default empty (no translation)
 */
data class TranscriberConfig(
    var sourceLanguage: SourceLanguage = SourceLanguage.CHINESE_ENGLISH,
    val translationLanguages: MutableList<TranslationLanguage> = mutableListOf()
)
