/*
 * Declares the wallet's authenticated routes: reads of the balance, logs, monthly summary and
 * withdrawal channels, plus calls to withdraw and to authorize, bind or unbind third-party payout
 * accounts.
 */
package app.network

import app.network.HttpMethod.GET
import app.network.HttpMethod.POST_JSON

internal object WalletApi {
    /**
     * The wallet and channel reads take no parameters, while logs and month summary pass theirs as
     * query parameters.
     */
    val wallet = Route("/show-trade/wallet", GET, AuthScope.USER, ParamType.NONE)
    val walletLogs = Route("/show-trade/wallet/logs", GET, AuthScope.USER, ParamType.QUERY)
    val monthSummary = Route("/show-trade/wallet/month-summary", GET, AuthScope.USER, ParamType.QUERY)
    val withdrawalChannels = Route("/show-trade/wallet/withdrawal-channels", GET, AuthScope.USER, ParamType.NONE)
    val withdraw = Route("/show-trade/wallet/withdraw", POST_JSON, AuthScope.USER, ParamType.JSON)
    val alipayAuthInfo = Route("/show-trade/wallet/alipay/auth-info", POST_JSON, AuthScope.USER, ParamType.JSON)
    val alipayBind = Route("/show-trade/wallet/alipay/bind", POST_JSON, AuthScope.USER, ParamType.JSON)
    val wechatAuthInfo = Route("/show-trade/wallet/wechat/auth-info", POST_JSON, AuthScope.USER, ParamType.JSON)
    val wechatBind = Route("/show-trade/wallet/wechat/bind", POST_JSON, AuthScope.USER, ParamType.JSON)
    /**
     * The only POST in this object that sends no parameters.
     */
    val wechatUnbind = Route("/show-trade/wallet/wechat/unbind", POST_JSON, AuthScope.USER, ParamType.NONE)
    val wechatAuthorization = Route("/show-trade/wallet/wechat/authorization", POST_JSON, AuthScope.USER, ParamType.JSON)
    val wechatQueryAuthorization = Route("/show-trade/wallet/wechat/query-authorization", POST_JSON, AuthScope.USER, ParamType.JSON)
}
