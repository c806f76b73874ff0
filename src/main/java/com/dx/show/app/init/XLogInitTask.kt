package com.dx.show.app.init

import android.app.Application
import android.os.Build
import app.logging.CrashLogger
import app.logging.XLogMetadata
import startup.InitTask

/**
 * Blocking and on the main thread, so the log files are named before any later task logs.
 */
class XLogInitTask(
    override val name: String = "XLogTask",
    override val runOnMainThread: Boolean = true,
    override val isBlocking: Boolean = true
) : InitTask() {

    override suspend fun init(app: Application) {
        CrashLogger.init(
            app,
            XLogMetadata(
                versionName = "2.2.1.3",
                versionCode = 335,
                channel = "yingyongbao",
                manufacturer = Build.MANUFACTURER,
                model = Build.MODEL,
                androidVersion = Build.VERSION.RELEASE,
                androidSdk = Build.VERSION.SDK_INT,
            ),
        )
        setFinished(true)
    }
}
