package app.toast

import app.init.ApplicationHolder
import app.logging.showNoticeToast
import com.dx.show.app.core.util.ToastManager
import com.dx.show.app.data.model.ToastType

fun Any?.showToast(type: ToastType = ToastType.Notice) {
    when (type) {
        ToastType.Notice -> showNoticeToast(this)
        // An Int is read as a string resource id, so plain numbers must be converted to text
        // first.
        ToastType.Confirmation -> ToastManager.showToast(
            when (this) {
                is Int -> ApplicationHolder.getApplication().getText(this)
                is CharSequence -> this
                else -> this?.toString()
            }
        )
    }
}

/**
 * The toast entry point that screens call: [ToastType.Notice] shows a plain toast,
 * [ToastType.Confirmation] the app's message dialog (ToastManager).
 */
object ToastHelper {
    fun showToast(message: Any?, type: ToastType = ToastType.Notice) = message.showToast(type)

    // Same call, for callers that name the text `msg`.
    fun showToast(msg: CharSequence?, type: ToastType) = msg.showToast(type)

    fun show(message: Any?, type: ToastType = ToastType.Notice) = message.showToast(type)
    fun showMessage(message: Any?) = message.showToast(ToastType.Notice)
    fun showDefaultToast(message: Any?) = message.showToast(ToastType.Notice)
    fun showInfoToast(message: Any?) = message.showToast(ToastType.Notice)
    fun showTyped(message: Any?, type: ToastType) = message.showToast(type)
    fun showToastWithType(message: Any?, type: ToastType) = message.showToast(type)
}
