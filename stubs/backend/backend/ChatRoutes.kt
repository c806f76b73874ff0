/*
 * Backend stand-in, the chat routes of the trade service (app.network.TradeRoutes.burnMessage*):
 * burn-after-reading messages are kept here, and a card for each is posted to both chats through the IM
 * stand-in's server API; the receiver can read one once (its card then reads as read for the sender and is marked
 * burnViewed in both chats), the sender always, and screenshots of one are recorded. In-memory state.
 */
package backend

import com.google.gson.JsonObject

object ChatRoutes {
    class BurnMessage(val id: String, val from: Long, val to: Long, val contentType: Int, val value: String) {
        var read = false
        var screenshots = 0
        var card = ""
    }

    private val states = java.util.WeakHashMap<BackendState, LinkedHashMap<String, BurnMessage>>()

    /** The burn messages sent against this state, by id. */
    fun burnMessages(state: BackendState): LinkedHashMap<String, BurnMessage> =
        synchronized(states) { states.getOrPut(state) { LinkedHashMap() } }

    fun register(r: Router) {
        r.post("/show-trade/burn-message/send") { c ->
            val from = c.user().id
            val to = c.required("toUserId").toLongOrNull()?.takeIf { c.state.user(it) != null } ?: fail("用户不存在")
            val contentType = c.required("contentType").toIntOrNull() ?: fail("消息类型不正确")
            val value = c.param(if (contentType == 2) "imageUrl" else "content") ?: fail("消息内容不能为空")
            val messages = burnMessages(c.state)
            val message = synchronized(messages) {
                BurnMessage("burn-${messages.size + 1}-${c.required("requestNo")}", from, to, contentType, value)
                    .also { messages[it.id] = it }
            }
            // The trade service posts the burn card to both chats through the IM server.
            val card = JsonObject().apply {
                addProperty("type", 6)
                addProperty("burnContentType", contentType)
                addProperty("messageId", message.id)
            }.toString()
            message.card = card
            com.tencent.imsdk.v2.IMServerApi.sendCustomMessage(from.toString(), to.toString(), card.toByteArray(), card, true)
            JsonObject().apply {
                addProperty("messageId", message.id)
                addProperty("status", 0)
                addProperty("sendSuccess", true)
            }
        }

        r.post("/show-trade/burn-message/read") { c ->
            val me = c.user().id
            val message = burnMessages(c.state)[c.required("messageId")] ?: fail("消息不存在")
            if (me != message.from && me != message.to) fail("无权查看该消息")
            if (me == message.to) synchronized(message) {
                if (message.read) fail("消息已销毁")
                message.read = true
                com.tencent.imsdk.v2.IMServerApi.markPeerRead(message.from.toString(), me.toString(), message.card)
                // The card reads as viewed in both chats from now on.
                val viewed = com.google.gson.JsonParser.parseString(message.card).asJsonObject.apply { addProperty("burnViewed", 1) }.toString()
                com.tencent.imsdk.v2.IMServerApi.modifyC2CMessage(message.from.toString(), me.toString(), message.card, viewed)
                message.card = viewed
            }
            JsonObject().apply {
                addProperty("contentType", message.contentType)
                addProperty(if (message.contentType == 2) "imageUrl" else "content", message.value)
                addProperty("disappearSeconds", 10)
                addProperty("status", 1)
            }
        }

        r.post("/show-trade/burn-message/screenshot") { c ->
            c.user()
            val message = burnMessages(c.state)[c.required("messageId")] ?: fail("消息不存在")
            synchronized(message) { message.screenshots++ }
            null
        }
    }
}
