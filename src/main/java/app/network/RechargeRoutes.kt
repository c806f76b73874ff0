/*
 * Groups the recharge routes under the show-trade prefix: product and channel lookups are GET with
 * query parameters, while order create, pay and sync are JSON POSTs.
 */
package app.network

object RechargeRoutes {
    val rechargeProducts = Route("/show-trade/recharge/products", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val rechargeChannels = Route("/show-trade/recharge/channels", HttpMethod.GET, AuthScope.USER, ParamType.QUERY)
    val rechargeOrderCreate = Route("/show-trade/recharge/order/create", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val rechargeOrderPay = Route("/show-trade/recharge/order/pay", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
    val rechargeOrderSync = Route("/show-trade/recharge/order/sync", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
}
