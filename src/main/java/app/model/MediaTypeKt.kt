/*
 * Classifies a path by its lowercased extension: a listed video extension gives VIDEO, anything
 * else, including no dot, gives IMAGE.
 */
package app.model

fun String.toMediaType(): MediaType {
    val ext = substringAfterLast('.', "").lowercase()
    val videoExt = setOf("mp4", "mov", "m4v", "3gp", "mkv", "avi", "webm")
    return if (ext in videoExt) MediaType.VIDEO else MediaType.IMAGE
}
