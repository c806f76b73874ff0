package com.dx.show

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.logging.ClickUtils
import backend.BackendServer
import com.dx.show.app.App
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.GroupApplicationNotifier
import com.dx.show.ui.activities.LoginActivity
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.activities.OneTapLoginActivity
import com.dx.show.ui.activities.SplashActivity
import com.dx.show.ui.activities.WebViewActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * A fresh install starts from the manifest, shows the splash, then one-tap login with the
 * privacy dialog; the user reads both agreements, agrees, picks SMS login, types the number, requests a code, types
 * the code the stand-in sent and reaches the main screen, whose session becomes ready on the online host.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test fun freshStartAgreeSmsLoginReachesMain() {
        Screens.initNativeGraphics()
        deviceOnline()
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val splash = Screens.launchLauncherActivity()
        assertTrue(splash is SplashActivity)
        // The artwork renders on a background dispatcher: give it wall time as well as looper time, until it shows.
        var next: Intent? = null
        var shown = false
        val deadline = System.currentTimeMillis() + 180_000
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            Screens.runMainLooper(100)
            if (!shown) shown = shows(Screens.screenshot(splash, "start-splash"))
            next = shadowOf(splash).nextStartedActivity
        }
        assertTrue("start-splash.png is blank", shown)
        assertEquals(OneTapLoginActivity::class.java.name, next?.component?.className)
        assertTrue(splash.isFinishing)

        val oneTap = Robolectric.buildActivity(OneTapLoginActivity::class.java, next).setup().get()
        Screens.runMainLooper(1000)
        val privacy = Screens.shownDialogs(oneTap).single()
        assertShows(Screens.screenshot(oneTap, "start-privacy-dialog"))
        // The notice's two links open the agreements; then "agree" closes it.
        val notice = privacy.findViewById<TextView>(R.id.tv_secondary_action)
        for (link in (notice.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }) {
            link.onClick(notice)
            assertEquals(WebViewActivity::class.java.name, shadowOf(oneTap).nextStartedActivity.component?.className)
        }
        tap(privacy.findViewById(R.id.tv_policy_content))
        assertTrue(Screens.shownDialogs(oneTap).isEmpty())
        waitFor("login choices shown") { oneTap.binding.phoneLayout.isShown }
        assertShows(Screens.screenshot(oneTap, "start-login-choices"))

        tap(oneTap.binding.phoneLayout)
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(oneTap).nextStartedActivity).setup().get()
        Screens.runMainLooper(500)
        val page = login.binding
        assertEquals("+86", page.countryCodePicker.selectedCountryCodeWithPlus)
        val phone = "13800000001"
        tap(page.agreementBinding.checkBox)
        page.verifyCodeInput.apply { assertTrue(isShown && width > 0) }.setText(phone)
        tap(page.linkText)
        waitFor("code sent") { server.state.lastSmsCode(phone) != null }
        page.usernameInput.apply { assertTrue(isShown && width > 0) }.setText(server.state.lastSmsCode(phone))
        assertShows(Screens.screenshot(login, "start-sms-login"))
        tap(page.loginButton)
        waitFor("main screen started") { shadowOf(login).peekNextStartedActivity() != null }
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor("session ready on the online host") { AuthSessionManager.communicationRecoveryState.value.isReady }
        Screens.runMainLooper(1000)
        assertTrue(!main.isFinishing)
        assertShows(Screens.screenshot(main, "start-main"))
    }

    /** One system notification request counts once, so the main screen may still ask the system a second time. */
    @Test fun oneSystemNotificationRequestCountsOnce() {
        GroupApplicationNotifier.recordSystemRequest()
        assertEquals(1, GroupApplicationNotifier.systemRequestCount)
    }

    /** Taps [view] as a user does: it must be on screen, with a size. */
    private fun tap(view: View) {
        assertTrue("${view.javaClass.simpleName} is not on screen", view.isShown && view.width > 0 && view.height > 0)
        ClickUtils.lastClickTime = 0
        view.performClick()
        Screens.runMainLooper(100)
    }

    private fun assertShows(png: File) = assertTrue("${png.name} is blank", shows(png))

    private fun shows(png: File): Boolean {
        val image = javax.imageio.ImageIO.read(png)
        val colours = HashSet<Int>()
        for (x in 0 until image.width step 4) for (y in 0 until image.height step 4) colours += image.getRGB(x, y)
        return colours.size > 1
    }

    companion object {
        private lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun startBackend() {
            server = com.dx.show.startBackend()
        }

        @AfterClass @JvmStatic fun stopBackend() { server.stop() }
    }
}
