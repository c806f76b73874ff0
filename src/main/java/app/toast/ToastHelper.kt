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
