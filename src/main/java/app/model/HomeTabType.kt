package app.model

/**
 * The tabs of the home pager.
 */
enum class HomeTabType {
    RECOMMEND,
    VIDEO,
    SOCIAL,
    LIVE,
    SMART_ANSWER,
    LIFE_SERVICE
}
