package app.crashlog

/**
 * The page group a crash is reported under; [tagId] is the Bugly scene tag of the group.
 */
enum class BuglyScene {
    STARTUP,
    LOGIN,
    IDENTITY,
    HOME,
    FEED,
    SEARCH,
    SOCIAL,
    LIVE,
    SHORT_DRAMA,
    SMART_ANSWER,
    LIFE_SERVICE,
    FLIGHT_SEARCH,
    FLIGHT_ORDER,
    FLIGHT_REFUND,
    MALL,
    CHAT,
    CONTACTS,
    NOTIFICATIONS,
    PUBLISH,
    PROFILE,
    COLLECTIONS_HISTORY,
    SETTINGS,
    ACCOUNT_SECURITY,
    WALLET_PAYMENT,
    TASK_REWARDS,
    WEB,
    SCAN,
    FEEDBACK,
    SHARE,
    CRASH_RECOVERY,
    OTHER;

    val tagId: Int
        get() = ordinal + 1
}
