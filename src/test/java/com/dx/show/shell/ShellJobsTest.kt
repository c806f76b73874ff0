package com.dx.show.shell

import com.dx.show.tabContent
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.logging.ClickUtils
import app.logging.CrashLogger
import app.net.HttpClientFactory
import app.resources.ResourceIds
import backend.BackendServer
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.dx.show.app.App
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.loginBySms
import com.dx.show.runAsApp
import com.dx.show.waitFor
import com.dx.show.ui.activities.ErrorActivity
import com.dx.show.Screens
import com.dx.show.ui.activities.SplashActivity
import com.dx.show.ui.activities.VerifyActivity
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.activities.OneTapLoginActivity
import com.dx.show.R
import com.dx.show.ui.fragments.AppSettingsFragment
import com.dx.show.ui.fragments.HomeFragment
import com.dx.show.ui.fragments.home.HomeRecommendContainerFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.resources.StringIds
import com.tencent.qcloud.tim.push.TIMPushMessage
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import push.PushHelper
import push.PushManager
import push.PushRegistry

/** A crash opens the error screen, which keeps the stack and restarts the app from the splash.
 * The main screen sends a signed-out user to login; signed in, it opens on the home tab, its bottom tabs switch pages, back twice exits.
 * The home tab's top tabs follow the remote params, and a tapped title shows its page.
 * Push registers for the signed-in account; a push that arrives in front becomes a notification that opens its target. */
@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        assertTrue(app is App)
        HttpClientFactory.init()
    }

    @After fun stop() {
        // The main screen's teen-mode prompt stays open; only one may show at a time in the process.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        idle()
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) fun aCrashOpensTheErrorScreenWhichRestartsTheApp() {
        Screens.initNativeGraphics()
        // One JVM runs several tests: the handler is bound to this test's App as App.onCreate binds it.
        Thread.setDefaultUncaughtExceptionHandler(null)
        CustomActivityOnCrash.install(app)
        Robolectric.buildActivity(CrashingScreen::class.java).setup()
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        val end = runCatching { handler.uncaughtException(Thread.currentThread(), IllegalStateException("boom")) }.exceptionOrNull()
        assertTrue("the handler ends the crashed screen", end is ScreenEnded)

        val errorIntent = shadowOf(app).nextStartedActivity
        assertEquals(ErrorActivity::class.java.name, errorIntent.component?.className)
        val error = Robolectric.buildActivity(ErrorActivity::class.java, errorIntent).setup().get()
        val kept = CrashLogger.getPendingDirectory(app).listFiles().orEmpty().filter { it.name.startsWith("crash_") }
        assertTrue("the stack is kept for upload", kept.any { "boom" in it.readText() })

        Screens.runMainLooper(500)
        Screens.screenshot(error, "error")
        error.binding.errorButton.performClick()
        val restart = shadowOf(error).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component?.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(error.isFinishing)
    }

    @Test fun pushRegistersAndAPushOpensItsTarget() {
        val me = login("13800000081")
        // The main screen refreshes the registration for the signed-in account; the settings switch then answers.
        PushRegistry.refreshOnLogin(app)
        waitFor("login registration done") { !PushRegistry.enabledFlow.value }
        var registered: Boolean? = null
        PushRegistry.setEnabled(app, true) { registered = it }
        waitFor("push registration answered") { registered != null }
        assertEquals(true, registered)

        // A comment on the user's work arrives while the app is in front.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        PushManager.instance.handlePushMessage(TIMPushMessage().apply {
            messageID = "m-81"
            title = "新评论"
            desc = "好看"
            ext = """{"version":1,"type":1,"subType":1,"aggregateId":"agg-1","messageId":"n-81","contentId":"70"}"""
        })
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor("notification shown") { shadowOf(manager).allNotifications.isNotEmpty() }
        val notification = shadowOf(manager).allNotifications.single()
        notification.contentIntent.send()
        idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertTrue(PushHelper.isForCurrentAccount(opened, me.userId))
        assertEquals(PushHelper.PushInteraction("agg-1", 1, 1, "70"), PushHelper.readInteraction(opened))
    }

    @Test fun theMainScreenOpensOnHomeSwitchesTabsAndExitsOnTheSecondBack() {
        val signedOut = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(OneTapLoginActivity::class.java.name, shadowOf(signedOut).nextStartedActivity.component?.className)
        assertTrue(signedOut.isFinishing)

        login("13800000004")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val nav = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        assertEquals(R.id.homeDestination, nav.currentDestination?.id)
        waitFor("the home tab shows the home page") { tabContent(main, 0) is HomeFragment }
        val mine = main.findViewById<View>(R.id.main_tab_mine)
        ClickUtils.lastClickTime = 0
        mine.performClick()
        idle()
        assertEquals(3, main.findViewById<ViewPager2>(R.id.main_pager).currentItem)
        assertTrue(mine.isSelected)
        assertFalse(main.findViewById<View>(R.id.main_tab_home).isSelected)

        // A first back on the home page only warns (the clock is past the double-press window since start).
        com.dx.show.idleMainFor(3 * 1000L)
        main.onBackPressedDispatcher.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test fun theHomeTabsFollowTheRemoteParamsAndATitleShowsItsPage() {
        login("13800000020")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The params enable the social and life-service tabs (@BeforeClass); they arrive after the home page shows.
        val titles = listOf(StringIds.videoTitle, StringIds.liveTitle, StringIds.socialTitle, StringIds.recommendTitle,
            StringIds.lifeServiceTitle).map(app::getString)
        waitFor("the home tabs follow the params") { (tabContent(main, 0) as? HomeFragment)?.let(::tabTitles) == titles }
        val home = tabContent(main, 0) as HomeFragment
        val tabs = home.requireView().findViewById<ViewGroup>(R.id.tabContainer)
        tabs.getChildAt(3).performClick()
        idle()
        assertEquals(3, home.requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem)
        waitFor("the recommend page shows") { home.childFragmentManager.fragments.any { it is HomeRecommendContainerFragment && it.isResumed } }
    }

    private fun tabTitles(home: HomeFragment): List<String> {
        val tabs = home.view?.findViewById<ViewGroup>(R.id.tabContainer) ?: return emptyList()
        return (0 until tabs.childCount).map { i -> labelOf(tabs.getChildAt(i)) }
    }

    private fun labelOf(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).map { labelOf(view.getChildAt(it)) }.firstOrNull { it.isNotEmpty() }.orEmpty()
        else -> ""
    }

    private fun login(phone: String): LoginResult = loginBySms(backend!!, phone)

    private fun idle() {
        com.dx.show.idleMain()
    }

    /** A screen in front when the app crashes; the crash handler ends it before it ends the process, which a test must not. */
    class CrashingScreen : Activity() {
        override fun finish() = throw ScreenEnded()
    }

    class ScreenEnded : RuntimeException()

    companion object {
        private var backend: BackendServer? = null

        @BeforeClass @JvmStatic fun startBackend() {
            backend = com.dx.show.startBackend()
            // Channel 1's remote params: a newer version and the social and life-service home tabs.
            backend!!.state.catalogue.getAsJsonObject("appParams").apply {
                addProperty("app.version.info", """{"1":{"latestVersion":"2.3.0","reviewVersions":[]}}""")
                addProperty("app.flavor.config", """{"1":{"shortDrama":1,"life":1}}""")
            }
        }

        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }
}
