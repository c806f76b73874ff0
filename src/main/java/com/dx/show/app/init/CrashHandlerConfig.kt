/*
 * Sets up the crash-screen library. After a crash, ErrorActivity is shown without error details or
 * a restart button, and SplashActivity is the restart target.
 */
package com.dx.show.app.init

import android.annotation.SuppressLint
import android.content.Context
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.dx.show.ui.activities.ErrorActivity
import com.dx.show.ui.activities.SplashActivity

internal object CrashHandlerConfig {
    fun configure() {
        // Activity tracking is on, and crashes less than 2,000 ms apart are treated as repeats by
        // the library's crash-loop guard.
        CaocConfig.Builder.create()
            .backgroundMode(0)
            .enabled(true)
            .showErrorDetails(false)
            .showRestartButton(false)
            .logErrorOnRestart(false)
            .trackActivities(true)
            .minTimeBetweenCrashesMs(2_000)
            .restartActivity(SplashActivity::class.java)
            .errorActivity(ErrorActivity::class.java)
            .apply()
    }

    @SuppressLint("RestrictedApi")
    fun install(context: Context) {
        CustomActivityOnCrash.install(context)
    }
}
