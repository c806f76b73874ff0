/*
 * Tells whether a version is one of a channel's review versions; a null or unnormalizable version
 * counts as one.
 */
package com.dx.show.app.core.util

data class AppChannelVersionConfig(
    val latestVersion: String,
    val reviewVersions: List<String>
) {
    fun isReviewVersion(currentVersion: String?): Boolean {
        val normalized = VersionComparer.normalizeVersion(currentVersion) ?: return true
        return reviewVersions.any { VersionComparer.isSameVersion(normalized, it) }
    }
}
