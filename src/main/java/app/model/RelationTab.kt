package app.model

/**
 * The tab of a relation list: the users followed, or the fans.
 */
enum class RelationTab {
    FOLLOW,
    FANS
}
