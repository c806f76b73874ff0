package app.intent

import android.content.Intent
import androidx.core.os.bundleOf

/** Puts the given key/value pairs into this intent's extras and returns it. */
fun Intent.withExtras(vararg extras: Pair<String, Any?>): Intent = putExtras(bundleOf(*extras))
