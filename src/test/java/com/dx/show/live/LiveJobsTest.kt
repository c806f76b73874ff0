/*
 * Exercises the live features in Robolectric against a backend server started for each test, with
 * the app's HTTP client pointed at that server. Users log in by phone number, and each login
 * switches the session for later repository calls, so the order of logins decides who acts. Two
 * tests arrange data through the repositories, poke the server's live state directly, then drive
 * the audience sheet or the create screen and check the server or the started intent. One test
 * blocks the backend's address and checks that leaving a room in the background throws nothing
 * uncaught. The shop test lays out the product sheet, taps into a pending order and takes
 * screenshots along the way.
 */
package com.dx.show.live

import com.dx.show.runAsApp
import com.dx.show.loginBySms
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.logging.ClickUtils
import app.net.HttpClientFactory
import backend.BackendServer
import backend.LiveRoutes
import backend.LiveStatus
import com.dx.show.R
import com.dx.show.app.data.model.entities.LiveWatchScene
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.foundation.FoundationTestApp
import com.dx.show.foundation.shownTexts
import com.dx.show.app.model.LiveShoppingProduct
import com.dx.show.ui.activities.live.LiveOrderDetailActivity
import com.dx.show.ui.fragments.LiveAudienceDialogFragment
import com.dx.show.ui.fragments.LiveShoppingDialogFragment
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import com.dx.show.ui.activities.live.LiveCreateActivity
import com.dx.show.ui.activities.live.LiveRoomActivity
import com.dx.show.waitFor
import com.dx.show.tap
import com.dx.show.loginAs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Live jobs: go live (a room created from the create screen, with its title trimmed, is the anchor's room, and the screen hands over to it as host), viewers (a viewer who joined shows in the anchor's audience sheet, and muting them there reaches the server), shop (a product opens its pending order). */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class LiveJobsTest {
    /**
     * Starts when the test instance is built, and JUnit builds one instance per test, so each test
     * gets a fresh server and state.
     */
    private val server = BackendServer.start()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        // The URL is set before HttpClientFactory.init, and it is set back at the end of the
        // offline test so later calls use the real server again.
        System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
        HttpClientFactory.init()
    }

    @After fun stop() {
        // The logout runs before server.stop, while the backend is still listening.
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        server.stop()
    }

    private fun idle() {
        com.dx.show.idleMain()
        // The short sleep lets IO threads move between main-looper drains; polling loops call this
        // repeatedly.
        Thread.sleep(5)
    }

    private fun login(phone: String): LoginResult = loginAs(server, phone)

    @Test fun anchorSeesAndMutesAViewer() {
        val anchor = login("13800000011")
        val room = runAsApp(Dispatchers.IO) { LiveRepository.createRoom("晚间直播", "", "") }
        // Marks the room LIVING directly in server state; nothing in the app starts the broadcast
        // here.
        LiveRoutes.state(server.state).room(room.id.toLong())!!.status = LiveStatus.LIVING
        val viewer = login("13800000012")
        runAsApp(Dispatchers.IO) { LiveRepository.joinRoom(room.id, LiveWatchScene.ROOM) }
        // Switches the session back to the anchor, so the sheet's requests and the mute are made
        // as the room's owner.
        login("13800000011")

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LiveAudienceDialogFragment.show(activity.supportFragmentManager, room.id, anchor.userId)
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("LiveAudienceDialog") as LiveAudienceDialogFragment
        // One deadline is shared by both waits: 10 s for the viewer to appear, then up to 10 s
        // more for the mute.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline && "用户0012" !in shownTexts(sheet.requireView())) idle()
        assertTrue(shownTexts(sheet.requireView()).contains("用户0012"))

        // Cleared before each click so a guard based on the last click time does not drop a tap
        // made right after another.
        ClickUtils.lastClickTime = 0
        sheet.requireView().findViewById<android.view.View>(R.id.audience_image_view).performClick()
        // The tap on the audience row opens a popup menu, and its first label is the mute action.
        val menu = shadowOf(app).latestPopupWindow.contentView
        ClickUtils.lastClickTime = 0
        menu.findViewById<android.view.View>(R.id.firstLabelId).performClick()
        // This is the room's live collection in server state, so the loop below sees the mute as
        // soon as the server records it.
        val muted = LiveRoutes.state(server.state).room(room.id.toLong())!!.muted
        while (System.currentTimeMillis() < deadline + 10_000 && muted.isEmpty()) idle()
        assertEquals(setOf(viewer.userId.toLong()), muted.toSet())
    }

    @Test fun aViewerLeavingWhileOfflineDoesNotCrashTheApp() {
        login("13800000011")
        val room = runAsApp(Dispatchers.IO) { LiveRepository.createRoom("夜聊", "", "") }
        LiveRoutes.state(server.state).room(room.id.toLong())!!.status = LiveStatus.LIVING
        login("13800000016")
        val session = runAsApp(Dispatchers.IO) { LiveRepository.joinRoom(room.id, LiveWatchScene.ROOM) }.sessionId
        // A thread-safe list, because the failure would surface on a background thread.
        val crashes = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, error -> crashes += error }
        // The connection drops: nothing answers on the backend's address.
        System.setProperty(BackendServer.URL_PROPERTY, "http://127.0.0.1:1")
        try {
            LiveRepository.leaveRoomInBackground(room.id, session)
            // Gives the background leave one second to try and fail before the check.
            Thread.sleep(1_000)
        } finally {
            System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        assertEquals(emptyList<Throwable>(), crashes.toList())
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun aShopProductOpensItsPendingOrder() {
        com.dx.show.Screens.initNativeGraphics()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Only the cup has a price; the bag is listed to show that the sheet takes a product
        // without one.
        val cup = LiveShoppingProduct(id = "7", title = "保温杯", price = "59.00")
        LiveShoppingDialogFragment.show(activity.supportFragmentManager, listOf(cup, LiveShoppingProduct(id = "8", title = "帆布包")))
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("LiveShoppingDialog") as LiveShoppingDialogFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.product_list)
        // An explicit measure and a 1080×1920 layout create the list's rows, so position 0 has a
        // view holder to tap.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        com.dx.show.Screens.settledScreenshot(activity, "live-shop")
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        com.dx.show.Screens.settledScreenshot(activity, "live-product-detail")
        tap(sheet.requireView().findViewById(R.id.liveProductDetailFifthLinearLayout))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LiveOrderDetailActivity::class.java.name, started.component!!.className)
        // Builds the order screen from the captured intent, so it gets the same extras the product
        // detail passed.
        val order = Robolectric.buildActivity(LiveOrderDetailActivity::class.java, started).setup().get()
        idle()
        assertTrue(shownTexts(order.window.decorView).contains("保温杯"))
        // The pending order's card says it is still to be paid.
        assertEquals(order.getString(R.string.live_shopping_to_be_paid_label), order.findViewById<android.widget.TextView>(R.id.order_subtitle).text.toString())
        com.dx.show.Screens.settledScreenshot(order, "live-order-detail")
    }

    @Test fun anAnchorCreatesTheirRoom() {
        login("13800000013")
        val screen = Robolectric.buildActivity(LiveCreateActivity::class.java).setup().get()
        // The padding around the title checks that the created room's title is stored trimmed.
        screen.findViewById<android.widget.EditText>(R.id.messageInput).setText(" 新人开播 ")
        tap(screen.findViewById(R.id.counterText))
        // Room creation is asynchronous, so this polls until the create screen has started the
        // next activity.
        waitFor("the room screen opens") { shadowOf(screen).peekNextStartedActivity() != null }
        val room = shadowOf(screen).nextStartedActivity
        val mine = runAsApp(Dispatchers.IO) { LiveRepository.fetchMyRoom() }!!
        assertEquals(LiveRoomActivity::class.java.name, room.component!!.className)
        assertEquals(mine.id to "新人开播", room.getStringExtra("live_room_id") to mine.title)
        // The room opens as its host, and the create screen finishes itself.
        assertTrue(room.getBooleanExtra("live_room_host", false) && screen.isFinishing)
    }
}
