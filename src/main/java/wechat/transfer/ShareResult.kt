package wechat.transfer

/**
 * How a WeChat web-page share ended.
 */
enum class ShareResult {
    Sent,
    NotConfigured,
    InvalidContent,
    WebsiteNotConfigured,
    ShareUrlTooLong,
    WeChatNotInstalled,
    TimelineNotSupported,
    SendFailed
}
