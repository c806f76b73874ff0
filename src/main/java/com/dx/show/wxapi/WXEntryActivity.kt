/*
 * Receives WeChat SDK callback intents in a short-lived activity. Each intent from onCreate or
 * onNewIntent is copied and handed to the API from WeChatSdk.getApiAsync, which calls back onReq
 * or onResp. Responses are forwarded through WeChatSdk.emitResponse, while requests are only
 * logged. The activity finishes after either callback, or when the intent is null, unhandled or
 * fails.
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

class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent keeps getIntent in step with the callback now being handled when
        // this existing instance is reused.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onReq(req: BaseReq) {
        CrashLogger.info("WXEntryActivity", "onReq type=${typeName(req.type)}")
        finish()
    }

    override fun onResp(resp: BaseResp) {
        CrashLogger.info("WXEntryActivity", "onResp type=${typeName(resp.type)}, errCode=${resp.errCode}")
        WeChatSdk.emitResponse(resp)
        finish()
    }

    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }
        // The intent is copied before the coroutine starts, so a later setIntent cannot change
        // what this launch hands to the SDK.
        val callbackIntent = Intent(intent)
        lifecycleScope.launch {
            try {
                val api = WeChatSdk.getApiAsync(this@WXEntryActivity)
                // On true the activity stays open, and onReq or onResp is left to call finish.
                if (api?.handleIntent(callbackIntent, this@WXEntryActivity) == true) return@launch
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown so that a lifecycle-ended coroutine stops here instead
                // of being logged and reaching finish.
                throw cancelled
            } catch (error: Exception) {
                CrashLogger.error("WXEntryActivity", "handle WeChat callback failed", error)
            }
            // This is reached on a null API, a false result or a logged exception, so the activity
            // closes instead of staying blank.
            CrashLogger.warn("WXEntryActivity", "handleIntent failed")
            finish()
        }
    }

    companion object {
        /**
         * Gives a label used only in log lines, and any value not listed maps to unknown.
         */
        fun typeName(type: Int): String = when (type) {
            ConstantsAPI.COMMAND_SENDAUTH -> "send_auth"
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> "send_message_to_wx"
            ConstantsAPI.COMMAND_PAY_BY_WX -> "pay_by_wx"
            26 -> "open_business_view"
            else -> "unknown"
        }
    }
}
