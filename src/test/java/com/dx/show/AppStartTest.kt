package com.dx.show

import android.content.Intent
import backend.BackendServer
import com.dx.show.app.App
import com.dx.show.ui.activities.OneTapLoginActivity
import com.dx.show.ui.activities.SplashActivity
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

/** J01/J02: the app starts from the manifest, shows the splash and, with nobody logged in, opens one-tap login. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test fun startShowsSplashThenOneTapLogin() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val splash = Screens.launchLauncherActivity()
        assertTrue(splash is SplashActivity)
        // The artwork renders on a background dispatcher: give it wall time as well as looper time.
        repeat(5) { Thread.sleep(200); Screens.runMainLooper(200) }
        assertShows(Screens.screenshot(splash, "start-splash"))
        var next: Intent? = null
        for (second in 1..30) {
            Screens.runMainLooper(1000)
            next = shadowOf(splash).nextStartedActivity ?: continue
            break
        }
        assertEquals(OneTapLoginActivity::class.java.name, next?.component?.className)
        assertTrue(splash.isFinishing)
        val login = Robolectric.buildActivity(OneTapLoginActivity::class.java, next).setup().get()
        Screens.runMainLooper(1000)
        assertShows(Screens.screenshot(login, "start-one-tap-login"))
    }

    private fun assertShows(png: File) {
        val image = javax.imageio.ImageIO.read(png)
        val colours = HashSet<Int>()
        for (x in 0 until image.width step 4) for (y in 0 until image.height step 4) colours += image.getRGB(x, y)
        assertTrue("${png.name} is blank", colours.size > 1)
    }

    companion object {
        private var backend: BackendServer? = null

        @BeforeClass @JvmStatic fun startBackend() {
            backend = BackendServer.start().also { System.setProperty(BackendServer.URL_PROPERTY, it.baseUrl) }
        }

        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }
}
