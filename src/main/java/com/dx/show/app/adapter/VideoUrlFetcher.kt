/*
 * Adapts a video element to a function that starts the SDK's video URL request with the given
 * callback.
 */
package com.dx.show.app.adapter

import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.imsdk.v2.V2TIMVideoElem

internal class VideoUrlFetcher(
    private val elem: V2TIMVideoElem
) : (V2TIMValueCallback<String>) -> Unit {
    override fun invoke(p1: V2TIMValueCallback<String>) {
        elem.getVideoUrl(p1)
    }
}
