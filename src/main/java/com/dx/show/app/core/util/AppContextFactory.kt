/*
 * Supplies one shared function object that builds a new VideoPlayer from a Context on each call.
 */
package com.dx.show.app.core.util

import android.content.Context

/** Core 层平台播放器工厂。 */
class AppContextFactory : (Context) -> VideoPlayer {
    override operator fun invoke(appContext: Context): VideoPlayer =
        TencentVodPlayer(appContext)

    companion object {
        val instance = AppContextFactory()
    }
}
