package com.dx.show.app.data.repository

/**
 * Where the notification-permission prompt stands; [value] is what CacheConfig stores (0 at
 * first).
 */
enum class PromptStage(val value: Int) {
    INITIAL(0),
    WAITING_FOR_RED_DOT(1),
    COOLDOWN(2),
    COMPLETED(3);

    companion object {
        /** An unknown stored value starts over at [INITIAL]. */
        fun fromValue(value: Int): PromptStage = entries.firstOrNull { it.value == value } ?: INITIAL
    }
}
