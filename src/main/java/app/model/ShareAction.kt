package app.model

/**
 * A target in the share sheet.
 */
enum class ShareAction {
    WeChat,
    WeChatMoments,
    Report
}
