package com.dx.show

import android.app.Activity
import backend.AdServer
import backend.BackendServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: starts the backend stand-in, then the app like a launcher tap and keeps it running for a while on the main looper.
 * Run with   mvn test -Dtest=LaunchApp [-Dapp.seconds=5]
 * Writes target/screenshots/launch-NN.png once per second of main-looper time (not wall-clock time).
 * (Name does not match surefire's default includes, so a plain `mvn test` never runs it.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test fun run() {
        Screens.initNativeGraphics()
        val seconds = (System.getProperty("app.seconds") ?: "5").toInt()
        var activity: Activity = Screens.launchLauncherActivity()
        println("LaunchApp: started ${activity.javaClass.name}")
        for (s in 1..seconds) {
            Screens.runMainLooper(1000)
            // follow startActivity() calls the app makes (Robolectric records them; it does not launch them itself)
            shadowOf(activity).nextStartedActivity?.let { next ->
                val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                activity = org.robolectric.Robolectric.buildActivity(cls, next).setup().get()
                println("LaunchApp: now showing ${cls.name}")
            }
            val f = Screens.screenshot(activity, "launch-%02d".format(s))
            println("LaunchApp: t=${s}s ${activity.javaClass.simpleName} -> $f")
        }
    }

    companion object {
        private var backend: BackendServer? = null
        private var adServer: AdServer? = null

        /** Runs before the app is created, so its HTTP client already goes to the stand-in. */
        @BeforeClass @JvmStatic fun startBackend() {
            val server = BackendServer.start().also { backend = it }
            System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
            System.setProperty(BackendServer.COS_URL_PROPERTY, server.baseUrl)
            println("LaunchApp: backend stand-in at ${server.baseUrl}")
            val ads = AdServer.start().also { adServer = it }
            System.setProperty(AdServer.URL_PROPERTY, ads.baseUrl)
        }

        @AfterClass @JvmStatic fun stopBackend() {
            backend?.stop()
            adServer?.stop()
        }
    }
}
