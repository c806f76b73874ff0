package com.dx.show.ui.activities

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import wechat.transfer.WeChatSdk

// Waits up to one minute for the first WeChat pay response; null on timeout.
suspend fun payResultWithTimeout(): BaseResp? {
    return withTimeoutOrNull(60_000L) {
        // Responses of other types are skipped, and collecting stops at the first pay response.
        val r = WeChatSdk.getResponseFlow().first { it.type == ConstantsAPI.COMMAND_PAY_BY_WX }
        r
    }
}
