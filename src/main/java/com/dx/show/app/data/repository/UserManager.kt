package com.dx.show.app.data.repository

import android.content.Context
import android.content.Intent

/**
 * Sends the user back to sign in after the session has ended.
 */
internal object UserManager {
    private const val LOGIN_ACTIVITY = "com.dx.show.ui.activities.OneTapLoginActivity"

    /** Opens the login screen as a new task that replaces the current one. */
    fun gotoLogin(context: Context) {
        context.startActivity(
            Intent().setClassName(context, LOGIN_ACTIVITY)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
