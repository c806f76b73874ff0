package app.model

/**
 * The content a message points at; [value] is its sub type (1 social post, 2 short video).
 */
enum class ContentType(val value: Int) {
    SOCIAL(1),
    SHORT_VIDEO(2);

    /**
     * Maps an interaction or platform message's sub type to its content, or null when unknown.
     */
    object InteractionSubTypeMapper {
        fun from(subType: Int): ContentType? = fromValue(subType)

        fun fromSubType(subType: Int): ContentType? = from(subType)

        fun map(subType: Int): ContentType? = from(subType)
    }

    companion object {
        fun fromValue(value: Int): ContentType? = entries.firstOrNull { it.value == value }
    }
}
