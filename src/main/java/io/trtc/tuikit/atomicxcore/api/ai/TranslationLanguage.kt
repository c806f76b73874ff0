/*
 * Enumerates translation target languages, used in TranscriberConfig's target list and as keys of
 * TranscriberMessage.translationTexts; each carries a short code string.
 */
package io.trtc.tuikit.atomicxcore.api.ai

/**
 * Target language for translation
 */
enum class TranslationLanguage(val value: String) {
    CHINESE("zh"),
    ENGLISH("en"),
    VIETNAMESE("vi"),
    JAPANESE("ja"),
    KOREAN("ko"),
    INDONESIAN("id"),
    THAI("th"),
    PORTUGUESE("pt"),
    ARABIC("ar"),
    SPANISH("es"),
    FRENCH("fr"),
    MALAY("ms"),
    GERMAN("de"),
    ITALIAN("it"),
    RUSSIAN("ru")
}
