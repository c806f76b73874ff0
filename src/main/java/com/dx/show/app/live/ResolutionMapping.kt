/*
 * Maps resolution to the push SDK's enum; any value besides 1080 or 720 becomes 480P.
 */
package com.dx.show.app.live

import com.alivc.live.pusher.AlivcResolutionEnum

fun CaptureQuality.toAlivcResolution(): AlivcResolutionEnum = when (resolution) {
  1080 -> AlivcResolutionEnum.RESOLUTION_1080P
  720 -> AlivcResolutionEnum.RESOLUTION_720P
  else -> AlivcResolutionEnum.RESOLUTION_480P
}
