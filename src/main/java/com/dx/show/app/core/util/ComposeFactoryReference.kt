/*
 * Supplies a factory that creates a new Aliyun VOD compose instance each time it is invoked.
 */
package com.dx.show.app.core.util

import com.aliyun.svideosdk.editor.impl.AliyunComposeFactory
import com.aliyun.svideosdk.editor.impl.AliyunVodCompose

internal object ComposeFactoryReference : () -> AliyunVodCompose {
    override fun invoke(): AliyunVodCompose {
        return AliyunComposeFactory.createAliyunVodCompose()
    }
}
