package com.dx.show.foundation

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.init.AppInitializer
import com.dx.show.app.core.util.ToastManager

/**
 * The start-up steps of App that the shared UI rests on: AppInitializer (status pages, Toaster,
 * refresh defaults, storage) and the message-dialog host ToastManager.
 */
class FoundationTestApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppInitializer.init(this)
        registerActivityLifecycleCallbacks(ToastManager)
    }
}

/** Every shown text under [view]. */
fun shownTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
