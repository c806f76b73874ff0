/*
 * Backend stand-in, /show-trade (app.network.TradeRoutes, WalletApi): the daily task centre and its sign-in,
 * the points income log, the wallet ledger (bill pages and month summaries), the wallet with Alipay and WeChat binding
 * (WeChat's payout authorization) and withdrawals, special tourism products, the customer-service phones and the payments of the life-service portals'
 * orders (hotel, taxi, movie: pay parameters handed out, the order left unpaid). Per-user state is kept in memory; sign-in rewards, the daily tasks, the tourism
 * products and the phones come from catalogue.json.
 */
package backend

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.WeakHashMap

/** One entry of a user's points log; the same sign-in also lands in the wallet ledger. */
class PointLog(val id: Long, val tradeType: Int, val tradeTypeName: String, val flow: String, val tradeAmount: Double, val createTime: String)

class WalletLog(val id: String, val flow: Int, val tradeType: Int, val amount: BigDecimal, val taskName: String?, val createTime: String) {
    val month: String get() = createTime.take(7)
}

/** A payment the app asked for an order of a life-service portal (hotel, taxi, movie); it stays unpaid, as no
 * payment service reports to the stand-in. */
class PortalPayment(val service: String, val orderId: String, val channel: String, val userId: Long) {
    var paid = false
}

/** A recharge order; it stays unpaid, as no payment service reports to the stand-in. */
class RechargeOrder(val id: Long, val orderNo: String, val requestNo: String, val product: JsonObject, val channel: JsonObject, val videoId: Long?, val userId: Long, val createTime: String) {
    var status = 0
}

class CommerceAccount {
    val signDays = ArrayList<LocalDate>()
    val points = ArrayList<PointLog>()
    val wallet = ArrayList<WalletLog>()
    val rechargeOrders = ArrayList<RechargeOrder>()
    val portalPayments = ArrayList<PortalPayment>()
    var alipayAccount: String? = null
    /** The WeChat identity bound for payouts, and its payout authorization: null, WAIT_USER_CONFIRM, TAKING_EFFECT. */
    var wechatOpenId: String? = null
    var wechatAuthorizationState: String? = null
    var wechatAuthorizationNo: String? = null
    /** Withdrawals by request number (a request sent again is the same withdrawal). */
    val withdrawals = LinkedHashMap<String, Map<String, Any?>>()
}

/** Every value of a repeated query parameter, in order. */
fun Call.queryAll(name: String): List<String> = rawQuery.orEmpty().split('&').filter { it.substringBefore('=') == name }
    .map { java.net.URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

object CommerceRoutes {
    const val SIGN_TRADE_TYPE = 1001
    const val WITHDRAW_TRADE_TYPE = 2001
    /** The WeChat withdrawal channel (withdrawal-channels). */
    const val WECHAT_CHANNEL = "wechat"
    private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val accounts = WeakHashMap<BackendState, HashMap<Long, CommerceAccount>>()
    private var nextId = 1L

    /** The commerce account of [userId] on [state] (tests use it to read what the app caused). */
    @Synchronized fun account(state: BackendState, userId: Long): CommerceAccount =
        accounts.getOrPut(state) { HashMap() }.getOrPut(userId) { CommerceAccount() }

    fun register(r: Router) {
        r.get("/show-trade/daily-task/center") { c -> taskCenter(c, account(c.state, c.user().id)) }
        r.post("/show-trade/daily-task/sign") { c -> signIn(c) }
        r.get("/show-trade/user-point/log/page") { c -> pointLogPage(c) }
        r.get("/show-trade/wallet/logs") { c -> walletLogs(c) }
        r.get("/show-trade/wallet/month-summary") { c -> monthSummaries(c) }
        r.get("/show-trade/wallet") { c -> wallet(c.user().id, account(c.state, c.user().id)) }
        r.get("/show-trade/wallet/withdrawal-channels") { c ->
            c.user()
            listOf(mapOf("channelId" to "alipay", "name" to "支付宝", "platform" to 1), mapOf("channelId" to "wechat", "name" to "微信", "platform" to 2))
        }
        r.post("/show-trade/wallet/alipay/auth-info") { c ->
            val user = c.user()
            // Alipay's account-authorization info string carries the app and partner ids and a
            // merchant signature. This one gives only apiname and target_id and is unsigned.
            mapOf("channelId" to c.required("channelId"), "authInfo" to "apiname=com.alipay.account.auth&target_id=${user.id}")
        }
        r.post("/show-trade/wallet/alipay/bind") { c ->
            val acc = account(c.state, c.user().id)
            val code = c.required("authCode")
            // With Alipay, an auth code is exchanged through Alipay's OAuth token call for the
            // user's id. Here nothing is exchanged: any code binds, and the account is just
            // "alipay_" plus the code's last four characters.
            synchronized(acc) { acc.alipayAccount = "alipay_" + code.takeLast(4) }
            true
        }
        // WeChat as the payout account (WeChatPayAuthorizer): the bind takes WeChat's login code as the user's WeChat
        // identity, as the login does, and asks for the payout authorization, which the user confirms in WeChat (WeChat
        // Pay reports it, confirmWechatAuthorization); unbinding drops both.
        r.post("/show-trade/wallet/wechat/auth-info") { c ->
            val acc = account(c.state, c.user().id)
            wechatChannel(c)
            synchronized(acc) { mapOf("channelId" to WECHAT_CHANNEL, "appId" to wechatApp(c, "appId"), "bound" to (acc.wechatOpenId != null)) }
        }
        r.post("/show-trade/wallet/wechat/bind") { c ->
            val acc = account(c.state, c.user().id)
            wechatChannel(c)
            val code = c.required("code")
            synchronized(acc) {
                acc.wechatOpenId = "wx_$code"
                requestAuthorization(acc)
                wechatAuthorization(c, acc)
            }
        }
        r.post("/show-trade/wallet/wechat/authorization") { c ->
            val acc = account(c.state, c.user().id)
            wechatChannel(c)
            synchronized(acc) {
                if (acc.wechatOpenId == null) fail("请先绑定微信")
                if (acc.wechatAuthorizationState != "TAKING_EFFECT") requestAuthorization(acc)
                wechatAuthorization(c, acc)
            }
        }
        r.post("/show-trade/wallet/wechat/query-authorization") { c ->
            val acc = account(c.state, c.user().id)
            wechatChannel(c)
            synchronized(acc) { wechatAuthorization(c, acc) }
        }
        r.post("/show-trade/wallet/wechat/unbind") { c ->
            val acc = account(c.state, c.user().id)
            synchronized(acc) {
                if (acc.wechatOpenId == null) fail("未绑定微信")
                acc.wechatOpenId = null
                acc.wechatAuthorizationState = null
                acc.wechatAuthorizationNo = null
            }
            true
        }
        r.post("/show-trade/wallet/withdraw") { c -> withdraw(c) }
        r.get("/show-trade/recharge/products") { c ->
            c.user()
            val type = c.param("type")?.toInt()
            c.state.catalogue.getAsJsonArray("rechargeProducts").filter { type == null || it.asJsonObject.get("type").asInt == type }
        }
        r.get("/show-trade/recharge/channels") { c ->
            c.user()
            val client = c.param("client")?.toInt()
            c.state.catalogue.getAsJsonArray("rechargeChannels").filter { client == null || it.asJsonObject.get("client").asInt == client }
        }
        r.post("/show-trade/recharge/order/create") { c -> createRechargeOrder(c) }
        r.post("/show-trade/recharge/order/pay") { c ->
            val order = rechargeOrder(c)
            if (order.status != 0 && order.status != 1) fail("订单状态不可支付")
            order.status = 1
            val platform = order.channel.get("platform").asInt
            val parameters = JsonObject().apply {
                if (platform == 1) {
                    // The order string carries only app_id, out_trade_no and total_amount, with no
                    // sign or sign_type. An order string the Alipay SDK pays with must be signed
                    // by the merchant; nothing here is signed, and no call is made to Alipay.
                    addProperty("payStr", "app_id=${order.channel.get("appId").asString}&out_trade_no=${order.orderNo}&total_amount=${order.product.get("price").asString}")
                } else {
                    addProperty("appid", order.channel.get("appId").asString)
                    addProperty("partnerid", "1900000001")
                    // WeChat Pay issues a prepay id from its unified order call. Here no such call
                    // is made: the id is "wx" followed by the order number.
                    addProperty("prepayid", "wx" + order.orderNo)
                    addProperty("package", "Sign=WXPay")
                    addProperty("noncestr", order.requestNo.take(16))
                    addProperty("timestamp", (System.currentTimeMillis() / 1000).toString())
                    // The sign is the hex hash code of the order number. WeChat Pay instead checks
                    // a signature made with the merchant key over appid, partnerid, prepayid,
                    // package, noncestr and timestamp, so an app payment with these parameters is
                    // not one WeChat Pay would verify.
                    addProperty("sign", Integer.toHexString(order.orderNo.hashCode()))
                }
            }
            mapOf("orderNo" to order.orderNo, "platform" to platform, "parameters" to parameters)
        }
        r.post("/show-trade/recharge/order/sync") { c -> rechargeOrderVO(rechargeOrder(c)) }
        r.get("/show-trade/special-tourism/list") { c -> c.state.catalogue.getAsJsonArray("specialTourism") }
        r.get("/show-trade/special-tourism/detail") { c ->
            val id = c.required("id").toLong()
            c.state.catalogue.getAsJsonArray("specialTourism").map { it.asJsonObject }
                .firstOrNull { it.get("id").asLong == id }?.getAsJsonArray("images") ?: fail("产品不存在")
        }
        for (service in listOf("hotel", "taxi", "movie")) {
            r.post("/show-trade/portal/open/$service/pay/ali/app") { c ->
                val pay = portalPayment(c, service, "ali")
                // A fixed app_id and no sign go into the portal's Alipay string. Alipay would
                // reject such an unsigned order string, and the payment stays unpaid.
                mapOf("orderNo" to pay.orderId, "payStr" to "app_id=2021000000000001&out_trade_no=${pay.orderId}&subject=$service")
            }
            r.post("/show-trade/portal/open/$service/pay/wx/app") { c ->
                val pay = portalPayment(c, service, "wx")
                // As with the recharge WeChat parameters, the prepay id is made up locally, and
                // the sign is a string hash code rather than a merchant-key signature.
                mapOf("orderNo" to pay.orderId, "payParams" to mapOf(
                    "appid" to "wx0000000000000001", "partnerid" to "1900000001", "prepayid" to "wx" + pay.orderId,
                    "package" to "Sign=WXPay", "noncestr" to Integer.toHexString(pay.orderId.hashCode()),
                    "timestamp" to (System.currentTimeMillis() / 1000).toString(), "sign" to Integer.toHexString((service + pay.orderId).hashCode()),
                ))
            }
        }
        r.get("/show-trade/portal/open/customer-service/phones") { c -> c.state.catalogue.getAsJsonObject("customerServicePhones") }
    }

    /** WeChat Pay's report that the user confirmed the payout authorization [packageInfo] in WeChat. */
    fun confirmWechatAuthorization(state: BackendState, packageInfo: String) {
        val acc = synchronized(this) { accounts[state]?.values?.firstOrNull { synchronized(it) { "auth=${it.wechatAuthorizationNo}" == packageInfo } } }
            ?: fail("授权不存在")
        synchronized(acc) { acc.wechatAuthorizationState = "TAKING_EFFECT" }
    }

    private fun wechatChannel(c: Call) {
        if (c.required("channelId") != WECHAT_CHANNEL) fail("提现渠道不存在")
    }

    /** The server's WeChat app and payout merchant (catalogue "wechatPayout"). */
    private fun wechatApp(c: Call, field: String): String = c.state.catalogue.getAsJsonObject("wechatPayout").get(field).asString

    /** A new payout authorization for the bound WeChat, waiting for the user's confirmation in WeChat. */
    private fun requestAuthorization(acc: CommerceAccount) {
        acc.wechatAuthorizationState = "WAIT_USER_CONFIRM"
        acc.wechatAuthorizationNo = "WA" + synchronized(this) { nextId++ }
    }

    private fun wechatAuthorization(c: Call, acc: CommerceAccount): Map<String, Any?> = mapOf(
        "channelId" to WECHAT_CHANNEL, "appId" to wechatApp(c, "appId"), "mchId" to wechatApp(c, "mchId"),
        "bound" to (acc.wechatOpenId != null), "authorized" to (acc.wechatAuthorizationState == "TAKING_EFFECT"),
        "state" to acc.wechatAuthorizationState, "maskedOpenId" to acc.wechatOpenId?.let { it.take(4) + "****" },
        "outAuthorizationNo" to acc.wechatAuthorizationNo,
        "packageInfo" to acc.wechatAuthorizationNo?.takeIf { acc.wechatAuthorizationState == "WAIT_USER_CONFIRM" }?.let { "auth=$it" })

    /** The portal order [orderId]'s payment by [c]'s user over [channel]; an order already paid is not paid again. */
    private fun portalPayment(c: Call, service: String, channel: String): PortalPayment {
        val acc = account(c.state, c.user().id)
        val orderId = c.required("orderId").trim()
        if (orderId.isEmpty()) fail("缺少订单信息")
        return synchronized(acc) {
            val earlier = acc.portalPayments.lastOrNull { it.service == service && it.orderId == orderId }
            if (earlier?.paid == true) fail("订单已支付")
            PortalPayment(service, orderId, channel, c.user().id).also { acc.portalPayments += it }
        }
    }

    private fun rewards(c: Call): List<Double> = c.state.catalogue.getAsJsonArray("signRewards").map { it.asDouble }

    /** Days signed in a row up to today (or up to yesterday while today is not signed yet). */
    private fun streak(acc: CommerceAccount, today: LocalDate): Int {
        var day = if (today in acc.signDays) today else today.minusDays(1)
        var count = 0
        while (day in acc.signDays) { count++; day = day.minusDays(1) }
        return count
    }

    private fun taskCenter(c: Call, acc: CommerceAccount): JsonObject = synchronized(acc) {
        val today = LocalDate.now()
        val rewards = rewards(c)
        val signedToday = today in acc.signDays
        val streak = streak(acc, today)
        // The cycle position: days already signed in this cycle, the next one is the day to sign.
        val doneInCycle = if (streak == 0) 0 else (streak - 1) % rewards.size + 1
        val signed = if (signedToday) doneInCycle else doneInCycle % rewards.size
        JsonObject().apply {
            addProperty("totalIncome", acc.points.sumOf { it.tradeAmount })
            addProperty("signIncome", acc.points.filter { it.tradeType == SIGN_TRADE_TYPE }.sumOf { it.tradeAmount })
            addProperty("taskIncome", acc.points.filter { it.tradeType != SIGN_TRADE_TYPE }.sumOf { it.tradeAmount })
            addProperty("activeAmount", acc.wallet.sumOf { it.amount.toDouble() * it.flow })
            addProperty("continuousSignCount", streak)
            addProperty("signedToday", signedToday)
            addProperty("signCycleDays", rewards.size)
            add("signRewards", BackendServer.gson.toJsonTree(rewards.mapIndexed { i, amount ->
                mapOf("dayNo" to i + 1, "rewardAmount" to amount, "signed" to (i < signed),
                    "current" to (signedToday && i == signed - 1), "next" to (i == signed % rewards.size && signedToday))
            }))
            add("dailyTasks", c.state.catalogue.get("dailyTasks"))
        }
    }

    private fun signIn(c: Call): JsonObject {
        val acc = account(c.state, c.user().id)
        synchronized(acc) {
            val today = LocalDate.now()
            if (today in acc.signDays) fail("今日已签到")
            val rewards = rewards(c)
            val amount = rewards[streak(acc, today) % rewards.size]
            acc.signDays += today
            val now = LocalDateTime.now().format(TIME)
            val id = synchronized(this) { nextId++ }
            acc.points += PointLog(id, SIGN_TRADE_TYPE, "每日签到", "INCOME", amount, now)
            acc.wallet += WalletLog(id.toString(), 1, SIGN_TRADE_TYPE, BigDecimal.valueOf(amount), "每日签到", now)
        }
        return taskCenter(c, acc)
    }

    private fun pointLogPage(c: Call): Map<String, Any> {
        val acc = account(c.state, c.user().id)
        val current = c.param("current")?.toInt() ?: 1
        val size = c.param("size")?.toInt() ?: 10
        val tradeType = c.param("tradeType")?.toInt()
        val start = c.param("startTime")
        val end = c.param("endTime")
        val all = synchronized(acc) { acc.points.toList() }
            .filter { (tradeType == null || it.tradeType == tradeType) && (start == null || it.createTime >= start) && (end == null || it.createTime <= end) }
            .sortedByDescending { it.createTime }
        val pages = (all.size + size - 1) / size
        return mapOf("records" to all.drop((current - 1) * size).take(size), "current" to current, "size" to size,
            "total" to all.size, "pages" to pages)
    }

    private fun walletLogs(c: Call): Map<String, Any?> {
        val acc = account(c.state, c.user().id)
        val flow = c.param("flow")?.toInt()
        val month = c.param("month")
        val size = c.param("size")?.toInt() ?: 20
        val all = synchronized(acc) { acc.wallet.toList() }
            .filter { (flow == null || it.flow == flow) && (month == null || it.month == month) }
            .sortedByDescending { it.createTime }
        val from = c.param("cursorId")?.let { cursor -> all.indexOfFirst { it.id == cursor } + 1 } ?: 0
        val page = all.drop(from).take(size)
        val hasNext = from + page.size < all.size
        return mapOf("records" to page.map { mapOf("id" to it.id, "flow" to it.flow, "tradeType" to it.tradeType, "amount" to it.amount,
            "label" to it.taskName, "taskName" to it.taskName, "createTime" to it.createTime, "month" to it.month) },
            "hasNext" to hasNext, "nextCursorId" to if (hasNext) page.last().id else null)
    }

    private fun monthSummaries(c: Call): List<Map<String, Any>> {
        val acc = account(c.state, c.user().id)
        val months = c.queryAll("months")
        val logs = synchronized(acc) { acc.wallet.toList() }
        return months.distinct().map { m ->
            val inMonth = logs.filter { it.month == m }
            mapOf("month" to m, "incomeAmount" to inMonth.filter { it.flow > 0 }.sumOf { it.amount },
                "expenseAmount" to inMonth.filter { it.flow < 0 }.sumOf { it.amount })
        }
    }

    private fun wallet(userId: Long, acc: CommerceAccount): Map<String, Any?> = synchronized(acc) {
        val balance = acc.wallet.fold(BigDecimal.ZERO) { sum, log -> sum + log.amount * BigDecimal(log.flow) }
        mapOf("id" to userId.toString(), "userId" to userId.toString(), "totalAmount" to balance, "activeAmount" to balance,
            "frozenAmount" to BigDecimal.ZERO, "alipayBound" to (acc.alipayAccount != null), "alipayAccount" to acc.alipayAccount,
            "wechatBound" to (acc.wechatOpenId != null), "wechatAccount" to acc.wechatOpenId?.let { it.take(4) + "****" })
    }

    /** Takes the amount off the balance at once; an Alipay withdrawal needs a bound account. */
    private fun withdraw(c: Call): Map<String, Any?> {
        val user = c.user()
        val acc = account(c.state, user.id)
        val requestNo = c.required("requestNo")
        val amount = BigDecimal(c.required("amount"))
        val platform = c.param("platform")?.toInt() ?: 1
        return synchronized(acc) {
            acc.withdrawals[requestNo] ?: run {
                if (amount < BigDecimal("0.10") || amount > BigDecimal("1999.99")) fail("提现金额不在范围内")
                if (platform == 1 && acc.alipayAccount == null) fail("请先绑定支付宝")
                if (platform == 2 && acc.wechatAuthorizationState != "TAKING_EFFECT") fail("请先完成微信收款授权")
                if (amount > wallet(user.id, acc)["activeAmount"] as BigDecimal) fail("可用余额不足")
                val now = LocalDateTime.now().format(TIME)
                val id = synchronized(this) { nextId++ }
                acc.wallet += WalletLog(id.toString(), -1, WITHDRAW_TRADE_TYPE, amount, "提现", now)
                mapOf("id" to id.toString(), "orderNo" to "W$id", "userId" to user.id.toString(), "amount" to amount, "platform" to platform,
                    "alipayAccount" to acc.alipayAccount.takeIf { platform == 1 },
                    "receiverMasked" to (if (platform == 2) acc.wechatOpenId?.let { it.take(4) + "****" } else acc.alipayAccount), "status" to 1, "statusText" to "处理中", "createTime" to now)
                    .also { acc.withdrawals[requestNo] = it }
            }
        }
    }

    private fun createRechargeOrder(c: Call): Map<String, Any?> {
        val user = c.user()
        val acc = account(c.state, user.id)
        val productId = c.required("productId").toLong()
        val channelId = c.required("channelId").toLong()
        val requestNo = c.required("requestNo")
        val product = c.state.catalogue.getAsJsonArray("rechargeProducts").map { it.asJsonObject }
            .firstOrNull { it.get("id").asLong == productId } ?: fail("商品不存在")
        val channel = c.state.catalogue.getAsJsonArray("rechargeChannels").map { it.asJsonObject }
            .firstOrNull { it.get("id").asLong == channelId } ?: fail("支付渠道不存在")
        val order = synchronized(acc) {
            // The same requestNo is the same purchase: its order is handed back, not a second one.
            acc.rechargeOrders.firstOrNull { it.requestNo == requestNo }?.also {
                if (it.product.get("id").asLong != productId || it.channel.get("id").asLong != channelId) fail("请求号已被使用")
            } ?: RechargeOrder(synchronized(this) { nextId++ }, "R" + System.nanoTime(), requestNo, product, channel,
                c.param("videoId")?.toLong(), user.id, LocalDateTime.now().format(TIME)).also { acc.rechargeOrders += it }
        }
        return rechargeOrderVO(order)
    }

    private fun rechargeOrder(c: Call): RechargeOrder {
        val orderNo = c.required("orderNo")
        val acc = account(c.state, c.user().id)
        return synchronized(acc) { acc.rechargeOrders.firstOrNull { it.orderNo == orderNo } } ?: fail("订单不存在")
    }

    private fun rechargeOrderVO(o: RechargeOrder): Map<String, Any?> = mapOf(
        "id" to o.id, "orderNo" to o.orderNo, "productId" to o.product.get("id").asLong, "channelId" to o.channel.get("id").asLong,
        "platform" to o.channel.get("platform").asInt, "type" to o.product.get("type").asInt, "subType" to o.product.get("subType").asInt, "price" to o.product.get("price").asBigDecimal,
        "status" to o.status, "userId" to o.userId, "product" to o.product, "productName" to o.product.get("name").asString,
        "quantity" to o.product.get("quantity").asLong, "realPay" to o.product.get("price").asBigDecimal, "createTime" to o.createTime)
}
