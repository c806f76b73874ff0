package com.dx.show.app.core.util

/**
 * A user's gender, which picks the default avatar.
 */
enum class Gender {
    FEMALE,
    MALE
}
