/*
 * Handles WeChat payment callback intents in a short-lived activity. onCreate and onNewIntent pass
 * a copy of each intent to the SDK API, which is fetched asynchronously and reports back through
 * onReq or onResp. Every response goes to WeChatSdk.emitResponse before the activity finishes. A
 * null, unhandled or failing intent also finishes it.
 */
package com.dx.show.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.logging.CrashLogger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import wechat.transfer.WeChatSdk

class WXPayEntryActivity : ComponentActivity(), IWXAPIEventHandler {
    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }
        // The copy fixes the intent for this launch even if onNewIntent replaces the activity's
        // intent meanwhile.
        val callbackIntent = Intent(intent)
        lifecycleScope.launch {
            try {
                val api = WeChatSdk.getApiAsync(this@WXPayEntryActivity)
                // When the SDK accepts the intent, closing is left to the onReq or onResp
                // callback.
                if (api?.handleIntent(callbackIntent, this@WXPayEntryActivity) == true) return@launch
            } catch (cancelled: CancellationException) {
                // Rethrowing keeps cancellation from being logged as an error and from reaching
                // finish.
                throw cancelled
            } catch (error: Exception) {
                CrashLogger.error("WXPayEntryActivity", "handle WeChat payment callback failed", error)
            }
            // A null API, a false result or a caught exception all end here and close the
            // activity.
            CrashLogger.warn("WXPayEntryActivity", "handleIntent failed")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeping the stored intent current means getIntent returns the payment callback that is
        // being handled now.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onReq(req: BaseReq) {
        CrashLogger.info("WXPayEntryActivity", "onReq type=${typeName(req.type)}")
        finish()
    }

    override fun onResp(resp: BaseResp) {
        // This logs at warn level with an event key, so payment responses are recorded at a higher
        // level than requests.
        CrashLogger.warn("WXPayEntryActivity", "event=sdk_callback type=${typeName(resp.type)} errCode=${resp.errCode}")
        WeChatSdk.emitResponse(resp)
        finish()
    }

    companion object {
        /**
         * Turns a command type into a log label, and types that are not listed give unknown.
         */
        fun typeName(type: Int): String = when (type) {
            ConstantsAPI.COMMAND_SENDAUTH -> "send_auth"
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> "send_message_to_wx"
            ConstantsAPI.COMMAND_PAY_BY_WX -> "pay_by_wx"
            else -> "unknown"
        }
    }
}
