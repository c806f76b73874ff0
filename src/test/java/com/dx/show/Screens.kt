package com.dx.show

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Test-side helpers: launch the manifest's launcher activity, run the main looper, save window PNGs. */
object Screens {
    val dir: File = File(System.getProperty("screenshots.dir") ?: "target/screenshots").apply { mkdirs() }

    /** Resolves the LAUNCHER activity from the manifest via PackageManager and starts it (create/start/resume/visible). */
    @JvmStatic fun launchLauncherActivity(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * The native graphics runtime looks up its JNI class references (NIO buffers) on first use, unguarded: when the app's
     * background renderers (the splash artwork copies pixels on Dispatchers.Default) race the main thread to it, the JVM
     * may abort. One pixel copy on the test thread, before the first screen starts, does that lookup first.
     */
    @JvmStatic fun initNativeGraphics() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
    }

    /** Advances the (paused) main looper by [millis] of simulated time, running due tasks and frames. */
    @JvmStatic fun runMainLooper(millis: Long) = com.dx.show.idleMainFor(millis)

    /** Draws the activity's window (decor view) into a bitmap and writes it as PNG. */
    @JvmStatic fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val f = File(dir, "$name.png")
        FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }
}
