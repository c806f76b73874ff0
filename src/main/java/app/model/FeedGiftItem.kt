package app.model

/**
 * 礼物资源。
 */
data class FeedGiftItem(val iconRes: Int, val name: String, val price: Int)
