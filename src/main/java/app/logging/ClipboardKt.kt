/*
 * Adds a nullable clipboard service lookup to every Context through ContextCompat.
 */
package app.logging

import android.content.ClipboardManager
import android.content.Context
import androidx.core.content.ContextCompat

internal val Context.clipboardManager: ClipboardManager?
    get() = ContextCompat.getSystemService(this, ClipboardManager::class.java)
