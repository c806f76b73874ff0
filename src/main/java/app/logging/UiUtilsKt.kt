package app.logging

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import app.error.ErrorTextUtils
import app.init.ApplicationHolder
import com.hjq.toast.Toaster

//region  ------------------ Clipboard ------------------
fun Context.copyToClipboard(text: String, label: String) {
    val clip = ClipData.newPlainText(label, text)
    // Silently does nothing when no clipboard manager is available.
    clipboardManager?.setPrimaryClip(clip)
}
//endregion

//region  ------------------ Resources ------------------
fun getColorRes(id: Int): Int {
    return ContextCompat.getColor(ApplicationHolder.getApplication(), id)
}

fun getStringRes(id: Int): String {
    return ApplicationHolder.getApplication().resources.getString(id)
}
//endregion

//region  ------------------ Keyboard ------------------
fun EditText.hideKeyboard() {
    val imm = ApplicationHolder.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // No flags, so the keyboard is hidden even if it was shown by an explicit request.
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun Activity.hideActivityKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    // Needs a focused view attached to a window. Otherwise the keyboard is left as it is.
    if (imm.isActive && currentFocus != null) {
        if (currentFocus?.windowToken != null) {
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}

fun EditText.showKeyboard() {
    // The view must be focusable in touch mode, or requestFocus cannot take focus and
    // showSoftInput has no target.
    isFocusable = true
    isFocusableInTouchMode = true
    requestFocus()
    val imm = ApplicationHolder.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, 0)
}
//endregion

//region  ------------------ Toast ------------------
/**
 * Converts a message to the form shown to the user.
 * - Runs [ErrorTextUtils.sanitizeMessage] on CharSequence inputs.
 * - Returns null and non-text objects unchanged.
 */
fun Any?.toDisplayText(): Any? = when (this) {
    is CharSequence -> ErrorTextUtils.sanitizeMessage(this.toString())
    else -> this
}

/**
 * Display message toast(safe for null)
 */
fun Any?.showToast() {
    // CharSequence messages are sanitized first. Null and other values reach Toaster unchanged.
    val displayText = toDisplayText()
    Toaster.show(displayText)
}

/** The plain notice toast that ToastType.Notice shows. */
fun showNoticeToast(message: Any?) = message.showToast()
//endregion
