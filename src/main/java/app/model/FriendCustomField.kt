package app.model

/**
 * A custom field kept on a friend (IM friend custom info). The key is the IM custom-info key; the
 * value is stored as UTF-8 bytes.
 */
enum class FriendCustomField(val key: String) {
    COMPANY("Tag_SNS_Custom_company"),
    POSITION("Tag_SNS_Custom_position"),
    TEL("Tag_SNS_Custom_tel");

    /** Reads this field from a friend's custom info; an absent field reads as an empty string. */
    fun valueFrom(customInfo: Map<String, ByteArray>?): String =
        customInfo?.get(key)?.toString(Charsets.UTF_8).orEmpty()
}
