package app.model

/**
 * 联系人搜索列表项名称：ListItem
 * 联系人搜索列表项用途：联系人或分组字母项。
 */
sealed interface ListItem {
    /**
     * 名称：Contact
     * 用途：描述联系人搜索项的数据结构。
     */
    data class Contact(
        val id: Long,
        val userId: String,
        val avatarRes: Int,
        val avatarUrl: String,
        val name: String,
        val letter: String,
        val selected: Boolean
    ) : ListItem

    /**
     * 名称：Section
     * 用途：描述联系人分组字母项。
     */
    data class Section(val letter: String) : ListItem
}
