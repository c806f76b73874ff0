/*
 * Share callbacks; onShareScene defaults to nothing, while onShareCancelled must be implemented.
 */
package app.ui.common

import com.dx.show.app.model.AppShareContent
import wechat.transfer.ShareScene

/**
 * 分享处理器
 */
interface ShareHandler {

    fun onShareScene(content: AppShareContent, scene: ShareScene) {
    }

    fun onShareCancelled()
}
