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
 * Not a test: starts the backend stand-in, then the app like a launcher tap, on a host that is online, and keeps it
 * running for a while. Run with   mvn test -Dtest=LaunchApp [-Dapp.seconds=8]
 * Each second of the run is a second of wall time (the app's background work, such as the splash artwork) and a
 * second of main-looper time, in steps of 100 ms. It follows the activities the app starts and writes
 * target/screenshots/launch-NN.png once per second: the screen with each dialog it shows drawn over it; a screen that
 * the app leaves is saved as it looked last, as launch-NN-<Activity>.png.
 * (Name does not match surefire's default includes, so a plain `mvn test` never runs it.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test fun run() {
        Screens.initNativeGraphics()
        deviceOnline()
        val seconds = (System.getProperty("app.seconds") ?: "5").toInt()
        var activity: Activity = Screens.launchLauncherActivity()
        println("LaunchApp: started ${activity.javaClass.name}")
        for (s in 1..seconds) {
            repeat(10) {
                Thread.sleep(100)
                Screens.runMainLooper(100)
                // follow startActivity() calls the app makes (Robolectric records them; it does not launch them itself)
                shadowOf(activity).nextStartedActivity?.let { next ->
                    val name = next.component?.className ?: return@let println("LaunchApp: asked for $next")
                    val cls = Class.forName(name).asSubclass(Activity::class.java)
                    // the screen being left, as it looked last (the splash can be over within the first second)
                    val left = Screens.screenshot(activity, "launch-%02d-%s".format(s, activity.javaClass.simpleName))
                    println("LaunchApp: left ${activity.javaClass.simpleName} -> $left")
                    activity = org.robolectric.Robolectric.buildActivity(cls, next).setup().get()
                    println("LaunchApp: now showing ${cls.name}")
                }
            }
            val f = Screens.screenshot(activity, "launch-%02d".format(s))
            val dialogs = Screens.shownDialogs(activity).map { it.javaClass.simpleName }
            println("LaunchApp: t=${s}s ${activity.javaClass.simpleName}${if (dialogs.isEmpty()) "" else " + $dialogs"} -> $f")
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
