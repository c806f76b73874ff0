/*
 * Thread and coroutine helpers: work runs directly when already on the main looper, otherwise it
 * is posted to it.
 */
package app.lifecycle.util

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.dx.show.core.ext.lifecycle.AndroidScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

fun runOnMainThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        // A new Handler is made for each call, and the posted block runs after this function has
        // returned.
        Handler(Looper.getMainLooper()).post { block() }
    }
}

/**
 * Passes the owner, event and dispatcher to AndroidScope and returns the result of its launch; the
 * defaults are ON_DESTROY and Dispatchers.Main.
 */
fun LifecycleOwner.launchInScope(
    lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    block: suspend CoroutineScope.() -> Unit
): AndroidScope = AndroidScope(this, lifeEvent, dispatcher).launch(block)
