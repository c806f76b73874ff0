/*
 * Backend stand-in, /show-trade/.../flight (app.network.TradeRoutes): flight search (list, price calendar, cabins of
 * one flight) and the price check before an order. The timetable (routes, flights, cabins and fares) is catalogue
 * data from catalogue.json ("flights"); each search lays it on the asked date, and each check is kept by its id.
 * Orders: one per passed price check, waiting for payment (status 1, seat held) until paid or cancelled (status 3);
 * a ticket each passenger, refunded by the cabin's terms once issued (status 5).
 * Airports (catalogue "airports"): pages of one region for the app's local copy, and a search by code or name.
 * Insurance products (catalogue "flightInsurance"): offered with each order, priced per passenger into an order that asks for them.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap

object FlightRoutes {
    /** Price checks handed out, by confirmId: the flight and cabin they hold. */
    val confirms = ConcurrentHashMap<String, Pair<JsonObject, JsonObject>>()

    /** Each user's saved passengers (the JSON the app sent, with its id), by user id. */
    private val passengers = java.util.WeakHashMap<BackendState, HashMap<Long, MutableList<JsonObject>>>()
    private var nextPassengerId = 1L

    @Synchronized fun passengers(state: BackendState, userId: Long): MutableList<JsonObject> =
        passengers.getOrPut(state) { HashMap() }.getOrPut(userId) { ArrayList() }

    /** Each user's flight orders, newest last, by user id. */
    private val orders = java.util.WeakHashMap<BackendState, HashMap<Long, MutableList<JsonObject>>>()
    private var nextOrderId = 1L

    @Synchronized fun orders(state: BackendState, userId: Long): MutableList<JsonObject> =
        orders.getOrPut(state) { HashMap() }.getOrPut(userId) { ArrayList() }

    @Synchronized private fun newOrderId(): Long = nextOrderId++

    fun register(r: Router) {
        r.post("/show-trade/flight/order/create") { c ->
            val list = orders(c.state, c.user().id)
            val (flight, cabin) = confirms[c.required("confirmId")] ?: fail("价格已变化，请重新查询")
            c.required("contactPhone")
            val travellers = c.body.getAsJsonArray("passengers")?.size() ?: 0
            if (travellers == 0) fail("请添加乘机人")
            // The insurance products asked for, each priced per passenger (catalogue "flightInsurance").
            val insurance = if (c.body.get("buyInsurance")?.asBoolean != true) 0.0 else c.body.getAsJsonArray("insuranceProductNos").sumOf { no ->
                c.state.catalogue.getAsJsonObject("flightInsurance").getAsJsonArray("products").map { it.asJsonObject }
                    .firstOrNull { it.get("productNo").asString == no.asString }?.get("unitPrice")?.asDouble ?: fail("保险产品不存在")
            } * travellers
            val price = (cabin.get("salePrice").asDouble + cabin.get("airportFee").asDouble + cabin.get("oilFee").asDouble) * travellers + insurance
            val id = newOrderId()
            val order = JsonObject().apply {
                addProperty("id", id.toString()); addProperty("orderId", id.toString()); addProperty("orderNo", "F$id")
                addProperty("orderStatus", 1); addProperty("seatStatus", 1); addProperty("tripType", "OW")
                addProperty("totalPrice", price); addProperty("totalPayPrice", price); addProperty("payPrice", price)
                addProperty("insurancePayPrice", insurance)
                addProperty("contactPhone", c.param("contactPhone"))
                addProperty("payExpireTime", LocalDateTime.now().plusMinutes(30).withNano(0).toString().replace('T', ' '))
                addProperty("createTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '))
                listOf("flyNo", "depCode", "arrCode", "depDatetime", "arrDatetime").forEach { add(it, flight.get(it)) }
                add("ticketIds", JsonArray().apply { (1..travellers).forEach { add("T$id-$it") } })
                add("tgqText", cabin.get("tgqText"))
                add("passengers", c.body.getAsJsonArray("passengers"))
            }
            synchronized(list) { list += order }
            order
        }
        r.post("/show-trade/flight/order/page") { c ->
            val list = orders(c.state, c.user().id)
            val status = c.param("orderStatus")?.toInt()
            val all = synchronized(list) { list.reversed() }.filter { status == null || it.get("orderStatus").asInt == status }
            mapOf("records" to all, "current" to 1, "size" to all.size, "total" to all.size, "pages" to 1)
        }
        r.post("/show-trade/flight/refund/rule") { c ->
            val order = order(c, c.required("orderId"))
            val tickets = order.getAsJsonArray("ticketIds").map { it.asString }
            c.body.getAsJsonArray("ticketIds")?.map { it.asString }.orEmpty().map { ticket ->
                if (ticket !in tickets) fail("机票不存在")
                mapOf("ticketId" to ticket, "refundRule" to order.get("tgqText").asString, "ruleText" to order.get("tgqText").asString)
            }
        }
        r.post("/show-trade/flight/refund/submit") { c ->
            val order = order(c, c.required("orderId"))
            synchronized(order) {
                if (order.get("orderStatus").asInt != 5) fail("订单未出票，不可退票")
                order.addProperty("orderStatus", 9)
            }
            mapOf("refundNo" to "R" + order.get("orderId").asString, "refundStatus" to 1,
                "applyTime" to LocalDateTime.now().withNano(0).toString().replace('T', ' '))
        }
        r.post("/show-trade/flight/order/cancel") { c ->
            val list = orders(c.state, c.user().id)
            val id = c.required("orderId")
            synchronized(list) {
                val order = list.firstOrNull { it.get("orderId").asString == id || it.get("orderNo").asString == id } ?: fail("订单不存在")
                if (order.get("orderStatus").asInt != 1) fail("订单当前状态不可取消")
                order.addProperty("orderStatus", 3)
                order.addProperty("cancelReason", c.param("cancelReason").orEmpty())
                order.addProperty("seatStatus", 0)
            }
            mapOf("orderId" to id)
        }
        // An order's detail: its flight as one segment, its passengers and a ticket each, refundable (2) once issued.
        r.post("/show-trade/flight/order/detail") { c ->
            val order = order(c, c.required("orderId"))
            synchronized(order) {
                val names = order.getAsJsonArray("passengers")?.map { it.asJsonObject.get("name")?.asString.orEmpty() }.orEmpty()
                order.deepCopy().apply {
                    add("segments", JsonArray().apply {
                        add(JsonObject().apply { listOf("flyNo", "depCode", "arrCode", "depDatetime", "arrDatetime").forEach { add(it, order.get(it)) } })
                    })
                    add("tickets", JsonArray().apply {
                        order.getAsJsonArray("ticketIds").forEachIndexed { index, ticket ->
                            add(JsonObject().apply {
                                addProperty("huoliTicketId", ticket.asString)
                                addProperty("passengerName", names.getOrElse(index) { "" })
                                addProperty("ticketStatus", if (order.get("orderStatus").asInt == 5) 2 else 1)
                            })
                        }
                    })
                }
            }
        }
        // Before paying: an order waiting for payment with its seat held can be paid; a closed or cancelled one cannot.
        r.post("/show-trade/flight/issue/confirm") { c ->
            val order = order(c, c.required("orderId"))
            val canPay = synchronized(order) {
                when (order.get("orderStatus").asInt) {
                    1 -> if (order.get("seatStatus").asInt == 1) 1 else -1
                    2, 3 -> -1
                    else -> 0
                }
            }
            mapOf("huoliOrderId" to order.get("orderNo").asString, "canPay" to canPay,
                "expireTime" to order.get("payExpireTime").asString, "totalPayPrice" to order.get("totalPayPrice").asDouble)
        }
        // The payment orders of the two pay apps; only an order waiting for payment is paid. The pay apps' stand-ins leave it unpaid.
        for (channel in listOf("ali", "wx")) {
            r.post("/show-trade/flight/pay/$channel/app") { c ->
                val order = order(c, c.required("orderId"))
                if (synchronized(order) { order.get("orderStatus").asInt } != 1) fail("订单当前状态不可支付")
                val orderNo = order.get("orderNo").asString
                if (channel == "ali") {
                    // The pay string has only the app id, the order number and the amount. It
                    // carries no sign or sign_type field, unlike an Alipay app-pay order string,
                    // which the merchant's server signs before the app passes it to the Alipay
                    // SDK.
                    mapOf("orderNo" to orderNo, "payStr" to "app_id=2021000000000001&out_trade_no=$orderNo&total_amount=${order.get("totalPayPrice").asDouble}")
                } else {
                    // The noncestr and sign here are hex String hash codes of the order number.
                    // WeChat Pay's app parameters instead carry a sign that is a digest over the
                    // sorted parameters and the merchant key.
                    mapOf("orderNo" to orderNo, "payParams" to mapOf("appid" to "wx0000000000000001", "partnerid" to "1900000001",
                        "prepayid" to "wx$orderNo", "package" to "Sign=WXPay", "noncestr" to Integer.toHexString(orderNo.hashCode()),
                        "timestamp" to (System.currentTimeMillis() / 1000).toString(), "sign" to Integer.toHexString(("flight$orderNo").hashCode())))
                }
            }
        }
        // The refund of each asked ticket: its share of the order, less the cabin's 10 % fee.
        r.post("/show-trade/flight/refund/fee") { c ->
            val order = order(c, c.required("orderId"))
            val tickets = order.getAsJsonArray("ticketIds").map { it.asString }
            val share = order.get("totalPayPrice").asDouble / tickets.size.coerceAtLeast(1)
            c.body.getAsJsonArray("ticketIds")?.map { it.asString }.orEmpty().map { ticket ->
                if (ticket !in tickets) fail("机票不存在")
                val fee = Math.round(share * 10) / 100.0
                mapOf("ticketId" to ticket, "ticketPrice" to share, "refundFee" to fee, "refundAmount" to share - fee,
                    "ticketRefundAmount" to share - fee, "totalRefundAmount" to share - fee)
            }
        }
        r.post("/show-trade/flight/passenger/save") { c ->
            val list = passengers(c.state, c.user().id)
            val name = c.required("name")
            val idCard = c.required("idCard")
            if (c.body.get("idType")?.asInt == 1 && !Regex("^\\d{17}[0-9Xx]$").matches(idCard)) fail("身份证号码格式错误")
            synchronized(list) {
                val id = c.param("id")?.toLong()
                val saved = c.body.deepCopy().apply {
                    addProperty("name", name)
                    // Sent as a list of name parts, kept and read back as one text.
                    addProperty("chinesepinyin", remove("chinesepinyin")?.takeIf { it.isJsonArray }?.asJsonArray
                        ?.joinToString(" ") { part -> part.asJsonObject.entrySet().joinToString(",") { it.value.asString } }.orEmpty())
                }
                if (id != null) {
                    val index = list.indexOfFirst { it.get("id").asLong == id }.takeIf { it >= 0 } ?: fail("乘机人不存在")
                    saved.addProperty("id", id)
                    list[index] = saved
                } else {
                    if (list.any { it.get("idCard").asString == idCard }) fail("该证件号的乘机人已存在")
                    saved.addProperty("id", synchronized(this) { nextPassengerId++ })
                    list += saved
                }
                saved
            }
        }
        r.post("/show-trade/flight/passenger/page") { c ->
            val list = passengers(c.state, c.user().id)
            val current = c.param("current")?.toInt() ?: 1
            val size = c.param("size")?.toInt() ?: 20
            val keyword = c.param("keyword").orEmpty()
            val type = c.param("passengerType").orEmpty()
            val all = synchronized(list) { list.toList() }.filter {
                (keyword.isEmpty() || it.get("name").asString.contains(keyword)) && (type.isEmpty() || it.get("passengerType")?.asString == type)
            }
            mapOf("records" to all.drop((current - 1) * size).take(size), "current" to current, "size" to size,
                "total" to all.size, "pages" to (all.size + size - 1) / size)
        }
        r.post("/show-trade/portal/open/flight/airport/page") { c ->
            val current = c.param("current")?.toInt() ?: 1
            val size = c.param("size")?.toInt() ?: 20
            val all = airports(c, c.param("regionType")?.toInt(), c.param("keyword").orEmpty())
            mapOf("records" to all.drop((current - 1) * size).take(size), "current" to current, "size" to size,
                "total" to all.size, "pages" to (all.size + size - 1) / size)
        }
        r.get("/show-trade/portal/open/flight/airport/search") { c ->
            airports(c, c.param("regionType")?.toInt(), c.required("keyword"))
        }
        r.post("/show-trade/portal/open/flight/search/list") { c ->
            val dep = city(c, c.required("depCode").uppercase())
            val arr = city(c, c.required("arrCode").uppercase())
            val date = LocalDate.parse(c.required("date"))
            val flights = timetable(c).filter { city(c, it.get("depCode").asString) == dep && city(c, it.get("arrCode").asString) == arr }
                .map { flight(it, date) }
            mapOf("total" to flights.size, "status" to 0, "flights" to flights)
        }
        r.post("/show-trade/portal/open/flight/search/calendar") { c ->
            val dep = city(c, (c.param("da") ?: c.param("dcity")).orEmpty().uppercase())
            val arr = city(c, (c.param("aa") ?: c.param("acity")).orEmpty().uppercase())
            val route = timetable(c).filter { city(c, it.get("depCode").asString) == dep && city(c, it.get("arrCode").asString) == arr }
            val days = (0 until 30).map { LocalDate.now().plusDays(it.toLong()) }.map { day ->
                mapOf("date" to day.toString(), "direct" to route.isNotEmpty(),
                    "price" to route.flatMap { f -> f.getAsJsonArray("cabins").map { it.asJsonObject.get("salePrice").asDouble } }.minOrNull())
            }
            mapOf("da" to dep, "aa" to arr, "status" to 0, "total" to days.size, "datas" to days)
        }
        r.post("/show-trade/portal/open/flight/search/detail-cabin-group") { c ->
            val selectionNo = c.param("selectionNo")
            val flightInfoId = c.param("flightInfoId")
            // The flight with its cabins grouped by class, each group with its lowest fare.
            val found = find(c, selectionNo ?: flightInfoId.orEmpty())?.apply {
                for (level in listOf("economy", "business")) {
                    val group = JsonArray().apply { getAsJsonArray("cabins").filter { it.asJsonObject.get("cabinLevel").asString == level }.forEach(::add) }
                    add(level + "Cabins", group)
                    group.minOfOrNull { it.asJsonObject.get("salePrice").asDouble }?.let { addProperty(level + "MinSalePrice", it) }
                }
            }
            mapOf("total" to listOfNotNull(found).size, "status" to 0, "flights" to listOfNotNull(found))
        }
        // The insurance products an order may add: catalogue data.
        r.get("/show-trade/flight/insurance/products") { c ->
            c.user()
            c.state.catalogue.getAsJsonObject("flightInsurance")
        }
        r.post("/show-trade/flight/search/validate") { c ->
            c.user()
            val flight = find(c, c.required("selectionNo")) ?: throw ApiError(40001, "航班信息已变化，请重新查询")
            val cabin = flight.getAsJsonArray("cabins").map { it.asJsonObject }
                .firstOrNull { it.get("priceInfoId").asString == c.required("priceInfoId") } ?: throw ApiError(40001, "舱位已售完，请重新选择")
            val confirmId = "C" + System.nanoTime()
            confirms[confirmId] = flight to cabin
            val price = cabin.get("salePrice").asDouble + cabin.get("airportFee").asDouble + cabin.get("oilFee").asDouble
            mapOf("confirmId" to confirmId, "totalPrice" to price, "totalPayPrice" to price, "adultNum" to 1, "childNum" to 0,
                "infantNum" to 0, "expireTime" to LocalDateTime.now().plusMinutes(30).withNano(0).toString().replace('T', ' '))
        }
    }

    private fun order(c: Call, orderId: String): JsonObject =
        orders(c.state, c.user().id).let { list -> synchronized(list) { list.firstOrNull { it.get("orderId").asString == orderId || it.get("orderNo").asString == orderId } } }
            ?: fail("订单不存在")

    /** The catalogue's airports of [regionType] (all when null) whose code or name holds [keyword]. */
    private fun airports(c: Call, regionType: Int?, keyword: String): List<JsonObject> =
        c.state.catalogue.getAsJsonArray("airports").map { it.asJsonObject }.filter { airport ->
            (regionType == null || airport.get("regionType").asInt == regionType) &&
                (keyword.isBlank() || airport.entrySet().any { it.value.isJsonPrimitive && it.value.asString.contains(keyword, ignoreCase = true) })
        }

    /** The city of an airport or city [code]: a search from one airport of a city lists the flights of all its airports. */
    private fun city(c: Call, code: String): String = c.state.catalogue.getAsJsonArray("airports").map { it.asJsonObject }
        .firstOrNull { it.get("iataCode").asString == code }?.get("cityCode")?.asString ?: code

    private fun timetable(c: Call): List<JsonObject> = c.state.catalogue.getAsJsonArray("flights").map { it.asJsonObject }

    /** A selectionNo is "route flight number @ date", e.g. "MU5101@2026-12-20". */
    private fun find(c: Call, selectionNo: String): JsonObject? {
        val flyNo = selectionNo.substringBefore('@')
        val date = runCatching { LocalDate.parse(selectionNo.substringAfter('@')) }.getOrNull() ?: return null
        return timetable(c).firstOrNull { it.get("flyNo").asString == flyNo }?.let { flight(it, date) }
    }

    /** The timetable entry laid on [date]: its ids, departure and arrival times, and cabins with their price ids. */
    fun flight(entry: JsonObject, date: LocalDate): JsonObject = entry.deepCopy().apply {
        val id = get("flyNo").asString + "@" + date
        addProperty("selectionNo", id)
        addProperty("flightInfoId", id)
        addProperty("flightParam", id)
        addProperty("depDatetime", "$date ${remove("depTime").asString}")
        val arrival = remove("arrTime").asString
        addProperty("arrDatetime", (if (remove("nextDay")?.asBoolean == true) date.plusDays(1) else date).toString() + " " + arrival)
        val cabins = JsonArray()
        getAsJsonArray("cabins").forEach { cabin ->
            cabins.add(cabin.asJsonObject.deepCopy().apply { addProperty("priceInfoId", id + "#" + get("cabin").asString) })
        }
        add("cabins", cabins)
        addProperty("minSalePrice", cabins.minOf { it.asJsonObject.get("salePrice").asDouble })
    }
}
