package io.trtc.tuikit.atomicxcore.api.ai

/**
 * Source Language
 *
 * Default value in [TranscriberConfig]: CHINESE_ENGLISH
 */
enum class SourceLanguage(val value: String) {
    /**
     * Default in TranscriberConfig; its value joins two codes with an underscore.
     */
    CHINESE_ENGLISH("zh_en"),
    CHINESE("zh"),
    ENGLISH("en")
}
