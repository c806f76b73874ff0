/*
 * Waits for the next WeChat pay-command response on the SDK's response flow and returns it.
 */
package com.dx.show.ui.activities

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import wechat.transfer.WeChatSdk

/**
 * 微信支付结果收集器
 *
 */
class PaymentResultCollector {

    /**
     * 等待并获取微信支付结果
     *
     * @return BaseResp 微信支付响应结果
     */
    suspend operator fun invoke(): BaseResp {
        val flow = WeChatSdk.getResponseFlow().filter { it.type == ConstantsAPI.COMMAND_PAY_BY_WX }
        // first() stops collecting after the earliest match; a flow that ends without one throws
        // NoSuchElementException.
        return flow.first()
    }
}
