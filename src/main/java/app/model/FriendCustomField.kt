package app.model

/**
 * A custom field kept on a friend (IM friend custom info). The key is the IM custom-info key; the
 * value is stored as UTF-8 bytes.
 */
enum class FriendCustomField(val key: String, val label: String, val hint: String) {
    COMPANY("Tag_SNS_Custom_company", "公司", "请输入公司"),
    POSITION("Tag_SNS_Custom_position", "职位", "请输入职位"),
    TEL("Tag_SNS_Custom_tel", "电话", "请输入电话");

    /** Reads this field from a friend's custom info; an absent field reads as an empty string. */
    fun valueFrom(customInfo: Map<String, ByteArray>?): String =
        customInfo?.get(key)?.toString(Charsets.UTF_8).orEmpty()
}
