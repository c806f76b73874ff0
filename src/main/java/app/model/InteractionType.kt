package app.model

/** Kinds of interaction message; [code] is the server's type (the push payload's type 1..4). */
enum class InteractionType(val code: Int) {
    WORK_COMMENT(1),
    LIKE(2),
    PLATFORM(3),
    NEW_FOLLOWER(4),
}
