/*
 * Wraps a map of string app parameters and turns fixed keys into typed values. versionInfo and
 * flavorConfig are parsed once when the object is built; the other properties re-read the map on
 * each access. The feature gates combine the review-version check with switches from flavorConfig.
 * Equality and hashing depend only on the map, since every other value comes from it.
 */
package com.dx.show.app.core.util

/**
 * 应用参数强类型快照。
 */
class AppParamSnapshot(
    val values: Map<String, String> = emptyMap(),
) {
    /**
     * Any blank key, such as "" or "  ", makes construction throw IllegalArgumentException.
     */
    init {
        values.keys.forEach { key ->
            require(key.isNotBlank()) { "App param key must not be blank" }
        }
    }

    val shareUrl: String? get() = values["app.share.url"]?.takeIf { it.isNotBlank() }

    val versionInfo: AppChannelVersionConfig? = AppChannelVersionConfigParser.parseChannelConfig(values["app.version.info"])

    fun getVersionContent(version: String): String = AppUpdateContentParser.parseContent(values["app.version.content"], version)

    /**
     * For example " 5 " gives 5, while "-1" or "abc" gives null.
     */
    val authenticationNumber: Int?
        get() = values["app.authentication.number"]
            ?.trim()
            ?.toIntOrNull()
            ?.takeIf { it >= 0 }

    val isUpgradeAvailable: Boolean get() = !isBelowVersion && flavorConfig.ai
    val isNotRestricted: Boolean get() = !flavorConfig.map
    val isFlagged: Boolean get() = flavorConfig.group
    val isPromptEnabled: Boolean get() = !isBelowVersion && flavorConfig.life
    /**
     * True unless isReviewVersion returns exactly false, so a missing or unparsable version config
     * turns off the gates on the lines that use it.
     */
    val isBelowVersion: Boolean get() = versionInfo?.isReviewVersion("2.2.1.3") != false
    val isBetaAllowed: Boolean get() = !isBelowVersion && flavorConfig.shortDrama
    val isShowPushEnabled: Boolean
        get() = values["app.showpush.value"]
            ?.trim() == "1"

    val flavorConfig: AppFeatureSwitchConfig = AppFeatureSwitchConfigParser.parseFeatureSwitches(values["app.flavor.config"])

    fun withValues(values: Map<String, String>): AppParamSnapshot = AppParamSnapshot(values)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppParamSnapshot) return false
        return values == other.values
    }

    override fun hashCode(): Int = values.hashCode()
    override fun toString(): String = "AppParamSnapshot(values=$values)"

    companion object
}
