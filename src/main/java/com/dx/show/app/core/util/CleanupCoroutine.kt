/*
 * Ends an import: if delivery failed it deletes each imported file by its path, then passes the
 * success flag to the callback.
 */
package com.dx.show.app.core.util

import app.model.PickedMedia
import java.io.File

internal suspend fun cleanupCoroutine(succeeded: Boolean, reusableResults: List<PickedMedia>, fallbackCallback: (Boolean) -> Unit) {
    // 未成功交付：删除已导入的文件
    if (!succeeded) {
        for (m in reusableResults) File(m.path).delete()
    }
    // 报告最终结果状态
    fallbackCallback(succeeded)
}
