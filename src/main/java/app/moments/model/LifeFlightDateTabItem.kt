package app.moments.model

/**
 * 生活机票日期标签项，用于日期选择条展示。
 */
data class LifeFlightDateTabItem(
    /** 日期时间戳(毫秒) */
    val dateMillis: Long,
    /** 日期显示文本 */
    val dateText: String,
    /** 日期提示文本 */
    val hintText: String,
    /** 该日期的价格文本 */
    val priceText: String,
    /** 是否为当前选中日期 */
    val selected: Boolean
)
