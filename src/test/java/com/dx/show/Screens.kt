package com.dx.show

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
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

    /** Draws the window once (as a device's frame does: Glide's cross-fades start at their first draw), lets enter
     * animations and fades end for a second, then [screenshot]. */
    @JvmStatic fun settledScreenshot(activity: Activity, name: String): File {
        activity.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        return screenshot(activity, name)
    }

    /**
     * Draws the activity's window (decor view) into a bitmap, then each dialog the activity shows over it (dimmed behind
     * where the dialog asks for it, placed by its window gravity) and the popup menu it shows, and writes it as PNG.
     */
    @JvmStatic fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // A TextureView (a video's surface) has no software drawing: drawn into a bitmap it clears all under it, where a
        // device composes its frames over the page. It is left out of the picture (its alpha is 0 while it is drawn).
        val textures = textureViews(root).filter { it.alpha > 0f }.associateWith { it.alpha }
        textures.keys.forEach { it.alpha = 0f }
        root.draw(canvas)
        textures.forEach { (view, alpha) -> view.alpha = alpha }
        for (dialog in shownDialogs(activity)) {
            val window = dialog.window ?: continue
            val params = window.attributes
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val view = window.decorView
            val x = when (params.gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.LEFT -> 0
                Gravity.RIGHT -> bmp.width - view.width
                else -> (bmp.width - view.width) / 2
            }
            val y = when (params.gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.TOP -> 0
                Gravity.BOTTOM -> bmp.height - view.height
                else -> (bmp.height - view.height) / 2
            }
            canvas.save()
            canvas.translate(x.toFloat(), y.toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        // The popup menu showing over the activity (a PopupWindow), at the place its window was given.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing && ownerOf(it.contentView.context) === activity }?.let {
            val view = it.contentView.rootView
            val params = view.layoutParams as WindowManager.LayoutParams
            // Unless the popup asks for no limits, the window manager keeps it inside the screen.
            val inside = params.flags and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS == 0
            val x = if (inside) params.x.coerceIn(0, (bmp.width - view.width).coerceAtLeast(0)) else params.x
            val y = if (inside) params.y.coerceIn(0, (bmp.height - view.height).coerceAtLeast(0)) else params.y
            canvas.save()
            canvas.translate(x.toFloat(), y.toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        val f = File(dir, "$name.png")
        FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }

    private fun textureViews(view: android.view.View): List<android.view.View> = when (view) {
        is android.view.TextureView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textureViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The dialogs showing over [activity], oldest first. */
    @JvmStatic fun shownDialogs(activity: Activity): List<Dialog> =
        ShadowDialog.getShownDialogs().filter { it.isShowing && ownerOf(it.context) === activity }

    private fun ownerOf(context: Context): Activity? {
        var c: Context? = context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        return c as? Activity
    }
}
