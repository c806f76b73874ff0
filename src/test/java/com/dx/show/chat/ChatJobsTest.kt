/*
 * Drives the app's chat view models, repositories and fragments under Robolectric against a
 * BackendServer started for each test instance. Its URL is set as a system property, and
 * HttpClientFactory.init runs right after so the client uses it. Most tests log in with their own
 * phone number, act through a view model or a repository, and then poll with waitFor while pumping
 * the main looper, since results arrive asynchronously. Repository calls go through runAsApp on
 * the main dispatcher, and the assertions check both view model state and the stored history.
 * After each test the session is logged out before the server is stopped. The UI tests host
 * fragments in AppCompat activities.
 */
package com.dx.show.chat

import com.dx.show.loginBySms
import android.os.Looper
import app.model.ForwardListItem
import app.model.ForwardSource
import com.dx.show.app.data.repository.ConversationRepository
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.app.viewmodel.ForwardTargetViewModel
import com.dx.show.app.viewmodel.GroupManagementViewModel
import com.dx.show.ui.fragments.ConversationSettingsFragment
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import android.widget.EditText
import app.model.ConversationType
import app.model.MessageContent
import app.model.SendState
import app.model.SocialImageItem
import app.net.HttpClientFactory
import backend.BackendServer
import backend.ChatRoutes
import com.dx.show.app.data.model.entities.BurnMessageReadRequest
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.BurnMessageRepository
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.app.model.MessageForwardTarget
import com.dx.show.app.viewmodel.ConversationMessageViewModel
import com.dx.show.app.viewmodel.ConversationMessageViewModel.ConversationMessageState
import com.dx.show.app.viewmodel.MergedForwardRecordViewModel
import com.dx.show.foundation.FoundationTestApp
import com.dx.show.runAsApp
import com.dx.show.R
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.viewpager2.widget.ViewPager2
import com.dx.show.ui.fragments.ConversationLocationPickerFragment
import com.dx.show.ui.fragments.ConversationMediaPreviewFragment
import com.dx.show.ui.fragments.ConversationMessageFragment
import com.dx.show.loginAs
import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.tencent.qcloud.tuikit.tuicallkit.manager.CallManager
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Chat jobs (conversation lists, chat, burn after reading, media preview, forwarding, location picker, group management, calls) and the push rule, through the chat view models and the IM stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class ChatJobsTest {
    private val server = BackendServer.start()
    /**
     * A getter, so each read fetches the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        // Set before HttpClientFactory.init so the client is built against this test's server
        // address.
        System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
        HttpClientFactory.init()
    }

    @After fun stop() {
        // Logout runs before server.stop(), while the server can still answer.
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        server.stop()
    }

    private fun idle() {
        com.dx.show.idleMain()
        Thread.sleep(5)
    }

    /**
     * Pumps the main looper for up to 10 s, then asserts the condition once more, so a timeout
     * fails as an assertion.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) idle()
        assertTrue(condition())
    }

    private fun login(phone: String): LoginResult = loginAs(server, phone)

    /**
     * Any state other than Loaded gives an empty list, so callers can poll without casting.
     */
    private fun messages(vm: ConversationMessageViewModel) =
        (vm.state.value as? ConversationMessageState.Loaded)?.messages.orEmpty()

    /** Opens a chat with [peer] and sends [text] from its input, as the chat screen does. */
    private fun chatAndSend(peer: String, text: String): ConversationMessageViewModel {
        // Waits for Loaded before sending, then waits until some message reports SUCCESS, so the
        // returned view model already holds the delivered message.
        val vm = ConversationMessageViewModel()
        vm.start(ConversationType.C2C, peer, peer)
        waitFor { vm.state.value is ConversationMessageState.Loaded }
        vm.sendText(text)
        waitFor { messages(vm).any { it.sendState == SendState.SUCCESS } }
        return vm
    }

    /**
     * Reads up to 20 stored C2C messages straight from the repository, apart from any view model.
     */
    private fun history(peer: String) =
        runAsApp(Dispatchers.Main) { MessageRepository.loadHistory(ConversationType.C2C, peer, 20, null) }

    @Test fun sendsAndDeletesATextInAChat() {
        login("13800000031")
        // The spaces around the text are trimmed before it is stored, as the expected content and
        // the history show.
        val vm = chatAndSend("peer31", "  你好  ")
        assertEquals(MessageContent.Text("你好"), messages(vm).single().content)
        assertEquals(listOf("你好"), history("peer31").map { it.textElem.text })

        // Reopening the chat shows the history page.
        val reopened = ConversationMessageViewModel()
        reopened.start(ConversationType.C2C, "peer31", "peer31")
        waitFor { messages(reopened).size == 1 }

        // forEveryone = false, yet the message also leaves the stored history.
        vm.deleteMessage(messages(vm).single(), forEveryone = false)
        waitFor { messages(vm).isEmpty() }
        assertTrue(history("peer31").isEmpty())
    }

    @Test fun forwardsOneByOneAndAsAMergedRecord() {
        login("13800000032")
        val vm = chatAndSend("peer32", "转发我")
        val sent = messages(vm).single()

        // Sends a copy of each message to each target, here one text to one friend.
        vm.forwardIndividual(listOf(sent), listOf(MessageForwardTarget(ConversationType.C2C, "friend32", "F")))
        waitFor { history("friend32").isNotEmpty() }
        assertEquals("转发我", history("friend32").single().textElem.text)

        // A merged record is not plain text, which the send gate lets only friends and groups receive.
        val groupId = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("转发群", listOf("member32")) }
        vm.forwardMerged(listOf(sent), listOf(MessageForwardTarget(ConversationType.GROUP, groupId, "G")), "聊天记录", listOf("peer32: 转发我"))
        val groupHistory = { runAsApp(Dispatchers.Main) { MessageRepository.loadHistory(ConversationType.GROUP, groupId, 20, null) } }
        // The merged record is told apart from other group messages by its non-null mergerElem.
        waitFor { groupHistory().any { it.mergerElem != null } }
        val merged = groupHistory().single { it.mergerElem != null }
        assertEquals("聊天记录", merged.mergerElem.title)

        // Opening the merged record lists the forwarded message.
        val records = MergedForwardRecordViewModel()
        // The records are loaded by the id of the merged message.
        records.loadRecords(merged.msgID)
        waitFor { records.state.value is MergedForwardRecordViewModel.LoadState.Success }
        assertEquals(1, (records.state.value as MergedForwardRecordViewModel.LoadState.Success).records.size)
    }

    @Test fun pushIsShownOnlyWhileTheConversationIsNotMuted() {
        login("13800000033")
        chatAndSend("peer33", "在吗")
        // Before any option is set, a push for this conversation is allowed.
        assertTrue(runAsApp(Dispatchers.Main) { MessageRepository.isNotificationAllowed(ConversationType.C2C, "peer33", "pushed-33") })
        // With option 2 set for the same conversation, the same pushed message id is no longer
        // allowed.
        runAsApp(Dispatchers.Main) { MessageRepository.setReceiveMessageOpt(ConversationType.C2C, "peer33", 2) }
        assertFalse(runAsApp(Dispatchers.Main) { MessageRepository.isNotificationAllowed(ConversationType.C2C, "peer33", "pushed-33") })
    }

    @Test fun burnMessageIsReadOnceByItsReceiver() {
        // The second login, the sender, is the active session when the burn message is sent.
        val receiver = login("13800000034")
        val sender = login("13800000035")
        val vm = ConversationMessageViewModel()
        // The chat is opened with the receiver's user id as its peer.
        vm.start(ConversationType.C2C, receiver.userId, "R")
        vm.sendBurnMessage("阅后即焚")
        val sent = ChatRoutes.burnMessages(server.state)
        waitFor { sent.isNotEmpty() }
        val message = sent.values.single()
        // The server holds the message with the sender and receiver ids and its text.
        assertEquals(listOf(sender.userId, receiver.userId, "阅后即焚"), listOf(message.from.toString(), message.to.toString(), message.value))

        // Switches the session back to the receiver before reading.
        login("13800000034")
        val request = BurnMessageReadRequest(message.id, "", sender.userId, receiver.userId)
        assertEquals("阅后即焚", runAsApp(Dispatchers.Main) { BurnMessageRepository.markRead(request, isSelf = false) }.content)
        // A second read of the same message fails, so it can be read only once.
        assertTrue(runCatching { runAsApp(Dispatchers.Main) { BurnMessageRepository.markRead(request, isSelf = false) } }.isFailure)
    }

    @Test fun aChatIStartedIsListedAndDeleted() {
        login("13800000036")
        chatAndSend("peer36", "你好")
        // A chat whose last message is the user's own is listed with friends, not among strangers.
        val state = runAsApp(Dispatchers.Main) { ConversationRepository.loadAllConversations(); ConversationRepository.strangerStateFlow.value }
        assertTrue(state.communicationConversations.any { it.userID == "peer36" })
        assertTrue(state.strangerConversations.none { it.userID == "peer36" })

        runAsApp(Dispatchers.Main) { ConversationRepository.deleteConversation(ConversationType.C2C, "peer36") }
        // The state flow already leaves the deleted chat out when the delete call returns.
        assertTrue(ConversationRepository.strangerStateFlow.value.communicationConversations.none { it.userID == "peer36" })
        assertTrue(history("peer36").isEmpty())
    }

    @Test fun forwardTargetsListRecentChats() {
        login("13800000037")
        chatAndSend("peer37", "最近")
        val targets = ForwardTargetViewModel()
        targets.loadTargets(ForwardSource.RECENT, force = true)
        waitFor { targets.uiState.value.items.any { (it as? ForwardListItem.TargetItem)?.target?.targetId == "peer37" } }
    }

    @Test fun ownerMutesTheWholeGroup() {
        login("13800000038")
        val groupId = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("测试群", listOf("member38")) }
        val vm = GroupManagementViewModel()
        vm.loadGroupManagement(groupId)
        // Waits until the owner's right to mute has loaded and loading has finished before muting.
        waitFor { vm.uiState.value.canManageMute && !vm.uiState.value.isLoading }
        vm.setAllMuted(true)
        waitFor { vm.uiState.value.allMuted && !vm.uiState.value.isActionRunning }
        assertTrue(runAsApp(Dispatchers.Main) { GroupRepository.getGroupInfo(groupId) }!!.isAllMuted)
        val notices = runAsApp(Dispatchers.Main) { MessageRepository.loadHistory(ConversationType.GROUP, groupId, 20, null) }
        // Muting everyone also leaves a group text that ends with the mute notice.
        assertTrue(notices.any { it.textElem?.text.orEmpty().endsWith("开启了全员禁言") })
    }

    @Test fun ownerSetsTheGroupNoticeOnTheSettingsScreen() {
        login("13800000043")
        val groupId = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("测试群", listOf("member43")) }
        // The chat's settings button opens this destination with createArguments' bundle.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = NavHostFragment()
        // commitNow adds the host at once, so its navController is ready for setGraph on the next
        // line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        host.navController.setGraph(
            host.navController.createGraph(startDestination = R.id.conversationSettingsFragment) {
                fragment<ConversationSettingsFragment>(R.id.conversationSettingsFragment)
            },
            ConversationSettingsFragment.createArguments(ConversationType.GROUP, groupId, "测试群", false)
        )
        idle()
        // The nav host makes its current destination the primary fragment of its child manager,
        // which is how the settings page is found.
        val page = host.childFragmentManager.primaryNavigationFragment as ConversationSettingsFragment
        waitFor { page.viewModel.uiState.value.canEditGroupInfo && !page.viewModel.uiState.value.isLoading }
        // The second option row opens the notice dialog that the next lines fill in.
        page.binding.optionRowTwo.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.notice_edit_text).setText("周五聚餐")
        dialog.findViewById<View>(R.id.confirm_text).performClick()
        // The notice is saved on the server as the group's notification.
        waitFor { runAsApp(Dispatchers.Main) { GroupRepository.getGroupInfo(groupId) }!!.notification == "周五聚餐" }
    }

    /** Hosts [page] as the main graph hosts its destinations: a fragment with its arguments in an AppCompat activity. */
    private fun <F : Fragment> open(page: F, args: Bundle): F {
        // Arguments are set before the fragment is added, so it can read them while being created.
        page.arguments = args
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Gives the activity's content view a NavController, so a page that looks up its nav
        // controller finds one without a graph.
        Navigation.setViewNavController(activity.findViewById(android.R.id.content), NavController(activity))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        idle()
        return page
    }

    @Test fun mediaPreviewPagesThroughTheImagesFromTheTappedOne() {
        val images = listOf(R.drawable.image_placeholder, R.drawable.back, R.drawable.avatar_placeholder)
        // Position 1 selects the second of the three images.
        val page = open(ConversationMediaPreviewFragment(), ConversationMediaPreviewFragment.createImageBundle(imageResList = images, position = 1))
        val pager = page.requireView().findViewById<ViewPager2>(R.id.pagerId)
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        val indicator = page.requireView().findViewById<TextView>(R.id.durationTextId)
        // The indicator counts from 1: position 1 of 3 shows page 2 of 3.
        assertEquals(page.getString(R.string.image_page_indicator, 2, 3), indicator.text.toString())
        pager.setCurrentItem(2, false)
        idle()
        assertEquals(page.getString(R.string.image_page_indicator, 3, 3), indicator.text.toString())
    }

    @Test fun mediaPreviewOfAMomentWithAVideoOpensTheTappedImage() {
        val items = listOf(SocialImageItem(isVideo = true, videoUrl = "https://video.example/a.mp4")) +
            listOf("b", "c", "d").map { SocialImageItem(imageUrl = "https://img.example/$it.jpg") }
        val page = open(ConversationMediaPreviewFragment(), ConversationMediaPreviewFragment.createArgs(items, 1))
        val pager = page.requireView().findViewById<ViewPager2>(R.id.pagerId)
        // The video item is left out of the pager, so only the three images remain.
        assertEquals(3, pager.adapter!!.itemCount)
        // Index 1 in the full list is the first image, so the pager opens at 0 and the indicator
        // shows 1 of 3.
        assertEquals(0, pager.currentItem)
        assertEquals(page.getString(R.string.image_page_indicator, 1, 3), page.requireView().findViewById<TextView>(R.id.durationTextId).text.toString())
    }

    @Test fun locationPickerWithoutAPositionOffersNothingToSend() {
        val page = open(ConversationLocationPickerFragment(), Bundle())
        // No position is available under the test, so the address reports a failure and nothing
        // can be sent.
        waitFor { page.requireView().findViewById<TextView>(R.id.addressText).text.startsWith("定位失败") }
        assertFalse(page.requireView().findViewById<View>(R.id.actionText).isEnabled)
    }

    @Test fun anAudioCallPickedInTheChatCallsThePeer() {
        login("13800000039")
        val chat = open(ConversationMessageFragment(), ConversationMessageFragment.createArgs(ConversationType.C2C, "peer39", "P"))
        // The call button opens the call type picker; its first entry is the audio call.
        chat.requireView().findViewById<View>(R.id.voiceImageId).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.call_type_first_text).performClick()
        idle()
        // The call is placed to the chat's peer, as an audio call.
        assertEquals("peer39", CallManager.instance.callState.callId)
        assertEquals(TUICallDefine.MediaType.Audio, CallManager.instance.callState.mediaType.get())
    }
}
