/*
 * Shows, hides and styles an audit-status label on a TextView from a nullable status code.
 */
package app.moments.model

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

/**
 * 根据审核状态绑定标签视图的显示、文本和样式
 */
fun TextView.bindAuditStatus(auditStatus: Int?, auditResult: String) {
    // A null status hides the label and clears text and description, so no earlier binding
    // remains.
    if (auditStatus == null) {
        isVisible = false
        text = ""
        this.contentDescription = null
        return
    }

    val result = ResultCode.from(auditStatus)
    isVisible = true
    text = result.label()
    setTextColor(ContextCompat.getColor(context, result.colorRes()))
    setBackgroundResource(result.backgroundRes())
    // A blank auditResult falls back to the label text.
    this.contentDescription = auditResult.ifBlank { text }
}
