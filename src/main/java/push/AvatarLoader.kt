/*
 * Loads a remote image through Glide as a circle-cropped 160×160 bitmap on an I/O dispatcher. It
 * returns null instead of throwing on any failure except cancellation, and it always clears the
 * Glide request afterwards.
 */
package push

import android.content.Context
import android.graphics.Bitmap
import app.logging.CrashLogger
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.FutureTarget
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

suspend fun loadAvatarBitmap(
    context: Context,
    url: String,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
): Bitmap? = withContext(ioDispatcher) {
    try {
        val requestManager = Glide.with(context.applicationContext)
        val target = requestManager
            .asBitmap()
            .load(url)
            .circleCrop()
            .submit(160, 160)
        try {
            runInterruptible {
                // The wait times out after three seconds with an exception, which the outer catch
                // turns into null. The copy is made before the finally block clears the request,
                // so the returned bitmap is separate from the one Glide holds.
                target.get(3, TimeUnit.SECONDS)
            }.copy(Bitmap.Config.ARGB_8888, false)
        } finally {
            // 无论加载成功与否都释放 Glide 请求
            clearAvatar(requestManager, target)
        }
    } catch (error: CancellationException) {
        // Rethrown so that coroutine cancellation propagates instead of being logged and turned
        // into null.
        throw error
    } catch (error: Exception) {
        logLoadFailure(error)
        null
    }
}

private fun clearAvatar(
    requestManager: RequestManager,
    target: FutureTarget<Bitmap>,
) {
    try {
        requestManager.clear(target)
    } catch (error: Exception) {
        CrashLogger.warn("TimPush", "Clear notification avatar failed: ${error::class.java.simpleName}")
    }
}

private fun logLoadFailure(error: Exception) {
    CrashLogger.warn(
        "TimPush",
        "Load notification avatar failed: ${error::class.java.simpleName}, cause=${error.cause?.javaClass?.simpleName}"
    )
}
