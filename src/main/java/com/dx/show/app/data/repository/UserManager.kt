package com.dx.show.app.data.repository

import android.content.Context
import android.content.Intent

/** Opens the login screen in a new task once the session has ended. */
internal object UserManager {
    fun gotoLogin(context: Context) {
        context.startActivity(
            Intent().setClassName(context, "com.dx.show.ui.activities.OneTapLoginActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
