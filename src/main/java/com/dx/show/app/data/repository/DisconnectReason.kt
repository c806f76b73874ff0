package com.dx.show.app.data.repository

/** Why a signed-in session ended. */
enum class DisconnectReason {
    USER_ACTION,
    SESSION_INVALID,
    KICKED_OFFLINE,
    USER_SIG_EXPIRED;

    /** Only an ending the user did not ask for keeps the account to sign back in to. */
    fun keepsAccount(): Boolean = this != USER_ACTION
}

/** The same reasons, under the name the login side uses. */
typealias LoginFailureReason = DisconnectReason
