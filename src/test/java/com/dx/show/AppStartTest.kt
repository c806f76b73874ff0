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
        Screens.initNativeGraphics()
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
        val login = Robolectric.buildActivity(OneTapLoginActivity::class.java, next).setup().get()
        Screens.runMainLooper(1000)
        assertShows(Screens.screenshot(login, "start-one-tap-login"))
    }

    private fun assertShows(png: File) = assertTrue("${png.name} is blank", shows(png))

    private fun shows(png: File): Boolean {
        val image = javax.imageio.ImageIO.read(png)
        val colours = HashSet<Int>()
        for (x in 0 until image.width step 4) for (y in 0 until image.height step 4) colours += image.getRGB(x, y)
        return colours.size > 1
    }

    companion object {
        private var backend: BackendServer? = null

        @BeforeClass @JvmStatic fun startBackend() {
            backend = com.dx.show.startBackend()
        }

        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }
}
