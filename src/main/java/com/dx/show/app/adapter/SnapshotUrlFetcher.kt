/*
 * Wraps a video element as a function that starts the SDK's snapshot URL request with the given
 * callback.
 */
package com.dx.show.app.adapter

import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.imsdk.v2.V2TIMVideoElem

internal class SnapshotUrlFetcher(
    private val elem: V2TIMVideoElem
) : (V2TIMValueCallback<String>) -> Unit {
    override fun invoke(p1: V2TIMValueCallback<String>) {
        elem.getSnapshotUrl(p1)
    }
}
