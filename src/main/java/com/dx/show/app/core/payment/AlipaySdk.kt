package com.dx.show.app.core.payment

import android.app.Activity
import android.content.Context
import app.logging.CrashLogger as Logger2
import com.alipay.sdk.app.AlipayApi
import com.alipay.sdk.app.PayTask

object AlipaySdk {

    private const val TAG = "AlipaySdk"

    fun register(context: Context) {
        val appId = "YOUR_ALIPAY_APP_ID".trim()
        // A blank id skips registration.
        if (appId.isEmpty()) {
            return
        }
        try {
            AlipayApi.registerApp(context, appId)
        } catch (error: Exception) {
            Logger2.error(TAG, "stage=register_failed", error)
        }
    }

    /** Opens the Alipay cashier for the signed order string; blocking, so callers run it off the main thread. */
    fun pay(activity: Activity, orderInfo: String): AlipayPayResult = AlipayPayResult(PayTask(activity).payV2(orderInfo, true))
}
