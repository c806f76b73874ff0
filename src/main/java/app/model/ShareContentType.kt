package app.model

/**
 * What a share link opens. [value] is the share_type query value and the legacy link's last path
 * segment.
 */
enum class ShareContentType(val value: String) {
    ShortVideo("short_video"),
    ShortDrama("short_drama"),
    SocialDetail("social_detail"),
    Live("live");

    val key: String
        get() = value

    companion object {
        fun fromTypeParam(raw: String?): ShareContentType? =
            entries.firstOrNull { it.value == raw?.trim() }

        fun fromPathSegment(segment: String?): ShareContentType? = fromTypeParam(segment)
    }
}
