package app.model

/**
 * Where a content detail page was opened from; it travels in intents and arguments by [name].
 */
enum class EntrySource {
    DEFAULT,
    PROFILE,
    PLATFORM_MESSAGE;

    companion object {
        /** The source stored under [value] (its name); anything else is [DEFAULT]. */
        fun fromValue(value: String?): EntrySource =
            entries.firstOrNull { it.name == value?.trim() } ?: DEFAULT
    }
}
