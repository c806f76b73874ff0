package com.dx.show.publish

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.logging.ClickUtils
import app.model.DraftKind
import app.model.PendingPublicationDraft
import app.net.HttpClientFactory
import backend.BackendServer
import com.dx.show.R
import com.dx.show.Screens
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.PendingPublishDraftStore
import com.dx.show.loginBySms
import com.dx.show.runAsApp
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.fragments.SocialPostPublishFragment
import com.dx.show.waitFor
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The publish jobs as a user does them from the main screen (the app as the manifest starts it):
 * J68: a moment draft saved while the main screen is up is offered by the publish button and comes back in the publish screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PublishScreenJobsTest {
    private lateinit var main: MainActivity

    @Before fun start() {
        Screens.initNativeGraphics()
        HttpClientFactory.init()
    }

    @After fun stop() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        idle()
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
    }

    @Test fun aSavedMomentDraftIsResumedFromThePublishButton() {
        loginBySms(backend, "13800000068")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val accountKey = AuthSessionManager.loginResult!!.sessionAccountKey()
        PendingPublishDraftStore(main.applicationContext, accountKey)
            .prepareDraft(PendingPublicationDraft(id = "moment-1", kind = DraftKind.SOCIAL, content = "未发完的动态"))
        idle()
        tap(main.findViewById(R.id.main_tab_publish))
        tap(ShadowDialog.getLatestDialog()!!.findViewById(R.id.tv_publish))
        waitFor("the publish screen shows") { (current() as? SocialPostPublishFragment)?.isResumed == true }
        val page = current() as SocialPostPublishFragment
        waitFor { page.binding.contentEditText.text.toString() == "未发完的动态" }
        assertEquals("未发完的动态", page.binding.contentEditText.text.toString())
        shot("J68-draft-resumed")
    }

    private fun current(): Fragment? =
        (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    /** Lets enter animations end, then saves the window as target/screenshots/[name].png. */
    private fun shot(name: String) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        Screens.screenshot(main, name)
    }

    private fun tap(view: View) {
        ClickUtils.lastClickTime = 0
        view.performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic fun startBackend() { backend = com.dx.show.startBackend() }

        @AfterClass @JvmStatic fun stopBackend() { backend.stop() }
    }
}
