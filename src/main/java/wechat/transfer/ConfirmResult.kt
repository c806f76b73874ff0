package wechat.transfer

/**
 * How a merchant transfer confirmation in WeChat ended, or why it could not start.
 */
enum class ConfirmResult {
    PageShown,
    Cancelled,
    Failed,
    SendFailed,
    TimedOut,
    NotConfigured,
    NotInstalled,
    Unsupported,
    Busy,
    InvalidRequest,
    ReturnedWithoutResponse
}
