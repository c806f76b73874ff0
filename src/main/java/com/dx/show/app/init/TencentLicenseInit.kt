package com.dx.show.app.init

import android.content.Context
import com.tencent.rtmp.TXLiveBase
import com.tencent.rtmp.TXLiveBaseListener

/**
 * Loads the Tencent media licence once and hands its result code (0 = valid) to every waiting
 * caller; a failed load is tried again on the next call.
 */
object TencentLicenseInit {
    private const val LICENCE_URL = ""
    private const val LICENCE_KEY = ""

    private val gate = DeferredGate()

    val instance: TencentLicenseInit
        get() = this

    suspend fun awaitLicense(context: Context): Int = gate.awaitResult { onResult ->
        TXLiveBase.setListener(object : TXLiveBaseListener() {
            override fun onLicenceLoaded(result: Int, reason: String?) {
                onResult(result)
            }
        })
        TXLiveBase.getInstance().setLicence(context.applicationContext, LICENCE_URL, LICENCE_KEY)
    }
}
