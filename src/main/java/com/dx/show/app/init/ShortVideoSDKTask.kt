/*
 * A startup task that requests the Tencent media license on the main dispatcher and waits for the
 * result code. It marks itself finished only when the code is 0; any other code makes the task
 * fail with an exception.
 */
package com.dx.show.app.init

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import startup.InitTask

class ShortVideoSDKTask(
    override val name: String = "ShortVideoTask",
    override val runOnMainThread: Boolean = false,
    override val isBlocking: Boolean = false
) : InitTask() {

    override suspend fun init(app: Application) {
        // Main.immediate runs the call without a new dispatch when already on the main thread.
        val code = withContext(Dispatchers.Main.immediate) {
            TencentLicenseInit.awaitLicense(app)
        }
        if (code != 0) {
            throw IllegalStateException("Tencent media license initialization failed: code=$code")
        }
        setFinished(true)
    }
}
