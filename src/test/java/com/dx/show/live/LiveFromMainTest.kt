package com.dx.show.live

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import app.net.HttpClientFactory
import app.resources.ResourceIds
import backend.BackendServer
import backend.LiveRoutes
import backend.LiveStatus
import com.dx.show.R
import com.dx.show.Screens
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.databinding.ActivityLiveRoomBinding
import com.dx.show.nextScreen
import com.dx.show.runAsApp
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.activities.live.LiveCreateActivity
import com.dx.show.ui.activities.live.LiveEndActivity
import com.dx.show.ui.activities.live.LiveRoomActivity
import com.dx.show.waitFor
import com.dx.show.deviceOnline
import com.dx.show.tap
import com.dx.show.loginAs
import com.dx.show.mainScreen
import com.dx.show.findView
import com.dx.show.findText
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import kotlin.coroutines.resume

/** Live jobs from the main screen, with the app as it starts (App):
 * An anchor opens "live" from the publish button, creates the room, hosts it and ends it on the end screen.
 * A viewer opens the room from a shared link, and a comment sent there reaches the room's IM group, where
 * the anchor reads it; a host opens the sheet of a name in their own room's chat. The server's room messages
 * (an entry, mute, unmute, block, the end) reach the room through its IM group. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LiveFromMainTest {
    @After fun stop() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        idle()
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
    }

    @Test fun anAnchorGoesLiveFromThePublishButtonAndEnds() {
        Screens.initNativeGraphics()
        HttpClientFactory.init()
        val anchor = login("13800000053")
        val main = mainScreen()
        tap(main.findViewById(R.id.main_tab_publish))
        val publish = shownDialogWith(ResourceIds.tv_publish_subtitle)
        val live = publish.findViewById<View>(ResourceIds.tv_publish_subtitle)
        waitFor("an anchor is offered live") { live.isShown }
        Screens.screenshot(main, "publish-dialog")
        tap(live)
        val create = nextScreen<LiveCreateActivity>(main)
        create.findViewById<android.widget.EditText>(R.id.messageInput).setText("开播啦")
        Screens.screenshot(create, "live-create")
        tap(create.findViewById(R.id.counterText))
        val room = nextScreen<LiveRoomActivity>(create)
        Screens.screenshot(room, "live-room-host")
        // The host here has no camera or encoder: the app's message says so, and the user closes it with its OK
        // (left open, the app's message queue shows it again over the next screen).
        val ok = { Screens.shownDialogs(room).firstNotNullOfOrNull { it.findViewById<View>(R.id.toast_first_text) } }
        waitFor { ok() != null }
        ok()?.let { tap(it) }
        tap(roomBinding(room).closeButton)
        val confirm = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.isShowing } }
        waitFor("the end is asked to be confirmed") { confirm() != null }
        tap(confirm()!!.getButton(DialogInterface.BUTTON_POSITIVE))
        val end = nextScreen<LiveEndActivity>(room)
        Screens.screenshot(end, "live-end")
        // The end screen names the host by their show id.
        assertTrue(findText(end.window.decorView, end.getString(R.string.live_end_anchor_id, anchor.userId)) != null)
        val rooms = { LiveRoutes.state(backend!!.state).rooms.values.filter { it.anchor.phone == "13800000053" } }
        waitFor("the room ends on the stand-in") { rooms().any { it.status == LiveStatus.FINISHED } }
        assertEquals(listOf("开播啦" to LiveStatus.FINISHED), rooms().map { it.title to it.status })
        waitFor("the room closes") { room.isFinishing }
    }

    @Test fun aViewerCommentsInARoomOpenedFromASharedLink() {
        Screens.initNativeGraphics()
        HttpClientFactory.init()
        val anchor = login("13800000011")
        val created = runAsApp(Dispatchers.IO) { LiveRepository.createRoom("夜聊", "", "") }
        // The stream arrives at the stand-in's stream server.
        LiveRoutes.state(backend!!.state).room(created.id.toLong())!!.status = LiveStatus.LIVING
        val viewer = login("13800000054").userId
        // The viewer follows the anchor.
        runAsApp(Dispatchers.IO) { com.dx.show.app.data.repository.ContentRepository.updateFollowStatus(anchor.userId.toLong(), true) }
        // The device is online, as the main screen's IM recovery checks.
        deviceOnline()
        val room = roomFromLink(created.id)
        val page = roomBinding(room)
        // The room says from the start that the viewer follows its host.
        waitFor("the host shows as followed") { "已关注" in page.nicknameText.text }
        waitFor("the room's chat connects") { page.sendButton.isEnabled }
        page.messageInput.setText("主播好")
        tap(page.sendButton)
        waitFor("the comment shows in the room's chat") { "主播好" in chat(page) }
        Screens.screenshot(room, "live-room-viewer")
        // The anchor's comment, sent from their phone: their name opens their card, which reads Following, its text
        // readable on its background; the cart opens the (empty) shop.
        com.tencent.imsdk.v2.OtherDeviceGroupText.send(created.groupId!!, anchor.userId, viewer, "欢迎来到夜聊")
        tapName(page, "欢迎来到夜聊")
        val follow = { Screens.shownDialogs(room).firstNotNullOfOrNull { it.findViewById<android.widget.TextView>(R.id.follow_text) } }
        waitFor("the anchor's card shows Following") { follow()?.isShown == true && follow()!!.text == room.getString(R.string.following) }
        assertTrue("Following's text differs from its background", follow()!!.currentTextColor != follow()!!.backgroundTintList!!.defaultColor)
        Screens.settledScreenshot(room, "live-user-card")
        Screens.shownDialogs(room).forEach { it.dismiss() }
        tap(page.moreButton)
        waitFor("the shop opens") { Screens.shownDialogs(room).any { it.findViewById<View>(R.id.empty_state)?.isShown == true } }
        Screens.settledScreenshot(room, "live-shop-empty")
        Screens.shownDialogs(room).forEach { it.dismiss() }
        // The host ends the room from their phone: the viewer's room turns to the end screen.
        fromPhone(anchor.userId, "${created.id}/finish")
        val end = nextScreen<LiveEndActivity>(room)
        assertTrue(findText(end.window.decorView, end.getString(R.string.live_end_anchor_id, anchor.userId))?.isShown == true)
        Screens.settledScreenshot(end, "live-viewer-end")

        login(anchor)
        val history = groupHistory(created.groupId!!)
        assertTrue(history.any { it.textElem?.text == "主播好" })
    }

    /** The host comments in their own room; a name in the chat opens the host's sheet, whose Profile opens the card;
     * the audience count opens the viewers, where a viewer's manage button mutes them. */
    @Test fun aHostTapsANameInTheirRoomsChatAndMutesAViewer() {
        Screens.initNativeGraphics()
        HttpClientFactory.init()
        val viewer = login("13800000113").userId.toLong()
        login("13800000013")
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val main = mainScreen()
        tap(main.findViewById(R.id.main_tab_publish))
        val live = shownDialogWith(ResourceIds.tv_publish_subtitle).findViewById<View>(ResourceIds.tv_publish_subtitle)
        waitFor("an anchor is offered live") { live.isShown }
        tap(live)
        val create = nextScreen<LiveCreateActivity>(main)
        create.findViewById<android.widget.EditText>(R.id.messageInput).setText("聊聊")
        tap(create.findViewById(R.id.counterText))
        val room = nextScreen<LiveRoomActivity>(create)
        val ok = { Screens.shownDialogs(room).firstNotNullOfOrNull { it.findViewById<View>(R.id.toast_first_text) } }
        waitFor("the camera message shows") { ok() != null }
        tap(ok()!!)
        val page = roomBinding(room)
        waitFor("the host's chat connects") { page.sendButton.isEnabled }
        page.messageInput.setText("欢迎")
        tap(page.sendButton)
        tapName(page, "欢迎")
        val profile = { Screens.shownDialogs(room).firstNotNullOfOrNull { it.findViewById<View>(R.id.second_action) } }
        waitFor("the host's sheet opens") { profile()?.isShown == true }
        Screens.settledScreenshot(room, "live-host-user-actions")
        tap(profile()!!)
        waitFor("the card loads") { Screens.shownDialogs(room).any { it.findViewById<View>(R.id.progress_bar)?.isShown == false } }
        Screens.shownDialogs(room).forEach { it.dismiss() }

        // The stream arrives and a viewer joins from their phone: the entry shows in the host's chat. The host opens
        // the viewers from the audience count.
        val hosted = LiveRoutes.state(backend!!.state).rooms.values.single { it.anchor.phone == "13800000013" }
        hosted.status = LiveStatus.LIVING
        fromPhone(viewer.toString(), "${hosted.id}/join")
        waitFor("the entry shows in the chat") { "用户0113 来了" in chat(page) && page.onlineCountText.text == "1人在看" }
        Screens.settledScreenshot(room, "live-host-viewer-entered")
        tap(page.onlineCountText)
        val row = { Screens.shownDialogs(room).firstNotNullOfOrNull { findText(it.window!!.decorView, "用户0113")?.parent as View? } }
        waitFor("the viewer is listed") { row() != null }
        val manage = { com.dx.show.databinding.ItemLiveAudienceBinding.bind(row()!!).imageView }
        waitFor("the manage button shows") { manage().isShown && manage().width > 0 && manage().height > 0 }
        tap(manage())
        val mute = { org.robolectric.Shadows.shadowOf(room.application).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.findViewById<View>(ResourceIds.firstLabelId) }
        waitFor("the Mute / Block menu opens") { mute()?.isShown == true }
        Screens.settledScreenshot(room, "live-audience-menu")
        tap(mute()!!)
        waitFor("the viewer is muted") { viewer in hosted.muted }
        waitFor("the row says so") { com.dx.show.databinding.ItemLiveAudienceBinding.bind(row()!!).thirdText.isShown }
        Screens.settledScreenshot(room, "live-audience-muted")
    }

    /** The host mutes a viewer from their phone: the viewer's input and send turn off with its notice, and on again
     * when unmuted; the room's IM group keeps the mute, so a comment sent after leaving and entering again is refused;
     * a viewer the host blocks leaves the room. */
    @Test fun aViewerIsMutedUnmutedAndBlockedByTheHost() {
        Screens.initNativeGraphics()
        HttpClientFactory.init()
        val anchor = login("13800000015").userId
        val created = runAsApp(Dispatchers.IO) { LiveRepository.createRoom("午后", "", "") }
        LiveRoutes.state(backend!!.state).room(created.id.toLong())!!.status = LiveStatus.LIVING
        val viewer = login("13800000115").userId
        deviceOnline()
        var room = roomFromLink(created.id)
        var page = roomBinding(room)
        waitFor("the room's chat connects") { page.sendButton.isEnabled }
        fromPhone(anchor, "${created.id}/management/mute", "viewerUserId" to viewer)
        waitFor("the input and send turn off") { !page.messageInput.isEnabled && !page.sendButton.isEnabled && noticeOk(room, "您已被禁言") != null }
        assertEquals("您已被禁言", page.messageInput.hint.toString())
        Screens.settledScreenshot(room, "live-viewer-muted")
        tap(noticeOk(room, "您已被禁言")!!)
        // The viewer leaves and enters again: the IM service refuses their comment.
        tap(page.closeButton)
        waitFor("the room closes") { room.isFinishing }
        room = roomFromLink(created.id)
        page = roomBinding(room)
        waitFor("the room's chat connects again") { page.sendButton.isEnabled }
        page.messageInput.setText("我又来了")
        tap(page.sendButton)
        waitFor("the refusal shows") { noticeOk(room, "您已被禁言") != null }
        Screens.settledScreenshot(room, "live-viewer-muted-again")
        tap(noticeOk(room, "您已被禁言")!!)
        fromPhone(anchor, "${created.id}/management/unmute", "viewerUserId" to viewer)
        waitFor("the input and send turn on") { page.messageInput.isEnabled && page.sendButton.isEnabled }
        page.messageInput.setText("谢谢主播")
        tap(page.sendButton)
        waitFor("the comment shows in the room's chat") { "谢谢主播" in chat(page) }
        Screens.settledScreenshot(room, "live-viewer-unmuted")
        fromPhone(anchor, "${created.id}/management/block", "viewerUserId" to viewer)
        waitFor("the blocked viewer's room closes") { room.isFinishing }
        // The main screen is on top again, with the notice.
        val home = main!!.pause().resume().get()
        waitFor("the notice shows") { noticeOk(home, "您已被拉黑") != null }
        Screens.settledScreenshot(home, "live-viewer-blocked")
        tap(noticeOk(home, "您已被拉黑")!!)
        // The host's room got the comment sent after the unmute, not the one refused.
        login("13800000015")
        val history = groupHistory(created.groupId!!).map { it.textElem?.text }
        assertTrue("谢谢主播" in history && "我又来了" !in history)
    }

    /** The viewer taps a shared link to room [roomId], which opens the main screen and then the room. */
    private fun roomFromLink(roomId: String): LiveRoomActivity {
        val link = Uri.parse("com.dx.show://share/open?share_version=1&share_type=live&content_id=$roomId")
        main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
        return nextScreen(main!!.get())
    }

    private var main: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    /** The OK of the app's message [text] shown over [screen]. */
    private fun noticeOk(screen: android.app.Activity, text: String): View? =
        Screens.shownDialogs(screen).firstOrNull { findText(it.window!!.decorView, text) != null }?.findViewById(R.id.toast_first_text)

    /** [userId]'s own phone posts to the stand-in's live room route [path] (a session of its own, beside the app's). */
    private fun fromPhone(userId: String, path: String, vararg form: Pair<String, String>) {
        val token = backend!!.state.let { it.issueSession(it.user(userId.toLong())!!) }.accessToken
        val body = okhttp3.FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
        val request = okhttp3.Request.Builder().url("${backend!!.baseUrl}/show-live/live/room/$path").header("Blade-Auth", "bearer $token").post(body).build()
        okhttp3.OkHttpClient().newCall(request).execute().use { assertTrue(it.body!!.string().contains("\"code\":200")) }
    }

    private fun chat(page: ActivityLiveRoomBinding) = (page.userList.adapter as com.dx.show.app.adapter.LiveChatMessageAdapter).currentList.map { it.content }

    /** Taps the sender's name in the chat line that holds [text]. */
    private fun tapName(page: ActivityLiveRoomBinding, text: String) {
        val line = { findView(page.userList) { it is android.widget.TextView && text in it.text } as android.widget.TextView? }
        waitFor("the comment's line shows") { line() != null }
        line()!!.let { (it.text as android.text.Spanned).getSpans(0, it.text.length, android.text.style.ClickableSpan::class.java).first().onClick(it) }
    }

    /** The logged-in user's recent messages in group [groupId]. */
    private fun groupHistory(groupId: String) = runAsApp(Dispatchers.Main) {
        suspendCancellableCoroutine<List<V2TIMMessage>> { c ->
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(groupId, 20, null, object : V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onSuccess(t: List<V2TIMMessage>) = c.resume(t)
                override fun onError(code: Int, desc: String?) = c.resume(emptyList())
            })
        }
    }

    private fun login(phone: String): LoginResult = loginAs(backend!!, phone)

    private fun login(again: LoginResult) = login(backend!!.state.user(again.userId.toLong())!!.phone)

    private fun roomBinding(room: LiveRoomActivity) = ActivityLiveRoomBinding.bind(bindingRoot(room.window.decorView)!!)

    private fun bindingRoot(view: View): View? =
        findView(view) { it is androidx.constraintlayout.widget.ConstraintLayout && it.findViewById<View>(ResourceIds.B3) != null }

    private fun shownDialogWith(id: Int): Dialog {
        waitFor("dialog shown") { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null } }
        return ShadowDialog.getShownDialogs().first { it.isShowing && it.findViewById<View>(id) != null }
    }

    private fun idle() = com.dx.show.idleMain()

    companion object {
        private var backend: BackendServer? = null

        @BeforeClass @JvmStatic fun startBackend() {
            backend = com.dx.show.startBackend()
        }

        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }
}
