/*
 * Holds app and device details for logs: name-value pairs, a one-line summary, and a version
 * suffix appended to tags.
 */
package app.logging

/**
 * @Description: Xlog元数据
 */
internal data class XLogMetadata(
    val versionName: String,
    val versionCode: Int,
    val channel: String,
    val manufacturer: String,
    val model: String,
    val androidVersion: String,
    val androidSdk: Int,
) {
    private val tag = "@" + versionName.take(32) + "($versionCode)"
    val metadataPairs = listOf(
        "versionName" to versionName,
        "versionCode" to "$versionCode",
        "channel" to channel,
        "manufacturer" to manufacturer,
        "model" to model,
        "androidVersion" to androidVersion,
        "androidSdk" to "$androidSdk",
    )
    val summary = "[channel=$channel, device=$manufacturer $model, " +
            "Android=$androidVersion($androidSdk)] "

    fun formatTag(tag: String, maxLength: Int = 64): String {
        // Keeps the suffix whole and cuts the caller's tag to fit. For example, versionName "1.2"
        // and code 5 give "@1.2(5)", which is 7 chars, so with maxLength 64 the tag keeps 57.
        return tag.take((maxLength - this.tag.length).coerceAtLeast(0)) + this.tag.take(maxLength)
    }
}
