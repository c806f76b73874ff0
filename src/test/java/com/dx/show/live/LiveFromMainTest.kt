package com.dx.show.live

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import app.net.HttpClientFactory
import app.resources.ResourceIds
import backend.BackendServer
import backend.LiveRoutes
import backend.LiveStatus
import com.dx.show.R
import com.dx.show.Screens
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.databinding.ActivityLiveRoomBinding
import com.dx.show.loginBySms
import com.dx.show.nextScreen
import com.dx.show.runAsApp
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.activities.live.LiveCreateActivity
import com.dx.show.ui.activities.live.LiveEndActivity
import com.dx.show.ui.activities.live.LiveRoomActivity
import com.dx.show.waitFor
import com.dx.show.tap
import com.dx.show.loginAs
import com.dx.show.mainScreen
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Live jobs from the main screen, with the app as it starts (App):
 * J53: an anchor opens "live" from the publish button, creates the room, hosts it and ends it on the end screen. */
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
        login("13800000053")
        val main = mainScreen()
        tap(main.findViewById(R.id.main_tab_publish))
        val publish = shownDialogWith(ResourceIds.tv_publish_subtitle)
        val live = publish.findViewById<View>(ResourceIds.tv_publish_subtitle)
        waitFor("an anchor is offered live") { live.isShown }
        Screens.screenshot(main, "j53-publish-dialog")
        tap(live)
        val create = nextScreen<LiveCreateActivity>(main)
        create.findViewById<android.widget.EditText>(R.id.messageInput).setText("开播啦")
        Screens.screenshot(create, "j53-live-create")
        tap(create.findViewById(R.id.counterText))
        val room = nextScreen<LiveRoomActivity>(create)
        Screens.screenshot(room, "j53-live-room-host")
        tap(roomBinding(room).closeButton)
        val confirm = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.isShowing } }
        waitFor("the end is asked to be confirmed") { confirm() != null }
        tap(confirm()!!.getButton(DialogInterface.BUTTON_POSITIVE))
        val end = nextScreen<LiveEndActivity>(room)
        Screens.screenshot(end, "j53-live-end")
        val rooms = { LiveRoutes.state(backend!!.state).rooms.values.filter { it.anchor.phone == "13800000053" } }
        waitFor("the room ends on the stand-in") { rooms().any { it.status == LiveStatus.FINISHED } }
        assertEquals(listOf("开播啦" to LiveStatus.FINISHED), rooms().map { it.title to it.status })
        waitFor("the room closes") { room.isFinishing }
    }

    private fun login(phone: String): LoginResult = loginAs(backend!!, phone)

    private fun roomBinding(room: LiveRoomActivity) = ActivityLiveRoomBinding.bind(bindingRoot(room.window.decorView)!!)

    private fun bindingRoot(view: View): View? = when {
        view is androidx.constraintlayout.widget.ConstraintLayout && view.findViewById<View>(ResourceIds.B3) != null -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { bindingRoot(view.getChildAt(it)) }
        else -> null
    }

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
