package app.logging

import app.error.ErrorTextUtils
import com.hjq.toast.Toaster

/** 扩展打印，便于排查 */
fun Any?.log(tag: String? = null) {
    // The receiver, including null, is passed through with the given tag.
    CrashLogger.log(2, tag, 7, this)
}

/**
 * 经 ErrorTextUtils 处理后以 Toast 显示提示。
 */
fun String?.showToast() {
    // Null messages are passed to sanitizeMessage unchanged.
    Toaster.show(ErrorTextUtils.sanitizeMessage(this))
}
