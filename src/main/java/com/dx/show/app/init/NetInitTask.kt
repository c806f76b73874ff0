/*
 * Blocking startup task that sets up the RxHttp client on the main thread through
 * HttpClientFactory.
 */
package com.dx.show.app.init

import android.app.Application
import app.net.HttpClientFactory
import startup.InitTask

class NetInitTask(
    override val name: String = "NetTask",
    override val runOnMainThread: Boolean = true,
    override val isBlocking: Boolean = true
) : InitTask() {

    override suspend fun init(app: Application) {
        HttpClientFactory.initRxHttp()
    }
}
