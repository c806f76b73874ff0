package com.dx.show.data

import com.dx.show.loginBySms
import com.dx.show.runAsApp

import app.net.HttpClientFactory
import backend.BackendServer
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.app.data.repository.MessageRepository.SendStatus
import com.dx.show.app.data.model.entities.UserMomentVO
import com.dx.show.app.core.util.BlockReason
import com.dx.show.app.core.util.MessageBlockedException
import app.model.ConversationType
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import com.dx.show.foundation.FoundationTestApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A share is reported to the backend in the background; a non-positive id sends nothing.
 * The paging cursor rule of the user lists: a cursor id without a cursor time is dropped, so the first page comes back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class DataJobsTest {
    private val server = BackendServer.start()

    @Before fun start() {
        System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
        HttpClientFactory.init()
    }

    @After fun stop() {
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        server.stop()
    }


    private fun login(phone: String): LoginResult {
        return loginBySms(server, phone)
    }

    @Test fun aShareIsReportedAndANonPositiveIdIsNot() {
        login("13800000031")
        ContentRepository.reportShortVideoShare(0L)
        ContentRepository.reportShortVideoShare(77L)
        val deadline = System.currentTimeMillis() + 10_000
        while (server.state.behaviors.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        Thread.sleep(200)
        val report = synchronized(server.state.behaviors) { server.state.behaviors.single() }
        assertEquals(77L, report.get("contentId").asLong)
        assertEquals(6, report.get("behaviorType").asInt)
        assertEquals(1, report.get("contentType").asInt)
    }

    @Test fun aCursorIdWithoutACursorTimeGivesTheFirstPage() {
        val userId = login("13800000032").userId
        val ids = (1..2).map { n ->
            runAsApp(Dispatchers.IO) {
                ContentRepository.publishShortVideo("v$n", "media$n", "https://img.example/$n.jpg", null, 1000, 720, 1280, 10L, null, null, "", 1)
            }.id!!
        }
        val newest = ids.last()
        val fromStart = runAsApp(Dispatchers.IO) { ContentRepository.fetchUserVideoPage(userId, " ", newest) }
        assertEquals(ids.reversed(), fromStart.records.map { it.id })
        val after = runAsApp(Dispatchers.IO) { ContentRepository.fetchUserVideoPage(userId, "2026-01-01 00:00:00", newest) }
        assertEquals(listOf(ids.first()), after.records.map { it.id })
    }

    /** Sending: through the send gate and the IM stand-in a message goes sending → sent; a failed one is marked failed with the SDK's code and its error reaches the caller. */
    @Test fun aSentMessageGoesFromSendingToSentAndAFailedOneIsMarkedFailed() {
        login("13800000033")
        val states = mutableListOf<MessageRepository.OutgoingMessage>()
        val collector = CoroutineScope(Dispatchers.Main.immediate).launch { MessageRepository.outgoingMessages().collect { states += it } }
        val group = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("g33", listOf("m33")) }
        val sent = runAsApp(Dispatchers.Main) { MessageRepository.sendTextMessage(ConversationType.GROUP, group, "hi") }
        assertEquals(listOf(SendStatus.SENDING, SendStatus.SUCCESS), states.filter { it.messageId == sent.msgID }.map { it.status }.distinct())

        states.clear()
        val failure = runCatching { runAsApp(Dispatchers.Main) { MessageRepository.sendTextMessage(ConversationType.GROUP, "not-joined", "hi") } }
        assertTrue(failure.isFailure)
        assertEquals(listOf(SendStatus.SENDING, SendStatus.FAILED), states.map { it.status })
        assertEquals(10010, states.last().errorCode)
        assertEquals(failure.exceptionOrNull()!!.message, states.last().errorMessage)
        collector.cancel()
    }

    /** Clearing a chat's history deletes it on the IM service and tells the open chat (the local list) to empty. */
    @Test fun clearingHistoryClearsServerAndLocalHistory() {
        login("13800000035")
        val cleared = mutableListOf<MessageRepository.ClearEvent>()
        val collector = CoroutineScope(Dispatchers.Main.immediate).launch { MessageRepository.clearEvents().collect { cleared += it } }
        val group = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("g35", listOf("m35")) }
        runAsApp(Dispatchers.Main) { MessageRepository.sendTextMessage(ConversationType.GROUP, group, "hi") }
        runAsApp(Dispatchers.Main) { MessageRepository.clearChatHistory(ConversationType.GROUP, group) }
        assertEquals(emptyList<Any>(), runAsApp(Dispatchers.Main) { MessageRepository.loadHistory(ConversationType.GROUP, group, 20, null) })
        assertEquals(listOf(MessageRepository.ClearEvent(ConversationType.GROUP, group)), cleared)
        collector.cancel()
    }

    /** A new-moment notice as sent to friends reads back as that moment; another custom message is no notice. */
    @Test fun aMomentNoticeReadsBackAsItsMoment() {
        val moment = UserMomentVO(id = 9L, userId = 36L)
        val notice = V2TIMManager.getMessageManager().createCustomMessage(MessageRepository.buildNotificationPayload(moment, 1))
        val parsed = MessageRepository.parseMomentNotification(notice)!!
        assertEquals("9" to "36", parsed.momentId to parsed.publisherUid)
        assertEquals(null, MessageRepository.parseMomentNotification(V2TIMManager.getMessageManager().createCustomMessage("{}".toByteArray())))
    }

    /** The stranger rule: a non-friend may be sent text only, one message per stage; the sent flag is kept on the conversation, and a reset notice opens a new stage. */
    @Test fun aStrangerGetsOneTextAndNoImage() {
        login("13800000034")
        val image = runCatching {
            runAsApp(Dispatchers.Main) {
                MessageRepository.sendMessage(ConversationType.C2C, "stranger34", V2TIMManager.getMessageManager().createImageMessage("/a.jpg"))
            }
        }.exceptionOrNull()
        assertEquals(BlockReason.NON_FRIEND_TEXT_ONLY, (image as MessageBlockedException).reason)

        runAsApp(Dispatchers.Main) { MessageRepository.sendTextMessage(ConversationType.C2C, "stranger34", "hi") }
        val deadline = System.currentTimeMillis() + 10_000
        while (runAsApp(Dispatchers.Main) { MessageRepository.findLastMessage("stranger34") }.first.localCustomInt == 0 &&
            System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertTrue(runAsApp(Dispatchers.Main) { MessageRepository.findLastMessage("stranger34") }.second.hasSent)

        val second = runCatching { runAsApp(Dispatchers.Main) { MessageRepository.sendTextMessage(ConversationType.C2C, "stranger34", "again") } }
        assertEquals(BlockReason.NON_FRIEND_LIMIT, (second.exceptionOrNull() as MessageBlockedException).reason)

        // A reset notice starts a new stage, with one message again.
        runAsApp(Dispatchers.Main) {
            MessageRepository.deliverMessage(MessageRepository.sendSystemMessage(ConversationType.C2C, "stranger34", "stranger34", "重新开始", "stranger_chat_reset"))
        }
        runAsApp(Dispatchers.Main) { MessageRepository.sendTextMessage(ConversationType.C2C, "stranger34", "again") }
    }

    /** The group avatar: made of the face URLs of up to nine members, the owner's first (not their ids). */
    @Test fun aGroupAvatarIsUpToNineMemberFacesOwnerFirst() {
        login("13800000035")
        V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo().apply { faceUrl = "https://img.example/owner.jpg" }, null)
        val group = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("g35", (1..10).map { "m35-$it" }) }
        val faces = runAsApp(Dispatchers.Main) { GroupRepository.getMemberIds(group) }
        assertEquals(9, faces.size)
        assertEquals("https://img.example/owner.jpg", faces.first())
    }
}
